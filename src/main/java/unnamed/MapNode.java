/*
 * Read-only Map.Entry from a CacheKey to a CacheValue, with before and after links for chaining
 * nodes. setValue always throws.
 */
package unnamed;

import java.util.Map;

public final class MapNode implements Map.Entry {
    public final Object key;
    public MapNode before;
    public MapNode after;
    public final CacheValue value;

    public MapNode(CacheKey cacheKey, CacheValue cacheValue) {
        this.key = cacheKey;
        this.value = cacheValue;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Only other MapNode instances can be equal, not other Map.Entry implementations.
        if (!(obj instanceof MapNode)) {
            return false;
        }
        MapNode mapNode = (MapNode) obj;
        // Keys are compared with equals but values by identity, so equal yet distinct value
        // objects make the entries unequal.
        return this.key.equals(mapNode.key) && this.value == mapNode.value;
    }

    @Override
    public final Object getKey() {
        return this.key;
    }

    @Override
    public final Object getValue() {
        return this.value;
    }

    @Override
    public final int hashCode() {
        // Both key and value must be non-null, or this throws a NullPointerException.
        int hashCode = this.key.hashCode();
        int hashCode2 = this.value.hashCode();
        return hashCode ^ hashCode2;
    }

    @Override
    public final Object setValue(Object obj) {
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public final String toString() {
        return this.key + "=" + this.value;
    }
}
