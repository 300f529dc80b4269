/*
 * Builds a COMMON-type network request. Its params are the shared common parameters, built with no
 * extra entries and a fresh request id for an empty user id.
 */
package com.kwai.network.core

import android.text.TextUtils

class CommonParamsBuilder {
  fun buildCommonParams(): NetworkService.Request {
    val commonParams = mutableMapOf<String, Any?>().apply {
      putAll(
        ParamsHelper.buildCommon(
          emptyList(),
          RequestIdGenerator.generateRequestId(""), null
        )
      )
    }
    val builder = SimpleNetworkRequest().apply {
      type = RequestType.COMMON
    }
    commonParams.entries.forEach {
      // Entries whose key is null or empty are skipped.
      if (!TextUtils.isEmpty(it.key)) {
        builder.params[it.key] = it.value
      }
    }
    return builder
  }
}
