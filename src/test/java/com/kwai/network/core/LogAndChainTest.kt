/*
 * Tests three parts of the core module: the custom logger that turns apm and error log events into
 * uploads, the ratio lookup in CustomLoggerConfig, and ProcessChain running async handlers in
 * turn. The logger test waits for background work by queueing an empty task on
 * AllianceUtils.executor and blocking on it. Only then does it read what ReportUploader.uploads
 * and ApmReporter.cache recorded.
 */
package com.kwai.network.core

import com.kwai.network.library.customLogger.intenal.CustomEventRation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogAndChainTest {
    @Test
    fun apmLogsGoUpInBatchesOfTenAndErrorsAlone() {
        ReportUploader.uploads.clear()
        val logger = CustomLoggerImpl()
        // Eleven apm events are logged, but the assertions expect a single upload of ten items.
        // The eleventh stays behind in ApmReporter.cache.
        for (i in 1..11) logger.logEvent("ad_client_apm_log", """{"i":$i}""")
        logger.logEvent("ad_client_error_log", """{"e":1}""")
        // Each error event is expected to go up alone. The JSON body ends up under "detail", and
        // the non-JSON event produces no upload at all.
        logger.logEvent("ad_client_error_log", "not json")
        AllianceUtils.executor.submit {}.get()

        assertEquals(listOf(ReportConstants.apmReportTag to 10, ReportConstants.errorReportTag to 1),
            ReportUploader.uploads.map { it.tag to it.items.length() })
        assertEquals(1, ApmReporter.cache.size())
        assertEquals(1, ReportUploader.uploads[1].items.getJSONObject(0).getJSONObject("detail").getInt("e"))
    }

    @Test
    fun configuredRatiosComeBeforeTheDefault() {
        // "bad" is set to 3.0, which is outside 0..1, and the expected result for it is the
        // default 1f. "local" has no remote entry, so it falls through to localRations and gives
        // 0.5.
        CustomLoggerConfig.eventRation = CustomEventRation(mapOf("remote" to 0.2, "bad" to 3.0))
        CustomLoggerConfig.localRations["local"] = 0.5
        assertEquals(listOf(0.2f, 0.5f, 1f), listOf("remote", "local", "bad").map { CustomLoggerConfig.getRatio(it, 1f) })
    }

    private interface Job : ProcessModel, ProcessRequest

    private class Step(val name: String, val code: Int, val ran: MutableList<String>) : AbstractAsyncProcessor<Job, Unit, Any>() {
        override fun doProcess(payload: ProcessContext, listener: WrapperCallback<ProcessResult, Runnable>) {
            ran += name
            listener.onComplete(ProcessResult(code, name), null)
            // Each step calls onComplete a second time with CONTINUE. That second call must be
            // ignored: results hold only "b", and step c never runs after b's code 7.
            listener.onComplete(ProcessResult(ProcessResult.CONTINUE, "again"), null)
        }

        override fun onError(e: Throwable) {}
    }

    @Test
    fun chainRunsHandlersInOrderAndStopsOnError() {
        val ran = mutableListOf<String>()
        val chain = ProcessChain<Job, Any>(null)
        chain.addHandler(Step("a", ProcessResult.CONTINUE, ran))
        chain.addHandler(Step("b", 7, ran))
        chain.addHandler(Step("c", ProcessResult.CONTINUE, ran))
        val results = mutableListOf<ProcessResult?>()
        chain.process(ProcessContext(), object : ProcessCallback<ProcessResult, Runnable> {
            override fun onComplete(context: ProcessResult?, result: Runnable?) { results += context }
        })
        assertEquals(listOf("a", "b"), ran)
        assertEquals(listOf("b"), results.map { it?.message })
    }
}
