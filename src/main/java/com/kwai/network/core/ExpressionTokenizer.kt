/*
 * Splits the slice of source from startPos up to endPos into tokens, one per call: digits become
 * Int or Double, quoted text becomes a String with escapes applied, names resolve through
 * OpRegistry to an operator or a reference, and punctuation maps to Operator values. nextToken
 * scans one character at a time, and whichever builder is non-null sets the current mode. A token
 * ends at the first character that does not fit, and that character is left for the next call.
 * Each call first saves checkpoint and the previous lastValue, so reset can step back exactly one
 * token.
 */
package com.kwai.network.core

/**
 * Tokenizer for expression parsing with lookahead and backtracking support.
 * Breaks character stream into literals, symbols, strings, and punctuation.
 */
internal class ExpressionTokenizer(
    override val source: String,
    private val startPos: Int,
    private val endPos: Int,
    private val factory: OpRegistry
) : TokenReader {

    /**
     * Absolute index into source of the next unread character, not an offset from startPos.
     */
    override val position: Int get() = currentPosition

    override fun read(): Any? = nextToken()

    /**
     * Goes through reset, so the one-step-back limit also applies to callers using TokenReader.
     */
    override fun unread() = reset()

    /**
     * Indexes into buffer are absolute positions in source, bounded by endPos rather than by the
     * array length.
     */
    private val buffer = source.toCharArray()
    /**
     * The token most recently returned. It is null at the start and after end of input, and it
     * decides whether a '-' is a sign or a subtraction.
     */
    private var lastValue: Any? = null
    private var currentPosition = startPos
    /**
     * A value of -1 means there is nothing to step back to, either before the first nextToken or
     * after a reset.
     */
    private var checkpoint = -1
    private var checkpointValue: Any? = null

    /**
     * Only a name without a dot is looked up in opsByName. For example, a dotted name such as
     * "$.a" skips that table and goes straight to resolveRef.
     */
    fun resolveSymbol(prefix: StringBuilder?, dotPos: Int): Any? {
        val undotted = dotPos == -1
        var sym = prefix.toString()
        if (undotted) {
            val op = factory.opsByName[sym]
            if (op != null) return op
        }
        
        // An IllegalArgumentException from resolveRef is rethrown with the source snippet from
        // toString appended. Any other exception passes through unchanged.
        try {
            return factory.resolveRef(sym)
        } catch (e: IllegalArgumentException) {
            throw IllegalArgumentException("${e.message}: $this")
        }
    }

    fun nextToken(): Any? {
        var c: Char
        var dotAt = -1
        var numBuilder: StringBuilder? = null
        var symBuilder: StringBuilder? = null
        var strBuilder: StringBuilder? = null

        // The checkpoint is taken before leading whitespace is skipped, so reset rewinds over that
        // whitespace too.
        checkpoint = currentPosition
        checkpointValue = lastValue
        // Each branch that completes a token returns from inside the loop. Otherwise the shared
        // increment at the bottom consumes the character.
        while (currentPosition < endPos) {
            c = buffer[currentPosition]
            when {
                // Number mode. Digits and dots accumulate, and the first other character ends the
                // number without being consumed, so "12)" yields 12 and leaves ')' for the next
                // call.
                numBuilder != null -> {
                    when {
                        c in '0'..'9' -> {
                            numBuilder.append(c)
                        }
                        c == '.' -> {
                            dotAt = numBuilder.length
                            numBuilder.append(c)
                        }
                        else -> {
                            val str = numBuilder.toString()
                            var result: Any? = null
                            // Without a dot, Int is tried first and Double is the fallback:
                            // "3000000000" overflows Int and becomes 3.0E9. A leading dot never
                            // sets dotAt, but ".5" still fails toIntOrNull and becomes 0.5.
                            if (dotAt == -1) {
                                result = str.toIntOrNull() ?: str.toDouble()
                            } else {
                                result = str.toDouble()
                            }
                            lastValue = result
                            return result
                        }
                    }
                }
                // Symbol mode accepts letters, digits, '_', '$' and '.'. dotAt records where a dot
                // was seen, so resolveSymbol treats the name as dotted.
                symBuilder != null -> {
                    when {
                        c in '0'..'9' || c in 'a'..'z' || c == '_' || c in 'A'..'Z' || c == '$' -> {
                            symBuilder.append(c)
                        }
                        c == '.' -> {
                            dotAt = symBuilder.length
                            symBuilder.append(c)
                        }
                        else -> {
                            val value = resolveSymbol(symBuilder, dotAt)
                            lastValue = value
                            return value
                        }
                    }
                }
                // String mode appends characters until an unescaped '"'. For an escape, the
                // backslash is consumed by the loop increment and the escape letter by the
                // increment in its branch.
                strBuilder != null -> {
                    when (c) {
                        '\\' -> {
                            // A backslash at the very end of the slice reads as NUL, which falls
                            // to the final branch and throws.
                            val escapeChar = if (currentPosition + 1 < endPos) buffer[currentPosition + 1] else 0.toChar()
                            when (escapeChar) {
                                'n' -> {
                                    strBuilder?.append('\n')
                                    currentPosition++
                                }
                                'r' -> {
                                    strBuilder?.append('\r')
                                    currentPosition++
                                }
                                't' -> {
                                    strBuilder?.append('\t')
                                    currentPosition++
                                }
                                'b' -> {
                                    strBuilder?.append('\b')
                                    currentPosition++
                                }
                                'f' -> {
                                    strBuilder?.append('\u000C')
                                    currentPosition++
                                }
                                '\\' -> {
                                    strBuilder?.append('\\')
                                    currentPosition++
                                }
                                '"' -> {
                                    strBuilder?.append('"')
                                    currentPosition++
                                }
                                '\'' -> {
                                    strBuilder?.append('\'')
                                    currentPosition++
                                }
                                'u' -> {
                                    // The four hex digits sit at offsets +2 to +5 from the
                                    // backslash, so all of them must lie before endPos.
                                    if (currentPosition + 5 >= endPos) {
                                        throw IllegalArgumentException("unicode error: $this")
                                    }
                                    try {
                                        val hex = source.substring(currentPosition + 2, currentPosition + 6)
                                        strBuilder?.append(hex.toInt(16).toChar())
                                    } catch (e: NumberFormatException) {
                                        throw IllegalArgumentException("unicode error: $this")
                                    }
                                    currentPosition += 5
                                }
                                else -> {
                                    // Any escape letter not listed above is rejected, with the
                                    // same "unicode error" message.
                                    throw IllegalArgumentException("unicode error: $this")
                                }
                            }
                        }
                        '"' -> {
                            // The closing quote is consumed here because this return bypasses the
                            // loop increment. An empty "" yields an empty String.
                            currentPosition++
                            lastValue = strBuilder.toString()
                            return lastValue
                        }
                        else -> {
                            strBuilder?.append(c)
                        }
                    }
                }
                else -> {
                    when {
                        // Only the first character is taken here; the loop increment then moves
                        // on, and the next iteration continues in number mode.
                        c in '0'..'9' || c == '.' -> {
                            numBuilder = StringBuilder().append(c)
                        }
                        // '-' is a sign only at the beginning or after an operator other than
                        // RIGHT_PAREN. After a value it falls through to the operator table, so
                        // "a-1" is a subtraction and "(-1" is a negative literal; a sign before
                        // anything but a digit or '.' is NEGATE, so "-$.a" and "-(1)" negate.
                        c == '-' && (lastValue == null ||
                            (lastValue is Operator && lastValue != Operator.RIGHT_PAREN)) -> {
                            // After a value, such as in "a-1", this branch is skipped and '-'
                            // reaches the operator table. Otherwise "(-1" starts a negative
                            // literal, while "-x" or a '-' at the end of the slice returns NEGATE.
                            val forward = if (currentPosition + 1 < endPos) buffer[currentPosition + 1] else 0.toChar()
                            if (forward !in '0'..'9' && forward != '.') {
                                currentPosition++
                                lastValue = Operator.NEGATE
                                return lastValue
                            }
                            numBuilder = StringBuilder().append(c)
                        }
                        // Whitespace only separates tokens; it is consumed by the loop increment
                        // and never returned.
                        c == ' ' || c == '\t' || c == '\n' || c == '\r' -> {
                            // whitespace: skip
                        }
                        c == '"' -> {
                            strBuilder = StringBuilder()
                        }
                        c in 'a'..'z' || c in 'A'..'Z' || c == '_' || c == '$' -> {
                            symBuilder = StringBuilder().append(c)
                        }
                        else -> {
                            // Two-character operators are checked before the single-character
                            // table, so ">=" returns GREATER_EQUAL while "> " falls through to the
                            // table entry for '>'.
                            val forward = if (currentPosition + 1 < endPos) buffer[currentPosition + 1] else 0.toChar()
                            // If the next character is '=' but c is not one of the four listed, no
                            // case matches. The code then falls through to the single-character
                            // table, leaving '=' for the next call.
                            if (forward == '=') {
                                when (c) {
                                    '=' -> {
                                        currentPosition += 2
                                        lastValue = Operator.EQUAL
                                        return lastValue
                                    }
                                    '!' -> {
                                        currentPosition += 2
                                        lastValue = Operator.NOT_EQUAL
                                        return lastValue
                                    }
                                    '>' -> {
                                        currentPosition += 2
                                        lastValue = Operator.GREATER_EQUAL
                                        return lastValue
                                    }
                                    '<' -> {
                                        currentPosition += 2
                                        lastValue = Operator.LESS_EQUAL
                                        return lastValue
                                    }
                                }
                            } else if (c == '&' && forward == '&') {
                                currentPosition += 2
                                lastValue = Operator.AND
                                return lastValue
                            } else if (c == '|' && forward == '|') {
                                currentPosition += 2
                                lastValue = Operator.OR
                                return lastValue
                            }

                            // A character code beyond the table size is treated like a missing
                            // entry: both are syntax errors.
                            val op = if (c.code < factory.opsByChar.size) factory.opsByChar[c.code] else null
                            if (op != null) {
                                currentPosition++
                                lastValue = op
                                return op
                            } else {
                                throw IllegalArgumentException("syntax error: $this")
                            }
                        }
                    }
                }
            }
            currentPosition++
        }
        
        when {
            // Reaching endPos also ends a token. A number or a symbol finishes as it would inside
            // the loop, but an unclosed string is an error.
            numBuilder != null -> {
                val str = numBuilder.toString()
                var result: Any? = null
                if (dotAt == -1) {
                    result = str.toIntOrNull() ?: str.toDouble()
                } else {
                    result = str.toDouble()
                }
                lastValue = result
                return result
            }
            strBuilder != null -> {
                throw IllegalArgumentException("string not closed: $this")
            }
            symBuilder != null -> {
                val res = resolveSymbol(symBuilder, dotAt)
                lastValue = res
                return res
            }
        }
        
        // EOF
        lastValue = null
        // Clearing lastValue means a later '-' is treated as a leading sign, and repeated calls
        // keep returning null.
        return null
    }

    /**
     * Steps back one token only, and only once per nextToken. lastValue goes back to the token
     * before, so a '-' that is re-read is taken as it was the first time.
     */
    fun reset() {
        // Calling reset twice without a nextToken in between throws.
        if (checkpoint == -1) throw IllegalStateException()
        currentPosition = checkpoint
        checkpoint = -1
        lastValue = checkpointValue
    }

    /**
     * Builds the snippet used in error messages: up to 30 characters on each side of the current
     * position, stopping at ';', '{' or '}', with '^' inserted at currentPosition.
     */
    override fun toString(): String {
        // Steps back one character so the backward scan starts at the character just consumed.
        val beg = if (currentPosition > startPos) currentPosition - 1 else currentPosition
        var begin = beg
        while (begin > maxOf(beg - 30, startPos) && buffer[begin-1] != ';' &&
                buffer[begin-1] != '{' && buffer[begin-1] != '}') {
            begin--
        }
        
        var end = beg
        while (end < minOf(beg + 30, endPos) && buffer[end] != ';' &&
                buffer[end] != '{' && buffer[end] != '}') {
            end++
        }
        // Includes the stopping delimiter itself in the snippet when the scan ended on one.
        if (end < minOf(beg + 30, endPos) && (buffer[end] == ';' || buffer[end] == '{' || buffer[end] == '}')) {
            end++
        }
        
        var result = source.substring(begin, currentPosition) + "^" + source.substring(currentPosition, end)
        
        // trim
        var start = 0
        var stop = result.length - 1
        var trimming = true
        // Moves start past leading characters at or below ' ', then moves stop back over trailing
        // ones. This matches java.lang.String.trim.
        while (start <= stop) {
            val ch = result[if (!trimming) stop else start]
            if (trimming) {
                if (ch <= ' ') {
                    start++
                } else {
                    trimming = false
                }
            } else {
                if (ch <= ' ') {
                    stop--
                } else {
                    break
                }
            }
        }
        return result.substring(start, stop + 1)
    }
}
