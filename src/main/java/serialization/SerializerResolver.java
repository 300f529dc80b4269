/*
 * Declares a resolver that takes a Kotlin class and a list of KType arguments, and returns an
 * untyped Object.
 */
package serialization;

import java.util.List;

import kotlin.reflect.KClass;
import kotlin.reflect.KType;

public interface SerializerResolver {
    Object get(KClass kClass, List<? extends KType> list);
}
