/*
 * Keeps a process-wide map from a session's hashCode string to a weak reference, so a session can
 * be passed to a page as a plain string key.
 */
package com.kwai.network.core

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * Finds a session from the key the shell activity hands its fragment (the session's hashCode
 * string). Sessions are held weakly: the ad object keeps its session alive.
 */
object AdSessionRegistry {
    private val sessions = ConcurrentHashMap<String, WeakReference<Any>>()

    fun <S : Any> add(session: S): S {
        // Entries whose session was already collected are removed before each add, so the map does
        // not fill up with dead references.
        sessions.values.removeAll { it.get() == null }
        // Two live sessions with the same hashCode share one key, and the later add replaces the
        // earlier one.
        sessions[session.hashCode().toString()] = WeakReference(session)
        return session
    }

    /**
     * Returns null when the key is null or unknown, when the session was collected, or when the
     * stored object is not an S.
     */
    inline fun <reified S> find(key: String?): S? = get(key) as? S

    fun get(key: String?): Any? = key?.let { sessions[it]?.get() }
}
