package io.oblatec.internal.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import java.lang.ref.WeakReference
import java.util.WeakHashMap

object LiveDataCache {

  /**
   * Keeps one mediator per source, so repeated calls share a single LiveData while it is in use.
   * The mediator holds its source, so it is held weakly: else no key would ever be cleared.
   */
  private val cache = WeakHashMap<LiveData<*>, WeakReference<LiveData<*>>>()

  @Suppress("UNCHECKED_CAST")
  fun <X> getOrCreate(source: LiveData<X>): LiveData<X> {
    return (cache[source]?.get() ?: createMediator(source).also { cache[source] = WeakReference(it) }) as LiveData<X>
  }

  private fun <X> createMediator(source: LiveData<X>): LiveData<X> {
    val outputLiveData = MediatorLiveData<X>()
    outputLiveData.addSource(source) { value ->
      if (outputLiveData.value != value) {
        outputLiveData.value = value
      }
    }
    return outputLiveData
  }
}
