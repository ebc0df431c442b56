/*
 * Plain mutable settings read by AllInWebViewClient. The defaults give a full-screen window with
 * tool bar, title and progress bar shown, and the NONE share value.
 */
package com.kwai.common.internal.web;

import com.kwai.common.internal.web.model.AllInWebViewOrientation;
import com.kwai.common.internal.web.model.AllInWebViewShareOption;
import com.kwai.common.internal.web.model.AllInWebViewWindowStyle;

/**
 * How AllInWebViewClient shows its page: window style, orientation, share options (OR of
 * AllInWebViewShareOption values) and which bars are hidden.
 */
public class AllInWebViewConfig {
    private AllInWebViewWindowStyle windowStyle = AllInWebViewWindowStyle.FullScreen;
    private AllInWebViewOrientation orientation = AllInWebViewOrientation.AUTO;
    /**
     * Starts from NONE's value; setShareValue replaces the whole value rather than adding bits.
     */
    private int shareValue = AllInWebViewShareOption.NONE.getValue();
    /**
     * Read when the window is built and again on every progress update, so set it before the first
     * openUrl.
     */
    private boolean hideProgressBar;
    /**
     * Hiding the tool bar also removes the close and share buttons.
     */
    private boolean hideToolBar;
    /**
     * Hides only the title text; the tool bar stays unless hideToolBar is set.
     */
    private boolean hideTitle;

    public AllInWebViewWindowStyle getWindowStyle() {
        return windowStyle;
    }

    public void setWindowStyle(AllInWebViewWindowStyle windowStyle) {
        this.windowStyle = windowStyle;
    }

    public AllInWebViewOrientation getOrientation() {
        return orientation;
    }

    public void setOrientation(AllInWebViewOrientation orientation) {
        this.orientation = orientation;
    }

    public int getShareValue() {
        return shareValue;
    }

    public void setShareValue(int shareValue) {
        this.shareValue = shareValue;
    }

    public boolean isHideProgressBar() {
        return hideProgressBar;
    }

    public void setHideProgressBar(boolean hideProgressBar) {
        this.hideProgressBar = hideProgressBar;
    }

    public boolean isHideToolBar() {
        return hideToolBar;
    }

    public void setHideToolBar(boolean hideToolBar) {
        this.hideToolBar = hideToolBar;
    }

    public boolean isHideTitle() {
        return hideTitle;
    }

    public void setHideTitle(boolean hideTitle) {
        this.hideTitle = hideTitle;
    }
}
