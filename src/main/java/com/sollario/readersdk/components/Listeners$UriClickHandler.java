package com.sollario.readersdk.components;

public interface Listeners$UriClickHandler {
    /**
     * Receives the URI as a String. Parsing is left to the handler.
     */
    public void handleUri(String uri);
}
