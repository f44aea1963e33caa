/*
 * Holds only a nested callback interface with one boolean-argument method.
 */
package com.instabug.library.a;

public class b {
    public interface a {
        void a(boolean startScheduler);
    }
}
