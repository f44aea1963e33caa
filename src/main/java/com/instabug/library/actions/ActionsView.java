package com.instabug.library.actions;

import com.instabug.library.core.ui.BaseContract;

/**
 * Adds nothing to BaseContract.View; ActionsListFragment implements it for its presenter.
 */
interface ActionsView extends BaseContract.View {
}
