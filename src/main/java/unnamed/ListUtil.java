package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ListUtil {
    private ListUtil() {
    }

    public static <T> List<T> toList(Iterable<T> items) {
        List<T> list = new ArrayList<>();
        for (T item : items) {
            list.add(item);
        }
        return list;
    }

    /** The first n items, or all of them when there are fewer. */
    public static <T> List<T> take(Iterable<T> items, int n) {
        List<T> list = new ArrayList<>();
        for (T item : items) {
            if (list.size() >= n) {
                break;
            }
            list.add(item);
        }
        return list;
    }

    /** The last n items, or all of them when there are fewer. */
    public static <T> List<T> takeLast(List<T> items, int n) {
        return new ArrayList<>(items.subList(Math.max(0, items.size() - n), items.size()));
    }

    public static <T> T firstOrNull(List<T> items) {
        return items == null || items.isEmpty() ? null : items.get(0);
    }
}
