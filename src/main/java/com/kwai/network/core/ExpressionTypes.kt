package com.kwai.network.core

import org.json.JSONException

/** The data a script runs over: `$` is [value]; [variables] travel into eval2 blocks. */
class EvalContext {
    var value: Any? = null
    var variables: Map<String, Any?>? = null
}

/** A parsed statement, block or reference that yields a value in a context. */
interface Evalable {
    @Throws(JSONException::class)
    fun evaluate(context: EvalContext?, arg: Any?): Any?
}

/** A token that stands for a value in a statement (literals and `$` references). */
interface OperandToken

/** The token stream RpnExpression parses, with one token of step-back. */
interface TokenReader {
    val position: Int
    val source: String
    fun read(): Any?
    fun unread()
}

/** Turns a bare word into a reference; factories are tried by ascending [order]. */
interface OpFactory {
    fun order(): Int
    fun resolve(text: String): JsonField?
}

/** A root that resolves the rest of a `$.` path itself. */
interface PathValueProvider {
    fun getPath(path: String): Any?
}

/** A root that `$.path = value` can assign through. */
interface PathWritable : PathValueProvider {
    fun canSetPath(): Boolean
    fun setPath(path: String?, value: Any?)
}
