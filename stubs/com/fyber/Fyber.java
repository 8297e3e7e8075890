/*
 * Stand-in for the Fyber ad SDK's start: Fyber.with(appId, activity).withSecurityToken(token)
 * .withParameters(extras).start() starts the session that rewarded-video requests need.
 */
package com.fyber;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class Fyber {
    static Fyber session;

    private final String appId;

    private Fyber(String appId) {
        this.appId = appId;
    }

    public static Fyber with(String appId, Activity activity) {
        // Ignores the activity, which the real SDK needs.
        return new Fyber(appId);
    }

    // The token and the parameters would go with each request to the network; nothing here reads them.
    public Fyber withSecurityToken(String securityToken) {
        return this;
    }

    public Fyber withParameters(Map<String, String> parameters) {
        return this;
    }

    public void start() {
        Log.d("Fyber", "Session started for app " + appId);
        session = this;
    }
}
