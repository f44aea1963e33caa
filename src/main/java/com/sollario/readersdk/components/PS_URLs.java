/*
 * Holds the server endpoints and local folder names for editions, search, app settings,
 * thumbnails, PDFs, sharing and feeds.
 */
package com.sollario.readersdk.components;

@SuppressWarnings("UnusedDeclaration")
public class PS_URLs {
    /**
     * EDITION_URL is not final, so it can be reassigned while the app runs, unlike the other
     * fields here.
     */
    public static String EDITION_URL = "https://pages.mobile.cdn.readerhost.example/zip/";
	public static final String SEARCH_URL = "https://search.readersearch.example/android.aspx";
    /**
     * The *_FILE_LOCATION values are relative folder names, not URLs.
     */
    public static final String THUMBS_FILE_LOCATION = "thumbs";
    /**
     * Ends in "?", so query parameters are appended directly.
     */
    public static final String APP_SETTINGS_URL = "https://mobile.readerhost.example/get_app_xml.aspx?";
    /**
     * Ends in "publicationguid=", so callers append the GUID straight after it.
     */
    public static final String EDITION_LIST_URL = "https://mobile.readerhost.example/list_editions_android.aspx?includepubname=true&publicationguid=";
    public static final String EDITION_THUMB_INDEXURL = "https://edition.readerhost.example/get_image.aspx?";
    public static final String PDF_FILE_LOCATION = "pdf";
    public static final String PDF_PAGE_FILE_LOCATION = "pdfpage";
    public static final String PDF_URL = "https://psp3.readerhost.example/get_pdf_page.aspx";
    public static final String SHARE_URL = "https://edition.readerhost.example/launch.aspx";
    public static final String FEED_FILE_LOCATION = "feeds";
}
