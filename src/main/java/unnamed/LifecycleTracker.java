/*
 * Registers one shared set of activity lifecycle callbacks on the Application. Only pause and
 * resume act: each updates ConfigStore's foreground state and reports a screen event with a fixed
 * label. During a switch between activities, the pause of the old activity comes before the resume
 * of the new one, so the state ends up foreground.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LifecycleTracker
{
    public static void register(Application application)
    {
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    /**
     * A single static instance is shared by every registration, so it must not hold per-activity
     * state.
     */
    public static final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            ConfigStore.markBackground();
            ConfigStore.trackScreen(activity, StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            ConfigStore.markForeground();
            ConfigStore.trackScreen(activity, StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
        }

        // The remaining lifecycle callbacks do nothing.
        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {

        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {

        }

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {

        }
    };
}
