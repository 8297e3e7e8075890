/*
 * Connects an activity built on the UnityPlayerNativeActivity base class to SpilSdk, forwarding
 * lifecycle events and game-side interface calls. There is no cached SDK reference; each method
 * looks it up through SpilSdk.getInstance(this) at the moment it runs. onCreate fixes the startup
 * order: the superclass is created, SpilSdk.resetContext is called, the SDK's onCreate runs, and
 * all dangerous permissions are requested. Every lifecycle override calls its superclass before
 * the SDK. The remaining interface methods only log and pass arguments and return values through,
 * with a few renamed on the SDK side.
 */
package com.ixdanix.spilsdk.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.prime31.UnityPlayerNativeActivity;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.interfaces.ISpilActivityAdvanced;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.util.HashMap;

/**
 * Keeps no fields; every call is answered from SpilSdk or from UnityPlayerNativeActivity
 * behaviour.
 */
public class SpilUnityActivityWithPrime extends UnityPlayerNativeActivity implements ISpilActivityAdvanced {


    /**
     * resetContext must precede the first getInstance(this) here, so the SDK's onCreate and the
     * permission request both run against the instance obtained after the reset. Putting the
     * permission request before the SDK's onCreate would change that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LoggingUtil.v("Called SpilUnityActivityWithPrime.onCreate(Bundle savedInstanceState)");

        SpilSdk.resetContext();
        SpilSdk.getInstance(this).onCreate();
        SpilSdk.getInstance(this).requestAllDangerousPermissions();

        //Allow force-loading of AsyncTask
        try {
            // Loading by name also runs AsyncTask's static initializer on the thread executing
            // onCreate. A Throwable of any kind is swallowed, so failure to load leaves the rest
            // of startup untouched.
            Class.forName("android.os.AsyncTask");
        } catch(Throwable ignore) {}
    }

    /**
     * The superclass handles the result before the SDK. The SDK receives the identical arrays,
     * answering the permissions requested from onCreate or from requestDangerousPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        LoggingUtil.v("Called SpilUnityActivityWithPrime.onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)");

        SpilSdk.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected void onStart() {
        super.onStart();

        LoggingUtil.v("Called SpilUnityActivityWithPrime.onStart()");

        SpilSdk.getInstance(this).onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        LoggingUtil.v("Called SpilUnityActivityWithPrime.onResume()");

        SpilSdk.getInstance(this).onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        LoggingUtil.v("Called SpilUnityActivityWithPrime.onPause()");

        SpilSdk.getInstance(this).onPause();
    }


    /**
     * super.onDestroy completes before the SDK is notified, and the destroyed activity is still
     * what getInstance receives.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        LoggingUtil.v("Called SpilUnityActivityWithPrime.onDestroy()");

        SpilSdk.getInstance(this).onDestroy();
    }


    /**
     * The default back handling of the superclass always runs before the SDK hears of the press,
     * so the SDK cannot cancel it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        LoggingUtil.v("Called SpilUnityActivityWithPrime.onBackPressed()");

        SpilSdk.getInstance(this).onBackPressed();
    }

    //Interface methods
    @Override
    public void registerDevice(String projectID) {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.registerDevice(String projectID)");

        SpilSdk.getInstance(this).registerDevice(projectID);
    }

    @Override
    public void enableNotifications() {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.enableNotifications()");

        SpilSdk.getInstance(this).enableNotifications();
    }

    /**
     * Forwards to the SDK's plural disableNotifications despite the singular name.
     */
    @Override
    public void disableNotification() {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.disableNotification()");

        SpilSdk.getInstance(this).disableNotifications();
    }

    @Override
    public String getLog() {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.getLog()");

        return SpilSdk.getInstance(this).getLog();
    }

    @Override
    public void clearLog() {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.clearLog()");

        SpilSdk.getInstance(this).clearLog();
    }

    /**
     * No log line is written here, unlike the methods around it.
     */
    @Override
    public void updatePlayerData() {
        SpilSdk.getInstance(this).updatePlayerData();
    }

