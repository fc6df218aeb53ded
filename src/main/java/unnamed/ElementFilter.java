package unnamed;

import com.google.common.base.Predicate;

/** A condition on elements (Guava's Predicate). */
public interface ElementFilter extends Predicate {
    @Override
    boolean apply(Object input);
}
