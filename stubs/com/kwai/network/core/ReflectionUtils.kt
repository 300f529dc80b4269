// Stand-in for the Kwai ad SDK's field registry: named accessors per class, used to serialise without reflection.
package com.kwai.network.core

import java.util.concurrent.ConcurrentHashMap

interface FieldAccessor {
    fun get(target: Any): Any?
}

object ReflectionUtils {
    private val fields = ConcurrentHashMap<Class<*>, MutableMap<String, FieldAccessor>>()

    fun registerField(type: Class<*>, name: String, accessor: FieldAccessor) {
        fields.getOrPut(type) { LinkedHashMap() }[name] = accessor
    }

    fun fieldsOf(type: Class<*>): Map<String, FieldAccessor> = fields[type].orEmpty()
}
