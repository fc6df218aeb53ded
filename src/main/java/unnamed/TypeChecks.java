package unnamed;

import kotlin.jvm.internal.TypeIntrinsics;

/** Kotlin's check that a value is a function of the expected arity before it is cast. */
public final class TypeChecks {
    private TypeChecks() {
    }

    public static Object checkFunctionArity(int arity, Object function) {
        return TypeIntrinsics.beforeCheckcastToFunctionOfArity(function, arity);
    }
}
