package com.instabug.library.bugreporting.presenter;

/**
 * represent an instance of a pending action while inspection is take place
 */
enum PendingAction {
    /**
     * NONE is the starting value. Each other value names the presenter method PendingActionRunner
     * calls.
     */
    NONE, SEND_BUG, TAKE_EXTRA_SCREENSHOT, RECORD_VIDEO

}
