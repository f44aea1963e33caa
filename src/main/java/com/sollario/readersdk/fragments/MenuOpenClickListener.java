/*
 * Set as the reader's menuClickListener. It shows a popup with the same ps_reader_main menu,
 * anchored on the clicked view. Each pick goes through MenuOpenItemClickListener to
 * processMenuClick, so the popup behaves like the options menu.
 */
package com.sollario.readersdk.fragments;

import android.support.v7.widget.PopupMenu;
import android.view.View;

import com.sollario.readersdk.R;

class MenuOpenClickListener implements View.OnClickListener {

    final Fragment_ReaderContainer container; //==Fragment_ReaderContainer.this

    MenuOpenClickListener(Fragment_ReaderContainer container) {
        this.container = container;
    }

    public void onClick(final View view) {
        //User has clicked open menu, show the menu
        try {
            // Nothing is shown once the container is detached, since the popup needs its activity.
            if (container.isAdded()) {
                PopupMenu popupMenu = new PopupMenu(container.getActivity(), view);
                popupMenu.inflate(R.menu.ps_reader_main);
                popupMenu.setOnMenuItemClickListener(new MenuOpenItemClickListener(this));
                popupMenu.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
