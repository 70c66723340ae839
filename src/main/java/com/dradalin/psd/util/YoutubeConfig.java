package com.dradalin.psd.util;

/**
 * Values shared throughout the application.
 * 
 */
public class YoutubeConfig {

    /**
     * The Google API developer key.
     */
    public static final String DEVELOPER_KEY = "YOUR_GOOGLE_API_KEY";
    /**
     * The video ID of the video to play
     */
    public static String YOUTUBE_VIDEO_CODE = "";
}
