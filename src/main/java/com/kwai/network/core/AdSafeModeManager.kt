/*
 * Counts launches whose startup flag was still set from the previous start, and tells a listener
 * to enter safe mode once that count reaches two. startSafeModeMonitor works on one private
 * SharedPreferences file in three steps. First it turns a leftover flag into one more counted
 * failure. Then it checks the count against the threshold. Finally it sets the flag again, posts
 * SafeModeResetTask to the main thread after ten seconds, and posts SafeModeStartTask there at
 * once. recoverNormalMode sets the count back to zero.
 */
package com.kwai.network.core

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper

object AdSafeModeManager {

    /**
     * Makes the three steps run once per process; a second call returns at once and its listener
     * is never called.
     */
    private var monitorStarted = false


    private const val SAFE_MODE_SP = "safe_mode_sp"
    private const val SAFE_MODE_SAFE_FLG = "safe_mode_safe_flg"
    private const val SAFE_MODE_CRASH_COUNT = "safe_mode_crash_count"

    private const val TAG = "AdSafeModeManager"


    internal var safeModeFlag = false


    @JvmStatic
    fun recoverNormalMode(context: Context) {

        AdLog.d(TAG, "recoverNormalMode")

        // Only the count is reset; the flag keeps its value. commit writes before it returns.
        var editor = context.getSharedPreferences(SAFE_MODE_SP, Context.MODE_PRIVATE)?.edit()
        editor?.putInt(SAFE_MODE_CRASH_COUNT, 0)
        editor?.commit()
    }

    /**
     * 启动安全模式观察者，用户异常数据的捕获&恢复
     */
    @JvmStatic
    fun startSafeModeMonitor(context: Context, enterSafeModeListener: EnterSafeModeListener) {

        if (monitorStarted)
            return
        monitorStarted = true

        AdLog.d(TAG, "startSafeModeMonitor")

        //First check,上次奔溃时是否已经进入安全模式
        if (context.getSharedPreferences(SAFE_MODE_SP, Context.MODE_PRIVATE)?.getBoolean(SAFE_MODE_SAFE_FLG, false) == true) {
            // Example: a stored count of 1 with the flag still true becomes 2 here, and the check
            // below then calls onEnterSafeMode.
            var crashCount = context.getSharedPreferences(SAFE_MODE_SP, Context.MODE_PRIVATE)?.getInt(SAFE_MODE_CRASH_COUNT, 0) ?: 0
            crashCount += 1
            AdLog.d(TAG, "find safe flag.crashCount:$crashCount")
            context.getSharedPreferences(SAFE_MODE_SP, Context.MODE_PRIVATE)?.apply {
                edit().putInt(SAFE_MODE_CRASH_COUNT, crashCount).commit()
            }
            context.getSharedPreferences(SAFE_MODE_SP, Context.MODE_PRIVATE)?.apply {
                edit().putBoolean(SAFE_MODE_SAFE_FLG, false).commit()
            }
        }

        //Second check,是否需要进入安全模式
        var crashCount = context.getSharedPreferences(SAFE_MODE_SP, Context.MODE_PRIVATE)?.getInt(SAFE_MODE_CRASH_COUNT, 0) ?: 0
        val needEnterSafeMode = (crashCount >= 2)
        AdLog.d(TAG, "needEnterSafeMode,crashCount:$crashCount ,safeModeState:$needEnterSafeMode")
        if (crashCount >= 2) {
            //进入安全模式并且回调
            AdLog.d(TAG, "onEnterSafeMode")
            enterSafeModeListener.onEnterSafeMode()

        }

        //Third. 设置奔溃标识，10秒后执行重置任务
        context.getSharedPreferences(SAFE_MODE_SP, Context.MODE_PRIVATE)?.apply {
            edit().putBoolean(SAFE_MODE_SAFE_FLG, true).commit()
        }

        AdLog.d(TAG, "startCounting")
        Handler(Looper.getMainLooper()).postDelayed(SafeModeResetTask(context), (10 * 1000).toLong())

        AdLog.d(TAG, "startAppBackGroundMonitor")
        var appContext: Context? = context
        // Follows applicationContext until it finds an Application; if it finds none,
        // SafeModeStartTask is not posted.
        while (appContext != null && appContext !is Application) {
            appContext = appContext.applicationContext
        }
        (appContext as Application?)?.apply {
            Handler(Looper.getMainLooper()).post(SafeModeStartTask(this, context))
        }
    }


}
