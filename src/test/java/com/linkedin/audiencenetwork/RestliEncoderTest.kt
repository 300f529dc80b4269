/*
 * Checks RestliEncoder.getEncodedValue on parsed JSON: objects become parenthesised key:value
 * lists, arrays become List(...), spaces become + and reserved characters are percent-escaped.
 */
package com.linkedin.audiencenetwork

import com.linkedin.audiencenetwork.core.internal.RestliEncoder
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

class RestliEncoderTest {
    @Test
    fun encodesObjectsArraysAndReservedCharacters() {
        val value = Json.parseToJsonElement("""{"q":"a b,c:(d)","ids":[1,"x&y"],"o":{}}""")
        assertEquals("(q:a+b%2Cc%3A%28d%29,ids:List(1,x%26y),o:())", RestliEncoder.getEncodedValue(value))
    }

    @Test
    fun encodesEmptyStringsAsQuotedToken() {
        // An empty string is written as two single quotes, inside arrays too.
        val value = Json.parseToJsonElement("""{"s":"","l":["",1]}""")
        assertEquals("(s:'',l:List('',1))", RestliEncoder.getEncodedValue(value))
    }
}
