/*
 * Declares a single accessor that returns a set of string serial names.
 */
package serialization;

import java.util.Set;

public interface SerialNamesProvider {
    Set<String> getSerialNames();
}
