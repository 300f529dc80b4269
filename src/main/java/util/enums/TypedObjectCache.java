/*
 * Declares a Class-keyed lookup and a clear operation for subclasses to implement.
 */
package util.enums;

public abstract class TypedObjectCache {
    public abstract void clear();

    public abstract Object get(Class<?> clazz);
}
