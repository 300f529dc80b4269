/*
 * Returns this LiveData's shared cached mediator, which skips values equal to its current one.
 */
package io.oblatec.internal.ui

import androidx.lifecycle.LiveData

fun <X> LiveData<X>.distinctUntilChanged(): LiveData<X> {
  return LiveDataCache.getOrCreate(this)
}
