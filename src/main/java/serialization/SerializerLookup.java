/*
 * Declares a single-method lookup that maps a Kotlin class to a KSerializer.
 */
package serialization;

import kotlin.reflect.KClass;
import kotlinx.serialization.KSerializer;

public interface SerializerLookup {
    KSerializer get(KClass klass);
}
