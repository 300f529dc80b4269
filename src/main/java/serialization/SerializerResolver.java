package serialization;

import java.util.List;

public interface SerializerResolver {
    Object get_gIAlu_s(S4.d_2 kClass, List<? extends S4.r_2> list);
}
