/*
 * One hit from PS_SearchResultsHandler: page number, eid, name and summary text.
 */
package com.sollario.readersdk.readertools.xml.searchresults;

public class PS_SearchResult {
    public int pnum;
    public String eid;
    public String name;
    public String summary;
}
