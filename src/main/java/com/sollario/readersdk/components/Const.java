/*
 * Holds string keys and integer codes shared across the SDK. These include screen tag names, the
 * content-type names an edition can specify, bundle and argument keys and result codes for reader
 * screens, and a request code. The class has no state or behaviour.
 */
package com.sollario.readersdk.components;

public class Const {
    /**
     * PDF_PREVIEW and PDF_PREVIEW_ALT are two distinct PDF preview strings, "preview" and "image".
     */
    public static final String PDF_PREVIEW = "preview";
    public static final String PDF_PREVIEW_ALT = "image";
    /**
     * Same value as V3_GridAdapter.COVER_SIZE, but the two are independent fields.
     */
    public static final int COVER_SIZE = 350;
    /**
     * These five keys name weather and saved-content screens. Each value is different, so a lookup
     * by key finds only one of them.
     */
    public static final String WEATHER_FORECASTFRAGMENT = "weather_ForecastFragment";
    public static final String WEATHER_MAPFRAGMENT = "weather_MapFragment";
    public static final String SAVED_ARTICLESFRAGMENT = "saved_ArticlesFragment";
    public static final String SAVED_VIDEOSFRAGMENT = "saved_VideosFragment";
    public static final String SAVED_PHOTOSFRAGMENT = "saved_PhotosFragment";

    /**
     * Content types that can be specified in an edition
     */
    @SuppressWarnings("UnusedDeclaration")
    public static class ContentType {
        /**
         * Several values are prefixes of others: horoscope and horoscopes, video and videolist and
         * video_article, specialproject and specialprojectb. A prefix or substring test for the
         * shorter value also matches the longer ones.
         */
        public static final String HOROSCOPES = "horoscopes";
        public static final String VIDEOLIST = "videolist";
        public static final String VIDEO_ARTICLE = "video_article";
        public static final String VIDEO = "video";
        public static final String TRAFFIC = "traffic";
        public static final String PHOTOLIST = "photolist";
        public static final String GALLERY_ARTICLE = "gallery_article";
        public static final String HOROSCOPE = "horoscope";
        public static final String IMAGEGALLERY = "imagegallery";
        public static final String POLAR_VIDEO_ARTICLE = "polar_video_article";
        public static final String POLAR_VIDEO = "polar_video";
        public static final String POLAR_PHOTOLIST = "polar_photolist";
        public static final String POLAR_GALLERY_ARTICLE = "polar_gallery_article";
        public static final String POLAR_ARTICLE = "polar_article";
        /**
         * Every POLAR_* value above starts with this string, so one startsWith check against it
         * matches all of them.
         */
        public static final String POLAR_ = "polar_";
        public static final String MAIN = "main";
        public static final String PHOTOS = "photos";
        public static final String SPECIAL_PROJECT_B = "specialprojectb";
        /**
         * "specialproject" is a prefix of SPECIAL_PROJECT_B, so a startsWith check for A also
         * matches B.
         */
        public static final String SPECIAL_PROJECT_A = "specialproject";
        public static final String WEATHER = "weather";
        public static final String SCORES = "scores";
        public static final String COMMUNITY = "community";
        public static final String ADVERTISING = "advertising";
        public static final String ARTICLE = "article";
        public static final String POLL = "poll";
        public static final String QUIZ = "quiz";
        public static final String SUBSECTION = "subsection";
        public static final String WEBLINK = "weblink";
        public static final String WEBVIEW = "webview";
    }

    /**
     * Groups the keys used to pass edition and page data into the reader, together with result
     * codes for its pages, search, archive and saved screens.
     */
    public static class ReaderRelated {

        /*BUNDLE/ARGS*/
        public static final String BUNDLE_READER = "readerBundle";
        /**
         * These keys are used as given. Some are upper case and some are camel case, so callers
         * must use these constants rather than retyping the strings.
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
         * 1985, 1987, 1988 and 1989 are distinct, so a result handler can tell the four screens
         * apart.
         */
        public static final int PAGES_RESULT = 1989;
        public static final int SEARCH_RESULT = 1988;
        public static final int ARCHIVE_RESULT = 1987;
        public static final int SAVED_RESULT = 1985;
        /**
         * Argument keys for an edition and an edition page, separate from the READER_BUNDLE_* keys
         * above.
         */
        public static final String ARGS_EDITION = "edition";
        public static final String ARGS_EDITION_PAGE = "editionPage";
    }

    public static class Requests {
        /**
         * Differs from the result codes in Const.ReaderRelated.
         */
        public static final int REQUEST_INTERNAL_URI = 785;
    }
}
