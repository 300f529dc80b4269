package serialization;

import java.util.List;

import kotlin.reflect.KClass;
import kotlin.reflect.KType;

public interface SerializerResolver {
    Object get_gIAlu_s(KClass kClass, List<? extends KType> list);
}
