/*
 * Turns a possibly null JSONArray into a List<T>, with the reified element type deciding how each
 * entry is handled: it is built through the given DataModelBuilder, converted to a floating-point
 * number, or kept only if it already is a T. Anything else stops the whole conversion with a
 * JSONException.
 */
package com.linkedin.audiencenetwork.core.data

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ListDataBuilder {
    inline fun <reified T> get(
        jsonArray: JSONArray?,
        dataModelBuilder: DataModelBuilder? = null
    ): List<T> =
        when (jsonArray) {
            // A null array gives an empty list, not an error.
            null -> emptyList()
            else -> buildList(jsonArray.length()) {
                for (i in 0 until jsonArray.length()) {
                    val jsonValue = jsonArray[i]
                    // This check runs inside the loop, so an empty array returns an empty list
                    // even when no builder is passed.
                    if (DataModel::class.java.isAssignableFrom(T::class.java)) {
                        if (dataModelBuilder != null) {
                            // If an element is not a JSONObject, this cast throws
                            // ClassCastException, not JSONException.
                            add(dataModelBuilder.build(jsonValue as JSONObject) as T)
                        } else {
                            throw JSONException("${T::class.java.simpleName} is of type 'DataModel' but no 'DataModelBuilder' is provided")
                        }
                    } else {
                        when {
                            // JSON numbers are widened to Float when a Float list is requested
                            jsonValue is Number && T::class == Float::class -> {
                                add(jsonValue.toFloat() as T)
                            }
                            // and to Double when a Double list is requested, whole numbers included
                            jsonValue is Number && T::class == Double::class -> {
                                add(jsonValue.toDouble() as T)
                            }
                            // Other types are not converted: an Int element requested as Long
                            // fails this check and reaches the throw below.
                            jsonValue is T -> {
                                add(jsonValue)
                            }
                            else -> {
                                throw JSONException("Unsupported type: ${T::class.java.simpleName} for jsonValue: ${jsonValue}")
                            }
                        }
                    }
                }
            }
        }
}
