/*
 * Checks two helpers: EnumUtils.getEnumConstantByName matches a constant's name exactly and throws
 * IllegalArgumentException for any other spelling, and DelegatingComparator orders items by the
 * Kotlin Function2 it wraps.
 */
package util.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.functions.Function2;

import org.junit.Test;

public class EnumsTest {
    @Test
    public void findsAConstantByItsExactName() {
        assertSame(Thread.State.BLOCKED, EnumUtils.getEnumConstantByName(Thread.State.class, "BLOCKED"));
        try {
            EnumUtils.getEnumConstantByName(Thread.State.class, "blocked");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void delegatingComparatorSortsThroughItsFunction() {
        // Subtracting lengths gives the negative, zero or positive result a comparator needs.
        Function2<Object, Object, Integer> byLength = (a, b) -> ((String) a).length() - ((String) b).length();
        List<Object> items = new ArrayList<>(Arrays.asList("ccc", "a", "bb"));
        items.sort(new DelegatingComparator(byLength));
        assertEquals(Arrays.asList("a", "bb", "ccc"), items);
    }
}
