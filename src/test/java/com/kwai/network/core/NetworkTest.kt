/*
 * Tests the request path against a local HttpServer on a port the system picks. Its handler
 * records the request target, the SigCrypto-Version header and the raw body into seen, then
 * answers "ok". The first test sets up the "api" CDN host, the KSTE switch, IDC init and the SDK
 * token. It then posts a request and checks that it was signed, encrypted and delivered off the
 * caller's thread. The second test drives NetIdcManager's fallback from a dead main host and its
 * switch back.
 */
package com.kwai.network.core

import com.kuaishou.commercial.utility.ioc.ServiceManager
import com.kwai.network.framework.adCommon.model.config.AllianceColdConfig
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * seen holds the request URI (index 0), the header (index 1) and the body bytes (index 2). The
     * handler fills them on the server's thread before it replies, so they are set by the time the
     * client callback has fired.
     */
    private val seen = arrayOfNulls<Any>(3)
    /**
     * host is read only after create has bound the socket, so the port is the real one.
     */
    private val host get() = "127.0.0.1:${server.address.port}"

    @Before
    fun start() {
        server.createContext("/") { ex ->
            seen[0] = ex.requestURI.toString()
            seen[1] = ex.requestHeaders.getFirst("SigCrypto-Version")
            seen[2] = ex.requestBody.readBytes()
            ex.sendResponseHeaders(200, 2)
            ex.responseBody.use { it.write("ok".toByteArray()) }
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun signedEncryptedRequestGoesToCurrentHostOffTheCallerThread() {
        NetHostConfig.cdnHosts["api"] = AllianceColdConfig.CdnConfigItem(listOf(host))
        ServiceManager.register(SwitchConfigService::class.java, SwitchConfigService(mapOf(SwitchKeys.SWITCH_ENABLE_INIT_KSTE_TASK to true)))
        // An earlier run saw the switch on and handed it over; this start reads it and starts KSTE.
        KsteSecurityHandler().isKsteEnabled()
        // Blocks on an empty task, so work queued earlier on AllianceUtils.executor gets its turn
        // before IDC init runs.
        AllianceUtils.executor.submit {}.get()
        NetIdcInitTask().init(RuntimeEnvironment.getApplication())
        assertTrue(NetIdcManager.isReady())
        assertTrue(ServiceManager.get(NetIdcService::class.java) != null)
        // This token is the HMAC key that the expected sign below is computed with.
        ServiceProvider.getSDKConfig().token = "tok"

        val body = """{"slot":"s1"}"""
        // ads.invalid is never contacted. The assertions show the request goes to the configured
        // "api" host, with "Sig" appended to the path.
        val request = NetworkRequest("http://ads.invalid/rest/n/adintl/KwaiNetwork/sdk/getSdkAd", listOf("ads.invalid"), body, true, true)
        val done = CountDownLatch(1)
        var answer: String? = null
        var thread: Thread? = null
        NetworkServiceImpl().post(request, object : NetworkService.Callback<String>() {
            override fun onSuccess(request: NetworkService.Request?, response: String) { answer = response; thread = Thread.currentThread(); done.countDown() }
            override fun onFailure(request: NetworkService.Request?, e: Exception?, failure: Failure) { answer = "failed $e"; done.countDown() }
        })
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals("ok", answer)
        // The success callback must arrive on a thread other than the test's own.
        assertNotEquals(Thread.currentThread(), thread)

        // The expected sign is the HMAC-SHA256 of the exact body bytes, keyed with "tok", in
        // lowercase hex. Each of the 32 MAC bytes becomes two characters, giving 64 in all.
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec("tok".toByteArray(), "HmacSHA256")) }
        val sign = mac.doFinal(body.toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals("/rest/n/adintl/KwaiNetwork/sdk/getSdkAdSig?sign=$sign", seen[0])
        assertEquals("1.0", seen[1])
        // The body on the wire is ciphertext. Decrypting it with SecurityCrypto.cryptor, passing
        // null as the first argument, must give back the original JSON bytes.
        assertArrayEquals(body.toByteArray(), SecurityCrypto.cryptor.decrypt(null, seen[2] as ByteArray))
        assertEquals(host, NetworkServiceImpl().getCurrentHost())
    }

    @Test
    fun failedPingOfMainHostKeepsTheNextHostAndAnAnswerSwitchesBack() {
        // The first host points at port 1, which is expected to refuse connections. After
        // updateHost moves to the second entry, tryBackToMainHost returns false and the index
        // stays at 1.
        NetIdcManager.cdnConfigMap["white"] = AllianceColdConfig.CdnConfigItem(listOf("127.0.0.1:1", host))
        NetIdcManager.updateHost("white", host)
        assertFalse(NetIdcManager.tryBackToMainHost("white"))
        assertEquals(host, NetIdcManager.getCurrentUsingHost("white", "http://ads.invalid/"))
        assertEquals(1, NetIdcManager.hostIndexMap["white"])

        // With the main entry changed, the switch back is expected to succeed. It returns to index
        // 0 and records an alliance_host_switch event whose data begins "old -> new".
        NetIdcManager.cdnConfigMap["white"] = AllianceColdConfig.CdnConfigItem(listOf("127.0.0.1", host))
        assertTrue(NetIdcManager.tryBackToMainHost("white"))
        assertEquals("127.0.0.1", NetIdcManager.getCurrentUsingHost("white", "http://ads.invalid/"))
        assertTrue(EventTrackerImpl.events.any { it.eventId == "alliance_host_switch" && it.data.startsWith("$host -> 127.0.0.1") })
    }
}
