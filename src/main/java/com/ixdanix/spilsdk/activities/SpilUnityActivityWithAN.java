/*
 * Routes an Android activity's lifecycle callbacks and a set of game-facing interface calls into
 * SpilSdk, writing a verbose log line for most of them. No method keeps a reference to the SDK;
 * each one calls SpilSdk.getInstance(this) again, so every call goes to whatever instance that
 * factory returns for this activity at that moment. onCreate has to run first. It calls
 * SpilSdk.resetContext before its first lookup, lets the SDK run its own onCreate, and then
 * requests all dangerous permissions. Each lifecycle override runs the AndroidNativeBridge
 * superclass before the SDK, and the interface methods add no logic of their own, returning the
 * SDK's strings unchanged.
 */
package com.ixdanix.spilsdk.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.androidnative.AndroidNativeBridge;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.interfaces.ISpilActivityAdvanced;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.util.HashMap;

/**
 * Declares no fields, so any state behind these calls is kept by SpilSdk or by the
 * AndroidNativeBridge superclass.
 */
public class SpilUnityActivityWithAN extends AndroidNativeBridge implements ISpilActivityAdvanced {


    /**
     * The superclass is created before the SDK is touched, and resetContext runs before
     * getInstance(this), so every SDK lookup in this method happens after the reset. The
     * permission request is made only after the SDK's own onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LoggingUtil.v("Called SpilUnityActivityWithAN.onCreate(Bundle savedInstanceState)");

        SpilSdk.resetContext();
        SpilSdk.getInstance(this).onCreate();
        SpilSdk.getInstance(this).requestAllDangerousPermissions();

        //Allow force-loading of AsyncTask
        try {
            // Class.forName also initializes the class, so AsyncTask's static setup runs on the
            // thread that executes onCreate. Any Throwable, including a missing class, is caught
            // and dropped, so startup continues either way.
            Class.forName("android.os.AsyncTask");
        } catch(Throwable ignore) {}
    }

    /**
     * The superclass sees the permission result first. The SDK then gets the same requestCode,
     * permissions and grantResults arrays unchanged, which is where the answers to the bulk
     * request made in onCreate arrive.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        LoggingUtil.v("Called SpilUnityActivityWithAN.onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)");

        SpilSdk.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected void onStart() {
        super.onStart();

        LoggingUtil.v("Called SpilUnityActivityWithAN.onStart()");

        SpilSdk.getInstance(this).onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        LoggingUtil.v("Called SpilUnityActivityWithAN.onResume()");

        SpilSdk.getInstance(this).onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        LoggingUtil.v("Called SpilUnityActivityWithAN.onPause()");

        SpilSdk.getInstance(this).onPause();
    }


    /**
     * The SDK is told only after super.onDestroy has finished, yet this activity is still passed
     * to getInstance as its argument.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        LoggingUtil.v("Called SpilUnityActivityWithAN.onDestroy()");

        SpilSdk.getInstance(this).onDestroy();
    }


    /**
     * Because super.onBackPressed runs first, the SDK's handler cannot stop the superclass's
     * default back handling from happening.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        LoggingUtil.v("Called SpilUnityActivityWithAN.onBackPressed()");

        SpilSdk.getInstance(this).onBackPressed();
    }

    //Interface methods
    @Override
    public void registerDevice(String projectID) {
        LoggingUtil.v("Called SpilUnityActivityWithAN.registerDevice(String projectID)");

        SpilSdk.getInstance(this).registerDevice(projectID);
    }

    @Override
    public void enableNotifications() {
        LoggingUtil.v("Called SpilUnityActivityWithAN.enableNotifications()");

        SpilSdk.getInstance(this).enableNotifications();
    }

    /**
     * The singular interface name forwards to the SDK's plural disableNotifications.
     */
    @Override
    public void disableNotification() {
        LoggingUtil.v("Called SpilUnityActivityWithAN.disableNotification()");

        SpilSdk.getInstance(this).disableNotifications();
    }

    @Override
    public String getLog() {
        LoggingUtil.v("Called SpilUnityActivityWithAN.getLog()");

        return SpilSdk.getInstance(this).getLog();
    }

    @Override
    public void clearLog() {
        LoggingUtil.v("Called SpilUnityActivityWithAN.clearLog()");

        SpilSdk.getInstance(this).clearLog();
    }

