/*
 * Lists the kinds of message action, and each kind keeps the wire string that toString returns
 * when it is written to JSON.
 */
package com.instabug.library.messaging.model;

public enum ActionType {

    BUTTON("button"),
    NOT_AVAILABLE("not-available");

    private final String name;

    ActionType(String s) {
        name = s;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
