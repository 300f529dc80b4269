/*
 * Tests the SDK's core services as wired by initialize. These are the key-value store, telemetry
 * batching, tracking, WorkManager scheduling through a worker factory, both network-service
 * implementations, permission groups, and connectivity and memory callbacks. Each test initializes
 * through answer and then reads services from CoreServiceProvider.component. Anything delivered on
 * another thread is polled with until. What the server received is read back by path through
 * server.requests.
 */
package com.linkedin.audiencenetwork

import android.Manifest
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.net.Uri
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.internal.networking.HttpRequestGenerator
import com.linkedin.audiencenetwork.core.internal.networking.Routes
import com.linkedin.audiencenetwork.core.internal.persistence.SharedPreferencesStorage
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import com.linkedin.audiencenetwork.core.networking.HttpResponseListener
import com.linkedin.audiencenetwork.networking.internal.HttpURLConnectionHelper
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import androidx.work.Configuration
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.linkedin.audiencenetwork.core.CoreServiceProvider
import com.linkedin.audiencenetwork.core.LinkedInAudienceNetworkConfig
import com.linkedin.audiencenetwork.core.Timestamp
import com.linkedin.audiencenetwork.core.auth.AccessToken
import com.linkedin.audiencenetwork.core.data.ResultWrapper
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEvent
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventSeverity
import com.linkedin.audiencenetwork.core.telemetry.TelemetryEventType
import com.linkedin.audiencenetwork.core.tracking.EventInfo
import com.linkedin.audiencenetwork.core.tracking.TrackingEvent
import com.linkedin.audiencenetwork.core.tracking.TrackingEventWrapper
import com.linkedin.audiencenetwork.core.work.CoroutineWorkerFactory
import com.linkedin.audiencenetwork.core.work.CustomizedWorker
import com.linkedin.audiencenetwork.core.work.LiWorkerFactory
import com.linkedin.audiencenetwork.core.work.LinkedInAudienceNetworkWorker
import com.linkedin.audiencenetwork.core.work.LinkedInAudienceNetworkWorker.Companion.cancelWork
import com.linkedin.audiencenetwork.core.work.LinkedInAudienceNetworkWorker.Companion.scheduleWork
import com.linkedin.audiencenetwork.networking.internal.HttpURLConnectionServiceImpl
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

