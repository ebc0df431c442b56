/*
 * Shows the user's usable coupons as a selectable list and hands the chosen one back as JSON
 * through the router callback when confirm is tapped. The constructor parses the coupon list from
 * the bundle and registers a lifecycle listener that re-pads the container on rotation.
 * attachActivity must run before the view exists: it inflates the layout, adds an extra "no
 * coupon" row, preselects a row by id and wires the adapter and click handlers. Selection is
 * tracked both by each bean's select flag and by lastSelectPosition, and the title text follows
 * the current selection. finish unregisters the listener; the nested holder and adapter render
 * each row.
 */
package com.kwai.opensdk.view.coupon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.KwaiGameSDK;
import com.google.gson.Gson;
import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.pay.model.CouponUsableResult;
import com.kwai.common.utils.KwaiUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CouponListView extends FrameView {

    /**
     * Id of the coupon to preselect; initView compares it with each entry's id and picks the first
     * match.
     */
    private String mSelectCouponId = "";
    /**
     * Raw JSON array of coupons as received in the bundle, kept only long enough to be parsed.
     */
    private String mProduceCoupon;
    private Activity mActivity;
    private View mRootView;
    /**
     * Rows shown by the list. After initView runs on non-empty input, its last entry is the added
     * "no coupon" bean.
     */
    private ArrayList<CouponUsableResult.CouponsBean> dataList = new ArrayList<>();
    private TextView titleTV;
    private ViewGroup emptyLayout;
    private ListView listView;
    /**
     * Static, so every instance shares it. The first user tap sets it true and nothing here resets
     * it, which switches the title from the auto-selected wording to the selected wording.
     */
    private static boolean isUserSelect = false;

    /**
     * Index in dataList of the row whose select flag is set. It starts at 0, matching the default
     * choice of the first coupon.
     */
    private int lastSelectPosition;
    private FrameLayout containerFL;
    /**
     * Top padding in pixels, always recomputed by setContainerPadding before use.
     */
    private int paddingTop;
    /**
     * The bean serialized and returned on confirm; stays null when the list is empty.
     */
    private CouponUsableResult.CouponsBean selectCouponBean;

    /**
     * Reads the product coupon JSON and the preselect id from the bundle. The listener is
     * registered here and only removed again in finish.
     */
    public CouponListView(Activity activity, Bundle data) {
        super(activity, data);
        if (null != data) {
            mProduceCoupon = data.getString(CouponDeskView.KEY_PRODUCT_COUPON);
            mSelectCouponId = data.getString(CouponDeskView.KEY_SELECT_COUPON_ID);

            if (!TextUtils.isEmpty(mProduceCoupon)) {
                // The anonymous TypeToken subclass keeps the generic List<CouponsBean> type, so
                // Gson builds beans rather than maps.
                Type type = new TypeToken<List<CouponUsableResult.CouponsBean>>() {
                }.getType();
                dataList = new Gson().fromJson(mProduceCoupon, type);

                // Gson can return null, for example for the JSON text "null". Falling back to an
                // empty list keeps the later isEmpty checks from failing.
                if (null == dataList) {
                    dataList = new ArrayList<>();
                }
            }
        }
        // Keeps the padding in step with rotations while the view is shown: 10dp on top in
        // landscape, 100dp in portrait.
        lifeCycleListener = new ActivityLifeCycleListenerImpl(){
            @Override
            public void onConfigurationChanged(Activity activity, Configuration newConfig) {
                super.onConfigurationChanged(activity, newConfig);
                boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
                setContainerPadding(isLandscape);
            }
        };

        KwaiGameSDK.addActivityLifeCycleListener(lifeCycleListener);
    }

    /**
     * Builds the whole view tree and needs mActivity, so it is only called from attachActivity
     * after that field is set.
     */
    private void initView() {
        mRootView = LayoutInflater.from(mActivity).inflate(ResourceManager.findLayoutByName(mActivity, "kwai_coupon_list_layout"), null);
        containerFL = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "fl_container"));

        // Applies whatever paddingTop holds so far; the next steps recompute it from the current
        // screen shape.
        containerFL.setPadding(0, paddingTop, 0, 0);

        Resources resources  = mRootView.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // No Configuration is available here, so orientation is inferred from the display size;
        // for example 1920x1080 counts as landscape.
        boolean isLandscape = dm.widthPixels > dm.heightPixels;

        setContainerPadding(isLandscape);

        titleTV = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "tv_title"));
        emptyLayout = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "fl_empty"));
        listView = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "lv_listview"));

        final CouponListAdapter adapter= new CouponListAdapter(mActivity);

        //设置默认选择项
        if(!dataList.isEmpty()) {
            //默认选中第一张
            selectCouponBean = dataList.get(0);

            //添加一张不使用优惠券的VO
            CouponUsableResult.CouponsBean noCouponBean = new CouponUsableResult.CouponsBean();
            // Adds a bean with useCoupon false as the last row so the user can opt out. If no id
            // matches below, the first coupon stays selected at position 0.
            noCouponBean.setUseCoupon(false);
            dataList.add(noCouponBean);
            for(int i=0;i<dataList.size(); i++) {
                if (mSelectCouponId.equals(dataList.get(i).getId())) {
                    selectCouponBean = dataList.get(i);
                    lastSelectPosition = i;
                    break;
                }
            }

            setTitleInfo();
            // Marks the chosen bean so its row's selector image draws as selected.
            selectCouponBean.setSelect(true);
        }

        // An empty list still gets an adapter; attachActivity then shows the empty placeholder
        // instead of the list.
        adapter.setDatas(dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already selected does nothing. Otherwise the select flag
                // moves from the old row to the new one, the rows are redrawn and the title is
                // refreshed.
                if(position != lastSelectPosition) {
                    selectCouponBean = dataList.get(position);
                    selectCouponBean.setSelect(true);

                    dataList.get(lastSelectPosition).setSelect(false);
                    lastSelectPosition = position;
                    adapter.notifyDataSetChanged();
                    setTitleInfo();
                    isUserSelect = true;
                }
            }
        });
        TextView confirmTV = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "tv_confirm"));
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the selected bean as JSON to the callback registered for the coupon list
                // route, then closes. Choosing the "no coupon" row returns a bean whose useCoupon
                // is false.
                KwaiRouter.getInstance()
                        .get(KwaiRouterCatalog.VIEW_COUPON_LIST)
                        .callback(new Gson().toJson(selectCouponBean));
                finish();
            }
        });
    }

    /**
     * Stores 10dp in landscape and 100dp in portrait. The null check is needed because the
     * rotation listener can fire before initView has created the container.
     */
    private void setContainerPadding(boolean isLandscape){
        paddingTop = KwaiUtil.dp2px(100);
        if (isLandscape) {
            paddingTop = KwaiUtil.dp2px(10);
        } else {
            paddingTop = KwaiUtil.dp2px(100);
        }

        if (null != containerFL)
            containerFL.setPadding(0, paddingTop, 0, 0);
    }

    /**
     * Does nothing when no coupon was selected, which is the empty-list case. For a real coupon it
     * shows the amount in yuan, worded by isUserSelect; for the "no coupon" row it shows the
     * opt-out text.
     */
    private void setTitleInfo(){
        if(null == selectCouponBean)
            return;

        if(selectCouponBean.isUseCoupon()) {
            if (isUserSelect) {
                titleTV.setText("已选择1张优惠券，将抵扣" + selectCouponBean.getYuanValue() + "元");
            } else {
                titleTV.setText("已自动选择1张优惠券，将抵扣" + selectCouponBean.getYuanValue() + "元");
            }
        }else
            titleTV.setText("不使用优惠券");
    }

    /**
     * Shows the empty placeholder and hides the title and list, or the reverse.
     */
    private void showCouponOrEmptyLayout(boolean isEmpty) {
        if (isEmpty) {
            emptyLayout.setVisibility(View.VISIBLE);
            titleTV.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }else{
            emptyLayout.setVisibility(View.GONE);
            titleTV.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private final ActivityLifeCycleListenerImpl lifeCycleListener;

    /**
     * Entry point once an activity is available: it builds the views, picks the list or empty
     * layout, then reports a display event with an empty traceId.
     */
    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        this.mActivity = activity;
        initView();
        showCouponOrEmptyLayout(dataList.isEmpty());
        HashMap<String, String> data = new HashMap<>();
        data.put("traceId", "");
        SDKReport.report("allin_sdk_coupon_verification_select", data);

    }

    /**
     * Unregisters the rotation listener so a closed view no longer receives configuration changes.
     */
    @Override
    public void finish() {
        super.finish();
        if(null != lifeCycleListener)
            KwaiGameSDK.removeActivityLifeCycleListener(lifeCycleListener);
    }

    @Override
    public View getView() {
        return mRootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Caches one row's child views; the adapter stores it in the row view's tag so recycled rows
     * skip the lookups.
     */
    public static class CouponViewHolder{
        private View rootView;
        private TextView noCouponTV;
        private LinearLayout couponLayout;
        private TextView couponNameTV;
        private TextView couponDateTV;
        private TextView couponPriceTV;
        private TextView couponLimitTV;
        private ImageView selectIV;
        private TextView couponTagTV;
        private CornerLayout leftCornerLayout;
        private CornerLayout rightCornerLayout;

        CouponViewHolder(View view, View.OnClickListener listener) {
            rootView = view;
            intiView();
        }
        /**
         * 初始化组件
         */
        private void intiView() {
            couponLayout = rootView.findViewById(ResourceManager.findIdByName(rootView.getContext(), "ll_coupon_layout"));
            noCouponTV = rootView.findViewById(ResourceManager.findIdByName(rootView.getContext(), "tv_no_coupon"));

            couponNameTV = rootView.findViewById(ResourceManager.findIdByName(rootView.getContext(), "tv_coupon_name"));
            couponDateTV = rootView.findViewById(ResourceManager.findIdByName(rootView.getContext(), "tv_coupon_date"));
            couponPriceTV = rootView.findViewById(ResourceManager.findIdByName(rootView.getContext(), "tv_coupon_price"));
            couponLimitTV = rootView.findViewById(ResourceManager.findIdByName(rootView.getContext(), "tv_coupon_limit"));
            selectIV = rootView.findViewById(ResourceManager.findIdByName(rootView.getContext(), "iv_select"));
            couponTagTV = rootView.findViewById(ResourceManager.findIdByName(rootView.getContext(), "tv_coupon_tag"));

            leftCornerLayout = rootView.findViewById(ResourceManager.findIdByName(rootView.getContext(), "left_cornerlayout"));
            rightCornerLayout = rootView.findViewById(ResourceManager.findIdByName(rootView.getContext(), "right_cornerlayout"));

            // The left and right pieces get mirrored radius arguments: 10dp on one pair of corners
            // and -5dp on the other.
            int r = KwaiUtil.dp2px(10);
            int miniR = KwaiUtil.dp2px(5);
            leftCornerLayout.setRadius(r, r, -miniR, -miniR);
            rightCornerLayout.setRadius(-miniR, -miniR, r, r);
        }

        /**
         * A null bean leaves the row's views unchanged. Otherwise it fills the texts and shrinks
         * only the yuan sign to 12dp (AbsoluteSizeSpan with dip true); for "￥6" that is the span
         * 0..1, while the digits keep the TextView's own size.
         */
        public void setData(CouponUsableResult.CouponsBean data, int position) {
            if (data != null) {
                couponNameTV.setText(data.getTitle());
                couponDateTV.setText(getDateFormat(data.getEffective_time()) + " - " +getDateFormat(data.getNoneffective_time()));
                couponLimitTV.setText(data.getUse_condition());
                String priceStr = "￥" + data.getYuanValue();
                SpannableString spannableString = new SpannableString(priceStr);
                spannableString.setSpan(new AbsoluteSizeSpan(12,true), priceStr.indexOf("￥"),priceStr.indexOf("￥") +1, 0);

                couponPriceTV.setText(spannableString);

                selectIV.setSelected(data.isSelect());
                //显示优惠券标签
                if(!TextUtils.isEmpty(data.getTag())) {
                    couponTagTV.setText(data.getTag());
                    couponTagTV.setVisibility(View.VISIBLE);
                }
                else
                    couponTagTV.setVisibility(View.GONE);

                // The "no coupon" row hides the coupon details block and shows only the no-coupon
                // label.
                if(data.isUseCoupon()){
                    couponLayout.setVisibility(View.VISIBLE);
                    noCouponTV.setVisibility(View.GONE);
                }
                else{
                    couponLayout.setVisibility(View.GONE);
                    noCouponTV.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Formats epoch milliseconds as yyyy.MM.dd using the default time zone; for example 0
         * gives 1970.01.01 in UTC. Any exception yields an empty string.
         */
        private String getDateFormat(long date){
            String dateStr = "";
            try {
                Date mDate = new Date(date);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
                dateStr = simpleDateFormat.format(mDate);
            } catch (Exception e) {
                e.printStackTrace();
                dateStr = "";
            }
            return dateStr;

        }
    }

    /**
     * Copies the element references of dataList in the same order, so list positions match
     * dataList indexes. Select flags changed on the shared beans appear after
     * notifyDataSetChanged.
     */
    public static class CouponListAdapter extends BaseAdapter {
        private Context mContext;

        private List<CouponUsableResult.CouponsBean> datas = new ArrayList<>();
        private View.OnClickListener mCheckChangeListener;

        /**
         * Private, so only the enclosing view can create it.
         */
        private CouponListAdapter(Context ctx) {
            mContext = ctx;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        public void setOnCheckedChangeListener(View.OnClickListener listener) {
            mCheckChangeListener = listener;
        }

        @Override
        public Object getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the recycled row view when one is given, and creates and tags a holder only
            // the first time that view is seen.
            CouponViewHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(ResourceManager.findLayoutByName(mContext, "kwai_coupon_list_item_layout"), viewGroup, false);
            }
            holder = (CouponViewHolder) view.getTag();
            if (holder == null) {
                holder = new CouponViewHolder(view, mCheckChangeListener);
                view.setTag(holder);
            }

            holder.setData(datas.get(i), i);
            return view;
        }

        /**
         * 设置优惠券列表
         */
        public void setDatas(List<CouponUsableResult.CouponsBean> newDatas) {
            // A null list is ignored; otherwise the contents are replaced and the list redraws.
            if (newDatas != null) {
                datas.clear();
                datas.addAll(newDatas);
                notifyDataSetChanged();
            }
        }
    }
}
