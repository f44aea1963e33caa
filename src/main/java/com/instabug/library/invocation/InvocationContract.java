package com.instabug.library.invocation;

/**
 * Declares no members; the invocation screen uses InvocationView, Presenter and Listener.
 */
public interface InvocationContract {

}
