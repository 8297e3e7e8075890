/*
 * Stand-in for a rewarded video offered by the Fyber ad SDK: show plays it until the user closes it
 * (userClosesAd, standing for the user's tap), and the listener hears the start and the close.
 */
package com.fyber;

public class RewardedVideo {

    public interface Listener {
        void onVideoStarted();

        void onVideoClosed(boolean watchedToEnd);
    }

    private static RewardedVideo shown;
    private Listener listener;

    RewardedVideo() {
    }

    public void show(Listener listener) {
        this.listener = listener;
        shown = this;
        listener.onVideoStarted();
    }

    /** The user closes the playing video, having watched it to the end or not. */
    public static void userClosesAd(boolean watchedToEnd) {
        if (shown == null) {
            throw new IllegalStateException("No video is playing");
        }
        RewardedVideo video = shown;
        shown = null;
        video.listener.onVideoClosed(watchedToEnd);
    }
}
