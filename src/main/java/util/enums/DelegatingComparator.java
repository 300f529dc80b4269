package util.enums;

import java.util.Comparator;

import kotlin.jvm.functions.Function2;

/**
 * Comparator that delegates each comparison to {@link Comparisons#compareItems}.
 */
class DelegatingComparator implements Comparator {

    private final Function2 sorter;

    public DelegatingComparator(Function2 sorter) {
        this.sorter = sorter;
    }

    @Override
    public int compare(Object first, Object second) {
        // Null handling and consistency with equals are whatever Comparisons.compareItems gives
        // for this sorter. The raw Comparator adds no type check.
        return Comparisons.compareItems(sorter, first, second);
    }
}
