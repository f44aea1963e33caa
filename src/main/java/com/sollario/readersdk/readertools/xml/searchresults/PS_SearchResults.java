/*
 * Hit count from the results element, plus the parsed PS_SearchResult list.
 */
package com.sollario.readersdk.readertools.xml.searchresults;

import java.util.ArrayList;

public class PS_SearchResults {
    public int count;
    public ArrayList results;
}
