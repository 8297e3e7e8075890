/*
 * Opens the help desk's contact screen, its help center activity, or its web help center in
 * SpilWebView, each only after setup has configured the help desk from the game config. setup
 * reads the "zendesk" entry as JSON with url, appId and clientId, passes them to ZendeskConfig and
 * returns the url. When any piece is missing, setup returns null and the caller opens nothing.
 */
package com.ixdanix.spilsdk.zendesk;

import android.content.Context;
import android.content.Intent;

import com.ixdanix.spilsdk.utils.config.ConfigUtil;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.ixdanix.spilsdk.web.SpilWebView;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.support.SupportActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ZendeskUtil {

    public static void showContactCenter(Context context) {
        if (setup(context) != null) {
            context.startActivity(new Intent(context, ContactZendeskActivity.class));
        }
    }

    public static void showHelpCenter(Context context) {
        if (setup(context) != null) {
            context.startActivity(new Intent(context, SupportActivity.class));
        }
    }

    public static void showWebViewHelpCenter(Context context) {
        String url = setup(context);
        if (url != null) {
            // "/hc" is appended to the configured base address, so the web view opens that
            // address's help center path.
            SpilWebView.show(context, url + "/hc");
        }
    }

    /**
     * Sets up the help desk with the game config's "zendesk" settings and returns its address,
     * or null (logged) when the settings are missing.
     */
    private static String setup(Context context) {
        String zendesk = ConfigUtil.getConfigValue("zendesk", context);
        if (zendesk == null) {
            LoggingUtil.e("Zendesk not opened: no \"zendesk\" settings in the game config");
            return null;
        }
        try {
            JSONObject settings = new JSONObject(zendesk);
            String url = settings.getString("url");
            // init runs again on every call, just before each screen is opened.
            ZendeskConfig.INSTANCE.init(context, url, settings.getString("appId"), settings.getString("clientId"));
            return url;
        } catch (JSONException e) {
            LoggingUtil.e("Zendesk not opened: game config's \"zendesk\" settings incomplete: " + e.getMessage());
            return null;
        }
    }
}