    /**
     * Unlike most neighbours, this forwards without writing a log line.
     */
    @Override
    public void updatePlayerData() {
        SpilSdk.getInstance(this).updatePlayerData();
    }

    /**
     * Backed by the SDK's getSpilUID; the log text names that SDK method, not this one.
     */
    @Override
    public String getSpilUserId() {
        LoggingUtil.v("Called SpilUnityActivityWithAN.getSpilUID()");

        return SpilSdk.getInstance(this).getSpilUID();
    }

    /**
     * Despite the get prefix, nothing is returned. The call forwards to
     * requestOtherUsersGameState, so the caller receives no state from this method.
     */
    @Override
    public void getOtherUsersGameState(String playerId, String provider) {
        SpilSdk.getInstance(this).requestOtherUsersGameState(playerId, provider);
    }
    @Override
    public String getPublicGameState() {
        return SpilSdk.getInstance(this).getPublicGameState();
    }
    @Override
    public String getPrivateGameState() {
        return SpilSdk.getInstance(this).getPrivateGameState();
    }
    @Override
    public void setPublicGameState(String publicGameState) {
        SpilSdk.getInstance(this).setPublicGameState(publicGameState);
    }
    @Override
    public void setPrivateGameState(String privateGameState) {
        SpilSdk.getInstance(this).setPrivateGameState(privateGameState);
    }
    @Override
    public String getSpilGameData() {
        return SpilSdk.getInstance(this).getSpilGameData();
    }

    @Override
    public String getWallet() {
        return SpilSdk.getInstance(this).getWallet();
    }

    /**
     * Neither itemID nor amount is checked here; a zero or negative amount reaches the SDK exactly
     * as given.
     */
    @Override
    public void addCurrencyToWallet(int itemID, int amount, String reason) {
        SpilSdk.getInstance(this).addCurrencyToWallet(itemID, amount, reason);
    }

    @Override
    public void subtractCurrencyFromWallet(int itemID, int amount, String reason) {
        SpilSdk.getInstance(this).subtractCurrencyFromWallet(itemID, amount, reason);
    }

    @Override
    public String getInventory() {
        return SpilSdk.getInstance(this).getInventory();
    }

    @Override
    public void addItemToInventory(int itemID, int amount, String reason) {
        SpilSdk.getInstance(this).addItemToInventory(itemID, amount, reason);
    }

    @Override
    public void subtractItemFromInventory(int itemID, int amount, String reason) {
        SpilSdk.getInstance(this).subtractItemFromInventory(itemID, amount, reason);
    }

    @Override
    public String getAllPackages() {
        LoggingUtil.v("Called SpilUnityActivityWithAN.getAllPackages()");

        return SpilSdk.getInstance(this).getAllPackages();
    }

    @Override
    public String getPackage(String packageID) {
        LoggingUtil.v("Called SpilUnityActivityWithAN.getPackage(String packageId)");

        return SpilSdk.getInstance(this).getPackage(packageID);
    }

    @Override
    public String getPromotion(String packageID) {
        LoggingUtil.v("Called SpilUnityActivityWithAN.getPromotion(String packageId)");

        return SpilSdk.getInstance(this).getPromotion(packageID);
    }

    @Override
    public void consumeBundle(int bundleID, String reason) {
        SpilSdk.getInstance(this).consumeBundle(bundleID, reason);
    }

    @Override
    public void requestSplashScreen() {
        SpilSdk.getInstance(this).requestSplashScreen();
    }

    @Override
    public void requestDailyBonus() {
        SpilSdk.getInstance(this).requestDailyBonus();
    }

    /**
     * Maps onto the SDK's requestPermission with both arguments unchanged, one permission at a
     * time, unlike the bulk request in onCreate.
     */
    @Override
    public void requestDangerousPermission(String permissionRequired, String reason) {
        SpilSdk.getInstance(this).requestPermission(permissionRequired, reason);
    }

    @Override
    public void requestPackages() {
        LoggingUtil.v("Called SpilUnityActivityWithAN.requestPackages()");

        SpilSdk.getInstance(this).requestPackages();
    }

    @Override
    public void playVideo() {
        LoggingUtil.v("Called SpilUnityActivityWithAN.playVideo()");

        SpilSdk.getInstance(this).playVideo();
    }

