/*
 * An outcome is either Success with data, Failure with a message, or SuccessWithoutData.
 */
package com.linkedin.audiencenetwork.core.data

sealed class ResultWrapper<out T> {
    data class Success<out T>(val data: T) : ResultWrapper<T>()
    /**
     * Because T is declared out, ResultWrapper<Nothing> is a subtype of every ResultWrapper<T>.
     */
    data class Failure(
        val errorMsg: String,
        val exception: Throwable? = null,
        val debugData: String? = null
    ) : ResultWrapper<Nothing>()
    object SuccessWithoutData : ResultWrapper<Unit>()
}
