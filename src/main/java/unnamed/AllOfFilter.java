package unnamed;

import java.util.List;

/** Accepts an element only when every filter of the list does, asked in list order. */
public final class AllOfFilter implements ElementFilter {
    public final List components;

    public AllOfFilter(List components) {
        this.components = components;
    }

    @Override
    public boolean apply(Object input) {
        for (Object component : components) {
            if (!((ElementFilter) component).apply(input)) {
                return false;
            }
        }
        return true;
    }
}
