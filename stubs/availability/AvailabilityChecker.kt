// Stand-in for the Kwai ad SDK's availability check: a provider is available once the SDK has a context.
package availability

import com.kuaishou.commercial.utility.ioc.ServiceManager

object AvailabilityChecker {
    fun check(provider: Any): Boolean = ServiceManager.getContext() != null
}
