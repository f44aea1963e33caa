package com.sollario.readersdk.components;

public class Const$ReaderRelated {

    /*BUNDLE/ARGS*/
    public static final String BUNDLE_READER = "readerBundle";
    /**
     * Key spellings mix upper case and camel case. Keys match exactly, so keep each one as
     * written.
     */
    public static final String READER_BUNDLE_PUBNAME = "PUBLICATIONNAME";
    public static final String READER_BUNDLE_PUBGUID = "PUBLICATIONGUID";
    public static final String READER_BUNDLE_EGUID = "eGuid";
    public static final String READER_BUNDLE_PAGENUM = "PAGENUMBER";
    public static final String READER_BUNDLE_ENAME = "EDITIONNAME";
    public static final String READER_BUNDLE_EDATE ="editionDate";
    public static final String READER_BUNDLE_PAGECOUNT = "pageCount";
    public static final String READER_BUNDLE_SAVED_PAGE = "savedPage";
    public static final String READER_BUNDLE_SECTIONS = "sections";

    /**
     * These result codes differ from one another, so a result handler can tell which screen
     * returned.
     */
    public static final int PAGES_RESULT = 1989;
    public static final int SEARCH_RESULT = 1988;
    public static final int ARCHIVE_RESULT = 1987;
    public static final int SAVED_RESULT = 1985;
    public static final String ARGS_EDITION = "edition";
    public static final String ARGS_EDITION_PAGE = "editionPage";
    /**
     * Stored but never read. The constants are static and need no instance.
     */
    final Const outer;

    public Const$ReaderRelated(Const outer) {
        this.outer = outer;
    }
}
