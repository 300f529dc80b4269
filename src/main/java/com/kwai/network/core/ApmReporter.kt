/*
 * Drains cached APM report items in batches of ten, with the volatile reporting flag keeping at
 * most one upload in flight. report takes a batch and hands it to a ReportCallback. On success the
 * callback deletes those items by key and chains another report while ten or more remain. On
 * failure it only clears the flag, so the items stay cached.
 */
package com.kwai.network.core

object ApmReporter {
    val cache: ReportCache<ReportItem> = ReportActionDBManager.getInstance()

    @Volatile
    private var reporting = false

    fun report(from: String) {
        AdLog.info("ApmReporter", " $from 触发report 开始上报")
        if (reporting) {
            AdLog.info("ApmReporter", "report 正在上报中，不重复上报")
            return
        }
        reporting = true

        val local: List<ReportItem>? = cache.take(10)
        // A null or empty batch must clear the flag, or every later report call would return
        // early.
        if (local.isNullOrEmpty()) {
            reporting = false
            AdLog.warn("ApmReporter", "report 数据为空")
            return
        }
        ReportCallback(local, ReportConstants.apmReportTag).upload(local)
    }

    class ReportCallback(private val list: List<ReportItem>, tag: String) : ReportUploader(tag) {

        override fun onSuccess() {
            val keys: List<String?>? = if (list.isEmpty()) {
                null
            } else {
                mutableListOf<String?>().apply {
                    list.forEach {
                        add(it.key)
                    }
                }
            }
            cache.removeKeys(keys)
            reporting = false
            val size = cache.size()
            AdLog.info("ApmReporter", "report 上报成功，本地缓存$size")
            // The size is read after removal, e.g. 25 cached minus 10 uploaded leaves 15, so
            // another round starts.
            if (size >= 10) {
                report(from = "netWork")
            }
        }

        override fun onFailure(errorCode: Int, msg: String) {
            reporting = false
        }
    }

}
