/*
 * Exposes each ClickInfo field as a FieldAccessor, with one shared INSTANCE per field. Each
 * accessor is a lambda that reads one property after get casts the target to ClickInfo.
 * ClickInfoRegistrar records whether these accessors have been registered.
 */
package com.kwai.network.core

import com.kwai.network.feature.reward.model.UserAdDataCenter.ClickInfo

/** Whether UserAdDataCenter has registered the ClickInfo fields. */
object ClickInfoRegistrar {
    @Volatile
    var registered = false
}

abstract class ClickInfoAccessor(private val read: (ClickInfo) -> Any?) : FieldAccessor {
    /**
     * A target that is not a ClickInfo throws ClassCastException here, so register these accessors
     * only for ClickInfo values.
     */
    override fun get(target: Any): Any? = read(target as ClickInfo)
}

class ClickTimeAccessor : ClickInfoAccessor({ it.clickTime }) {
    companion object {
        /**
         * JvmField makes INSTANCE a plain static field that Java callers can reach without going
         * through Companion.
         */
        @JvmField
        val INSTANCE = ClickTimeAccessor()
    }
}

class ViewNameAccessor : ClickInfoAccessor({ it.viewName }) {
    companion object {
        @JvmField
        val INSTANCE = ViewNameAccessor()
    }
}

/**
 * The ratio values are copied into a JSONArray so they serialize as a JSON list. A null ratio
 * stays null.
 */
class ClickPositionRatioAccessor : ClickInfoAccessor({ it.clickPositionRatio?.let { r -> org.json.JSONArray(r.toList()) } }) {
    companion object {
        @JvmField
        val INSTANCE = ClickPositionRatioAccessor()
    }
}

class ClickDurationAccessor : ClickInfoAccessor({ it.clickDurationMS }) {
    companion object {
        @JvmField
        val INSTANCE = ClickDurationAccessor()
    }
}

class PressureAccessor : ClickInfoAccessor({ it.pressure }) {
    companion object {
        @JvmField
        val INSTANCE = PressureAccessor()
    }
}

class SizeAccessor : ClickInfoAccessor({ it.size }) {
    companion object {
        @JvmField
        val INSTANCE = SizeAccessor()
    }
}

class ExtInfoAccessor : ClickInfoAccessor({ it.extInfo }) {
    companion object {
        @JvmField
        val INSTANCE = ExtInfoAccessor()
    }
}
