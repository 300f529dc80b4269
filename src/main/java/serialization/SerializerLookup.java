package serialization;

import kotlinx.serialization.KSerializer;

public interface SerializerLookup {
    KSerializer get(S4.d_2 klass);
}
