package unnamed;

import com.google.common.collect.FluentIterable;

/** An iterable with Guava's chained operations (FluentIterable). */
public abstract class ChainableIterable extends FluentIterable {
    protected ChainableIterable() {
    }
}
