/*
 * Process-wide registries: six public static raw HashMaps, one per click direction plus one for
 * scale changes, which any code can read or fill. Their key and value types are left untyped.
 */
package com.sollario.readersdk.components.statics;

import java.util.HashMap;

public class ClickListeners {
    public static HashMap clickListeners = new HashMap();
    public static HashMap upClickListeners = new HashMap();
    public static HashMap downClickListeners = new HashMap();
    public static HashMap leftClickListeners = new HashMap();
    public static HashMap rightClickListeners = new HashMap();
    public static HashMap scaleChangeListeners = new HashMap();
}
