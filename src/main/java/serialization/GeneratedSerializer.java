/*
 * Extends KSerializer with accessors for child and type-parameter serializers, and adds a static
 * fallback for the type-parameter accessor.
 */
package serialization;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public interface GeneratedSerializer extends KSerializer {
    KSerializer[] childSerializers();

    @Override
    Object deserialize(Decoder decoder);

    @Override
    SerialDescriptor getDescriptor();

    @Override
    void serialize(Encoder encoder, Object obj);

    KSerializer[] typeParametersSerializers();

    public abstract class GeneratedSerializerDefaults {
        /**
         * Ignores its argument and returns the shared zero-length array, so the result is never
         * null.
         */
        public static <T> KSerializer[] typeParametersSerializers(GeneratedSerializer generatedSerializer) {
            return SerializerArrays.EMPTY_SERIALIZER_ARRAY;
        }
    }
}
