// Stand-in for com.google.android.youtube.player.YouTubeInitializationResult of the YouTube Android
// Player API, which is not served here: why a player could not be initialized.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    DEVELOPER_KEY_INVALID
}
