package com.instabug.library.invocation;

import com.instabug.library.core.ui.BaseContract;

public interface InvocationView extends BaseContract.View {
    /**
     * Assigns the proper background to the unread views badge.
     */
    void setUnreadBadgeBackground();

    /**
     * Sets the number of unread messages to view.
     *
     * @param unreadCount The count of unread messages.
     */
    void setUnreadCount(String unreadCount);

    /**
     * Toggles the unread count views.
     *
     * @param visible True shows the views, false hides them.
     */
    void setUnreadCountVisible(boolean visible);

    /**
     * In InvocationFragment, true for these three shows the option and attaches the click
     * listener; false hides it and detaches the listener.
     */
    void setChatsOptionVisible(boolean chatsOptionVisible);

    void setReportBugOptionVisible(boolean reportBugOptionVisible);

    void setFeedbackOptionVisible(boolean sendFeedbackOptionVisible);
}
