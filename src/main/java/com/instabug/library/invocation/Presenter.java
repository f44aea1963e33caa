package com.instabug.library.invocation;

import com.instabug.library.core.ui.BaseContract;

/**
 * Adds nothing to BaseContract.Presenter; InvocationPresenter implements it.
 */
public interface Presenter extends BaseContract.Presenter {

}
