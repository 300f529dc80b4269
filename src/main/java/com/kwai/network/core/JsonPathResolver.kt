/*
 * Walks a dot-separated path through nested JSONObjects and Maps one segment at a time and returns
 * the value reached, or null. On reaching a PathValueProvider, it hands the rest of the path to
 * that object's getPath and returns its answer directly.
 */
package com.kwai.network.core

import org.json.JSONObject

object JsonPathResolver {


    // 根据字符串路径.获取对象
    fun getValueByPath(objectData: Any?, path: String?): Any? {
        if (objectData == null) return null
        var result: Any? = objectData
        // A null or empty path returns the object itself.
        if (path.isNullOrEmpty()) return result

        var index = 0
        val length = path.length
        while (index < length && result != null) {
            if (result is PathValueProvider) {
                return result.getPath(path.substring(index))
            }
            val nextIndex = path.indexOf('.', index)
            val key = if (nextIndex < 0) {
                path.substring(index).also {
                    index = length
                }
            } else {
                path.substring(index, nextIndex).also {
                    index = nextIndex + 1
                }
            }
            // Empty segments from doubled, leading or trailing dots are skipped, so "a..b"
            // resolves like "a.b".
            if (key.isNotEmpty()) {
                // A missing JSONObject or Map key gives null and ends the walk, as does a segment
                // applied to any other type.
                result = when (result) {
                    is JSONObject -> result.opt(key)
                    is Map<*, *> -> result[key]
                    else -> null
                }
            }
        }
        return result
    }
}
