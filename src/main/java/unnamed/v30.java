package unnamed;

import kotlin.jvm.internal.Lambda;

/** A Kotlin lambda of the given arity. */
public abstract class v30 extends Lambda {
    public v30(int arity) {
        super(arity);
    }
}
