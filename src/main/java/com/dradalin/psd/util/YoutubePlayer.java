/*
 * Activity that reads a video id from its launching intent, then initializes the YouTubePlayerView
 * with YoutubeConfig.DEVELOPER_KEY and itself as the listener. The player API answers through one
 * of the two callbacks: success loads the stored id, failure shows a long toast with the result.
 * The id must be read before initialize, since the success callback uses it.
 */
package com.dradalin.psd.util;

import android.os.Bundle;
import android.widget.Toast;

import com.dradalin.psd.R;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

/**
 * Plays the video named by the "videoID" extra full screen through the YouTube Android Player API.
 */
public class YoutubePlayer extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    String videoID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_player);

        // Null when the intent carries no videoID extra.
        videoID = getIntent().getStringExtra("videoID");

        YouTubePlayerView playerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        playerView.initialize(YoutubeConfig.DEVELOPER_KEY, this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // When wasRestored is true the player has resumed its saved state, so loading the video
        // again would restart playback.
        if (!wasRestored) {
            player.loadVideo(videoID);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        Toast.makeText(this, "Video can't be played: " + result.toString(), Toast.LENGTH_LONG).show();
    }
}
