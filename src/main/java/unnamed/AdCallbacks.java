/*
 * Declares four ad lifecycle callbacks: display and failure receive an AdInfo, while close and
 * hide take no arguments.
 */
package unnamed;

import ads.AdInfo;

public interface AdCallbacks {
    void onClosed();

    void onDisplay(AdInfo adInfo);

    void onFailed(AdInfo adInfo);

    void onHide();
}
