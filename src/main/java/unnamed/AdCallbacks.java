package unnamed;

import ads.AdInfo;

public interface AdCallbacks {
    void onLoaded();

    void onDisplay(AdInfo adInfo);

    void onFailed(AdInfo adInfo);

    void onHide();
}
