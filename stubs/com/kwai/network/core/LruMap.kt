// Stand-in for the Kwai ad SDK's bounded map: drops the eldest entry beyond its size.
package com.kwai.network.core

class LruMap<K, V>(private val maxSize: Int) : LinkedHashMap<K, V>(maxSize, 0.75f, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?) = size > maxSize
}
