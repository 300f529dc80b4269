/*
 * Tests ScriptEvaluator's expression language. This covers arithmetic with precedence, `$.path`
 * reads over JSONObject, Map and PathWritable roots, and the built-in functions. It also covers
 * ternaries, brace closures passed to eval2 and while, and `;`-separated statements whose last
 * value is the result. Errors surface as IllegalArgumentException, identified by the start of the
 * message. The tokenizer and VersionComparator are also checked directly.
 */
package com.kwai.network.core

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class ScriptEvaluatorTest {
    /**
     * Unwraps the "value" field of the result's json. Whole numbers stay Int, so round(2.4) must
     * equal 2, not 2.0.
     */
    private fun eval(root: Any?, script: String): Any? = ScriptEvaluator(root, null, null).evaluate(script).json.get("value")

    /** A root map that `$.k = v` can write, as PathWritable offers. */
    private class MapRoot(val map: HashMap<String, Any?>) : PathWritable {
        override fun getPath(path: String): Any? = JsonPathResolver.getValueByPath(map, path)
        override fun canSetPath() = true
        override fun setPath(path: String?, value: Any?) { map[path!!] = value }
    }

    @Test
    fun scriptOverJsonRoot() {
        val root = JSONObject("""{"a":{"b":41},"s":"str","x":2}""")
        // Logic yields 1 or 0, so `... || 0` gives 1. A null end in substring runs to the end of
        // the string, giving "wa" + "i". compareVersion compares parts as numbers, and 10 > 9
        // gives 1.
        val cases = listOf(
            "1 + 2 * 3" to 7, "(1 + 2) * 3" to 9, "$.a.b + 1" to 42, "\"n=\" + $.x" to "n=2",
            "$.x > 1 && $.s == \"str\" || 0" to 1, "$.x > 5 ? \"big\" : \"small\"" to "small",
            "max(1, 2.5)" to 2.5, "round(2.4)" to 2, "replace(\"a.b\", \".\", \"-\")" to "a-b",
            "compareVersion(\"1.10\", \"1.9\")" to 1, "if($.x > 1, \"big\", \"small\")" to "big",
            "eval2({ $ * 2 }, 21)" to 42, "substring(\"kwai\", 1, 3) + substring(\"kwai\", 3, null)" to "wai",
            "1; 2; $.x" to 2
        )
        for ((script, expected) in cases) assertEquals(script, expected, eval(root, script))
        // split drops the trailing empty pieces, so "a,b,," gives ["a","b"].
        assertEquals(JSONArray(listOf("a", "b")).toString(), eval(root, "split(\"a,b,,\", \",\")").toString())
        // A true result comes back as JsonResponse and a false one as JsonRequest.
        assertTrue(ScriptEvaluator(root, null, null).evaluate("$.x == 2") is ScriptResult.JsonResponse)
        assertTrue(ScriptEvaluator(root, null, null).evaluate("$.x == 3") is ScriptResult.JsonRequest)
    }

    @Test
    fun scriptAssignsAndLoopsOverMapRoot() {
        val root = MapRoot(hashMapOf("i" to 0, "acc" to ""))
        // while evaluates its first closure as the condition and its second as the body. The
        // assignments go through setPath. acc starts as "" and picks up i each round: "1", "12",
        // "123", with the loop stopping when i reaches 3.
        val script = "while({ $.i < 3 }, { $.i = $.i + 1; $.acc = $.acc + $.i }); $.acc"
        assertEquals("123", eval(root, script))
        assertEquals(3, root.map["i"])
        // A plain nested HashMap root can be read by path without PathWritable.
        assertEquals(7, eval(hashMapOf("k" to hashMapOf("n" to 7)), "$.k.n"))
    }

    @Test
    fun syntaxErrorAndUnknownNameAreErrors() {
        // "#" is not a token, so it gives a syntax error. foo is not a known function, so it gives
        // an unknown ref error.
        for ((script, message) in listOf("1 # 2" to "syntax error", "foo(1)" to "unknown ref: foo")) {
            try {
                eval(JSONObject(), script)
                fail(script)
            } catch (e: IllegalArgumentException) {
                assertTrue(e.message, e.message!!.startsWith(message))
            }
        }
    }

    @Test
    fun minusBeforePathOrGroupNegates() {
        val root = JSONObject("""{"x":2}""")
        assertEquals(-2, eval(root, "-$.x"))
        // 3 - -(2 + 1) is 3 - (-3), which is 6. A minus separated from the path by a space still
        // negates: 2 * -2 is -4.
        assertEquals(6, eval(root, "3 - -($.x + 1)"))
        assertEquals(-4, eval(root, "2 * - $.x"))
    }

    @Test
    fun steppedBackMinusIsReadAgainAsMinus() {
        // The tokenizer reads "1-2" from offset 0 to 3. After unread, the minus must come back as
        // SUBTRACT again, not be joined into a negative literal -2.
        val reader = ExpressionTokenizer("1-2", 0, 3, OpRegistry.INSTANCE)
        assertEquals(1, reader.read())
        assertEquals(Operator.SUBTRACT, reader.read())
        reader.unread()
        assertEquals(Operator.SUBTRACT, reader.read())
    }

    @Test
    fun missingJsonKeyIsNull() {
        // Missing keys read as null at any depth, so both comparisons are true and && gives 1.
        assertEquals(1, eval(JSONObject("""{"a":{}}"""), "$.a.b == null && $.c == null"))
    }

    @Test
    fun nestedTernaryGroupsToTheRight() {
        // The ternary groups to the right: 0 ? 2 : (1 ? 3 : 4) gives 3.
        assertEquals(2, eval(null, "1 ? 2 : 0 ? 3 : 4"))
        assertEquals(3, eval(null, "0 ? 2 : 1 ? 3 : 4"))
    }

    @Test
    fun versionPartsEqualAsNumbersCompareOn() {
        // "01" equals "1" as a number, so the third part decides: 5 > 2 gives 1. With no third
        // part on the left, "1.01" ranks below "1.1.2" and gives -1.
        assertEquals(1, VersionComparator.compareVersionStrings("1.01.5", "1.1.2"))
        assertEquals(-1, VersionComparator.compareVersionStrings("1.01", "1.1.2"))
    }
}
