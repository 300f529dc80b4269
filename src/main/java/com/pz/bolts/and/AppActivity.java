package com.pz.bolts.and;

import android.content.Context;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

import analytics.AnalyticsReporter;
import app.ads.AdManager;
import app.belreno.BelreNoManager;
import app.jsbridge.CocosBridge;

/**
 * The game's activity. It starts the Java side of the game and drives it through the activity's
 * lifecycle. The game's script reaches Java only through static methods, so each job the script
 * asks for has one here, named after the method it forwards to.
 */
public class AppActivity extends Cocos2dxActivity {
    public static AppActivity f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        f = this;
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
        CocosBridge.getInstance().onDestroy();
        super.onDestroy();
    }

    /** The script is ready: from now on it is answered, starting with the client-ready handshake. */
    public static void runClientReadyback(String agency) {
        CocosBridge.getInstance().getmCocosSetting().setGameReady(true);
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
}
