/*
 * SAX handler that groups link or video areas by page number. setType must be called before
 * parsing to choose the container and item element names. The container start tag creates the map,
 * each item start tag fills a PS_Link from its attributes, and the item end tag appends that link
 * to the list for its page. getLinks returns the map, or null if no container element was seen.
 */
package com.sollario.readersdk.readertools.xml.links;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class PS_LinkHandler extends DefaultHandler {

    /**
     * Keys are boxed int page numbers; values are ArrayLists of PS_Link in document order.
     */
    private HashMap linkMap;
    private PS_Link link;
    private String xmlName;
    private String attributeName;

    public HashMap getLinks() {
        return linkMap;
    }

    /**
     * Type 1 reads links/link elements; any other value reads videos/video.
     */
    public void setType(int type) {
        if (type == 1) {
            xmlName = "links";
            attributeName = "link";
        } else {
            xmlName = "videos";
            attributeName = "video";
        }
    }

    @Override
    public void startElement(String namespaceURI,
                             String localName,
                             String qName,
                             Attributes atts)  {
        if (localName.equals(xmlName)) {
            linkMap = new HashMap();
        } else if (localName.equals(attributeName)) {
            link = new PS_Link();
            // In video mode every item is flagged as a video, whatever its url.
            if (attributeName.equals("video")) {
                link.isVideo = true;
            }
            if (atts.getValue("page") != null) {
                link.page = Integer.parseInt(atts.getValue("page"));
            }
            if (atts.getValue("tran") != null) {
                link.tran = Double.parseDouble(atts.getValue("tran"));
                // Values above 1 are read as percentages, so 40 becomes 0.4; values of 1 or less
                // are kept as given.
                if (link.tran > 1) {
                    link.tran = link.tran / 100;
                } else if (link.tran == 0) {
                    link.tran = 0;
                }
            }
            if (atts.getValue("color") != null) {
                link.color = atts.getValue("color");
            }
            if (atts.getValue("borderColour") != null) {
                link.borderColor = atts.getValue("borderColour");
            }
            if (atts.getValue("showBorder") != null) {
                link.showBorder = Boolean.parseBoolean(atts.getValue("showBorder"));
            }
            if (atts.getValue("url") != null) {
                link.url = atts.getValue("url");
                // This is a substring check, and youtube is tested first, so a url containing both
                // words is marked only as youtube.
                if (link.url.contains("youtube")) {
                    link.isYoutube = true;
                } else if (link.url.contains("vimeo")) {
                    link.isVimeo = true;
                }
            }
            if (atts.getValue("desc") != null) {
                link.desc = atts.getValue("desc");
            }
            if (atts.getValue("form") != null) {
                // Only the exact text YES sets the flag; any other value, including lowercase yes,
                // leaves it false.
                link.form = "YES".equals(atts.getValue("form")) ? true : false;
            }
            if (atts.getValue("x") != null) {
                link.x = Double.parseDouble(atts.getValue("x"));
            }
            if (atts.getValue("y") != null) {
                link.y = Double.parseDouble(atts.getValue("y"));
            }
            if (atts.getValue("h") != null) {
                link.h = Double.parseDouble(atts.getValue("h"));
            }
            if (atts.getValue("w") != null) {
                link.w = Double.parseDouble(atts.getValue("w"));
            }
            if (atts.getValue("shape") != null) {
                // An empty shape counts as a rectangle and any other non-RECT value as a circle;
                // with no shape attribute, neither flag is set.
                if (atts.getValue("shape").equalsIgnoreCase("RECT") || atts.getValue("shape").equalsIgnoreCase("")) {
                    link.isRect = true;
                } else {
                    link.isCircle = true;
                }
            }
            // Unlike x, y, h and w, an empty value here is skipped rather than parsed.
            if (atts.getValue("playerWidth") != null && !atts.getValue("playerWidth").equals("")) {
                link.playerWidth = Double.parseDouble(atts.getValue("playerWidth"));
            }
            if (atts.getValue("playerHeight") != null && !atts.getValue("playerHeight").equals("")) {
                link.playerHeight = Double.parseDouble(atts.getValue("playerHeight"));
            }
        }
    }

    @Override
    public void endElement(String namespaceURI,
                           String localName,
                           String qName)  {
        if (localName.equals(attributeName)) {
            // Creates the page's list on first use. The page defaults to 0 when the attribute is
            // missing, so such links group under key 0.
            if (linkMap.get(link.page) == null) {
                linkMap.put(link.page, new ArrayList());
            }
            ((ArrayList) linkMap.get(link.page)).add(link);
        }
    }
}
