/*
 * Shows an icon ad on the given activity through the OblatecAdHelper singleton and reacts to its
 * callbacks. Closing hands the callback object to AdHelper.process, while display, failure and
 * hide each only write a line to DebugLog.
 */
package unnamed;

import android.app.Activity;

import ads.AdInfo;

public class AdShower {

    public static void show(Activity currentActivity) {
        OblatecAdHelper.getInstance().showIcon(currentActivity, -1, -1, -1, new AdCallbacks() {
            @Override
            public void onClosed() {
                // This passes the callback instance itself, not the activity, so AdHelper.process
                // receives the anonymous AdCallbacks.
                AdHelper.process(this);
            }

            @Override
            public void onDisplay(AdInfo adInfo) {
                DebugLog.log(StringDecryptor.decrypt(new byte[]{},
                        new byte[]{}));
            }

            @Override
            public void onFailed(AdInfo adInfo) {
                DebugLog.log(StringDecryptor.decrypt(new byte[]{},
                        new byte[]{}));
            }

            @Override
            public void onHide() {
                DebugLog.log(StringDecryptor.decrypt(new byte[]{},
                        new byte[]{}));
            }
        });
    }
}
