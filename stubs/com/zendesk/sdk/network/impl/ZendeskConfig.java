// Stand-in for the Zendesk help desk SDK's ZendeskConfig: init records the help desk's address and ids.
package com.zendesk.sdk.network.impl;

import android.content.Context;

public enum ZendeskConfig {
    INSTANCE;

    public String url;
    public String appId;
    public String clientId;

    /**
     * Only stores the values, unlike the SDK's own init.
     */
    public void init(Context context, String url, String appId, String clientId) {
        this.url = url;
        this.appId = appId;
        this.clientId = clientId;
    }
}
