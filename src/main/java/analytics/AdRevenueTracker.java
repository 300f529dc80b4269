/*
 * Builds one AdjustAdRevenue for the source "applovin_max_sdk" from the impression's revenue,
 * network name and ad unit id. It adds the format as the "ad_format" callback parameter, sends the
 * record to Adjust and writes a debug line. The constructor is private, so the class is used only
 * through its static method.
 */
package analytics;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;

import app.belreno.AppLogger;

/**
 * Reports each paid ad impression to Adjust's ad revenue, labelled with the ad's format.
 */
public class AdRevenueTracker {

    private AdRevenueTracker() {
    }

    /** MAX reports an impression's revenue in USD. */
    public static void logAdRevenueEvent(MaxAd ad, String format) {
        AdjustAdRevenue adRevenue = new AdjustAdRevenue("applovin_max_sdk");
        adRevenue.setRevenue(ad.getRevenue(), "USD");
        adRevenue.setAdRevenueNetwork(ad.getNetworkName());
        adRevenue.setAdRevenueUnit(ad.getAdUnitId());
        adRevenue.addCallbackParameter("ad_format", format);
        Adjust.trackAdRevenue(adRevenue);
        AppLogger.d("AdRevenue " + format + " " + ad.getRevenue() + " " + ad.getNetworkName());
    }
}
