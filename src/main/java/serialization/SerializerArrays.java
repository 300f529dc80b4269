/*
 * Provides one shared zero-length KSerializer array, so callers need not allocate empty arrays.
 */
package serialization;

import kotlinx.serialization.KSerializer;

public abstract class SerializerArrays {
    public static final KSerializer[] EMPTY_SERIALIZER_ARRAY = new KSerializer[0];
}
