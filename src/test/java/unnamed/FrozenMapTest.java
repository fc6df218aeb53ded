/*
 * Checks FrozenMap against protobuf-lite's MapFieldLite, which compares and hashes byte[] values
 * by content rather than by identity. One test fills maps by put and putAll and compares equals
 * and hashCode both ways with MapFieldLite and with HashMap, then checks that null values are
 * refused without a partial write. The other checks that a frozen map, EMPTY_IMMUTABLE included,
 * throws on put, putAll, remove and clear, while mutableCopy gives an independent map that takes
 * changes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.util.HashMap;
import java.util.Map;

import com.google.protobuf.MapFieldLite;

import org.junit.Test;

/** The frozen map behaves as protobuf-lite's MapFieldLite. */
public class FrozenMapTest {
    /** Equality and hash by content of byte[] values; nulls refused before anything is stored. */
    @Test
    public void comparesAndHashesAsMapFieldLite() {
        FrozenMap map = new FrozenMap();
        map.put("k", new byte[] {1, 2});
        map.put("j", "v");
        FrozenMap other = new FrozenMap();
        other.putAll(Map.of("j", "v", "k", new byte[] {1, 2}));
        // The two {1, 2} arrays are separate objects and the entries go in a different order, so
        // only content comparison of values makes these equal.
        assertEquals(map, other);
        MapFieldLite<Object, Object> lite = MapFieldLite.emptyMapField().mutableCopy();
        lite.put("k", new byte[] {1, 2});
        lite.put("j", "v");
        assertEquals(lite.hashCode(), map.hashCode());
        assertEquals(lite, map);
        assertEquals(map, lite);
        MapFieldLite<Object, Object> plain = MapFieldLite.emptyMapField().mutableCopy();
        plain.putAll(Map.of("a", 1, "b", 2));
        assertEquals(plain.hashCode(), new FrozenMap(Map.of("a", 1, "b", 2)).hashCode());
        // Against a plain HashMap the answer itself is not fixed here; FrozenMap only has to
        // answer as MapFieldLite does.
        assertEquals(plain.equals(new HashMap<>(Map.of("a", 1, "b", 2))), new FrozenMap(Map.of("a", 1, "b", 2)).equals(new HashMap<>(Map.of("a", 1, "b", 2))));
        other.put("k", new byte[] {1, 3});
        assertNotEquals(map, other);
        assertThrows(NullPointerException.class, () -> other.put("z", null));
        Map<String, Object> withNull = new HashMap<>(Map.of("a", "b"));
        withNull.put("n", null);
        // The failed putAll still leaves two entries, so the null is caught before "a" from the
        // same map is stored.
        assertThrows(NullPointerException.class, () -> other.putAll(withNull));
        assertEquals(2, other.size());
    }

    /** A frozen map refuses every change; its mutable copy takes them. */
    @Test
    public void frozenRefusesChanges() {
        FrozenMap frozen = new FrozenMap(Map.of("a", "b"));
        assertThrows(UnsupportedOperationException.class, () -> frozen.put("c", "d"));
        assertThrows(UnsupportedOperationException.class, () -> frozen.putAll(Map.of("c", "d")));
        assertThrows(UnsupportedOperationException.class, () -> frozen.remove("a"));
        assertThrows(UnsupportedOperationException.class, frozen::clear);
        assertThrows(UnsupportedOperationException.class, () -> FrozenMap.EMPTY_IMMUTABLE.put("c", "d"));
        FrozenMap copy = frozen.mutableCopy();
        copy.put("c", "d");
        copy.remove("a");
        assertEquals(Map.of("c", "d"), copy);
        // Edits to the copy leave the frozen original unchanged.
        assertEquals(Map.of("a", "b"), frozen);
        FrozenMap empty = FrozenMap.EMPTY_IMMUTABLE.mutableCopy();
        empty.put("e", "f");
        assertEquals(Map.of("e", "f"), empty);
    }
}
