/*
 * Holds one link or video area read by PS_LinkHandler: its page, position, size, look, target url,
 * and shape and media flags.
 */
package com.sollario.readersdk.readertools.xml.links;

public class PS_Link {
    public int page;
    public double tran;
    public String color;
    public String borderColor;
    public boolean showBorder;
    public String url;
    public String desc;
    public boolean form;
    public boolean isVideo;
    public boolean isYoutube;
    public boolean isVimeo;
    public boolean isRect;
    public boolean isCircle;
    public double x;
    public double y;
    public double h;
    public double w;
    /**
     * Stays 0 unless the XML gives a non-empty value.
     */
    public double playerWidth = 0;
    public double playerHeight = 0;
}
