/*
 * When run, clears the stored safe-mode marker and resets the stored crash count to 0, unless the
 * in-memory safe-mode flag is already set.
 */
package com.kwai.network.core

import android.content.Context

class SafeModeResetTask(private val context: Context) : Runnable {
    override fun run() {
        AdLog.d("AdSafeModeManager", "time up release flag.")
        // SafeModeStartTask's background callback uses the same flag check. Whichever of the two
        // runs first does the reset, and the other then skips it.
        if (!AdSafeModeManager.safeModeFlag) {
            AdSafeModeManager.safeModeFlag = true
            AdLog.d("AdSafeModeManager", "onAppStartSuccess")
            // Both values are in the "safe_mode_sp" file. Each is written with its own synchronous
            // commit, on the thread that runs this task.
            val pf1 = context.getSharedPreferences("safe_mode_sp", Context.MODE_PRIVATE)
            if (pf1 != null) {
                val editor = pf1.edit()
                editor.putBoolean("safe_mode_safe_flg", false)
                editor.commit()
            }
            val pf2 = context.getSharedPreferences("safe_mode_sp", Context.MODE_PRIVATE)
            if (pf2 != null) {
                val editor = pf2.edit()
                editor.putInt("safe_mode_crash_count", 0)
                editor.commit()
            }
        }
    }
}
