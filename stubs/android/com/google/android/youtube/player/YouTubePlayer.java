// Stand-in for com.google.android.youtube.player.YouTubePlayer of the YouTube Android Player API,
// which is not served here. Only the members util.YoutubePlayer uses.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /** Starts the video with this id. */
    void loadVideo(String videoId);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
