/*
 * Turns "$" and "$.<path>" text into tokens that read or write the context value through a path.
 */
package com.kwai.network.core

class PathToken(name: String, private val path: String?) : JsonField(name) {

    override fun read(ctx: EvalContext?, scope: Any?): Any? {
        return JsonPathResolver.getValueByPath(ctx?.value, path)
    }

    /**
     * Does nothing when ctx or its value is null. Otherwise the target must be PathWritable and
     * allow setPath, or the call throws.
     */
    override fun write(ctx: EvalContext?, value: Any?) {
        ctx?.let {
            it.value?.let { target ->
                val canSet = target is PathWritable && target.canSetPath()
                if (!canSet) {
                    throw IllegalArgumentException("can't set path for $target")
                }
                target.setPath(path, value)
                return
            }
        }
    }

    companion object {
        val factory: OpFactory = object : OpFactory {
            override fun order(): Int = 6

            // "$" gives a null path. "$.a.b" gives the path "a.b". Text such as "$a", or text
            // without '$', is not resolved here.
            override fun resolve(text: String): JsonField? {
                if (text.startsWith("$")) {
                    if (text.length == 1) {
                        return PathToken(text, null)
                    } else if (text.startsWith("$.")) {
                        val p = text.substring(2)
                        return PathToken(text, p)
                    }
                }

                return null
            }
        }
    }
}