    @Override
    public void playMoreApps() {
        LoggingUtil.v("Called SpilUnityActivityWithAN.playMoreApps()");

        SpilSdk.getInstance(this).playMoreApps();
    }

    /**
     * The debug warning is logged after the request on every call, whatever the build mode. The
     * method itself does not refuse requests outside debug.
     */
    @Override
    public void requestAd(String adProviderName, String scene, boolean nativeAd) {
        LoggingUtil.v("Called SpilUnityActivityWithAN.requestAd(String provider, String adType, boolean parentalGate)");
        SpilSdk.getInstance(this).requestAd(adProviderName, scene, nativeAd);
        LoggingUtil.d("Manually showing Ads should only be done in DEBUG Mode!!!");
    }

    /**
     * Both credentials pass straight into the SDK's setupChartBoost; only the interface name
     * differs.
     */
    @Override
    public void startChartboost(String appID, String appSignature) {
        LoggingUtil.v("Called SpilUnityActivityWithAN.startChartboost(String appId, String appSignature)");
        SpilSdk.getInstance(this).setupChartBoost(appID, appSignature);
        LoggingUtil.d("Manually starting Chartboost should only be done in DEBUG Mode!!!");
    }

    /**
     * The SDK's startDFP takes a second argument, which this path always sets to null.
     */
    @Override
    public void startDFP(String adUnitID) {
        LoggingUtil.v("Called SpilUnityActivityWithAN.startDFP(String adUnitId)");
        SpilSdk.getInstance(this).startDFP(adUnitID, null);
        LoggingUtil.d("Manually starting DFP should only be done in DEBUG Mode!!!");
    }

    /**
     * The interface supplies only an app ID and a token, so the SDK's third argument is always
     * null here.
     */
    @Override
    public void startFyber(String appID, String securityToken) {
        LoggingUtil.v("Called SpilUnityActivityWithAN.startFyber(String appId, String token)");
        SpilSdk.getInstance(this).startFyber(appID, securityToken, null);
        LoggingUtil.d("Manually starting Fyber should only be done in DEBUG Mode!!!");
    }

    @Override
    public void setUserId(String gameUserID, String networkID) {
        SpilSdk.getInstance(this).setUserId(gameUserID, networkID);
    }

    /**
     * Returns SpilSdk.getUserId() unchanged; setUserId just above hands the game user ID and
     * network ID to that same lookup.
     */
    @Override
    public String getUserId_2() {
        return SpilSdk.getInstance(this).getUserId();
    }

    @Override
    public String getUserProvider() {
        return SpilSdk.getInstance(this).getUserProvider();
    }

    @Override
    public void setPluginInformation(String pluginName, String pluginVersion) {
        SpilSdk.getInstance(this).setPluginInformation(pluginName, pluginVersion);
    }

    @Override
    public void showContactZendeskCenter() {
        SpilSdk.getInstance(this).showContactZendeskCenter();
    }

    @Override
    public void showZendeskHelpCenter() {
        SpilSdk.getInstance(this).showZendeskHelpCenter();
    }

    @Override
    public void showZendeskWebViewHelpCenter() {
        SpilSdk.getInstance(this).showZendeskWebViewHelpCenter();
    }
    /**
     * Events go to the SDK's trackSpecialEvent, and the same HashMap reference is handed over
     * as-is.
     */
    @Override
    public void trackEvent(String eventName, HashMap<String, String> params) {
        LoggingUtil.v("Called SpilUnityActivityWithAN.trackEvent(String eventName, HashMap<String, String> parameters)");
        SpilSdk.getInstance(this).trackSpecialEvent(eventName, params);
    }
    @Override
    public String getConfigAll() {
        LoggingUtil.v("Called SpilUnityActivityWithAN.getConfigAll()");
        return SpilSdk.getInstance(this).getConfigAll();
    }
    /**
     * The key is passed on with no null or empty check, and whatever string the SDK returns comes
     * back unchanged.
     */
    @Override
    public String getConfigValue(String key) {
        LoggingUtil.v("Called SpilUnityActivityWithAN.getConfigValue(String key)");
        return SpilSdk.getInstance(this).getConfigValue(key);
    }

}
