/*
 * SAX handler that builds PS_SearchResults from a results element and its result children. Text
 * directly inside a result becomes its summary, and each result is appended at its end tag.
 * getResults returns null until a results element is seen.
 */
package com.sollario.readersdk.readertools.xml.searchresults;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class PS_SearchResultsHandler extends DefaultHandler {

    private PS_SearchResults searchResults;
    private ArrayList results;
    private PS_SearchResult result;
    /**
     * True from a result start tag until the next start tag or the result end tag, so text after a
     * nested child element is not collected.
     */
    private boolean isSummary = false;

    public PS_SearchResults getResults() {
        return searchResults;
    }

    @Override
    public void characters(char[] ch,
                           int start,
                           int length)  {
        if (isSummary) {
            // The text may come in several chunks (one per entity): they are joined.
            result.summary = result.summary == null ? new String(ch, start, length) : result.summary + new String(ch, start, length);
        }
    }

    @Override
    public void startElement(String namespaceURI,
                             String localName,
                             String qName,
                             Attributes atts)  {
        // Clearing on every start tag keeps text of elements other than result out of the summary.
        isSummary = false;
        if (localName.equals("results")) {
            searchResults = new PS_SearchResults();
            // hitCount is required; a missing or non-numeric value makes parseInt throw.
            searchResults.count = Integer.parseInt(atts.getValue("hitCount"));
            results = new ArrayList();
            searchResults.results = results;
        } else if (localName.equals("result")) {
            result = new PS_SearchResult();
            // pnum is also required, for the same reason.
            result.pnum = Integer.parseInt(atts.getValue("pnum"));
            result.eid = atts.getValue("eid");
            result.name = atts.getValue("name");
            isSummary = true;
        }
    }

    @Override
    public void endElement(String namespaceURI,
                           String localName,
                           String qName)  {
        if (localName.equals("result")) {
            results.add(result);
            isSummary = false;
        }
    }
}
