/*
 * Keeps a process-wide record of recent ad clicks. addClickInfo gives each record the next index,
 * stamps its time relative to the last onFirstFrameStarted call and stores it in an LruMap created
 * with size 12 and keyed by that index. updateLastClickInfo then fills in the newest record's
 * element name and serialized parameters, and validClickInfos returns only the records that
 * received a name. On first use the object registers accessors for ClickInfo's fields with
 * ReflectionUtils, guarded by a shared flag.
 */
package com.kwai.network.feature.reward.model

import androidx.annotation.Keep

import com.kwai.network.core.AdLog
import com.kwai.network.core.AllianceUtils
import com.kwai.network.core.ClickInfoRegistrar
import com.kwai.network.core.ClickDurationAccessor
import com.kwai.network.core.ClickPositionRatioAccessor
import com.kwai.network.core.ClickTimeAccessor
import com.kwai.network.core.ExtInfoAccessor
import com.kwai.network.core.LruMap
import com.kwai.network.core.PressureAccessor
import com.kwai.network.core.ReflectionUtils
import com.kwai.network.core.SizeAccessor
import com.kwai.network.core.ViewNameAccessor
import org.json.JSONObject

object UserAdDataCenter {

    init {
        // Register the ClickInfo fields once, by name
        if (!ClickInfoRegistrar.registered) {
            ClickInfoRegistrar.registered = true
            // Each string must match a ClickInfo property name exactly, so renaming a property
            // means changing its string here too.
            ReflectionUtils.registerField(
                ClickInfo::class.java, "clickTime", ClickTimeAccessor.INSTANCE
            )
            ReflectionUtils.registerField(
                ClickInfo::class.java, "viewName", ViewNameAccessor.INSTANCE
            )
            ReflectionUtils.registerField(
                ClickInfo::class.java,
                "clickPositionRatio",
                ClickPositionRatioAccessor.INSTANCE
            )
            ReflectionUtils.registerField(
                ClickInfo::class.java,
                "clickDurationMS",
                ClickDurationAccessor.INSTANCE
            )
            ReflectionUtils.registerField(
                ClickInfo::class.java, "pressure", PressureAccessor.INSTANCE
            )
            ReflectionUtils.registerField(
                ClickInfo::class.java, "size", SizeAccessor.INSTANCE
            )
            ReflectionUtils.registerField(
                ClickInfo::class.java, "extInfo", ExtInfoAccessor.INSTANCE
            )
        }
    }

    val clickInfoLruMap = LruMap<Int, ClickInfo>(12)

    /**
     * toList copies the values, so callers get a snapshot that later addClickInfo calls do not
     * change.
     */
    val clickInfoList: List<ClickInfo>
        get() = clickInfoLruMap.values.toList()

    /**
     * Records whose viewName is still null, meaning updateLastClickInfo never reached them, are
     * left out.
     */
    val validClickInfos: List<ClickInfo>
        get() {
            var infoList = ArrayList<ClickInfo>()
            for (info in clickInfoList) {
                if (info.viewName != null) {
                    infoList.add(info)
                }
            }
            return infoList
        }

    /**
     * Each call to setClickPosition replaces the array with a new two-element [x, y].
     */
    var clickPosition: IntArray? = null

    @JvmStatic
    fun setClickPosition(x: Int, y: Int) {
        clickPosition = intArrayOf(x, y)
    }

    /**
     * Key of the newest record; 0 means no click has been added yet, because the first
     * addClickInfo makes it 1.
     */
    var clickIndex = 0

    /**
     * Changes only the record under the current clickIndex, so it must follow the matching
     * addClickInfo; if that record is absent, nothing happens, and a missing "element" key sets
     * viewName to null.
     */
    fun updateLastClickInfo(parameters: Map<String, String>) {
        val element = parameters["element"]

        AdLog.d("UserAdDataCenter", "updateLastClickInfo: $element+$parameters")

        val info = clickInfoLruMap[clickIndex]
        info?.viewName = element
        info?.extInfo = AllianceUtils.serialize(parameters).toString()
    }


    /**
     * The index is incremented before use, so keys start at 1. For example, a first frame at
     * 1,000,000 ms and a click at 1,002,500 ms give clickTime 2500; before any onFirstFrameStarted
     * call, firstFrameTime is 0 and clickTime is the absolute epoch time.
     */
    fun addClickInfo(clickInfo: ClickInfo) {
        clickIndex++
        clickInfo.clickTime = System.currentTimeMillis() - firstFrameTime
        clickInfoLruMap.put(clickIndex, clickInfo)
    }

    /**
     * Epoch milliseconds of the last onFirstFrameStarted call; each call overwrites it, so the
     * times of later clicks are measured from the newest first frame.
     */
    var firstFrameTime = 0L

    @JvmStatic
    fun onFirstFrameStarted(parameters: Map<String, String>) {
        AdLog.d("UserAdDataCenter", "onFirstFrameStarted: $parameters")
        firstFrameTime = System.currentTimeMillis()
    }

    @Keep
    class ClickInfo {
        var clickTime: Long = 0
        var viewName: String? = null
        var clickPositionRatio: DoubleArray? = null
        var clickDurationMS: Long = 0
        var pressure = 0f
        var size = 0f
        var extInfo: String? = null
        /**
         * Writes a JSON object by hand: null fields become JSON null, the ratios become an array,
         * and extInfo is escaped with JSONObject.quote because it holds serialized parameters.
         */
        override fun toString(): String {
            return "{" + "\"clickTime\":" + clickTime + "," + "\"viewName\":" + (if (viewName == null) "null" else "\"" + viewName + "\"") + "," + "\"clickPositionRatio\":" + (if (clickPositionRatio == null) "null" else "[" + clickPositionRatio!!.joinToString(
                ","
            ) + "]") + "," + "\"clickDurationMS\":" + clickDurationMS + "," + "\"pressure\":" + pressure + "," + "\"size\":" + size + "," + "\"extInfo\":" + (if (extInfo == null) "null" else JSONObject.quote(extInfo)) + "}"
        }
    }
}
