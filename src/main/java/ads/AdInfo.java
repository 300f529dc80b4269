/*
 * Holds what an ad callback receives about one ad. Every getter returns a constant, 0 for the
 * numeric fields and an empty string for the text ones, whatever the ad.
 */
package ads;

/** What an ad callback is told about one ad. */
public class AdInfo {
    public double getAdRevenue() {
        return 0;
    }

    public String getAdSource() {
        return "";
    }

    public String getAdType() {
        return "";
    }

    public String getAdUnitId() {
        return "";
    }

    public int getErrorCode() {
        return 0;
    }

    public String getErrorMessage() {
        return "";
    }

    public String getScenario() {
        return "";
    }

    public String getShowId() {
        return "";
    }
}
