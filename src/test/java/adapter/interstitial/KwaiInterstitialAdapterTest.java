/*
 * Drives the interstitial adapter as a mediation host would, under Robolectric: initialize it,
 * load, show, then read what it reported. Every callback is appended as a string to one shared
 * list, including the initialization status name, so each test asserts the exact order of the
 * adapter's answers. A successful show is completed by building the shell activity from the intent
 * the adapter started and taking it through pause, stop and destroy. The bid floor reaches the
 * adapter only as a server parameter, and a floor that is not a number is the case that turns the
 * load into a failure.
 */
package adapter.interstitial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.kwai.network.framework.adCommon.activity.AllianceEmptyShellActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The MAX host's part: initialize the adapter, ask it to load and to show, read what it answers. */
@RunWith(RobolectricTestRunner.class)
public class KwaiInterstitialAdapterTest {
    /**
     * Shared log of every callback in arrival order. JUnit makes a new instance for each test
     * method, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final MaxInterstitialAdapterListener listener = new MaxInterstitialAdapterListener() {
        public void onInterstitialAdLoaded() { calls.add("loaded"); }
        public void onInterstitialAdLoadFailed(MaxAdapterError e) { calls.add("loadFailed " + e.getCode() + " " + e.getMessage()); }
        public void onInterstitialAdDisplayed() { calls.add("displayed"); }
        public void onInterstitialAdClicked() { calls.add("clicked"); }
        public void onInterstitialAdHidden() { calls.add("hidden"); }
        public void onInterstitialAdDisplayFailed(MaxAdapterError e) { calls.add("displayFailed " + e.getMessage()); }
    };

    /**
     * The placement id is fixed and the bid floor is the only server parameter, so a test varies
     * nothing but the floor string.
     */
    private static MaxAdapterResponseParameters params(String floor) {
        return new MaxAdapterResponseParameters() {
            public String getThirdPartyAdPlacementId() { return "slot-max"; }
            public Bundle getServerParameters() {
                Bundle b = new Bundle();
                b.putString("bidfloor", floor);
                return b;
            }
        };
    }

    private KwaiInterstitialAdapter initialized() {
        KwaiInterstitialAdapter adapter = new KwaiInterstitialAdapter();
        // The initialization callback logs the status name, which is why both expected lists begin
        // with the success name.
        adapter.initialize(null, activity, (status, message) -> calls.add(status.name()));
        return adapter;
    }

    @Test
    public void loadsShowsAndHides() {
        KwaiInterstitialAdapter adapter = initialized();
        adapter.loadInterstitialAd(params("0.8"), activity, listener);
        // Queued main-looper tasks run here so the outcome of the load is logged before show is
        // asked for.
        shadowOf(Looper.getMainLooper()).idle();
        adapter.showInterstitialAd(params("0.8"), activity, listener);
        // Show starts the shell activity. Building the shell from that intent and then tearing it
        // down is what the expected displayed and hidden entries depend on.
        Intent shellIntent = shadowOf(activity).getNextStartedActivity();
        ActivityController<AllianceEmptyShellActivity> shell =
                Robolectric.buildActivity(AllianceEmptyShellActivity.class, shellIntent).setup();
        shell.pause().stop().destroy();
        assertEquals(Arrays.asList(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS.name(), "loaded", "displayed", "hidden"), calls);
    }

    @Test
    public void failedLoadAnswersCodeAndMessage() {
        KwaiInterstitialAdapter adapter = initialized();
        adapter.loadInterstitialAd(params("n/a"), activity, listener);
        shadowOf(Looper.getMainLooper()).idle();
        // After a failed load, show still answers: it reports a display failure whose message is
        // Ad Not Ready.
        adapter.showInterstitialAd(params("n/a"), activity, listener);
        assertEquals(Arrays.asList(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS.name(),
                "loadFailed 40010 bid floor is not a number", "displayFailed Ad Not Ready"), calls);
    }
}
