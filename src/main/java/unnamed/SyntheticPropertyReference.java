/*
 * Property reference whose map call never returns a value: it first runs checkReflectionAvailable,
 * which can only end by throwing. computeDescriptor makes the object its own descriptor. The
 * constructor passes receiver, owner, name and signature unchanged to the base class.
 */
package unnamed;

import kotlin.jvm.KotlinReflectionNotSupportedError;

public final class SyntheticPropertyReference extends ReflectionReferenceBase implements ReflectionTarget, ValueMapper {
    @Override
    public final Object map(Object obj) {
        checkReflectionAvailable();
        // Ends the method without a return value; the check above never returns normally.
        throw null;
    }

    @Override
    public final ReflectionDescriptor computeDescriptor() {
        // getClass() on the factory is only a null check, so a null factory throws
        // NullPointerException here.
        ReflectionHolder.factory.getClass();
        return this;
    }

    /**
     * Throws for synthetic Java properties. Throws KotlinReflectionNotSupportedError when the
     * resolved descriptor is this object itself; otherwise repeats the check on the resolved
     * descriptor.
     */
    public final void checkReflectionAvailable() {
        if (syntheticJavaProperty) {
            throw new UnsupportedOperationException("Kotlin reflection is not yet supported for synthetic Java properties. Please follow/upvote https://youtrack.jetbrains.com/issue/KT-55980");
        }
        ReflectionDescriptor descriptor = resolveDescriptor();
        if (descriptor == this) {
            throw new KotlinReflectionNotSupportedError("Kotlin reflection implementation is not found at runtime. Make sure you have kotlin-reflect.jar in the classpath");
        }
        ((SyntheticPropertyReference) ((ReflectionTarget) descriptor)).checkReflectionAvailable();
    }

    public SyntheticPropertyReference(Object receiver, Class owner, String name, String signature) {
        super(receiver, owner, name, signature);
    }
}
