/*
 * Wraps an insertion-ordered LinkedHashMap with a mutable flag that clear, put, putAll and remove
 * check through checkMutable before changing anything; a frozen map hands the attempt to
 * MapGuard.reportMutation. Maps built with the no-arg constructor start mutable, while maps copied
 * from another map start frozen, and mutableCopy gives an unfrozen copy. Keys and values may not
 * be null. equals and hashCode treat byte[] entries by content instead of identity.
 */
package unnamed;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class FrozenMap extends LinkedHashMap {
    /**
     * Shared frozen empty instance; mutableCopy on any empty map returns a fresh mutable map, so
     * callers never get this instance back unfrozen.
     */
    public static final FrozenMap EMPTY_IMMUTABLE;
    /**
     * The no-arg constructor sets this to true; the copy constructor leaves the Java default of
     * false, so copied maps begin frozen.
     */
    public boolean mutable;

    static {
        FrozenMap empty = new FrozenMap();
        EMPTY_IMMUTABLE = empty;
        empty.mutable = false;
    }

    /**
     * Every mutating method calls this first, so on a frozen map the mutation is reported before
     * the underlying map is touched.
     */
    public final void checkMutable() {
        if (!this.mutable) {
            MapGuard.reportMutation();
        }
    }

    public final FrozenMap mutableCopy() {
        if (isEmpty()) {
            return new FrozenMap();
        }
        // The copy constructor yields a frozen map, so it must be unfrozen before it is returned.
        FrozenMap copy = new FrozenMap(this);
        copy.mutable = true;
        return copy;
    }

    public final void clear() {
        checkMutable();
        super.clear();
    }

    public final Set entrySet() {
        // An empty map returns the shared empty set, so the equals and hashCode loops run zero
        // times and an empty map hashes to 0.
        if (isEmpty()) {
            return Collections.EMPTY_SET;
        }
        return super.entrySet();
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof Map)) {
            return false;
        }
        Map map = (Map) obj;
        if (this == map) {
            return true;
        }
        // Equal sizes plus every key found in the other map means the two key sets match.
        if (size() != map.size()) {
            return false;
        }
        // byte[] values are compared by content
        for (Map.Entry entry : (Set<Map.Entry>) entrySet()) {
            if (!map.containsKey(entry.getKey())) {
                return false;
            }
            Object value = entry.getValue();
            Object other = map.get(entry.getKey());
            // Content comparison applies only when both sides are byte[]; a byte[] against any
            // other type falls to equals, which compares array identity.
            boolean same = value instanceof byte[] && other instanceof byte[]
                    ? Arrays.equals((byte[]) value, (byte[]) other) : value.equals(other);
            if (!same) {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        int i = 0;
        for (Map.Entry entry : (Set<Map.Entry>) entrySet()) {
            int i2;
            Object key = entry.getKey();
            if (key instanceof byte[]) {
                byte[] bArr = (byte[]) key;
                int length = bArr.length;
                Charset charset = AsciiCharsets.UTF_8;
                int i3 = length;
                for (int i4 = 0; i4 < length; i4++) {
                    // Hash starts at the array length and folds each signed byte; for {1, 2}:
                    // 2*31+1 = 63, then 63*31+2 = 1955.
                    i3 = (i3 * 31) + bArr[i4];
                }
                if (i3 == 0) {
                    // A zero result, such as for an empty array, becomes 1.
                    i3 = 1;
                }
                i2 = i3;
            } else {
                i2 = key.hashCode();
            }
            int valueHash = 1;
            Object value = entry.getValue();
            if (value instanceof byte[]) {
                byte[] bArr2 = (byte[]) value;
                int length2 = bArr2.length;
                Charset charset2 = AsciiCharsets.UTF_8;
                int i5 = length2;
                for (int i6 = 0; i6 < length2; i6++) {
                    i5 = (i5 * 31) + bArr2[i6];
                }
                // Values use the same fold, and a zero result leaves valueHash at 1.
                if (i5 != 0) {
                    valueHash = i5;
                }
            } else {
                valueHash = value.hashCode();
            }
            // Per-entry key XOR value hashes are summed, so the total does not depend on iteration
            // order; overflow wraps silently.
            i += i2 ^ valueHash;
        }
        return i;
    }

    public final Object put(Object obj, Object obj2) {
        checkMutable();
        Charset charset = AsciiCharsets.UTF_8;
        // getClass throws NullPointerException for a null key or value, so nulls are never stored.
        obj.getClass();
        obj2.getClass();
        return super.put(obj, obj2);
    }

    public final void putAll(Map map) {
        checkMutable();
        // Every entry is checked before super.putAll, so a single null key or value rejects the
        // whole batch before anything is inserted.
        for (Object obj : map.keySet()) {
            Charset charset = AsciiCharsets.UTF_8;
            obj.getClass();
            map.get(obj).getClass();
        }
        super.putAll(map);
    }

    public final Object remove(Object obj) {
        checkMutable();
        return super.remove(obj);
    }

    public FrozenMap() {
        this.mutable = true;
    }

    public FrozenMap(Map map) {
        super(map);
    }
}
