/*
 * Keeps a crash record per monitor key in the "alliance_sp_config" preferences, made of a message
 * string and a timestamp stored under "time_" plus the key. initAndReportCacheData runs once for
 * the life of this object: it reads any stored record, clears it and passes it to the callback.
 * logCrashEnd decrements crashCount and clears the record once the count is zero or below, and it
 * does nothing before initialization.
 */
package com.kwai.network.core

import com.kuaishou.commercial.utility.ioc.ServiceManager

object UnCatchCrashMonitor {
    private const val TAG = "UnCatchCrashMonitor"
    private const val SP_NAME = "alliance_sp_config"
    internal var crashCount: Int = 0

    internal var inited = false


    /**
     * 清理 Crash数据
     */
    fun clearCrashData(monitorKey: String) {
        try {
            SpUtils.putString(SP_NAME, monitorKey, "")
            SpUtils.putLong(SP_NAME, "time_$monitorKey", 0L)
            AdLog.info(TAG, "clearCrashData key:$monitorKey :Count:$crashCount")
        } catch (e: Exception) {
            AdLog.error(TAG, "clearCrashData key:$monitorKey error", e)
        }
    }


    /**
     * 读取Crash数据
     */
    fun readCrashData(monitorKey:String): Pair<Long, String>?{
        try{
            val value = SpUtils.getString(SP_NAME, monitorKey, "")
            val timeKey = "time_"+monitorKey
            val context = ServiceManager.getContext()
            // The time is read only when a context exists; without one, time stays 0 and the
            // method returns null.
            val sp = if (context == null) { null } else { SpUtils.getSharedPreferences(SP_NAME) }
            val time = sp?.getLong(timeKey, 0L) ?: 0L
            AdLog.info(TAG, "readCrashData key:$monitorKey,time:$time,message:$value")
            // A record counts only when the message is non-empty and the time is positive;
            // clearCrashData writes the opposite values, so a cleared record always reads as null.
            return if (value.isNotEmpty() && time > 0) {
                Pair(time, value)
            } else null
        }catch (e: Exception) {
            AdLog.error(TAG, "readCrashData error", e)
            return null
        }
    }

    // 防止回调中的方法没有try catch
    fun initAndReportCacheData(monitorKey: String,callback:(Pair<Long, String>) -> Unit) {
         AdLog.info(TAG, "initAndReportCacheData:$monitorKey")
        // inited is set before the read, so a failed read is not retried, and later calls with any
        // other key are ignored.
        if(inited){
            AdLog.info(TAG, "initAndReportCacheData: already inited")
            return
        }
        inited = true
        try {
            readCrashData(monitorKey)?.run {
                // The record is cleared before the callback runs, so a callback that throws cannot
                // cause the same record to be reported again.
                clearCrashData(monitorKey)
                callback(this)
            }
        } catch (e: Exception) {
            AdLog.logException(e)
        }
    }


    /**
     * 加入Crash检测判读 crashCount=0  正常退出 非0 异常退出
     */
    fun logCrashEnd(monitorKey: String?) {
        AdLog.info(TAG, "logCrashEnd key:${monitorKey} :Count:$crashCount")
        if(monitorKey.isNullOrEmpty())return
        if(!inited){
            AdLog.info(TAG, "logCrashStart: not init")
            return
        }
        // Ignored before init. The count is decremented; once no request is open (zero or below)
        // the stored record is cleared, otherwise it is kept.
        crashCount--
        if(crashCount<=0){
            clearCrashData(monitorKey)
        }
    }

}
