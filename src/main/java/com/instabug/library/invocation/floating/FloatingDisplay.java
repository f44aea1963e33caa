/*
 * Show and hide contract shared by the floating bar and floating button managers.
 */
package com.instabug.library.invocation.floating;

public interface FloatingDisplay {
    void show();

    void hide();
}
