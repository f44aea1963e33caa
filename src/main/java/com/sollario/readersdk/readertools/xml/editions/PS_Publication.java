/*
 * The result of PS_PublicationHandler, built from the editions element and its edition children.
 */
package com.sollario.readersdk.readertools.xml.editions;

import java.util.ArrayList;

public class PS_Publication {
    public String guid;
    public String previewPages;
    public String on;
    public ArrayList editions;
}
