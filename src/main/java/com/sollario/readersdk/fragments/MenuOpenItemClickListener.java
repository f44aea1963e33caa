/*
 * Hands each popup menu pick to the container's processMenuClick and returns its result. True
 * means the item was handled.
 */
package com.sollario.readersdk.fragments;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

class MenuOpenItemClickListener implements PopupMenu.OnMenuItemClickListener {

    final MenuOpenClickListener element; //==MenuOpenClickListener.this

    MenuOpenItemClickListener(MenuOpenClickListener element) {
        this.element = element;
    }

    public boolean onMenuItemClick(MenuItem item) {
        return this.element.container.processMenuClick(item);
    }
}
