/*
 * Routes custom SDK log events by type. APM logs go into ApmReporter's shared cache and may start
 * a batch upload, and error logs are uploaded at once through a one-item ErrorUploader. Other
 * types are dropped, and null, empty or invalid input is logged and ignored.
 */
package com.kwai.network.core

class CustomLoggerImpl : CustomLogger {
    override fun logEvent(type: String?, detail: String?) {
        AdLog.info(
            "CustomLoggerImpl",
            "logCustomSdkAdEvent tryReportEvent Json:$type :$detail"
        )
        if (type.isNullOrEmpty() || detail.isNullOrEmpty()) {
            return
        }
        val reportItem = ReportItem(type, detail)
        if (reportItem.isInvalid) {
            AdLog.warn(
                "KwaiLogReporter",
                "reportItem not valid:" + reportItem.type + reportItem.detail
            )
            return
        }
        when (reportItem.type) {
            "ad_client_apm_log" -> {
                ApmReporter.cache.let {
                    val size = it.size()
                    AdLog.info("ApmReporter", "report local cache size:$size")
                    // The size is read before adding, so at 1000 the cache is wiped first and then
                    // receives this item.
                    if (size >= 1000) {
                        it.clear()
                    }
                    it.add(reportItem)
                    // This uses the size before the add, e.g. 9 cached plus this item makes 10,
                    // one full batch for ApmReporter.
                    if (size >= 9) {
                        ApmReporter.report(from = "cache")
                    }
                }
            }
            "ad_client_error_log" -> {
                ErrorReporter().apply {
                    ErrorReporter.cache.let {
                        val size = it.size()
                        // The error cache is cleared at 100, but this branch never adds the item
                        // to it and uploads it directly instead.
                        if (size >= 100) {
                            AdLog.warn("ReErrorReport", "report 储存溢出：100")
                            it.clear()
                        }
                        if (reportItem.isInvalid) {
                            AdLog.warn("ReErrorReport", "report 数据不合法")
                        } else {
                            val uploader: ReportUploader = ErrorUploader(this, ReportConstants.errorReportTag, reportItem)
                            uploader.reportArray.put(reportItem.json)
                            uploader.execute()
                        }
                    }
                }
            }
            else -> {}
        }
    }

}
