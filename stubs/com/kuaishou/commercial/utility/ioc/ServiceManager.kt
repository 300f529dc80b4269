// Stand-in for the Kwai ad SDK's service locator: services are registered and looked up by type.
package com.kuaishou.commercial.utility.ioc

import android.app.ActivityThread
import android.content.Context
import java.util.concurrent.ConcurrentHashMap

object ServiceManager {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    @JvmStatic
    fun <T : Any> register(type: Class<T>, service: T) {
        services[type] = service
    }

    @JvmStatic
    fun <T> get(type: Class<T>): T? = type.cast(services[type])

    /** The running application (the host's, under Robolectric its test application). */
    @JvmStatic
    fun getContext(): Context? = ActivityThread.currentApplication()
}