    /**
     * The SDK side of this is getSpilUID, and the log message uses that name.
     */
    @Override
    public String getSpilUserId() {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.getSpilUID()");

        return SpilSdk.getInstance(this).getSpilUID();
    }

    /**
     * Returns void: the SDK's requestOtherUsersGameState is called, and no game state comes back
     * through this method.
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
     * No range check on itemID or amount happens in this method; a value of zero or below is
     * forwarded unchanged.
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
        LoggingUtil.v("Called SpilUnityActivityWithPrime.getAllPackages()");

        return SpilSdk.getInstance(this).getAllPackages();
    }

    @Override
    public String getPackage(String packageID) {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.getPackage(String packageId)");

        return SpilSdk.getInstance(this).getPackage(packageID);
    }

    @Override
    public String getPromotion(String packageID) {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.getPromotion(String packageId)");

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
     * A single permission plus its reason goes to the SDK's requestPermission, separate from the
     * request-all call in onCreate.
     */
    @Override
    public void requestDangerousPermission(String permissionRequired, String reason) {
        SpilSdk.getInstance(this).requestPermission(permissionRequired, reason);
    }

    @Override
    public void requestPackages() {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.requestPackages()");

        SpilSdk.getInstance(this).requestPackages();
    }

    @Override
    public void playVideo() {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.playVideo()");

        SpilSdk.getInstance(this).playVideo();
    }

    @Override
    public void playMoreApps() {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.playMoreApps()");

        SpilSdk.getInstance(this).playMoreApps();
    }

    /**
     * The request is forwarded first and the debug warning follows on every call. Nothing here
     * limits the call to debug builds.
     */
    @Override
    public void requestAd(String adProviderName, String scene, boolean nativeAd) {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.requestAd(String provider, String adType, boolean parentalGate)");
        SpilSdk.getInstance(this).requestAd(adProviderName, scene, nativeAd);
        LoggingUtil.d("Manually showing Ads should only be done in DEBUG Mode!!!");
    }

    /**
     * The interface's startChartboost maps to the SDK's setupChartBoost with both arguments
     * unchanged.
     */
    @Override
    public void startChartboost(String appID, String appSignature) {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.startChartboost(String appId, String appSignature)");
        SpilSdk.getInstance(this).setupChartBoost(appID, appSignature);
        LoggingUtil.d("Manually starting Chartboost should only be done in DEBUG Mode!!!");
    }

    /**
     * Only the ad unit ID comes from the caller; the SDK's second parameter always receives null
     * from this method.
     */
    @Override
    public void startDFP(String adUnitID) {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.startDFP(String adUnitId)");
        SpilSdk.getInstance(this).startDFP(adUnitID, null);
        LoggingUtil.d("Manually starting DFP should only be done in DEBUG Mode!!!");
    }

    /**
     * The SDK's startFyber takes a third argument that this method always passes as null.
     */
    @Override
    public void startFyber(String appID, String securityToken) {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.startFyber(String appId, String token)");
        SpilSdk.getInstance(this).startFyber(appID, securityToken, null);
        LoggingUtil.d("Manually starting Fyber should only be done in DEBUG Mode!!!");
    }

    @Override
    public void setUserId(String gameUserID, String networkID) {
        SpilSdk.getInstance(this).setUserId(gameUserID, networkID);
    }
    /**
     * getUserId_2 returns the SDK's getUserId result, the same instance that setUserId above
     * writes through.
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
     * Forwarded to trackSpecialEvent with the caller's HashMap passed by reference, not copied
     * here.
     */
    @Override
    public void trackEvent(String eventName, HashMap<String, String> params) {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.trackEvent(String eventName, HashMap<String, String> parameters)");
        SpilSdk.getInstance(this).trackSpecialEvent(eventName, params);
    }
    @Override
    public String getConfigAll() {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.getConfigAll()");
        return SpilSdk.getInstance(this).getConfigAll();
    }
    /**
     * No validation of the key here; the SDK's answer is returned as-is.
     */
    @Override
    public String getConfigValue(String key) {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.getConfigValue(String key)");
        return SpilSdk.getInstance(this).getConfigValue(key);
    }
}
