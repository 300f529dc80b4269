package com.linkedin.audiencenetwork.core.work

// Empty (Boolean) -> Unit callback used as a default.
internal object DefaultImplsCallback:(Boolean) -> Unit {
    /**
     * Ignores its argument, so passing this as a callback has no effect.
     */
    override fun invoke(p1: Boolean) { /* Intentionally empty */ }
}
