/*
 * Holds a page number and two guid strings as public fields.
 */
package com.sollario.readersdk.readertools.xml.editions;

public class PS_Page {
    public String number;
    public String pageguid;
    public String editionpageguid;
}
