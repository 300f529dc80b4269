/*
 * Hosts the Cocos2d-x game and links it to the Java managers. onCreate stores the activity in the
 * static field, then starts the bridge, ad, BelreNoManager and analytics singletons in that order.
 * Resume, pause and destroy go to the bridge. Every static method is a thin entry point for the
 * script: it passes its arguments to the matching manager's singleton, so script calls need
 * onCreate to have run first.
 */
package com.pz.bolts.and;

import android.content.Context;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;

import analytics.AnalyticsReporter;
import app.ads.AdManager;
import app.belreno.BelreNoManager;
import app.jsbridge.CocosBridge;
import com.pz.bolts.and.bridge.GooglePlayBillingMgr;

/**
 * The game's activity. It starts the Java side of the game and drives it through the activity's
 * lifecycle. The game's script reaches Java only through static methods, so each job the script
 * asks for has one here, named after the method it forwards to.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate to the running activity, for code that has only static access.
     */
    public static AppActivity f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        f = this;
        // The managers get the application context rather than the activity, so the context they
        // hold is not tied to this activity's lifecycle.
        Context ctx = getApplicationContext();
        CocosBridge.getInstance().init(ctx, this);
        AdManager.getInstance().Init(ctx, this);
        BelreNoManager.getInstance().Init(ctx);
        AnalyticsReporter.getInstance().Init(ctx);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CocosBridge.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CocosBridge.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        // The bridge is torn down before the superclass destroys the Cocos2d-x side, which is the
        // reverse of the order in onCreate.
        CocosBridge.getInstance().onDestroy();
        super.onDestroy();
    }

    /** The script is ready: from now on it is answered, starting with the client-ready handshake. */
    public static void runClientReadyback(String agency) {
        // The ready flag is set before the handshake call, so it is already true while
        // runClientReadyback runs.
        CocosBridge.getInstance().getGameState().setGameReady(true);
        CocosBridge.getInstance().runClientReadyback(agency);
    }

    public static void logEvent(String json) {
        AnalyticsReporter.getInstance().logEvent(json);
    }

    public static void adjustEvent(String eventToken) {
        AnalyticsReporter.getInstance().adjustEvent(eventToken);
    }

    public static void showIntAd() {
        AdManager.getInstance().showIntAd();
    }

    public static void showRewardAd() {
        AdManager.getInstance().showRewardAd();
    }

    /** Saves the pictures at the URLs of a JSON array into the gallery; answers jsbridge_downloadpicback. */
    public static void saveImg(String urls) throws JSONException {
        // The string is parsed here, so malformed JSON throws JSONException back to the caller
        // before the bridge is reached.
        CocosBridge.getInstance().saveImg(new JSONArray(urls));
    }

    /** Saves the videos at the URLs of a JSON array into the gallery; answers jsbridge_downloadvideoback. */
    public static void saveVideo(String urls) throws JSONException {
        // Unlike saveImg, this passes the raw string on without parsing it.
        CocosBridge.getInstance().saveVideo(urls);
    }

    /** Preloads the zipped videos at the URLs of a JSON array; answers jsbridge_preloadvideoback. */
    public static void preloadZipArray(String urls) throws JSONException {
        BelreNoManager.getInstance().preloadZipArray(urls);
    }

    public static String getCacheInfo() throws JSONException {
        // The manager's result is turned into a string with toString before it goes back to the
        // script.
        return BelreNoManager.getInstance().getCacheInfo().toString();
    }

    public static void clearAllCache() {
        BelreNoManager.getInstance().clearAllCache();
    }

    public static void initGooglePlay(String json) {
        // Each billing call takes its arguments as one JSON string and passes it on unchanged.
        GooglePlayBillingMgr.getInstance().initGooglePlay(json);
    }

    public static void payGooglePlay(String json) {
        GooglePlayBillingMgr.getInstance().payGooglePlay(json);
    }

    public static void queryGooglePlayPurchases() {
        GooglePlayBillingMgr.getInstance().queryGooglePlayPurchases();
    }

    public static void finishGooglePlayPurchase(String json) {
        GooglePlayBillingMgr.getInstance().finishGooglePlayPurchase(json);
    }
}
