package util.enums;

import descriptors.Descriptor;

public interface DescriptorProvider {

    /**
     * Implementations supply the descriptor, and this interface sets no rule on null.
     */
    public Descriptor getDescriptor();
}
