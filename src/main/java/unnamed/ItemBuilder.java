/*
 * Gathers elements in call order and turns them into a ReadOnlyList; add and addAll return the
 * builder for chaining.
 */
package unnamed;

import java.util.ArrayList;

/** Collects elements for an immutable list (Guava's ImmutableList.Builder). */
public final class ItemBuilder {
    private final ArrayList<Object> elements = new ArrayList<>();

    public ItemBuilder add(Object element) {
        // Nulls are rejected; in addAll, elements before a null stay added.
        if (element == null) {
            throw new NullPointerException();
        }
        elements.add(element);
        return this;
    }

    public ItemBuilder addAll(Iterable<?> more) {
        for (Object element : more) {
            add(element);
        }
        return this;
    }

    public ReadOnlyList build() {
        return ReadOnlyList.copyOf(elements);
    }
}
