package unnamed;

import kotlin.jvm.internal.Intrinsics;

/** Kotlin's check of a parameter declared non-null. */
public final class NullChecks {
    private NullChecks() {
    }

    public static void requireParameter(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }
}
