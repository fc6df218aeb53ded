package unnamed;

import kotlin.jvm.functions.Function3;

/** A function of three arguments. */
public interface TriFunction extends Function3 {
}
