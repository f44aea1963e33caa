package com.instabug.library.invocation;

import com.instabug.library.bugreporting.model.Bug;

/**
 * The hosting activity must implement this, since InvocationFragment casts getActivity() to it.
 */
public interface Listener {
    void onTypeSelected(Bug.Type type);

    void onChatsSelected();
}
