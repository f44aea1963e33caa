package com.instabug.library.a;

public interface b$a {
    /**
     * Single callback method, taking a startScheduler flag.
     */
    void a(boolean startScheduler);
}
