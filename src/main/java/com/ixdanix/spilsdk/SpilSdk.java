/*
 * Keeps one process-wide instance holding the current context, the session flag, the plugin info
 * and the last ad request, and puts the config, package, player-data, game-state, push, ad,
 * web-view, help-desk and permission utils behind one call surface. onCreate starts a session and
 * fires the startup requests, onPause ends the session, and the next onResume starts a new one.
 * trackEvent stamps each event with the standard fields and queues it on DataSenderJob. When an
 * answer comes back, handleResponse routes its body to the util that owns that request name, and
 * only then is the caller's listener told. Chartboost lifecycle forwarding begins only once
 * setupChartBoost has run.
 */
package com.ixdanix.spilsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.chartboost.sdk.Chartboost;
import com.github.airk.trigger.Trigger;
import com.ixdanix.spilsdk.ads.UnityAdCallbacks;
import com.ixdanix.spilsdk.ads.chartboost.ChartboostUtil;
import com.ixdanix.spilsdk.ads.dfp.DFPUtil;
import com.ixdanix.spilsdk.ads.fyber.FyberUtil;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.EventActionListener;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.models.playerdata.UserProfile;
import com.ixdanix.spilsdk.playerdata.GameStateCallbacks;
import com.ixdanix.spilsdk.playerdata.GameStateUtil;
import com.ixdanix.spilsdk.playerdata.PlayerDataCallbacks;
import com.ixdanix.spilsdk.playerdata.PlayerDataUtil;
import com.ixdanix.spilsdk.pushnotifications.NotificationManager;
import com.ixdanix.spilsdk.sender.DataSenderJob;
import com.ixdanix.spilsdk.utils.DeviceUtil;
import com.ixdanix.spilsdk.utils.PermissionUtil;
import com.ixdanix.spilsdk.utils.RegisterDevice;
import com.ixdanix.spilsdk.utils.config.ConfigUtil;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.ixdanix.spilsdk.utils.packages.PackageUtil;
import com.ixdanix.spilsdk.web.DailyBonusCallbacks;
import com.ixdanix.spilsdk.web.SpilWebView;
import com.ixdanix.spilsdk.zendesk.ZendeskUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * The SDK's core: the Unity activity forwards its lifecycle and every interface call here, and the utils send
 * their events through trackEvent, whose answers are handled by request name before the caller hears them.
 */
public class SpilSdk {

    /**
     * Created lazily by getInstance and shared by every caller in the process.
     */
    private static SpilSdk mInstance;

    /**
     * Cleared by resetContext and bound again by the next getInstance. Every forwarded call passes
     * it on, and the Activity-only calls cast it.
     */
    private Context context;
    /**
     * Obtained once in the constructor and handed to DataSenderJob with each event.
     */
    private final Trigger trigger;
    /**
     * These callback objects belong to the singleton, not to the context, so they outlast
     * resetContext.
     */
    private final GameStateCallbacks gameStateCallbacks = new GameStateCallbacks();
    private final PlayerDataCallbacks playerDataCallbacks = new PlayerDataCallbacks();
    private final DailyBonusCallbacks dailyBonusCallbacks = new DailyBonusCallbacks();

    private String pluginName;
    private String pluginVersion;
    /**
     * Guards startSession, so onCreate followed by onResume starts only one session.
     */
    private boolean sessionRunning;
    /**
     * Set only by setupChartBoost and never cleared, so once set, forwarding lasts for the
     * singleton's whole life.
     */
    private boolean chartboostStarted;
    /**
     * Written by requestAd and read by playAd to decide which network should show the ad.
     */
    private String lastAdProvider;
    private String lastAdType;

    private SpilSdk(Context context) {
        this.context = context;
        trigger = Trigger.getInstance(context);
    }

    /**
     * Returns the singleton, bound to the given context when it is new or was reset.
     */
    public static SpilSdk getInstance(Context context) {
        // An existing instance is bound again only when its context is null. A call with another
        // activity while one is still bound keeps the old context, which is why resetContext has
        // to come first.
        if (mInstance == null) {
            mInstance = new SpilSdk(context);
        } else if (mInstance.context == null) {
            mInstance.context = context;
        }
        return mInstance;
    }

