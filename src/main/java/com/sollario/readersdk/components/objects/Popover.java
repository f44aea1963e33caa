package com.sollario.readersdk.components.objects;

import java.util.Map;

/**
 * Plain mutable holder of a popover's text fields, share link, parent page number and tracking
 * map.
 */
public class Popover {
    public int parentPage;
    public Map mTracking;
    public String headline;
    public String shareLink;
    public String body;
    public String author;
}
