package unnamed;

import java.util.Set;

/** The second set of a union. */
public interface SetOperand extends Set {
}
