// Stand-in for the Kwai ad SDK's service locator: services are registered and looked up by type.
package com.kuaishou.commercial.utility.ioc;

import android.app.ActivityThread;
import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

public final class ServiceManager {
    private static final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<>();

    private ServiceManager() {
    }

    public static <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    public static <T> T get(Class<T> type) {
        return type.cast(services.get(type));
    }

    /** The running application (the host's, under Robolectric its test application), or null. */
    public static Context getContext() {
        return ActivityThread.currentApplication();
    }
}
