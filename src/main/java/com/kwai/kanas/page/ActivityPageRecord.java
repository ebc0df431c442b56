/*
 * Tracks which page is current inside one activity and reports page show and leave events through
 * PageEventReporter. The activity itself is the first record and the initial current page.
 * Sub-pages reported through onPageChanged are created or refreshed in pageRecords, keyed by
 * identity. Each switch sends a leave for the outgoing page, carrying the incoming page's action
 * type, before a show for the incoming one. onPause, onPageEntered and onNavigateAway set the
 * resumed and forceShow flags, which decide whether events are suppressed.
 */
package com.kwai.kanas.page;

import android.app.Activity;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.kwai.kanas.PageEventReporter;
import com.kwai.kanas.interfaces.Page;
import com.kwai.kanas.interfaces.PageTag;

import java.util.HashMap;
import java.util.Map;

public class ActivityPageRecord extends PageRecord {

  private Map<String, PageRecord> pageRecords = new HashMap<>();

  /**
   * Time of the last onPause, null until the first pause. It becomes the creation time of the next
   * new sub-page, so that page's create cost counts from the pause.
   */
  private Long pauseTime;

  private boolean resumed;

  private PageEventReporter eventReporter;

  /**
   * Set only by onNavigateAway and not cleared anywhere in this class; it lets onPageEntered
   * report a show even when a sub-page is current.
   */
  private boolean forceShow;

  public final int activityHashCode;

  private PageRecord currentPage;

  public ActivityPageRecord(Activity activity, PageRecord referPage,
      PageEventReporter eventReporter) {
    super(null, Page.builder().name(activity.getClass().getCanonicalName()).build(),
        referPage, null);
    this.activityHashCode = activity.hashCode();
    mActivityPageRecord = this;
    currentPage = this;
    resumed = true;
    this.eventReporter = eventReporter;
    // The activity registers under its own identity, so pageRecords starts with one entry.
    pageRecords.put(identity, this);
  }

  /**
   * Nothing is reported while suspended, or unless the current page is entered and not yet left,
   * so a page is not reported as leaving twice.
   */
  private void reportPageLeave(Integer newPageActionType) {
    if (isSuspended()) {
      return;
    }
    if (!currentPage.hasEnteredOnce() || !currentPage.hasEnteredOrResumed()
        || currentPage.isLeaved()) {
      return;
    }
    currentPage.onLeave(SystemClock.elapsedRealtime());
    eventReporter.addPageShowEvent(currentPage, resolveShowType(), 2, newPageActionType, null, null,
        false, false);
  }

  private int resolveShowType() {
    return currentPage instanceof ActivityPageRecord ? 10 : 11;
  }

  private int resolveEnterAction() {
    return currentPage.hasEnteredOnce() ? 3 : 1;
  }

  public void onPause() {
    resumed = false;
    pauseTime = SystemClock.elapsedRealtime();
  }

  public void onNavigateAway(Integer newPageActionType) {
    forceShow = true;
    reportPageLeave(newPageActionType);
  }

  /**
   * While resumed, an activity page that was never shown is shown first, so its show precedes the
   * change. A null page refreshes the current page through a page built only from its name.
   */
  public void onPageChanged(Page page) {
    if (resumed && currentPage instanceof ActivityPageRecord && !currentPage.hasEnteredOnce()) {
      reportPageShow(null, null, null);
    }
    if (page == null) {
      updateExistingPage(Page.builder().name(currentPage.name).build());
      return;
    }
    // page enter event
    if (pageRecords.containsKey(page.identity())
        && (resumed || !(pageRecords.get(identity) instanceof ActivityPageRecord)
        || !TextUtils.equals(identity, page.identity()))) {
      // A known identity is updated in place. The exception is when the activity is paused, the
      // identity is the activity's own and that entry is still an ActivityPageRecord; then, as for
      // unknown identities, a fresh record replaces it.
      updateExistingPage(page);
    } else {
      recordNewPage(page);
    }
  }

  public PageRecord getCurrentPage() {
    return currentPage;
  }

  /**
   * The outgoing page is shown first if it never was. A leave for it is then sent with the new
   * page's action type, and only then is currentPage switched, because reportPageLeave acts on
   * currentPage.
   */
  private void recordNewPage(Page page) {
    if (!currentPage.hasEnteredOnce()) {
      reportPageShow(currentPage.getActionType(), null, null);
    }
    PageRecord newReferPage =
        !resumed && currentPage instanceof ActivityPageRecord ? referPage : currentPage;
    PageRecord newPage = new PageRecord(this, page, newReferPage, pauseTime);
    this.pageRecords.put(page.identity(), newPage);
    int newPageActionType = newPage.getActionType();
    reportPageLeave(newPageActionType);
    this.currentPage = newPage;
    reportPageShow(newPageActionType, page.status(), page.createDuration());
  }

  /**
   * The identity must already be in pageRecords. A different page takes over with a leave and then
   * a show. The same page is shown only if it was never entered, and then with its status and
   * create duration.
   */
  private void updateExistingPage(Page page) {
    PageRecord existingPage = this.pageRecords.get(page.identity());
    existingPage.update(page);
    if (currentPage != existingPage) {
      int newPageActionType = existingPage.getActionType();
      reportPageLeave(newPageActionType);
      currentPage = existingPage;
      reportPageShow(newPageActionType, null, null);
    } else if (!currentPage.hasEnteredOnce()) {
      reportPageShow(currentPage.getActionType(), page.status(), page.createDuration());
    }
  }

  public void onPageEntered(Integer newEnterAction) {
    resumed = true;
    if (!(currentPage instanceof ActivityPageRecord) && !forceShow) {
      return;
    }
    // A page never entered reports its page type as the action; otherwise the caller's action is
    // used.
    Integer action =
        !currentPage.hasEnteredOnce() ? Integer.valueOf(currentPage.getPageType()) : newEnterAction;
    reportPageShow(action, null, null);
  }

  private boolean isSuspended() {
    return !resumed && currentPage instanceof ActivityPageRecord;
  }

  @Nullable
  public PageRecord findPageRecord(PageTag tag) {
    return this.pageRecords.get(tag.pageIdentity());
  }

  /**
   * Suppressed while suspended, and for a re-entry (enter action 3) while the page is still
   * entered with no leave since, which prevents duplicate shows.
   */
  private void reportPageShow(Integer enterAction, Integer pageShowStatus, Long directlyCost) {
    if (isSuspended()) {
      return;
    }
    int enterActionType0 = resolveEnterAction();
    if (enterActionType0 == 3
        && currentPage.hasEnteredOrResumed()) {
      return;
    }

    currentPage.onEnter(SystemClock.elapsedRealtime());
    // A first entry while not resumed counts as a single page. It is also the first page when
    // pageRecords holds exactly two entries, the activity plus one other.
    boolean isSinglePage = enterActionType0 == 1
        && !resumed;
    boolean isFirstPage = isSinglePage && pageRecords.size() == 2;
    this.eventReporter.addPageShowEvent(
        currentPage,
        resolveShowType(),
        enterActionType0,
        enterAction,
        pageShowStatus,
        directlyCost,
        isFirstPage,
        isSinglePage);
  }
}
