package unnamed;

/** The reflection factory in use: Kotlin's own, which has no full reflection without kotlin-reflect. */
public final class ReflectionHolder {
    public static final Object factory = new kotlin.jvm.internal.ReflectionFactory();

    private ReflectionHolder() {
    }
}
