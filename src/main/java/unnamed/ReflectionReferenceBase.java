package unnamed;

/**
 * A reference to a property (Kotlin's CallableReference). resolveDescriptor() computes the
 * reflected descriptor once and keeps it.
 */
public abstract class ReflectionReferenceBase implements ReflectionDescriptor {
    /** Whether the reference is to a synthetic Java property (flag bit 1 of the reference). */
    public final boolean syntheticJavaProperty;
    private ReflectionDescriptor descriptor;

    public ReflectionReferenceBase(Object receiver, Class owner, String name, String signature) {
        this.syntheticJavaProperty = false;
    }

    public ReflectionDescriptor resolveDescriptor() {
        ReflectionDescriptor result = descriptor;
        if (result == null) {
            result = computeDescriptor();
            descriptor = result;
        }
        return result;
    }

    public abstract ReflectionDescriptor computeDescriptor();
}
