package com.instabug.library.actions;

import rx.Observable;

/**
 * One entry in the actions list: a label, an optional icon and the work run when the entry is
 * picked.
 */
public class ActionItem {

    private String title;
    /**
     * Boxed so that null means no icon; the adapter then hides the icon view.
     */
    private Integer iconResId;
    private Observable action;

    public Observable getAction() {
        return action;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAction(Observable action) {
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public Integer getIconResId() {
        return iconResId;
    }
}
