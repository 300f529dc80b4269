package io.oblatec.internal.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import java.util.WeakHashMap

object LiveDataCache {

  /**
   * Keeps one mediator per source, so repeated calls share a single LiveData.
   */
  private val cache = WeakHashMap<LiveData<*>, LiveData<*>>()

  @Suppress("UNCHECKED_CAST")
  fun <X> getOrCreate(source: LiveData<X>): LiveData<X> {
    return cache.getOrPut(source) { createMediator(source) } as LiveData<X>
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
