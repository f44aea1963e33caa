/*
 * Forwards a click on the tablet archive action view to the container's processMenuClick. It
 * passes the stored archive item, so the click is handled like a normal menu selection.
 */
package com.sollario.readersdk.fragments;

import android.view.MenuItem;
import android.view.View;

class ArchiveMenuClickListener implements View.OnClickListener {

    final Fragment_ReaderContainer container; //==Fragment_ReaderContainer.this
    final MenuItem menuRecentlyItem;

    ArchiveMenuClickListener(Fragment_ReaderContainer container, MenuItem menuRecentlyItem) {
        this.container = container;
        this.menuRecentlyItem = menuRecentlyItem;
    }

    public void onClick(View v) {
        container.processMenuClick(this.menuRecentlyItem);
    }
}
