package com.sollario.readersdk.components;

public class Const {
    public static final String PDF_PREVIEW = "preview";
    public static final String PDF_PREVIEW_ALT = "image";
    /**
     * Has the same value as V3_GridAdapter's COVER_SIZE field, which does not read this constant.
     */
    public static final int COVER_SIZE = 350;
    public static final String WEATHER_FORECASTFRAGMENT = "weather_ForecastFragment";
    public static final String WEATHER_MAPFRAGMENT = "weather_MapFragment";
    public static final String SAVED_ARTICLESFRAGMENT = "saved_ArticlesFragment";
    public static final String SAVED_VIDEOSFRAGMENT = "saved_VideosFragment";
    public static final String SAVED_PHOTOSFRAGMENT = "saved_PhotosFragment";

}
