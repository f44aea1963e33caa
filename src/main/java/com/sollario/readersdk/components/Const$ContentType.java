package com.sollario.readersdk.components;

/**
 * Content types that can be specified in an edition
 */
@SuppressWarnings("UnusedDeclaration")
public class Const$ContentType {
    public static final String HOROSCOPES = "horoscopes";
    public static final String VIDEOLIST = "videolist";
    public static final String VIDEO_ARTICLE = "video_article";
    public static final String VIDEO = "video";
    public static final String TRAFFIC = "traffic";
    public static final String PHOTOLIST = "photolist";
    public static final String GALLERY_ARTICLE = "gallery_article";
    /**
     * HOROSCOPE and HOROSCOPES are distinct values. Matching is by exact string, so keep both.
     */
    public static final String HOROSCOPE = "horoscope";
    public static final String IMAGEGALLERY = "imagegallery";
    public static final String POLAR_VIDEO_ARTICLE = "polar_video_article";
    public static final String POLAR_VIDEO = "polar_video";
    public static final String POLAR_PHOTOLIST = "polar_photolist";
    public static final String POLAR_GALLERY_ARTICLE = "polar_gallery_article";
    public static final String POLAR_ARTICLE = "polar_article";
    /**
     * Common prefix of the polar_ types above, not a content type of its own.
     */
    public static final String POLAR_ = "polar_";
    public static final String MAIN = "main";
    public static final String PHOTOS = "photos";
    /**
     * SPECIAL_PROJECT_A's value has no suffix, while B's ends in "b".
     */
    public static final String SPECIAL_PROJECT_B = "specialprojectb";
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
    /**
     * The outer reference is stored but never read here. The constants are static and need no
     * instance.
     */
    final Const outer;

    public Const$ContentType(Const outer) {
        this.outer = outer;
    }
}
