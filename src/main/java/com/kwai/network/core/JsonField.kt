/*
 * Named operand that evaluates by reading its value from the argument; subclasses supply read, and
 * write throws unless overridden.
 */
package com.kwai.network.core

import org.json.JSONException

abstract class JsonField(val name: String) : Evalable, OperandToken {

    @Throws(JSONException::class)
    abstract fun read(context: EvalContext?, value: Any?): Any?

    override fun evaluate(context: EvalContext?, arg: Any?): Any? = read(context, arg)

    override fun toString(): String = name

    open fun write(context: EvalContext?, value: Any?) {
        throw IllegalArgumentException("set not supported on $name")
    }
}
