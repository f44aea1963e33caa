/*
 * Holds one edition read from an editions XML element; supplements collects later same-date
 * editions when the handler detects them.
 */
package com.sollario.readersdk.readertools.xml.editions;

import java.util.ArrayList;

public class PS_Edition {
    public String name;
    public String pages;
    public String date;
    public String lastmodified;
    public String pubguid;
    public String editionguid;
    public String pubName;
    public String url;
    public ArrayList pagesList;
    public ArrayList supplements;
}
