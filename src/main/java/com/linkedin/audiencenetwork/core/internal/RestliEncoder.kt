package com.linkedin.audiencenetwork.core.internal

import java.net.URLEncoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * This object provides encoding functionality.
 */
internal object RestliEncoder {
    private const val restliUrlEmptyString = "''"
    private const val restliUrlObjectStart = "("
    private const val restliUrlObjectEnd = ")"
    private const val restliUrlKeyValueSeparator = ":"
    private const val restliUrlParamSeparator = ","
    private const val restliUrlListDeclaration = "List"

    /**
     * Recursively encode a [JsonElement] into a [String].
     *
     * @param element the element that needs to be encoded.
     * @return the [String] representation of the encoded parameter.
     */
    private fun encode(element: JsonElement): String? {
        // Primitives are encoded by their raw content, so the number 1 and the string "1" both
        // give "1".
        return when (element) {
            is JsonPrimitive -> encode(element.content)
            is JsonObject -> encode(element.toMap())
            is JsonArray -> encode(element.toList())
            else -> null
        }
    }

    /**
     * Take a value and return it encoded. If there is an exception during the encoding process, the empty string is returned.
     *
     * @param value the value of the JSON element to encode
     * @returns the encoded string parameter
     */
    fun getEncodedValue(value: JsonElement): String {
        // Both a thrown exception and a null result fall back to the quoted empty-string token
        // "''".
        return try {
            encode(value)
        } catch (e: Exception) {
            null
        } ?: restliUrlEmptyString
    }

    /**
     * Encode a [String] as a URL-encoded string.
     */
    private fun encode(stringToEncode: String): String {
        // Space becomes "+", and "(", ")", ",", ":" are percent-encoded, so values never collide
        // with the structural characters.
        // The empty string gives the quoted token "''".
        return if (stringToEncode.isEmpty()) restliUrlEmptyString else URLEncoder.encode(stringToEncode, "UTF-8")
    }

    /**
     * Recursively encode a [Map].
     */
    private fun encode(map: Map<String, JsonElement>): String {
        // Entries keep the map's iteration order; for example {"k":"v","n":1} gives "(k:v,n:1)".
        val encodedAttributes = map
            .entries
            .map { (key, value) ->
                listOf(
                    encode(key),
                    restliUrlKeyValueSeparator,
                    encode(value)
                ).joinToString("")
            }
        return restliUrlObjectStart +
            encodedAttributes.joinToString(restliUrlParamSeparator) +
            restliUrlObjectEnd
    }

    /**
     * Recursively encode a [List].
     */
    private fun encode(list: List<JsonElement>): String {
        // For example [1,"a"] gives "List(1,a)", and an empty list gives "List()".
        return restliUrlListDeclaration +
            restliUrlObjectStart +
            list.map { encode(it) }.joinToString(restliUrlParamSeparator) +
            restliUrlObjectEnd
    }
}
