/*
 * Holds the details of one ad event, including a failure code and message, as a subtype of AdInfo.
 * Each overridden getter returns the public field of the same name, and each setter writes it. The
 * text form of setErrorCode only changes the code when the text is a valid number.
 */
package unnamed;

import ads.AdInfo;

public class AdError extends AdInfo {

    /**
     * String fields start empty rather than null, so getters return an empty string until set.
     * They are public, so callers can also assign them directly and bypass the setters.
     */
    public String adType="";
    public String adUnitId="";
    public String showId="";
    public String adSource="";
    public String scenario="";
    /**
     * Stays 0 until either setErrorCode overload changes it.
     */
    public int errorCode;
    public String errorMessage="";
    public double adRevenue;

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public AdError() {
        super();
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }


    @Override
    public double getAdRevenue() {
        return adRevenue;
    }

    @Override
    public String getAdSource() {
        return adSource;
    }

    @Override
    public String getAdType() {
        return adType;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String getScenario() {
        return scenario;
    }

    @Override
    public String getShowId() {
        return showId;
    }

    public void setScenario(String scenario) {
        this.scenario = scenario;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdRevenue(double adRevenue) {
        this.adRevenue = adRevenue;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /** A code given as text is kept when it is a number. */
    public void setErrorCode(String errorCode) {
        // Nine digits at most keep parseInt from overflowing. For example, 999999999 fits an int,
        // while the ten-digit 2147483648 would throw and is rejected here. Null and "12a" leave
        // the code unchanged, and "-42" stores -42.
        if (errorCode != null && errorCode.matches("-?\\d{1,9}")) {
            this.errorCode = Integer.parseInt(errorCode);
        }
    }
}
