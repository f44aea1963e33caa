package com.instabug.library.a;

public interface c$a {
    /**
     * Gets the video.uri and encoding.status extras from c; success is false when status is
     * absent.
     */
    void a(String videoUri, boolean success);
}