    /**
     * Unbinds the SDK from its context, so that the next getInstance binds it to the new activity.
     */
    public static void resetContext() {
        // Does nothing if getInstance has never been called.
        if (mInstance != null) {
            mInstance.context = null;
        }
    }

    // Lifecycle

    public void onCreate() {
        // Starts the session before the startup requests below are sent.
        startSession();
        ConfigUtil.requestConfig(context);
        PlayerDataUtil.getInstance(context).requestGameData();
        GameStateUtil.getInstance(context).requestGameState();

        // The Chartboost keys are read from the private preferences file named after the package.
        // Only the app id is checked, so the signature passed on may be null.
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String chartboostAppId = settings.getString("chartboostAppId", null);
        if (chartboostAppId != null) {
            setupChartBoost(chartboostAppId, settings.getString("chartboostAppSignature", null));
        }
    }

    public void onStart() {
        if (chartboostStarted) {
            // The context must be an Activity here, or the cast throws ClassCastException.
            Chartboost.onStart((Activity) context);
        }
    }

    public void onResume() {
        // Right after onCreate the session flag is already set, so nothing new starts; after
        // onPause it starts a fresh session.
        startSession();
        if (chartboostStarted) {
            Chartboost.onResume((Activity) context);
        }
    }

    public void onPause() {
        // Clears the flag so that the next onResume starts a new session.
        DeviceUtil.stopSession(context);
        sessionRunning = false;
        if (chartboostStarted) {
            Chartboost.onPause((Activity) context);
        }
    }

    public void onDestroy() {
        if (chartboostStarted) {
            Chartboost.onDestroy((Activity) context);
        }
    }

    public void onBackPressed() {
        if (chartboostStarted) {
            Chartboost.onBackPressed();
        }
    }

    private void startSession() {
        if (!sessionRunning) {
            DeviceUtil.startSession(context);
            sessionRunning = true;
        }
    }

    // Events

    public void trackEvent(final Event event, final EventActionListener actionListener) {
        // Standard fields go into data, not customData. JSONObject.put replaces any earlier value
        // stored under the same key.
        event.addData("uid", getSpilUID());
        event.addData("sessionId", DeviceUtil.getSessionId());
        event.addData("totalTimeOpen", DeviceUtil.getTotalTimeOpen(context));
        // The plugin version is added only together with a non-null plugin name.
        if (pluginName != null) {
            event.addData("pluginName", pluginName);
            event.addData("pluginVersion", pluginVersion);
        }
        // The user id and provider are added only when a profile with a non-null user id exists.
        UserProfile userProfile = PlayerDataUtil.getInstance(context).getUserProfile();
        if (userProfile != null && userProfile.getUserID() != null) {
            event.addData("userId", userProfile.getUserID());
            event.addData("provider", userProfile.getProvider());
        }
        LoggingUtil.v("Sending event " + event.getName());

        // The wrapper runs handleResponse first, so the owning util's state is updated before the
        // optional caller listener hears the answer.
        DataSenderJob.addJob(trigger, event, new EventActionListener() {
            @Override
            public void onResponse(ResponseEvent responseEvent) {
                handleResponse(event.getName(), responseEvent);
                if (actionListener != null) {
                    actionListener.onResponse(responseEvent);
                }
            }
        });
    }

    private void handleResponse(String requestName, ResponseEvent responseEvent) {
        // A missing answer or missing data gives a null body, and the matching processor is still
        // called with it.
        JSONObject data = responseEvent != null ? responseEvent.getData() : null;
        String body = data != null ? data.toString() : null;
        LoggingUtil.v("Answer to " + requestName + ": " + body);
        // The event name must be non-null, since a switch on a null String throws
        // NullPointerException. Names not listed here get no handling beyond the log line.
        switch (requestName) {
            case "requestConfig":
                ConfigUtil.processConfigJSON(body, context);
                break;
            case "requestPackages":
                PackageUtil.processPackageJSON(body, context);
                break;
            case "requestGameData":
                PlayerDataUtil.getInstance(context).processGameDataResponse(body);
                break;
            case "requestMyGameState":
                GameStateUtil.getInstance(context).processMyGameStateResponse(body);
                break;
            case "requestOtherUsersGameState":
                GameStateUtil.getInstance(context).processOtherUsersGameStateResponse(body);
                break;
            case "updatePlayerData":
                PlayerDataUtil.getInstance(context).processPlayerDataResponse(body);
                break;
            case "requestDailyBonus":
            case "requestSplashscreen":
                // A web view opens only when the answer has a "url" key, for example {"url":"…"};
                // otherwise nothing is shown.
                if (data != null && data.has("url")) {
                    SpilWebView.show(context, data.optString("url"));
                }
                break;
        }
    }

