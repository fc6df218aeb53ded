package unnamed;

import java.util.Collection;

public final class CollectionConverter {
    private CollectionConverter() {
    }

    /** The size of a collection, else 10: a capacity for a list built from the items. */
    public static int collectionSizeOrDefault(Iterable items) {
        return items instanceof Collection ? ((Collection) items).size() : 10;
    }
}
