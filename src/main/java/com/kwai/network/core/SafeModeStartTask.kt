/*
 * Registers an activity lifecycle monitor that performs the safe-mode reset the first time the app
 * goes to the background. The reset sets the in-memory flag, clears the stored safe flag and sets
 * the stored crash count to 0, the same steps as SafeModeResetTask. The monitor then unregisters
 * itself.
 */
package com.kwai.network.core

import android.app.Application
import android.content.Context

class SafeModeStartTask(
  private val application: Application,
  private val context: Context
) : Runnable {
  override fun run() {
    AdLog.d("AdSafeModeManager", "registerActivityLifecycleCallbacks")
    val appBackgroundMonitor = AppBackgroundMonitor()
    appBackgroundMonitor.backgroundCallback = {
      AdLog.d("AdSafeModeManager", "appBackGround release flag.")
      if (!AdSafeModeManager.safeModeFlag) {
        AdSafeModeManager.safeModeFlag = true
        AdLog.d("AdSafeModeManager", "onAppStartSuccess")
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
      application.unregisterActivityLifecycleCallbacks(appBackgroundMonitor)
    }
    application.registerActivityLifecycleCallbacks(appBackgroundMonitor)
  }
}
