/*
 * Turns a two-argument Kotlin function into an int comparison result by invoking it and narrowing
 * its Number return.
 */
package util.enums;

import kotlin.jvm.functions.Function2;

final class Comparisons {
    private Comparisons() {
    }

    /** The body of a comparator lambda: the captured function compares the two items. */
    static int compareItems(Function2 sorter, Object first, Object second) {
        return ((Number) sorter.invoke(first, second)).intValue();
    }
}
