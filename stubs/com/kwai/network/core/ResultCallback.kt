// Stand-in for the Kwai ad SDK's generic result callback.
package com.kwai.network.core

interface ResultCallback<T> {
    fun onSuccess(result: T)
}
