/*
 * Fetches the user's anti-addiction status through the mock user model and passes it to the
 * delegate that the anti-addiction dispatcher already holds. Registering a delegate and enabling
 * custom UI are accepted here but do nothing, so this class never changes which delegate receives
 * updates. The sync is asynchronous: the result arrives in the subscriber callback, and request
 * failures are dropped without any notice.
 */
package com.kwai.common.mock;

import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.antiaddict.AllInAntiAddictDelegate;
import com.kwai.common.antiaddict.KwaiAntiAddictionDispatcher;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.mock.user.bean.UserStatusBean;
import com.kwai.common.mock.user.model.MockUserModel;
import com.kwai.common.plugins.interfaces.IAddicted;

/**
 * 玩家防沉迷模块
 *
 */
public class KwaiMockAddicted implements IAddicted {

    @Override
    public void registerAntiAddictDelegate(AllInAntiAddictDelegate allInAntiAddictDelegate) {
    }

    @Override
    public void enableCustomUI(boolean enable) {
    }

    @Override
    public void syncAntiAddictStatus() {
        // The model may return no describer, and then the sync ends without any callback.
        KwaiHttp.KwaiHttpDescriber<UserStatusBean> describer = MockUserModel.getInstance().requestUserStatus("QUERY", "0");

        if (null != describer) {
            describer.subscribe(new KwaiHttp.KwaiHttpSubscriber<UserStatusBean>() {
                @Override
                public void onResponse(UserStatusBean respEntity) {
                    if (respEntity.isSuccess()) {
                        // A successful response without an addiction section produces no update;
                        // the actions object and its remind_way are read without null checks, so a
                        // successful response is expected to carry them.
                        UserStatusBean.ActionsBean.AddictionBean mAddictionBean = respEntity.getActions().getAddiction();
                        if (null != mAddictionBean) {
                            // The update combines the addiction section's status, remind status
                            // and message with the response's top-level interval and the action
                            // flags.
                            AddictionInfo addictionInfo = new AddictionInfo();
                            addictionInfo.setStatus(mAddictionBean.getStatus());
                            addictionInfo.setRemindStatus(mAddictionBean.getRemind_status());
                            addictionInfo.setMessage(mAddictionBean.getMessage());
                            addictionInfo.setInterval(respEntity.getInterval());
                            addictionInfo.setCanClose(respEntity.getActions().isCanClose());
                            addictionInfo.setAnonymous(respEntity.getActions().isAnonymous());
                            addictionInfo.setRemindWay(respEntity.getActions().getRemind_way().getType());
                            // The delegate is read when the response arrives, so a delegate set
                            // after the request started still gets the update.
                            if (null != KwaiAntiAddictionDispatcher.getIns().getDelegate()) {
                                KwaiAntiAddictionDispatcher.getIns().getDelegate().didAddictInfoUpdate(addictionInfo);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Exception e) {

                }
            });
        }

    }
}
