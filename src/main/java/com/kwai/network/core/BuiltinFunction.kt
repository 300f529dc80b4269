/*
 * Defines the built-in functions of an expression evaluator as singleton objects held in static
 * fields of the companion. Functions taking up to two arguments override the two-operand evaluate,
 * and the three-argument ones override the vararg form. Results are loosely typed: the string and
 * NaN tests answer Int 1 or 0, while, toBool and if share one truthiness rule, and null is mostly
 * passed through or read as 0 or false rather than rejected. Block arguments are evaluated only
 * when while, eval, eval2 or if run them. The one piece of shared mutable state is the lazily
 * created randomGenerator.
 */
package com.kwai.network.core

import java.util.Locale
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round
import kotlin.random.Random

/**
 * Each function is an Operator built from its name and argc, with bit 1 always ORed into the given
 * flags.
 */
abstract class BuiltinFunction(name: String, argc: Int, flags: Int = 0)
    : Operator(name, 0, 0, argc, flags or 1) {

    /**
     * Only REPLACE, SUBSTRING and IF, the three-argument functions, override this. A function overriding
     * neither form throws here.
     */
    open fun evaluate(li: EvalContext?, vararg optionalArgs: Any?): Any? {
        throw IllegalStateException("argc>2 not implemented")
    }

    /**
     * Default two-operand path: packs op1 and op2 into a two-element array for the vararg form.
     * Every function below with argc 0, 1 or 2 overrides this method, so only the three-argument
     * functions go through the vararg override.
     */
    override fun evaluate(li: EvalContext?, op1: Any?, op2: Any?): Any? {
        return evaluate(li, *arrayOf(op1, op2))
    }

    companion object {
        @JvmField
        val ABS = object : BuiltinFunction("abs", 1) {
            // An Int keeps the Int type, so abs(-5) is 5; any other Number becomes a Double, so
            // abs(-2L) is 2.0. Int.MIN_VALUE comes back unchanged because its positive value does
            // not fit in an Int.
            override fun evaluate(li: EvalContext?, op1: Any?, op2: Any?): Any? {
                return when (op1) {
                    is Int -> abs(op1)
                    is Number -> abs(op1.toDouble())
                    else -> throw IllegalArgumentException("abs " + op1)
                }
            }
        }

        @JvmField
        val IS_NAN = object : BuiltinFunction("isNan", 1) {
            override fun evaluate(li: EvalContext?, op1: Any?, op2: Any?): Any? {
                // An Int can never be NaN, so it gives 0 at once; any non-number, null included,
                // also gives 0 instead of throwing.
                return when (op1) {
                    is Int -> 0
                    is Number -> if (op1.toDouble().isNaN()) 1 else 0
                    else -> 0
                }
            }
        }

        @JvmField
        val CONTAINS = object : BuiltinFunction("contains", 2) {
            override fun evaluate(li: EvalContext?, op1: Any?, op2: Any?): Any? {
                // op2 is checked before op1, so a null on either side gives 0 before the other
                // side's type is checked: contains(5, null) is 0, but contains(5, "a") throws. The
                // test is a case-sensitive substring match.
                return when (op2) {
                    is String -> {
                        when (op1) {
                            is String -> if (op1.contains(op2)) 1 else 0
                            null -> 0
                            else -> {
                                throw IllegalArgumentException("contains() must be string: " + op1)
                            }
                        }
                    }

                    null -> 0
                    else -> {
                        throw IllegalArgumentException("contains() must be string: " + op2)
                    }
                }
            }
        }

        @JvmField
        val STARTS_WITH = object : BuiltinFunction("startsWith", 2) {
            override fun evaluate(li: EvalContext?, op1: Any?, op2: Any?): Any? {
                // Same null and type rules as contains: startsWith("abc", "ab") is 1, a null on
                // either side is 0, and a non-string throws.
                return when (op2) {
                    is String -> {
                        when (op1) {
                            is String -> if (op1.startsWith(op2)) 1 else 0
                            null -> 0
                            else -> {
                                throw IllegalArgumentException("startsWith() must be string: " + op1)
                            }
                        }
                    }

                    null -> 0
                    else -> {
                        throw IllegalArgumentException("startsWith() must be string: " + op2)
                    }
                }
            }
        }

        @JvmField
        val ENDS_WITH = object : BuiltinFunction("endsWith", 2) {
            override fun evaluate(li: EvalContext?, op1: Any?, op2: Any?): Any? {
                // Mirrors startsWith at the other end: endsWith("abc", "bc") is 1 and
                // endsWith(null, "c") is 0.
                return when (op2) {
                    is String -> {
                        when (op1) {
                            is String -> if (op1.endsWith(op2)) 1 else 0
                            null -> 0
                            else -> {
                                throw IllegalArgumentException("endsWith() must be string: " + op1)
                            }
                        }
                    }

                    null -> 0
                    else -> {
                        throw IllegalArgumentException("endsWith() must be string: " + op2)
                    }
                }
            }
        }

        @JvmField
        val TO_UPPER_CASE = object : BuiltinFunction("toUpperCase", 1) {
            override fun evaluate(li: EvalContext?, op1: Any?, op2: Any?): Any? {
                // Case is mapped with the device's default locale, so results can differ between
                // locales; in a Turkish locale, "i" becomes a dotted capital I.
                return when (op1) {
                    is String -> op1.uppercase(Locale.getDefault())
                    null -> null
                    else -> {
                        throw IllegalArgumentException("toUpperCase() must be string: " + op1)
                    }
                }
            }
        }

        @JvmField
        val TO_LOWER_CASE = object : BuiltinFunction("toLowerCase", 1) {
            override fun evaluate(li: EvalContext?, op1: Any?, op2: Any?): Any? {
                // Follows the default-locale rule of toUpperCase.
                return when (op1) {
                    is String -> op1.lowercase(Locale.getDefault())
                    null -> null
                    else -> {
                        throw IllegalArgumentException("toLowerCase() must be string: " + op1)
                    }
                }
            }
        }

        @JvmField
        val SPLIT = object : BuiltinFunction("split", 2) {
            override fun evaluate(li: EvalContext?, op1: Any?, op2: Any?): Any? {
                // Unlike contains, a null separator throws even when the subject is null; only a
                // null subject with a string separator gives null.
                return when (op2) {
                    is String -> {
                        when (op1) {
                            is String -> {
                                // The separator is compiled as a regular expression, and trailing
                                // empty pieces are dropped: split("a,b,,", ",") gives ["a", "b"],
                                // while split("a.b", ".") gives an empty array because "." matches
                                // every character.
                                op1.split(op2.toRegex())
                                    .dropLastWhile { it.isEmpty() }
                                    .toTypedArray()
                            }
                            null -> null
                            else -> {
                                throw IllegalArgumentException("split() must be string: " + op1)
                            }
                        }
                    }
                    else -> {
                        throw IllegalArgumentException("split() must be string: " + op2)
                    }
                }
            }
        }

        @JvmField
        val REPLACE = object : BuiltinFunction("replace", 3) {
            override fun evaluate(li: EvalContext?, vararg optionalArgs: Any?): Any? {
                val op1 = optionalArgs[0]
                // A null source returns null before the other arguments are checked, so
                // replace(null, 5, 6) is null; any other non-string argument throws.
                if (op1 == null) return null
                if (op1 is String) {
                    val op2 = optionalArgs[1]
                    if (op2 is String) {
                        val op3 = optionalArgs[2]
                        if (op3 is String) {
                            // Replaces every occurrence literally rather than as a regex:
                            // replace("a.a", ".", "-") gives "a-a".
                            return op1.replace(op2, op3)
                        }
                    }
                }
                throw IllegalArgumentException(
                    "replace() must be string: " + optionalArgs[0] + ", " + optionalArgs[1] + ", " + optionalArgs[2]
                )
            }
        }

        @JvmField
        val SUBSTRING = object : BuiltinFunction("substring", 3) {
            override fun evaluate(li: EvalContext?, vararg optionalArgs: Any?): Any? {
                val op1 = optionalArgs[0]
                // A null source gives null. A null end means the end of the string.
                if (op1 == null) return null
                val begin = optionalArgs[1]
                val end = optionalArgs[2]
                if (op1 is String && begin is Int && (end == null || end is Int)) {
                    // Indexes go straight to String.substring, so begin must lie in 0..length and
                    // end in begin..length, or an IndexOutOfBoundsException follows:
                    // substring("hello", 1, 3) is "el" and substring("hello", 2, null) is "llo".
                    return if (end == null) op1.substring(begin) else op1.substring(begin, end)
                }
                throw IllegalArgumentException(
                    "substring() must be string, int: " + optionalArgs[0] + ", " + optionalArgs[1] + ", " + optionalArgs[2]
                )
            }
        }

        @JvmField
        val WHILE = object : BuiltinFunction("while", 2) {
            override fun evaluate(li: EvalContext?, op1: Any?, op2: Any?): Any? {
                // Both condition and body must arrive as unevaluated RpnExpression blocks, since
                // each is run again on every pass.
                if (op1 !is RpnExpression || op2 !is RpnExpression) {
                    throw IllegalArgumentException("while() arg must be a block")
                }
                // Holds the body's latest result and stays null if the condition is falsy on the
                // first pass.
                var value: Any? = null
                while (true) {
                    val cond = op1.evaluate(li, "while()")
                    // This truthiness rule is shared with toBool and if. Any nonzero number is
                    // true, and NaN counts as true because NaN != 0.0. A String is true when
                    // non-empty, a Boolean is taken as is, null is false, and any other object is
                    // true.
                    val bCond: Boolean = when (cond) {
                        is Int -> cond != 0
                        is Number -> cond.toDouble() != 0.0
                        is String -> cond.isNotEmpty()
                        is Boolean -> cond
                        null -> false
                        else -> {
                            true
                        }
                    }
                    if (!bCond) break
                    value = op2.evaluate(li, "while{}")
                }
                return value
            }
        }

        @JvmField
        val TO_STRING = object : BuiltinFunction("toString", 1) {
            override fun evaluate(li: EvalContext?, op1: Any?, op2: Any?): Any? {
                // null becomes an empty string rather than the text "null".
                return op1?.toString() ?: ""
            }
        }

        @JvmField
        val TO_INT = object : BuiltinFunction("toInt", 1) {
            override fun evaluate(li: EvalContext?, op1: Any?, op2: Any?): Any? {
                return when {
                    op1 == null -> 0
                    // Numbers are truncated toward zero, so 3.9 gives 3 and -3.9 gives -3; other
                    // objects are parsed from their string form, so "3.5" or "abc" throws
                    // NumberFormatException.
                    op1 is Number -> op1.toInt()
                    op1 is Boolean -> if (op1) 1 else 0
                    else -> (op1.toString()).toInt()
                }
            }
        }

        @JvmField
        val TO_DOUBLE = object : BuiltinFunction("toDouble", 1) {
            override fun evaluate(li: EvalContext?, op1: Any?, op2: Any?): Any? {
                return when {
                    op1 == null -> 0
                    op1 is Number -> op1.toDouble()
                    op1 is Boolean -> if (op1) 1.0 else 0.0
                    else -> (op1.toString()).toDouble()
                }
            }
        }

        @JvmField
        val TO_BOOL = object : BuiltinFunction("toBool", 1) {
            override fun evaluate(li: EvalContext?, op1: Any?, op2: Any?): Any? {
                // Applies the truthiness rule of while and if, but returns a real Boolean rather
                // than 1 or 0.
                return when (op1) {
                    is Int -> op1 != 0
                    is Number -> op1.toDouble() != 0.0
                    is String -> op1.isNotEmpty()
                    is Boolean -> op1
                    null -> false
                    else -> {
                        true
                    }
                }
            }
        }

        @JvmField
        val TIME = object : BuiltinFunction("time", 0) {
            override fun evaluate(li: EvalContext?, op1: Any?, op2: Any?): Any? {
                // Gives epoch seconds as a Double that keeps the milliseconds: a clock reading of
                // 1500 ms gives 1.5.
                return (System.currentTimeMillis() / 1000.0)
            }
        }

        @JvmField
        val PRINT = object : BuiltinFunction("print", 1) {
            override fun evaluate(li: EvalContext?, op1: Any?, op2: Any?): Any? {
                return 1
            }
        }

        @JvmField
        val EVAL = object : BuiltinFunction("eval", 1) {
            override fun evaluate(li: EvalContext?, op1: Any?, op2: Any?): Any? {
                // The block is evaluated with the caller's context li.
                if (op1 !is Evalable) {
                    throw IllegalArgumentException("eval() must be block: " + op1)
                }
                return op1.evaluate(li, "eval")
            }
        }

        @JvmField
        val EVAL2 = object : BuiltinFunction("eval2", 2) {
            override fun evaluate(li: EvalContext?, op1: Any?, op2: Any?): Any? {
                if (op1 !is Evalable) {
                    throw IllegalArgumentException("eval2() must be block: " + op1)
                }
                // The block runs in a fresh context that takes li's variables when they are
                // non-null and op2 as its value, so li's own value is not written; li must not be
                // null.
                val newContext = EvalContext()
                newContext.value = li!!.value
                val v = li.variables
                if (v != null) {
                    newContext.variables = v
                }
                newContext.value = op2
                return op1.evaluate(newContext, "eval2")
            }
        }

        @JvmField
        val IF = object : BuiltinFunction("if", 3) {
            override fun evaluate(li: EvalContext?, vararg optionalArgs: Any?): Any? {
                val op1 = optionalArgs[0]
                val b: Boolean = when (op1) {
                    is Int -> op1 != 0
                    is Number -> op1.toDouble() != 0.0
                    is String -> op1.isNotEmpty()
                    is Boolean -> op1
                    null -> false
                    else -> {
                        true
                    }
                }
                val op2: Any?
                val caseName: String
                if (b) {
                    op2 = optionalArgs[1]
                    caseName = "if"
                } else {
                    op2 = optionalArgs[2]
                    caseName = "if.else"
                }
                // Only the chosen branch is evaluated, and only if it is a block; a plain value is
                // returned as is, so if(1, 5, 6) gives 5 and if(0, 5, 6) gives 6.
                if (op2 !is Evalable) {
                    return op2
                }
                return op2.evaluate(li, caseName)
            }
        }

        @JvmField
        val COALESCE = object : BuiltinFunction("coalesce", 2) {
            override fun evaluate(li: EvalContext?, op1: Any?, op2: Any?): Any? {
                // Only null is skipped: a non-null falsy value such as 0 or false is still
                // returned.
                return op1 ?: op2
            }
        }

        @JvmField
        val COMPARE_VERSION = object : BuiltinFunction("compareVersion", 2) {
            override fun evaluate(li: EvalContext?, op1: Any?, op2: Any?): Any? {
                // Two strings go to VersionComparator; otherwise null sorts below any non-null
                // value, so (null, "1.0") is -1, (null, null) is 0 and ("1.0", null) is 1. Because
                // nulls are checked before types, (5, null) is 1, while (5, "1.0") throws.
                return if (op1 is String && op2 is String) {
                    VersionComparator.compareVersionStrings(op1, op2)
                } else if (op1 == null) {
                    if (op2 == null) 0 else -1
                } else if (op2 == null) {
                    1
                } else {
                    throw IllegalArgumentException(
                        "compareVersion " + op1 + "," + op2 + " is not supported"
                    )
                }
            }
        }

        @JvmField
        val RANDOM = object : BuiltinFunction("random", 1) {
            override fun evaluate(li: EvalContext?, op1: Any?, op2: Any?): Any? {
                // The argument must be an Int or the cast throws; nextInt gives 0 until bound, so
                // random(10) yields 0..9, and a bound of 0 or less throws
                // IllegalArgumentException.
                val bound = op1 as Int
                if (randomGenerator == null) {
                    randomGenerator = Random(System.currentTimeMillis())
                }
                return randomGenerator!!.nextInt(bound)
            }
        }

        @JvmField
        val MAX = object : BuiltinFunction("max", 2) {
            override fun evaluate(li: EvalContext?, op1: Any?, op2: Any?): Any? {
                // Two Ints keep the Int type. If either side is a Number, a null partner is
                // skipped and the other value returned unchanged, so max(null, 4) is 4; two
                // numbers compare as Doubles, so max(2, 3L) is 3.0. A non-null non-number partner
                // fails the cast, and two non-numbers, nulls included, throw
                // IllegalArgumentException.
                return when {
                    op1 is Int && op2 is Int -> max(op1, op2)
                    op1 is Number || op2 is Number -> {
                        val op1Num: Number? = op1 as Number?
                        val op2Num: Number? = op2 as Number?
                        if (op1Num == null) {
                            op2
                        } else if (op2Num == null) {
                            op1
                        } else {
                            max(op1Num.toDouble(), op2Num.toDouble())
                        }
                    }
                    else -> throw IllegalArgumentException("max " + op1 + "," + op2)
                }
            }
        }

        @JvmField
        val MIN = object : BuiltinFunction("min", 2) {
            override fun evaluate(li: EvalContext?, op1: Any?, op2: Any?): Any? {
                return when {
                    // Follows the typing of max: min(3, 2) is Int 2, min(3, 2.5) is 2.5 and
                    // min(null, 4) is 4.
                    op1 is Int && op2 is Int -> min(op1, op2)
                    op1 is Number || op2 is Number -> {
                        val op1Num: Number? = op1 as Number?
                        val op2Num: Number? = op2 as Number?
                        if (op1Num == null) {
                            op2
                        } else if (op2Num == null) {
                            op1
                        } else {
                            min(op1Num.toDouble(), op2Num.toDouble())
                        }
                    }
                    else -> throw IllegalArgumentException("min " + op1 + "," + op2)
                }
            }
        }

        @JvmField
        val ROUND = object : BuiltinFunction("round", 1) {
            override fun evaluate(li: EvalContext?, op1: Any?, op2: Any?): Any? {
                if (op1 is Int) {
                    return op1
                }
                if (op1 is Number) {
                    // kotlin.math.round rounds halves to the even neighbour, so round(2.5) is 2
                    // and round(3.5) is 4. The result narrows to Int when it fits and otherwise
                    // stays a Double: 3.0E10 stays 3.0E10, and NaN fails both range checks and
                    // comes back as NaN.
                    val ret = round(op1.toDouble())
                    return if (ret <= Int.MAX_VALUE && ret >= Int.MIN_VALUE) ret.toInt() else ret
                }
                throw IllegalArgumentException("round " + op1)
            }
        }

        @JvmField
        val CEIL = object : BuiltinFunction("ceil", 1) {
            override fun evaluate(li: EvalContext?, op1: Any?, op2: Any?): Any? {
                if (op1 is Int) {
                    return op1
                }
                if (op1 is Number) {
                    // Rounds up, then narrows to Int in the same way as round: ceil(1.2) is 2 and
                    // ceil(-1.2) is -1.
                    val ret = ceil(op1.toDouble())
                    return if (ret <= Int.MAX_VALUE && ret >= Int.MIN_VALUE) ret.toInt() else ret
                }
                throw IllegalArgumentException("ceil " + op1)
            }
        }

        @JvmField
        val FLOOR = object : BuiltinFunction("floor", 1) {
            override fun evaluate(li: EvalContext?, op1: Any?, op2: Any?): Any? {
                if (op1 is Int) {
                    return op1
                }
                if (op1 is Number) {
                    // Rounds down, then narrows to Int in the same way as round: floor(1.2) is 1
                    // and floor(-1.2) is -2.
                    val ret = floor(op1.toDouble())
                    return if (ret <= Int.MAX_VALUE && ret >= Int.MIN_VALUE) ret.toInt() else ret
                }
                throw IllegalArgumentException("floor " + op1)
            }
        }

        /**
         * Shared by every random call and seeded from the clock on first use; assigning a Random
         * with a fixed seed here makes later results repeatable.
         */
        @JvmField
        var randomGenerator: Random? = null
    }
}
