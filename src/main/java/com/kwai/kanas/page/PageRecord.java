/*
 * Holds one page's identity, its refer page and the timing of its enter and leave, with -1 marking
 * a time that has not happened yet. ActivityPageRecord calls onEnter and onLeave as the page is
 * shown and hidden. It queries hasEnteredOnce, hasEnteredOrResumed and isLeaved to decide which
 * events to report. The create cost is fixed on the first entry; later entries only clear the
 * leave time.
 */
package com.kwai.kanas.page;

import android.os.SystemClock;
import android.support.annotation.Keep;

import com.kwai.kanas.interfaces.CommonParams;
import com.kwai.kanas.interfaces.Page;

import java.util.UUID;

@Keep
public class PageRecord {

    public final String name;

    public final String identity;

    public final String eventId;

    /**
     * Previous page in navigation. toString prints it in full, so the output includes the whole
     * refer chain.
     */
    public final PageRecord referPage;

    /**
     * Random per record, so two records for the same identity stay distinguishable.
     */
    public final UUID uuid;

    private String mDetails;
    /**
     * Times come from elapsedRealtime in milliseconds, as passed in by ActivityPageRecord.
     */
    private long mEnterTime = -1;

    private long mCreatedTime = -1;

    private long mCreatePageCost = -1;

    private long mLeaveTime = -1;

    private String mParams;

    private PageElement mElement;

    private int mPageType;

    private int mActionType;

    private CommonParams mCommonParams;

    /**
     * Owning activity record. It is null in the ActivityPageRecord constructor's super call, which
     * then sets it to itself.
     */
    ActivityPageRecord mActivityPageRecord;

    public PageRecord(
            ActivityPageRecord pageRecord, Page page, PageRecord referPage, Long createdTime) {

        this.name = page.name();
        this.identity = page.identity();
        this.eventId = page.eventId();
        this.referPage = referPage;
        this.uuid = UUID.randomUUID();
        // A given createdTime, such as the activity's pause time, backdates creation so the create
        // cost is measured from it.
        mCreatedTime = createdTime != null ? createdTime : SystemClock.elapsedRealtime();
        mActivityPageRecord = pageRecord;
        mParams = page.params();
        mDetails = page.details();
        mPageType = page.pageType();
        mActionType = page.actionType();
        // Only sdkName, subBiz, needEncrypt and realtime are carried over, into a newly built
        // CommonParams.
        mCommonParams = CommonParams.builder()
                .sdkName(page.commonParams().sdkName())
                .subBiz(page.commonParams().subBiz())
                .needEncrypt(page.commonParams().needEncrypt())
                .realtime(page.commonParams().realtime())
                .build();
    }

    public int getActionType() {
        return mActionType;
    }

    public CommonParams getCommonParams() {
        return mCommonParams;
    }

    public long getCreatePageCost() {
        return mCreatePageCost;
    }

    public String getDetails() {
        return mDetails;
    }

    public PageElement getElement() {
        return mElement;
    }

    public int getPageType() {
        return mPageType;
    }

    public String getParams() {
        return mParams;
    }

    /**
     * Meaningful only after a leave; for example, entering at 2000 and leaving at 5000 give 3000.
     * While the page is on screen, mLeaveTime is -1 and the result is negative.
     */
    public long getStayLength() {
        return mLeaveTime - mEnterTime;
    }

    public boolean hasEnteredOnce() {
        return mEnterTime > 0;
    }

    /**
     * True from an entry until the next onLeave.
     */
    public boolean hasEnteredOrResumed() {
        return mEnterTime > 0 && mLeaveTime < 0;
    }

    /**
     * A re-entry resets mLeaveTime to -1, so this is false again until the next leave.
     */
    public boolean isLeaved() {
        return mLeaveTime > mEnterTime;
    }

    /**
     * The first entry fixes the create cost; for example, created at 1000 and entered at 1250 give
     * 250. Later entries keep that cost and clear mLeaveTime so the page counts as on screen
     * again.
     */
    public void onEnter(long enterTime) {
        mEnterTime = enterTime;
        if (mCreatePageCost < 0) {
            mCreatePageCost = enterTime - mCreatedTime;
        } else {
            mLeaveTime = -1;
        }
    }

    public void onLeave(long leaveTime) {
        mLeaveTime = leaveTime;
    }

    public void setElement(PageElement element) {
        mElement = element;
    }

    @Override
    public String toString() {
        return "PageRecord{"
                + "uuid=" + uuid
                + ", name='" + name + '\''
                + ", identity='" + identity + '\''
                + ", referPage=" + referPage
                + ", mDetails='" + mDetails + '\''
                + ", mEnterTime=" + mEnterTime
                + ", mCreatedTime=" + mCreatedTime
                + ", mCreatePageCost=" + mCreatePageCost
                + ", mLeaveTime=" + mLeaveTime
                + ", stayLength : " + getStayLength()
                + ", mParams='" + mParams + '\''
                + ", mElement=" + mElement
                + ", mPageType=" + mPageType
                + ", mActionType=" + mActionType
                + ", mCommonParams=" + mCommonParams
                + '}';
    }

    /**
     * Null params or details keep the old value, while the action type is always taken from the
     * new page.
     */
    public void update(Page page) {
        if (page.params() != null) {
            mParams = page.params();
        }
        if (page.details() != null) {
            mDetails = page.details();
        }
        mActionType = page.actionType();
    }
}
