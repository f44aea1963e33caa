package com.instabug.library.invocation;

import android.os.Handler;

import com.instabug.library.Feature;
import com.instabug.library.FeaturesManager;
import com.instabug.library.core.ui.BasePresenter;
import com.instabug.library.internal.storage.cache.InMemoryCache;
import com.instabug.library.invocation.InstabugInvocationEvent;
import com.instabug.library.invocation.InvocationManager;
import com.instabug.library.messaging.cache.ChatsCacheManager;
import com.instabug.library.util.InstabugSDKLogger;

/**
 * Decides which options are visible, the unread badge state, and the timed dismissal after a
 * shake.
 */
public class InvocationPresenter extends BasePresenter implements Presenter {

    private Handler handler;

    InvocationPresenter(InvocationView view) {
        super(view);
    }

    private void scheduleAutoDismiss() {
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one.
        handler = new Handler();
        // The delay is 10000 ms, that is 10 s; the view then finishes its activity unless the
        // callback is cancelled first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((InvocationView) view.get()).finishActivity();
            }
        }, 10000);
    }

    private void cancelAutoDismiss() {
        if (handler != null) {
            // A null token removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void beginInvocation() {
        updateOptionVisibility();

        // Auto dismiss the invocation dialog when the SDK was invoked by shaking.
        if (InvocationManager.getInstance().getCurrentInvocationEvent() == InstabugInvocationEvent.SHAKE) {
            scheduleAutoDismiss();
        }
    }

    public void endInvocation() {
        cancelAutoDismiss();
    }

    public void onUserInteraction() {
        cancelAutoDismiss();
    }

    void updateUnreadCount() {
        InMemoryCache inMemoryCache = ChatsCacheManager.getCache();
        // With no cache, or an empty one, the badge is set to false.
        if (inMemoryCache != null && inMemoryCache.getValues().size() != 0) {
            // Checked here as well because onVisibilityChanged reaches this method without passing
            // the chats gate in updateOptionVisibility.
            if (FeaturesManager.getInstance().getFeatureState(Feature.IN_APP_MESSAGING) == Feature.State.DISABLED) {
                ((InvocationView) view.get()).setUnreadCountVisible(false);
                return;
            }
            // A count of 0 also leads to setUnreadCountVisible(false).
            final int unreadCount = ChatsCacheManager.getUnreadCount();
            InstabugSDKLogger.v(this, "Unread messages count is " + unreadCount);

            if (unreadCount != 0) {
                ((InvocationView) view.get()).setUnreadCount(String.valueOf(unreadCount));
                ((InvocationView) view.get()).setUnreadBadgeBackground();
                ((InvocationView) view.get()).setUnreadCountVisible(true);
            } else {
                ((InvocationView) view.get()).setUnreadCountVisible(false);
            }

        } else {
            ((InvocationView) view.get()).setUnreadCountVisible(false);
        }
    }

    void updateOptionVisibility() {
        // Handle the start chats option
        if (InvocationManager.getInstance().getInvocationOptions().isChatsEnabled()
                && FeaturesManager.getInstance().getFeatureState(Feature.IN_APP_MESSAGING) == Feature.State.ENABLED) {
            ((InvocationView) view.get()).setChatsOptionVisible(true);
            // The count is refreshed only when the chats option is shown.
            updateUnreadCount();
        } else {
            ((InvocationView) view.get()).setChatsOptionVisible(false);
        }

        // Handle the report bug option
        if (InvocationManager.getInstance().getInvocationOptions().isBugReportingEnabled()) {
            ((InvocationView) view.get()).setReportBugOptionVisible(true);
        } else {
            ((InvocationView) view.get()).setReportBugOptionVisible(false);
        }

        // Handle the send feedback option
        if (InvocationManager.getInstance().getInvocationOptions().isFeedbackEnabled()) {
            ((InvocationView) view.get()).setFeedbackOptionVisible(true);
        } else {
            ((InvocationView) view.get()).setFeedbackOptionVisible(false);
        }
    }
}
