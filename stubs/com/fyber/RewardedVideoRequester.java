// Stand-in for the Fyber ad SDK's rewarded-video request: a video is available once the session has started.
package com.fyber;

import android.content.Context;

public class RewardedVideoRequester {

    public interface Callback {
        void onAdAvailable(RewardedVideo video);

        void onAdNotAvailable();
    }

    private final Callback callback;

    private RewardedVideoRequester(Callback callback) {
        this.callback = callback;
    }

    public static RewardedVideoRequester create(Callback callback) {
        return new RewardedVideoRequester(callback);
    }

    public void request(Context context) {
        // Answers synchronously; the real request is asynchronous.
        if (Fyber.session == null) {
            callback.onAdNotAvailable();
        } else {
            callback.onAdAvailable(new RewardedVideo());
        }
    }
}
