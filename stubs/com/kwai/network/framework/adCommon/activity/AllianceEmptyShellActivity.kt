// Stand-in for the Kwai ad SDK's shell activity: it hosts the fragment class it is started with,
// giving it the string arguments.
package com.kwai.network.framework.adCommon.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class AllianceEmptyShellActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        val name = intent.getStringExtra(KEY_FRAGMENT) ?: return finish()
        val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, name)
        fragment.arguments = intent.getBundleExtra(KEY_ARGS)
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
    }

    companion object {
        const val KEY_FRAGMENT = "shell_fragment"
        const val KEY_ARGS = "shell_args"

        @JvmStatic
        fun start(activity: Activity, fragment: Class<out Fragment>, args: Map<String, String>) {
            val bundle = Bundle().apply { args.forEach { (k, v) -> putString(k, v) } }
            activity.startActivity(Intent(activity, AllianceEmptyShellActivity::class.java)
                .putExtra(KEY_FRAGMENT, fragment.name).putExtra(KEY_ARGS, bundle))
        }
    }
}
