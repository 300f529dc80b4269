/*
 * Supplies constant tokens for null, nil, true and false, whose read returns a fixed value
 * whatever the context. The companion creates the four tokens and registers them by name in
 * literalTable, and literalFactory resolves text by exact lookup.
 */
package com.kwai.network.core

/** Constant literal tokens (null, nil, true, false), looked up by their text. */
class LiteralToken(name: String, private val value: Any?) : JsonField(name) {

    override fun read(ctx: EvalContext?, scope: Any?): Any? = value

    companion object {
        private val literalTable = HashMap<String, LiteralToken>()

        /** Factory for constant literals */
        @JvmField
        val literalFactory = object : OpFactory {
            override fun order(): Int = 5

            // The lookup is exact and case-sensitive, so "True" returns null.
            override fun resolve(text: String): JsonField? = literalTable[text]
        }

        val NULL: LiteralToken = LiteralToken("null", null)
        val NIL: LiteralToken  = LiteralToken("nil", null)
        val TRUE: LiteralToken = LiteralToken("true", java.lang.Boolean.TRUE)
        val FALSE: LiteralToken = LiteralToken("false", java.lang.Boolean.FALSE)

        val registry = LiteralRegistry()

        init {
            registry.register(NULL)
            registry.register(NIL)
            registry.register(TRUE)
            registry.register(FALSE)
        }
    }

    class LiteralRegistry {
        fun register(token: LiteralToken) {
            literalTable[token.name] = token
        }
    }
}
