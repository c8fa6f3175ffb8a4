// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (YouTube Android Player API, YouTubeAndroidPlayerApi.jar).
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
