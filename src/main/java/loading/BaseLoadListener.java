/*
 * Keeps the last loaded ad between the load and the show. Each success replaces the ad and each
 * failure clears it. A subclass supplies only the network name used in the log lines.
 */
package loading;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import errors.KwaiError;
import events.AdLoadListener;
import logging.AdLogger;

/**
 * The adapter's base load listener: logs the result under the network's name and keeps the loaded
 * ad for the show step (a failed load drops it).
 */
public abstract class BaseLoadListener<T> implements AdLoadListener<T> {
    protected final AdLogger logger;
    @Nullable
    private T loadedAd;

    protected BaseLoadListener(@NonNull AdLogger logger) {
        this.logger = logger;
    }

    protected abstract String getNetworkName();

    @Nullable
    public T getLoadedAd() {
        return loadedAd;
    }

    @Override
    public void onAdLoadSuccess(@Nullable String adUnitId, @NonNull T ad) {
        // There is one slot, so a later success overwrites an earlier ad that was not shown.
        loadedAd = ad;
        logger.logInfo(getNetworkName() + " loaded " + adUnitId);
    }

    @Override
    public void onAdLoadFailed(@Nullable String adUnitId, @NonNull KwaiError error) {
        // Clearing on failure stops getLoadedAd from returning the previous ad after a failed
        // reload.
        loadedAd = null;
        logger.logInfo(getNetworkName() + " failed to load " + adUnitId + " code = " + error.getCode() + " message = " + error.getMsg());
    }
}
