/*
 * Keeps the set of bound platform accounts, one entry per channel string, and reports each change
 * to an optional listener. The String overloads of add and remove wrap the channel in a fresh bean
 * and delegate to the bean overloads. Lookups compare channels with equals, so matching depends
 * only on the channel and never on other bean fields. Only one listener is held, and setting a new
 * one replaces the previous one.
 */
package com.kwai.opensdk.bind.model;

import com.kwai.common.mock.user.bean.PlatformAccountBean;

import java.util.ArrayList;
import java.util.List;

public class BindChannelsList {
    public static final int OP_ADD = 1;
    public static final int OP_DEL = 2;

    /**
     * Only add and addAll append here, and both skip a channel that is already present, so each
     * channel appears at most once, in insertion order.
     */
    private List<PlatformAccountBean> mHadBindChannelsList = new ArrayList<>();

    private ListModifiedListener mListModifiedListener;

    /**
     * A duplicate channel returns early without calling the listener, so listeners only see real
     * additions.
     */
    public void add(PlatformAccountBean bindChannel){
        if(contains(bindChannel)){
            return;
        }
        mHadBindChannelsList.add(bindChannel);
        if (mListModifiedListener != null) {
            mListModifiedListener.modified(bindChannel, OP_ADD);
        }
    }

    public void add(String channel){
        PlatformAccountBean bindChannel = new PlatformAccountBean();
        bindChannel.setChannel(channel);
        add(bindChannel);
    }

    /**
     * The listener fires once after the loop even if every entry was a duplicate or the input list
     * was empty.
     */
    public void addAll(List<PlatformAccountBean> bindChannelList){
        for (PlatformAccountBean bindChannel: bindChannelList){
            if(contains(bindChannel)){
                continue;
            }
            mHadBindChannelsList.add(bindChannel);
        }

        if (mListModifiedListener != null) {
            // The batch is reported as one OP_ADD with an empty bean, so listeners cannot tell which
            // entries arrived.
            mListModifiedListener.modified(new PlatformAccountBean(), OP_ADD);
        }
    }

    public boolean contains(PlatformAccountBean bindChannel){
        return contains(bindChannel.getChannel());
    }

    /**
     * A linear scan that is fine for the few channels an account binds; a null argument matches
     * nothing because String.equals(null) is false.
     */
    public boolean contains(String channel){
        for (PlatformAccountBean bean: mHadBindChannelsList){
            if (bean.getChannel().equals(channel)){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first stored bean whose channel matches, or null, so callers must null-check.
     */
    public PlatformAccountBean get(String channel){
        for (PlatformAccountBean bean: mHadBindChannelsList){
            if (bean.getChannel().equals(channel)){
                return bean;
            }
        }
        return null;
    }

    /**
     * The listener receives the bean passed in, not the stored instance, so with remove(String) it
     * gets a bean carrying only the channel.
     */
    public void remove(PlatformAccountBean bindChannel){
        for (PlatformAccountBean bean: mHadBindChannelsList){
            if (!bean.getChannel().equals(bindChannel.getChannel())){
                continue;
            }
            mHadBindChannelsList.remove(bean);
            if (mListModifiedListener != null) {
                mListModifiedListener.modified(bindChannel, OP_DEL);
            }
            // Leaving the for-each right after removing from the list it iterates avoids a
            // ConcurrentModificationException on the next iteration.
            break;
        }
    }

    public void remove(String channel){
        PlatformAccountBean platformAccountBean = new PlatformAccountBean();
        platformAccountBean.setChannel(channel);
        remove(platformAccountBean);
    }

    public void setListModifiedListener(ListModifiedListener listModifiedListener) {
        mListModifiedListener = listModifiedListener;
    }

    public int size(){
        return mHadBindChannelsList.size();
    }

    /**
     * op is OP_ADD or OP_DEL; for a batch addAll the bean carries no channel.
     */
    public interface ListModifiedListener{
        void modified(PlatformAccountBean platformAccountBean, int op);
    }
}
