/*
 * Builds a RegularImmutableSet from the hash code, mask, size, elements and hash table read out of
 * a Guava ImmutableSet, so both share one table layout, then checks that they agree on lookups,
 * equality both ways, hash code, iteration order, list view, array copying and refusal of removal.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** The immutable set answers as Guava's ImmutableSet does over the same hash table. */
public class RegularImmutableSetTest {
    /**
     * getDeclaredField sees only fields declared on the target's own class.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** Colliding hashes ("Aa", "BB"), mixed types, lookups of equal copies, misses and null. */
    @Test
    public void answersAsGuavaImmutableSet() throws Exception {
        // "Aa" and "BB" have the same String hash code, so they collide in the table.
        ImmutableSet<Object> guava = ImmutableSet.of("Aa", "BB", 7, "x", 'c', 42L, "a longer string", -1);
        RegularImmutableSet set = new RegularImmutableSet((Integer) field(guava, "hashCode"),
                (Integer) field(guava, "mask"), guava.size(), (Object[]) field(guava, "elements"),
                (Object[]) field(guava, "table"));
        // new String("Aa") is equal but a distinct object, and 7L is not equal to 7, so lookups
        // must go by equals with the right type.
        for (Object probe : new Object[] {new String("Aa"), "BB", 7, 7L, "y", 'c', 42L, -1, "C#", null, ""}) {
            assertEquals(String.valueOf(probe), guava.contains(probe), set.contains(probe));
        }
        assertEquals(guava, set);
        assertEquals(set, guava);
        assertEquals(guava.hashCode(), set.hashCode());
        assertEquals(new ArrayList<>(guava), new ArrayList<>(set));
        assertEquals(guava.asList(), set.asList());
        Object[] copy = new Object[10];
        // The return is the index after the last element written: 2 plus 8 elements gives 10,
        // filling copy to its end.
        assertEquals(2 + guava.size(), set.copyIntoArray(2, copy));
        assertArrayEquals(guava.toArray(), Arrays.copyOfRange(copy, 2, 2 + guava.size()));
        assertThrows(UnsupportedOperationException.class, () -> set.iterator().remove());
        assertEquals(ImmutableSet.of(), RegularImmutableSet.EMPTY);
        assertEquals(false, RegularImmutableSet.EMPTY.contains("Aa"));
        assertEquals(ImmutableList.of(), RegularImmutableSet.EMPTY.asList());
    }
}
