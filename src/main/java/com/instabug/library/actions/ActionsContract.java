package com.instabug.library.actions;

/**
 * Declares no members; the actions screen uses ActionsView and ActionsPresenter.
 */
public class ActionsContract {
}
