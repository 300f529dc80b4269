/*
 * Holds one package-private Object instance that is unequal, by identity, to every other object.
 */
package serialization;

public abstract class SentinelHolder {
    static final Object sentinel = new Object();
}
