/*
 * SAX handler that turns an editions XML document into a PS_Publication. The editions start tag
 * creates the result and its list. Each edition start tag builds a PS_Edition from attributes, and
 * the matching end tag files it. With supplement detection on, an edition whose date matches one
 * already listed is nested into that earlier edition's supplements instead of the top-level list.
 * Read the result with getEditionList after parsing; it stays null if no editions element was
 * seen.
 */
package com.sollario.readersdk.readertools.xml.editions;

import com.sollario.readersdk.readertools.xml.appsettings.PS_PublicationSettings;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class PS_PublicationHandler extends DefaultHandler {

    private PS_Publication editionList;
    private PS_Edition edition;
    /**
     * Publication guid from the constructor, copied into the result and every edition.
     */
    private String guid;
    private ArrayList editions;
    /**
     * When true, an edition with the same date as a listed one becomes a supplement of the first
     * edition with that date.
     */
    private boolean detectSupplements = false;

    public PS_PublicationHandler(PS_PublicationSettings publicationSettings,boolean detectSupplements) {
        guid = publicationSettings.GUID;
        this.detectSupplements = detectSupplements;
    }

    public PS_PublicationHandler(String publicationGuid,boolean detectSupplements){
        guid = publicationGuid;
        this.detectSupplements = detectSupplements;
    }
    
    public PS_Publication getEditionList() {
        return editionList;
    }

    @Override
    public void startElement(String namespaceURI,
                             String localName,
                             String qName,
                             Attributes atts)  {
        // A second editions element would replace the result and start an empty list.
        if (localName.equals("editions")) {
            editionList = new PS_Publication();
            editionList.guid = guid;
            editions = new ArrayList();
            editionList.editions = editions;
            editionList.previewPages = atts.getValue("previewPages");
            editionList.on = atts.getValue("on");
        } else if (localName.equals("edition")) {
            edition = new PS_Edition();
            edition.pages = atts.getValue("pages");
            edition.lastmodified = atts.getValue("lastmodified");
            edition.editionguid = atts.getValue("editionguid");
            // The guid comes from the constructor, not from the XML.
            edition.pubguid = guid;
            edition.name = atts.getValue("name");
            edition.date = atts.getValue("date");
            edition.url = atts.getValue("url");
            edition.pubName = atts.getValue("publication");
            edition.supplements = new ArrayList();
        }
    }

    /**
     * Searches only the top-level list, so a supplement never gets supplements of its own; returns
     * the first match by date, or null.
     */
    private PS_Edition containsEdition(String date){
        for(PS_Edition edition : (ArrayList<PS_Edition>)editions){
            if(edition.date.equals(date)){
                return edition;
            }
        }

        return null;
    }

    @Override
    public void endElement(String namespaceURI,
                           String localName,
                           String qName)  {
        if (localName.equals("edition")) {
            if(detectSupplements){
                // Example: editions dated A, A, B give two top-level editions, and the second A is
                // nested under the first.
                PS_Edition mainEdition = containsEdition(edition.date);
                if(mainEdition != null){
                    mainEdition.supplements.add(edition);
                }
                else{
                    editions.add(edition);
                }
            }
            else{
                editions.add(edition);
            }
        }
    }
}
