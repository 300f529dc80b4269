/*
 * Task failure listener from Google Play services that passes each failure exception, together
 * with the callback given at construction, to DeviceInfoCollector.notifyError.
 */
package unnamed;

import com.google.android.gms.tasks.OnFailureListener;

public final class FailureForwarder
        implements OnFailureListener {
    public final DeviceInfoCollector.ResultCallback callback;

    public FailureForwarder(DeviceInfoCollector.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onFailure(Exception exception) {
        DeviceInfoCollector.notifyError(this.callback, exception);
    }
}
