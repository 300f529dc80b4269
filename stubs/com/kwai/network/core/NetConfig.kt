// Stand-in for the Kwai ad SDK's network config: host lists and saved current hosts (set by the
// caller of a run or test), host-switch reports, remote switches, KSTE switch and native crypto,
// executors, crypto charset.
package com.kwai.network.core

import android.content.Context
import android.os.Looper
import com.kwai.network.framework.adCommon.model.config.AllianceColdConfig
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import java.security.SecureRandom

object NetHostConfig {
    /** Saved current host per host type (as SaveCurrentUsingHostTask leaves it). */
    val idcHosts: MutableMap<String, String> = HashMap()
    /** Configured hosts per host type, the main host first. */
    val cdnHosts: MutableMap<String, AllianceColdConfig.CdnConfigItem> = HashMap()

    fun getIDCHostConfig(): Map<String, String> = HashMap(idcHosts)
    fun getCDNHostConfig(): Map<String, AllianceColdConfig.CdnConfigItem> = HashMap(cdnHosts)
}

class SaveCurrentUsingHostTask(private val hosts: Map<String, String>) : Runnable {
    override fun run() {
        NetHostConfig.idcHosts.putAll(hosts)
    }
}

class HostSwitchReporter {
    fun report(from: String, to: String, success: Boolean, msg: String?) {
        (AllianceEventRegistry.networkTracker as EventTrackerImpl).trackMessage("alliance_host_switch", "$from -> $to $success ${msg ?: ""}")
    }

    companion object {
        val instance = HostSwitchReporter()
    }
}

object SwitchKeys {
    const val SWITCH_ENABLE_INIT_KSTE_TASK = "enableInitKsteTask"
    const val SWITCH_ENABLE_FEATURE_NET_IDC = "enableFeatureNetIdc"
    const val SWITCH_KSTE_SDK_GAP_TIME = "ksteSdkGapTime"
}

/** Remote switches by key, as the caller gives them (registered with ServiceManager). */
open class SwitchConfigService(private val values: Map<String, Any>) {
    fun getBoolean(key: String, default: Boolean): Boolean = values[key] as? Boolean ?: default
    fun getLong(key: String, default: Long): Long = (values[key] as? Number)?.toLong() ?: default
}

/** The KSTE switch as last handed over by KsteSwitchTask, kept in the SDK's preferences for the next start. */
object KsteSwitch {
    private const val KEY = "kste_switch_enabled"

    fun isEnabled() = SpUtils.getBoolean("alliance_sp_config", KEY, false)

    internal fun set(on: Boolean) {
        SpUtils.getSharedPreferences("alliance_sp_config")?.edit()?.putBoolean(KEY, on)?.apply()
    }
}

class KsteSwitchTask(private val on: Boolean) : Runnable {
    override fun run() = KsteSwitch.set(on)
}

object KsteBootstrap {
    fun start(context: Context) = SecurityCrypto.cryptor.start(context)
}

/** Native KSTE crypto stand-in: AES-GCM under a key made when KSTE starts. */
class SecurityCrypto {
    @Volatile
    private var key: SecretKey? = null

    fun start(context: Context) {
        if (key == null) key = KeyGenerator.getInstance("AES").apply { init(128) }.generateKey()
    }

    fun encrypt(context: Context?, data: ByteArray?): ByteArray? {
        val k = key ?: throw IllegalStateException("KSTE not started")
        if (data == null) return null
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply { init(Cipher.ENCRYPT_MODE, k, GCMParameterSpec(128, iv)) }
        return iv + cipher.doFinal(data)
    }

    fun decrypt(context: Context?, data: ByteArray?): ByteArray? {
        val k = key ?: throw IllegalStateException("KSTE not started")
        if (data == null || data.size < 12) return null
        val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply { init(Cipher.DECRYPT_MODE, k, GCMParameterSpec(128, data, 0, 12)) }
        return cipher.doFinal(data, 12, data.size - 12)
    }

    companion object {
        val cryptor = SecurityCrypto()
    }
}

/** The strategy of sign version " ": no encryption. */
class SpaceSignStrategy : SecurityRequest {
    override fun getVersion() = " "
    override fun onInitComplete(success: Boolean, errorMsg: String?) {}
    override fun encryptUrl(url: String?) = url
    override fun encrypt(encryptData: String?) = encryptData?.toByteArray(Charsets.UTF_8)
    override fun decrypt(encodeData: String?) = encodeData
    override fun isKsteEnabled() = false
    override fun onServiceVerifyError(msg: String?) {}
    override fun onServiceVerifySuccess() {}
}

object ThreadUtils {
    val executor: ExecutorService = Executors.newCachedThreadPool { Thread(it, "alliance-net").apply { isDaemon = true } }
    val threadExecutor: ExecutorService get() = executor
    fun isMainThread() = Looper.myLooper() == Looper.getMainLooper()
}

class TaskRunnable(private val task: () -> Unit) : Runnable {
    override fun run() = task()
}

object CryptoConstants {
    val charset = Charsets.UTF_8
}

/** An SDK init task: its name, version and init step. */
abstract class InitTask {
    abstract val taskName: String
    abstract val version: Int
    abstract fun init(context: Context)
    open fun getErrorMessage(t: Throwable?): String = t.toString()
}

@Retention(AnnotationRetention.RUNTIME)
annotation class ModeSupport(vararg val value: com.kwai.network.sdk.api.SdkMode)

fun interface EnterSafeModeListener {
    fun onEnterSafeMode()
}
