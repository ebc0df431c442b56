/*
 * Holds the settings for placing a view inside a FrameLayout: a LayoutParams object, a gravity,
 * four margins, a width and height, and a needFit flag. By default it has MATCH_PARENT width and
 * WRAP_CONTENT height params, bottom-center gravity and needFit set to true. The constructor that
 * takes LayoutParams keeps the caller's object and clears needFit. The other constructors only
 * pick a gravity and, for two gravities, a margin. Values are only stored and read back here;
 * nothing in this class applies them to a view.
 */
package com.kwai.allin.ad;

import android.view.Gravity;
import android.widget.FrameLayout;

public class Position {
    /**
     * Setters never touch this object, so getParams returns either this default or the object
     * passed to the LayoutParams constructor, as the same reference.
     */
    private FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Public, so callers can write it directly as well as through setGravity.
     */
    public int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    /**
     * Every constructor except the LayoutParams one leaves this true. needFit() can only set it
     * back to true; nothing sets it to false after construction.
     */
    private boolean needFit = true;
    private int marginTop;
    private int marginLeft;
    private int marginBottom;
    private int marginRight;
    private int expertWidth = FrameLayout.LayoutParams.WRAP_CONTENT;
    private int expertHeight = FrameLayout.LayoutParams.WRAP_CONTENT;

    public int getExpertHeight() {
        return expertHeight;
    }

    public int getExpertWidth() {
        return expertWidth;
    }

    public int getGravity() {
        return gravity;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public FrameLayout.LayoutParams getParams() {
        return params;
    }

    public boolean isNeedFit() {
        return needFit;
    }

    public void needFit() {
        this.needFit = true;
    }

    public void setExpertHeight(int expertHeight) {
        this.expertHeight = expertHeight;
    }

    public void setExpertWidth(int expertWidth) {
        this.expertWidth = expertWidth;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    @Override
    public String toString() {
        return "Position{" +
                "params=" + params +
                ", gravity=" + gravity +
                ", needFit=" + needFit +
                ", marginTop=" + marginTop +
                ", marginLeft=" + marginLeft +
                ", marginBottom=" + marginBottom +
                ", marginRight=" + marginRight +
                ", expertWidth=" + expertWidth +
                ", expertHeight=" + expertHeight +
                '}';
    }

    public Position() {
    }

    public Position(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Stores the given reference itself, so later changes to that LayoutParams are seen through
     * getParams. Gravity keeps its bottom-center default.
     */
    public Position(FrameLayout.LayoutParams params) {
        this.needFit = false;
        this.params = params;
    }

    /**
     * The margin is kept only when gravity equals exactly TOP|CENTER_HORIZONTAL (into marginTop)
     * or exactly BOTTOM|CENTER_HORIZONTAL (into marginBottom). Any other value, for example
     * Gravity.LEFT or BOTTOM|CENTER_HORIZONTAL plus an extra flag, stores the gravity, drops the
     * margin and leaves all four margins at 0.
     */
    public Position(int gravity, int margin) {
        if (gravity == (Gravity.TOP | Gravity.CENTER_HORIZONTAL)) {
            marginTop = margin;
        } else if (gravity == (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)) {
            marginBottom = margin;
        }
        this.gravity = gravity;
    }
}