/** The SDK's services, each through the component the SDK builds in initialize against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class CoreServicesTest : LanTest() {
    /**
     * component is set only after initialize; reading it earlier throws from the !!.
     */
    private val component get() = CoreServiceProvider.component!!

    /**
     * initialize reports success through its callback, which answer waits for on the main looper.
     */
    private fun initialize() = assertTrue(answer { LinkedInAudienceNetwork.initialize(ctx, "1.0", "key", it) })

    @Test
    fun keyValueStoreKeepsEachTypeInPreferencesOrFile() = runBlocking {
        initialize()
        val store = component.keyValueStore()
        // 7L shl 40 is 7,696,581,394,432, which is beyond Int range, so the long must survive the
        // round trip whole.
        store.put("b", true); store.put("i", 7); store.put("l", 7L shl 40); store.put("f", 1.5f)
        store.put("s", "text"); store.put("set", setOf("a", "b"), String::class)
        store.put("j", JSONObject("""{"k":1}""")); store.put("bytes", byteArrayOf(1, 2, 3))
        store.put("model", Timestamp(5, "UTC"))
        // The stream is marked before it is stored, and reading it back must yield the full
        // "streamed" text.
        val stream = BufferedInputStream(ByteArrayInputStream("streamed".toByteArray())).apply { mark(64) }
        assertTrue(store.put("in", stream))
        // 2 shl 20 is 2,097,152 bytes. The assertions expect only this value to land as big.txt
        // under filesDir/CORE_MODULE, with every other value kept out of that directory.
        assertTrue(store.put("big", ByteArrayInputStream(ByteArray(2 shl 20) { 'x'.code.toByte() })))

        assertEquals(true, store.getBoolean("b")); assertEquals(7, store.getInt("i"))
        assertEquals(7L shl 40, store.getLong("l")); assertEquals(1.5f, store.getFloat("f"))
        assertEquals("text", store.getString("s")); assertEquals(setOf("a", "b"), store.getSet("set", String::class))
        assertEquals(1, store.getJSONObject("j")!!.getInt("k"))
        assertArrayEquals(byteArrayOf(1, 2, 3), store.getByteArray("bytes"))
        assertEquals(Timestamp(5, "UTC"), store.getDataModel("model", Timestamp::class))
        assertEquals("streamed", store.getInputStream("in")!!.readBytes().decodeToString())
        val files = File(ctx.filesDir, "CORE_MODULE").list()!!.toList()
        assertEquals(listOf("big.txt"), files)
        assertEquals(2 shl 20, store.getInputStream("big")!!.readBytes().size)

        assertTrue(store.remove("s"))
        assertFalse(store.contains("s")); assertNull(store.getString("s")); assertTrue(store.contains("i"))
        // clear must also remove the file-backed "big", not just the preference entries.
        assertTrue(store.clear())
        assertFalse(store.contains("i")); assertFalse(store.contains("big"))
    }

    @Test
    fun fileStorageReadsBackWhatWasStored() = runBlocking {
        initialize()
        // This is text-like data with a newline every hundredth byte, and the read-back must be
        // byte-identical, newlines included.
        val large = ByteArray(2 shl 20) { if (it % 100 == 99) '\n'.code.toByte() else ('a' + it % 26).code.toByte() }
        assertTrue(component.keyValueStore().put("large", large))
        assertArrayEquals(large, component.keyValueStore().getByteArray("large"))
        // Truncating the index gives every byte value cyclically, including negatives. Both
        // getByteArray and getInputStream must return the bytes unchanged.
        val binary = ByteArray(2 shl 20) { it.toByte() }
        assertTrue(component.keyValueStore().put("binary", binary))
        assertArrayEquals(binary, component.keyValueStore().getByteArray("binary"))
        assertArrayEquals(binary, component.keyValueStore().getInputStream("binary")!!.readBytes())
        // This is a short stream of -1, CR and LF, bytes that a text conversion could alter.
        val small = byteArrayOf(-1, 13, 10)
        assertTrue(component.keyValueStore().put("small", ByteArrayInputStream(small)))
        assertArrayEquals(small, component.keyValueStore().getInputStream("small")!!.readBytes())
    }

    @Test
    fun failedPreferencesWriteReportsFalse() = runBlocking {
        initialize()
        // Preferences built on this context ignore putString and putStringSet, and their commit
        // returns false. Everything else delegates to the real preferences.
        val unwritable = object : ContextWrapper(ctx) {
            override fun getSharedPreferences(name: String, mode: Int): SharedPreferences {
                val prefs = super.getSharedPreferences(name, mode)
                return object : SharedPreferences by prefs {
                    override fun edit(): SharedPreferences.Editor = object : SharedPreferences.Editor by prefs.edit() {
                        override fun putString(key: String?, value: String?) = this
                        override fun putStringSet(key: String?, values: MutableSet<String>?) = this
                        override fun commit() = false
                    }
                }
            }
        }
        // This storage is built directly on that context with module name "M". Both put calls must
        // then report the failed commit as false.
        val storage = SharedPreferencesStorage(
            unwritable, "M", component.logcatLogger(), Dispatchers.IO, component.liUncaughtExceptionHandler(), Gson()
        )
        assertFalse(storage.put("s", "text"))
        assertFalse(storage.putSet("set", setOf("a"), String::class))
    }

    @Test
    fun telemetryBatchesBySeverityAndFlushesInBackground() {
        initialize()
        val path = "/lanSdkTelemetryEvents"
        // Waits for the request sent during initialize, so the count below starts from one.
        until { server.requests(path).firstOrNull() }
        val telemetry = component.telemetryService()
        fun event(severity: TelemetryEventSeverity) =
            TelemetryEvent(TelemetryEventType.MODEL_COMPILE_FAILED, severity, System.currentTimeMillis())
        // Four CRITICAL events and one WARNING are still held back after 200 ms. The fifth
        // CRITICAL event then sends a batch carrying all five.
        repeat(4) { telemetry.reportEvent(event(TelemetryEventSeverity.CRITICAL)) }
        telemetry.reportEvent(event(TelemetryEventSeverity.WARNING))
        Thread.sleep(200)
        assertEquals(1, server.requests(path).size)

        telemetry.reportEvent(event(TelemetryEventSeverity.CRITICAL))
        val batch = until { server.requests(path).getOrNull(1) }
        assertEquals(5, Regex(""""severity":"CRITICAL"""").findAll(batch.body).count())

        (ctx as Application).onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        // After a TRIM_MEMORY_UI_HIDDEN trim, a later request must carry the held WARNING.
        until { server.requests(path).drop(2).firstOrNull { it.body.contains(""""severity":"WARNING"""") } }
    }

    @Test
    fun telemetrySendsEachEventOnce() {
        initialize()
        val path = "/lanSdkTelemetryEvents"
        until { server.requests(path).firstOrNull() }
        // Seventeen INFO events use timestamps 0..16, and the filter below (< 100) tells them
        // apart from events stamped with the real clock.
        repeat(17) {
            component.telemetryService().reportEvent(
                TelemetryEvent(TelemetryEventType.MODEL_COMPILE_FAILED, TelemetryEventSeverity.INFO, it.toLong())
            )
        }
        (ctx as Application).onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        fun sent() = server.requests(path).flatMap { r ->
            Regex(""""timestamp":(\d+)""").findAll(r.body).map { it.groupValues[1].toLong() }.filter { it < 100 }
        }
        // Once all seventeen are seen, the extra 200 ms lets any duplicate show up. The sorted
        // list must equal 0..16 exactly, with nothing repeated or dropped.
        until { sent().takeIf { it.size >= 17 } }
        Thread.sleep(200)
        assertEquals((0L..16L).toList(), sent().sorted())
    }

    @Serializable
    data class Click(val label: String) : TrackingEvent

    @Test
    fun trackingEventIsPosted() {
        initialize()
        var result: ResultWrapper<Unit>? = null
        // send is a suspend call, so it is launched on IO. result is set there and polled from the
        // test thread by until.
        CoroutineScope(Dispatchers.IO).launch {
            result = component.trackingService().send(
                TrackingEventWrapper(Click("play"), EventInfo(eventName = "click", topicName = "ui"), Click.serializer())
            )
        }
        assertEquals(ResultWrapper.SuccessWithoutData, until { result })
        val body = server.requests("/event").single().body
        // The event must be serialized under eventBody, alongside its eventName.
        assertTrue(body, body.contains(""""eventBody":{"label":"play"}""") && body.contains(""""eventName":"click""""))
    }

    /**
     * runs lives in the companion object, so the test can read it after WorkManager has built and
     * run the worker.
     */
    class PingWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {
        override suspend fun doWork(): Result = Result.success().also { runs.incrementAndGet() }

        companion object {
            val runs = AtomicInteger()
        }
    }

    /**
     * The factory ignores workerClassName. That is how the request naming
     * LinkedInAudienceNetworkWorker ends up running PingWorker.
     */
    object PingFactory : CoroutineWorkerFactory() {
        override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters) =
            PingWorker(appContext, workerParameters)
    }

    class PingJob(
        private val workManager: dagger.Lazy<WorkManager>,
        private val logger: Logger,
        private val handler: LiUncaughtExceptionHandler
    ) : CustomizedWorker<PingWorker>() {
        /**
         * request is a var so the test can swap in a delayed request before scheduling again.
         */
        var request = OneTimeWorkRequest.Builder(LinkedInAudienceNetworkWorker::class.java)

        override fun scheduleWork() {
            // state() looks the work up as unique work under PingJob's class name. Because of
            // REPLACE, a second schedule supersedes the first.
            workManager.scheduleWork<PingJob>(request, ExistingWorkPolicy.REPLACE, logger, handler)
        }

        override fun cancelWork() = workManager.cancelWork<PingJob>(logger)
    }

    @Test
    fun workerFactoryRunsAndCancelsScheduledWork() {
        // SynchronousExecutor runs work on the calling thread. This setup is done before
        // initialize, so component.workManager() is the test instance.
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        initialize()
        val workManager = dagger.Lazy<WorkManager> { component.workManager()!! }
        val job = PingJob(workManager, component.logcatLogger(), component.liUncaughtExceptionHandler())
        fun state() = workManager.get().getWorkInfosForUniqueWork(PingJob::class.java.name).get().singleOrNull()?.state
        with(LiWorkerFactory) { PingFactory.initialize(job) }

        job.scheduleWork()
        until { state()?.takeIf { it == WorkInfo.State.SUCCEEDED } }
        assertEquals(1, PingWorker.runs.get())

        // The one-hour delay keeps the second run ENQUEUED, so shutdown can be seen cancelling it.
        job.request = OneTimeWorkRequest.Builder(LinkedInAudienceNetworkWorker::class.java).setInitialDelay(1, TimeUnit.HOURS)
        job.scheduleWork()
        assertEquals(WorkInfo.State.ENQUEUED, state())
        with(LiWorkerFactory) { PingFactory.shutdown(job) }
        until { state()?.takeIf { it == WorkInfo.State.CANCELLED } }
    }

    @Test
    fun httpUrlConnectionServiceInitializesAndBothServicesCache() {
        // The flag picks HttpURLConnectionServiceImpl at initialize, and LanTest resets it after
        // every test.
        LinkedInAudienceNetworkConfig.httpURLConnectionEnabled = true
        initialize()
        assertTrue(component.networkService() is HttpURLConnectionServiceImpl)
        // During initialize the server received exactly one access-token request, answered with
        // 200.
        assertEquals(200, server.requests("/lanSdkAccessTokens").single().status)
        val token = AccessToken("t", 60, 1_000)
        component.networkService().putDataModelInCache("k", AccessToken.serializer(), token)
        // With this service, the cached model is not returned, yet removeDataFromCache still
        // reports true.
        assertNull(component.networkService().getCachedDataModel("k", AccessToken.serializer()))
        assertTrue(component.networkService().removeDataFromCache("k"))

        // The SDK is shut down before initializing again with the flag off, so the second
        // component is built with the other service.
        assertTrue(answer { LinkedInAudienceNetwork.shutdown(ctx, it) })
        LinkedInAudienceNetworkConfig.httpURLConnectionEnabled = false
        initialize()
        // The default service must hand the cached token back equal, and it must return null once
        // the token is removed.
        val volley = component.networkService()
        volley.putDataModelInCache("k", AccessToken.serializer(), token)
        assertEquals(token, volley.getCachedDataModel("k", AccessToken.serializer()))
        assertTrue(volley.removeDataFromCache("k"))
        assertNull(volley.getCachedDataModel("k", AccessToken.serializer()))
    }

    data class TokenReply(val value: AccessToken) : DataModel

    /**
     * Runs the request through the current network service, storing the body on success or
     * "failed" on failure. until polls for that value, so a listener that is never called ends in
     * an AssertionError after 20 s.
     */
    private fun <T : Any> execute(request: HttpRequest, responseClass: Class<T>): Any {
        var result: Any? = null
        component.networkService().execute(request, object : HttpResponseListener<T> {
            override fun onSuccess(response: HttpResponse<T>) { result = response.body }
            override fun onFailure(reason: String, httpStatusCode: Int) { result = "failed" }
        }, responseClass, emptyList())
        return until { result }
    }

    /**
     * The query value holds &, =, # and %, which must be escaped to arrive intact. authority, when
     * given, replaces the host.
     */
    private fun post(path: String, body: Map<String, String>, type: String, authority: String? = null) =
        HttpRequestGenerator.generate(
            HttpRequest.Method.POST, path, requestContentType = type, queryParameters = mapOf("q" to "a&b=c#d%"),
            bodyParameters = body, liUncaughtExceptionHandler = component.liUncaughtExceptionHandler(), authority = authority
        )

    @Test
    fun volleySendsEscapedParametersAndParsesDataModels() {
        initialize()
        execute(post("/event", mapOf("k" to "a&b=c d+"), Routes.APPLICATION_FORM_URL_ENCODED_CONTENT_TYPE), JSONObject::class.java)
        val sent = server.requests("/event").single()
        // The query decodes back unchanged. In the form body, & becomes %26, = becomes %3D, the
        // space becomes + and the + becomes %2B.
        assertEquals("a&b=c#d%", Uri.parse(sent.target).getQueryParameter("q"))
        assertEquals("k=a%26b%3Dc+d%2B", sent.body)

        // The token route's JSON reply is parsed into TokenReply through its value field.
        val reply = execute(post(Routes.AUTH_TOKEN_PATH, mapOf("clientSecret" to "key"), "text/plain"), TokenReply::class.java)
        assertTrue((reply as TokenReply).value.token.isNotEmpty())
    }

    @Test
    fun httpUrlConnectionAnswersStringsAndFailures() {
        LinkedInAudienceNetworkConfig.httpURLConnectionEnabled = true
        initialize()
        assertEquals("{}", execute(post("/event", emptyMap(), "application/json"), String::class.java))
        // Binding port 0 and closing the socket leaves a free address that refuses connections.
        // Both the POST and the GET to it must end in onFailure.
        val closed = ServerSocket(0).use { "127.0.0.1:${it.localPort}" }
        assertEquals("failed", execute(post("/event", mapOf("k" to "v"), "application/json", closed), String::class.java))
        val get = HttpRequestGenerator.generate(
            HttpRequest.Method.GET, "/event", liUncaughtExceptionHandler = component.liUncaughtExceptionHandler(), authority = closed
        )
        assertEquals("failed", execute(get, String::class.java))
    }

    @Test
    fun httpUrlConnectionKeepsBodyBytes() {
        val body = byteArrayOf(-1, 'a'.code.toByte(), 13, 10, 'b'.code.toByte(), 10)
        // This connection answers 200 with a fixed body, and does no network work.
        val connection = object : HttpURLConnection(URL("https://127.0.0.1/")) {
            override fun getResponseCode() = HTTP_OK
            override fun getInputStream(): InputStream = ByteArrayInputStream(body)
            override fun connect() {}
            override fun disconnect() {}
            override fun usingProxy() = false
        }
        val got = mutableListOf<Any?>()
        val listener = object : HttpResponseListener<Any?> {
            override fun onSuccess(response: HttpResponse<Any?>) { got += response.body }
            override fun onFailure(reason: String, httpStatusCode: Int) { got += reason }
        }
        // The same body is read twice. As ByteArray the bytes must come back unchanged. As String
        // it must equal String(body), UTF-8 decoded with CR and LF kept.
        HttpURLConnectionHelper.handleNetworkResponse(connection, ByteArray::class.java, listener, null, null)
        HttpURLConnectionHelper.handleNetworkResponse(connection, String::class.java, listener, null, null)
        assertArrayEquals(body, got[0] as ByteArray)
        assertEquals(String(body), got[1])
    }

    @Test
    fun nearbyDevicesGroupIsGrantedThroughItsPermissions() {
        initialize()
        // The group is not itself a permission. It reads false until BLUETOOTH_SCAN is granted,
        // and then true, so one granted member is enough.
        val group = "android.permission-group.NEARBY_DEVICES"
        assertEquals(false, component.capabilitiesHelper().isPermissionGranted(group))
        shadowOf(ctx as Application).grantPermissions("android.permission.BLUETOOTH_SCAN")
        assertEquals(true, component.capabilitiesHelper().isPermissionGranted(group))
    }

    @Test
    fun coreServiceDeliversNetworkAndBackgroundEvents() {
        // ACCESS_NETWORK_STATE is granted before initialize, so the core service can register its
        // connectivity callbacks.
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        initialize()
        val core = component.coreService()
        val seen = mutableListOf<String>()
        val user = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) { seen += "available" }
            override fun onLost(network: Network) { seen += "lost" }
        }
        val system = shadowOf(ctx.getSystemService(ConnectivityManager::class.java))
        val network = ShadowNetwork.newInstance(7)
        core.addNetworkCallback(user)
        // Firing every callback the system holds must reach the user's callback in order. After
        // removal the system holds no callbacks at all.
        system.networkCallbacks.forEach { it.onAvailable(network) }
        system.networkCallbacks.forEach { it.onLost(network) }
        assertEquals(listOf("available", "lost"), seen)
        core.removeNetworkCallback(user)
        assertTrue(system.networkCallbacks.isEmpty())

        val hidden = AtomicBoolean()
        // The app-component callback must hear about TRIM_MEMORY_UI_HIDDEN, which is polled
        // because delivery may come later.
        core.addAppComponentCallback { hidden.set(true) }
        (ctx as Application).onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        until { hidden.get().takeIf { it } }
    }
}