    /**
     * Each parameter becomes custom data. Null parameters give an event with only its name and the
     * standard fields.
     */
    public void trackSpecialEvent(String eventName, Map<String, String> params) {
        Event event = new Event();
        event.setName(eventName);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                event.addCustomData(param.getKey(), param.getValue());
            }
        }
        trackEvent(event, null);
    }

    // Ids and info

    public String getSpilUID() {
        return RegisterDevice.getSharedUID(context);
    }

    public void setUserId(String userId, String provider) {
        // Edits the profile returned by getProfile and then passes it to updateUserProfile to
        // store the change.
        UserProfile userProfile = PlayerDataUtil.getInstance(context).getProfile();
        userProfile.setUserID(userId);
        userProfile.setProvider(provider);
        PlayerDataUtil.getInstance(context).updateUserProfile(userProfile);
    }

    public String getUserId() {
        UserProfile userProfile = PlayerDataUtil.getInstance(context).getUserProfile();
        // Null when there is no profile; the same holds for getUserProvider.
        return userProfile != null ? userProfile.getUserID() : null;
    }

    public String getUserProvider() {
        UserProfile userProfile = PlayerDataUtil.getInstance(context).getUserProfile();
        return userProfile != null ? userProfile.getProvider() : null;
    }

    public void setPluginInformation(String pluginName, String pluginVersion) {
        this.pluginName = pluginName;
        this.pluginVersion = pluginVersion;
    }

    public String getLog() {
        return LoggingUtil.getLog();
    }

    public void clearLog() {
        LoggingUtil.clearLog();
    }

    // Config and packages

    public String getConfigValue(String key) {
        return ConfigUtil.getConfigValue(key, context);
    }

    public String getConfigAll() {
        return ConfigUtil.getConfigAll(context);
    }

    public void requestPackages() {
        PackageUtil.requestPackages(context);
    }

    public String getAllPackages() {
        return PackageUtil.getAllPackages(context);
    }

    public String getPackage(String packageID) {
        return PackageUtil.getPackage(context, packageID);
    }

    public String getPromotion(String packageID) {
        return PackageUtil.getPromotion(context, packageID);
    }

    // Player data

    public PlayerDataCallbacks getPlayerDataCallbacks() {
        return playerDataCallbacks;
    }

    public String getSpilGameData() {
        return PlayerDataUtil.getInstance(context).getGameData();
    }

    public String getWallet() {
        return PlayerDataUtil.getInstance(context).getWallet();
    }

    public String getInventory() {
        return PlayerDataUtil.getInstance(context).getInventory();
    }

    public void addCurrencyToWallet(int currencyId, int amount, String reason) {
        PlayerDataUtil.getInstance(context).addCurrencyToWallet(currencyId, amount, reason);
    }

    public void subtractCurrencyFromWallet(int currencyId, int amount, String reason) {
        PlayerDataUtil.getInstance(context).subtractCurrencyFromWallet(currencyId, amount, reason);
    }

    public void addItemToInventory(int itemId, int amount, String reason) {
        PlayerDataUtil.getInstance(context).addItemToInventory(itemId, amount, reason);
    }

    public void subtractItemFromInventory(int itemId, int amount, String reason) {
        PlayerDataUtil.getInstance(context).subtractItemFromInventory(itemId, amount, reason);
    }

    public void consumeBundle(int bundleId, String reason) {
        PlayerDataUtil.getInstance(context).consumeBundle(bundleId, reason);
    }

    public void updatePlayerData() {
        PlayerDataUtil.getInstance(context).updatePlayerData();
    }

    // Game states

    public GameStateCallbacks getGameStateCallbacks() {
        return gameStateCallbacks;
    }

    public String getPublicGameState() {
        return GameStateUtil.getInstance(context).getPublicGameState();
    }

    public String getPrivateGameState() {
        return GameStateUtil.getInstance(context).getPrivateGameState();
    }

    public void setPublicGameState(String publicGameState) {
        GameStateUtil.getInstance(context).setPublicGameState(publicGameState);
    }

    public void setPrivateGameState(String privateGameState) {
        GameStateUtil.getInstance(context).setPrivateGameState(privateGameState);
    }

    public void requestOtherUsersGameState(String userIds, String provider) {
        // GameStateUtil receives the provider first and the user ids second.
        GameStateUtil.getInstance(context).requestOtherUsersGameState(provider, userIds);
    }

    // Push notifications

    public void registerDevice(String projectID) {
        RegisterDevice.register(context, projectID);
    }

    public void enableNotifications() {
        NotificationManager.enableNotifications(context);
    }

    public void disableNotifications() {
        NotificationManager.disableNotifications(context);
    }

    public void sendNotificationEvent(String uniqueNotificationID, String eventName) {
        Event event = new Event();
        event.setName(eventName);
        // The notification id goes into custom data, and the event name is taken from the caller.
        event.addCustomData("uniqueNotificationID", uniqueNotificationID);
        trackEvent(event, null);
    }

    // Ads

    public void setupChartBoost(String appId, String appSignature) {
        ChartboostUtil.startChartboost(context, appId, appSignature);
        // Set after Chartboost starts. onCreate also calls this method with the stored app id.
        chartboostStarted = true;
    }

    public void startDFP(String adUnitID, Map<String, String> extras) {
        DFPUtil.startDFP(context, adUnitID, extras);
    }

    public void startFyber(String appID, String securityToken, Map<String, String> extras) {
        FyberUtil.startFyber(context, appID, securityToken, extras);
    }

    public void requestAd(String provider, String adType, boolean parentalGate) {
        // Both values are remembered even when the provider is unknown.
        lastAdProvider = provider;
        lastAdType = adType;
        switch (provider) {
            case "Chartboost":
                ChartboostUtil.requestChartboostAd(context, adType, parentalGate);
                break;
            case "DFP":
                DFPUtil.requestDFPAd(context, adType);
                break;
            case "Fyber":
                FyberUtil.requestFyberAd(context, adType);
                break;
            default:
                // For example, requestAd("Nobody", "interstitial", false) sends
                // AdNotAvailable("interstitial") to Unity.
                UnityAdCallbacks.AdNotAvailable(adType);
        }
    }

    public void playVideo() {
        playAd("rewardVideo");
    }

    public void playMoreApps() {
        playAd("moreApps");
    }

    private void playAd(String adType) {
        // The ad shows only if the last request was for the same type. For example,
        // requestAd("Fyber", "rewardVideo") followed by playVideo calls showFyberVideo, while
        // requestAd("Chartboost", "interstitial") followed by playVideo only logs. A matching type
        // from any other provider does nothing.
        if (!adType.equals(lastAdType)) {
            LoggingUtil.d("No " + adType + " was requested");
        } else if ("Chartboost".equals(lastAdProvider)) {
            ChartboostUtil.showChartboost(context);
        } else if ("Fyber".equals(lastAdProvider)) {
            FyberUtil.showFyberVideo(context);
        }
    }

    // Web views and help desk

    public DailyBonusCallbacks getDailyBonusCallbacks() {
        return dailyBonusCallbacks;
    }

    public void requestDailyBonus() {
        Event event = new Event();
        // The name must match the handleResponse case exactly for the answer's URL to open.
        event.setName("requestDailyBonus");
        trackEvent(event, null);
    }

    public void requestSplashScreen() {
        Event event = new Event();
        // Written with a lowercase "s" to match the handleResponse case.
        event.setName("requestSplashscreen");
        trackEvent(event, null);
    }

    public void showContactZendeskCenter() {
        ZendeskUtil.showContactCenter(context);
    }

    public void showZendeskHelpCenter() {
        ZendeskUtil.showHelpCenter(context);
    }

    public void showZendeskWebViewHelpCenter() {
        ZendeskUtil.showWebViewHelpCenter(context);
    }

    // Permissions

    public void requestAllDangerousPermissions() {
        // The context must be an Activity here, or the cast throws ClassCastException.
        PermissionUtil.requestAllDangerousPermissions((Activity) context);
    }

    public void requestPermission(String permission, String reason) {
        PermissionUtil.requestPermission((Activity) context, permission, reason);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
