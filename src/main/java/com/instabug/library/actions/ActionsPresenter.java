package com.instabug.library.actions;

import com.instabug.library.core.ui.BasePresenter;

/**
 * Adds nothing beyond BasePresenter; ActionsListFragment.buildPresenter creates it.
 */
public class ActionsPresenter extends BasePresenter {
    public ActionsPresenter(ActionsView view) {
        super(view);
    }
}
