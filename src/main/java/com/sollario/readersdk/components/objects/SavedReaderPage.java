/*
 * ReaderPage plus the context it was saved from: a name, edition and publication ids, a
 * publication name and an int page number. It keeps its own serialVersionUID, and clone is
 * overridden to return the subtype.
 */
package com.sollario.readersdk.components.objects;

public class SavedReaderPage extends ReaderPage {

    public String name;
    public String editionGuid;
    public String publicationGuid;
    public String publicationName;
    public int pageNumber;

    private static final long serialVersionUID = 6395529458969185945L;

    @Override
    public SavedReaderPage clone() {
        // super.clone() builds a plain ReaderPage, so copy its fields into a SavedReaderPage
        ReaderPage base = super.clone();
        // Each base field must be listed here as well; a field added to ReaderPage but not copied
        // here comes back at its default value.
        SavedReaderPage clone = new SavedReaderPage();
        clone.pdfUrl = base.pdfUrl;
        clone.viewId = base.viewId;
        clone.pageIdentifier = base.pageIdentifier;
        clone.preview = base.preview;
        clone.suggestDpsMode = base.suggestDpsMode;
        clone.pageNum = base.pageNum;
        clone.isAdvert = base.isAdvert;
        clone.loadedSafely = base.loadedSafely;
        // The subclass fields come from this instance, because base holds only ReaderPage fields.
        clone.name = name;
        clone.editionGuid = editionGuid;
        clone.publicationGuid = publicationGuid;
        clone.publicationName = publicationName;
        clone.pageNumber = pageNumber;
        return clone;
    }
}
