package com.kwai.network.core

import org.json.JSONException

abstract class JsonField(val name: String) : Evalable {

    @Throws(JSONException::class)
    abstract override fun read(context: EvalContext, value: Any?): Any?

    override fun toString(): String = name

    /**
     * Fields are read-only unless a subclass overrides this; the default always throws.
     */
    open fun write(context: EvalContext, value: Any?) {
        throw IllegalArgumentException("set not supported on $name")
    }
}
