package unnamed;

import androidx.appcompat.widget.SearchView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Reaches the SearchView members that its own listeners use, which the widget keeps private. */
public final class SearchViewAccess {
    private SearchViewAccess() {
    }

    public static Object field(SearchView searchView, String name) {
        try {
            Field field = SearchView.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(searchView);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Moves the query field's selection to the suggestion at position. */
    public static boolean onItemSelected(SearchView searchView, int position) {
        try {
            Method method = SearchView.class.getDeclaredMethod("onItemSelected", int.class);
            method.setAccessible(true);
            return (Boolean) method.invoke(searchView, position);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
