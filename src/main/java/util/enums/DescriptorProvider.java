/*
 * Exposes one Kotlin reflection ClassifierDescriptor through a single getter.
 */
package util.enums;

import kotlin.reflect.jvm.internal.impl.descriptors.ClassifierDescriptor;

public interface DescriptorProvider {

    public ClassifierDescriptor getDescriptor();
}
