/*
 * Shows the tourist history accounts in a ListView. The backing LinkedList is owned by this view
 * and shared by reference with its adapter, so changing it and calling notifyDataSetChanged
 * updates the rows. Tapping a row passes that row's bean to the listener. Tapping a row's delete
 * icon removes the entry, then reports the old position and the remaining list. Layouts and view
 * ids are found by resource name through ResourceManager.
 */
package com.kwai.opensdk.kwaigame.client.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.opensdk.data.KwaiTouristsHistoryBean;

import java.util.LinkedList;
import java.util.List;

public class KwaiTouristsHistoryView extends FrameLayout {
    private ListView historyLV;
    private KwaiHistoryAccountListener accountListener;
    private AccountAdapter adapter;
    /**
     * The same instance is handed to the adapter and returned by getData, so changes made through
     * getData show only after the next notifyDataSetChanged.
     */
    private LinkedList<KwaiTouristsHistoryBean> datas;

    public KwaiTouristsHistoryView(Context context) {
        this(context, null);
    }

    public KwaiTouristsHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is attached to this view before initView, because initView looks up
        // lv_history inside it.
        inflate(context, ResourceManager.findLayoutByName(context, "kwai_tourists_history_view"), this);
        // Must be created before initView, since the adapter keeps this exact reference.
        datas = new LinkedList<KwaiTouristsHistoryBean>();
        initView();
    }

    private void initView() {
        historyLV = (ListView) findViewById(ResourceManager.findIdByName(getContext(), "lv_history"));
        adapter = new AccountAdapter(datas);
        adapter.setDeleteListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, delete taps are ignored and the entry stays in the list.
                if (null != accountListener) {
                    // the delete icon carries its item position as tag
                    int position = (int) v.getTag();
                    datas.remove(position);
                    adapter.notifyDataSetChanged();
                    accountListener.itemDelete(position, datas);
                }
            }
        });
        historyLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                accountListener.itemClick(datas.get(position));
            }
        });
        historyLV.setAdapter(adapter);
    }

    public LinkedList<KwaiTouristsHistoryBean> getData() {
        return datas;
    }

    public void setAccountListener(KwaiHistoryAccountListener accountListener) {
        this.accountListener = accountListener;
    }

    /**
     * Appends rather than replaces, so 2 existing entries plus 3 given ones show 5 rows; a null
     * argument changes nothing.
     */
    public void setData(List<KwaiTouristsHistoryBean> datas) {
        if (null != datas) {
            this.datas.addAll(datas);
            adapter.notifyDataSetChanged();
        }
    }

    private static class ViewHolder {
        TextView nameTV;
        ImageView deleteIV;
    }

    private static class AccountAdapter extends BaseAdapter {
        private OnClickListener deleteListener;
        private List<KwaiTouristsHistoryBean> datas;

        /**
         * A null list is replaced by a new empty list, which is then not shared with any caller.
         */
        public AccountAdapter(List<KwaiTouristsHistoryBean> datas) {
            this.datas = datas;
            if (null == this.datas) {
                this.datas = new LinkedList<KwaiTouristsHistoryBean>();
            }

        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position itself serves as the id, so ids shift whenever earlier entries are
            // removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // The delete listener is attached only when a row is first inflated, so it must be set
            // before the first getView; initView does this before setAdapter.
            if (null == convertView) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(ResourceManager.findLayoutByName(parent.getContext(), "kwai_tourists_history_item_view"), null);
                viewHolder = new ViewHolder();
                viewHolder.nameTV = (TextView) convertView.findViewById(ResourceManager.findIdByName(parent.getContext(), "tv_name"));
                viewHolder.deleteIV = (ImageView) convertView.findViewById(ResourceManager.findIdByName(parent.getContext(), "iv_delete"));
                if (null != deleteListener) {
                    viewHolder.deleteIV.setOnClickListener(deleteListener);
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Refreshed on every bind because a recycled row can now stand for a different
            // position.
            viewHolder.deleteIV.setTag(position);
            viewHolder.nameTV.setText(datas.get(position).getName());
            return convertView;
        }

        public void setDeleteListener(OnClickListener deleteListener) {
            this.deleteListener = deleteListener;
        }
    }

    /**
     * Callbacks to the owner: itemClick gets the tapped bean, and itemDelete gets the removed
     * index plus the list after removal.
     */
    public interface KwaiHistoryAccountListener {
        void itemClick(KwaiTouristsHistoryBean bean);
        void itemDelete(int position, List<KwaiTouristsHistoryBean> datas);
    }

}
