package com.sollario.readersdk.components;

/**
 * Callback when a link from the Popover is clicked - the URL is passed back to the receiver class for
 * resolution.
 *
 */
public interface Listeners$PopoverLinkInterface {
    /**
     * Takes the URL as a String rather than a parsed Uri.
     */
    void linkClicked(String s);
}
