/*
 * Zero-argument function whose result depends on mode. Mode 0 checks, through the provider's class
 * loader, that WindowExtensionsProvider declares a public getWindowExtensions returning the
 * WindowExtensions class from that same loader, and returns a Boolean. Any other mode packs a
 * SemanticVersion into one BigInteger.
 */
package unnamed;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigInteger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ExtensionVersionProbe extends Lambda implements Function0 {
    public final int mode;
    public final Object source;

    public ExtensionVersionProbe(int mode, Object source) {
        super(0);
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        try {
            Object result;
            switch (this.mode) {
                case 0:
                    // A missing class or method throws from loadClass or getDeclaredMethod and
                    // leaves through the catch below, rather than yielding false.
                    SafeWindowExtensionsProvider provider = (SafeWindowExtensionsProvider) source;
                    Class<?> providerClass = provider.loader.loadClass(
                            "androidx.window.extensions.WindowExtensionsProvider");
                    Method getWindowExtensionsMethod = providerClass.getDeclaredMethod("getWindowExtensions");
                    Class<?> extensionsClass = provider.loader.loadClass("androidx.window.extensions.WindowExtensions");
                    // The Class objects are compared, so a same-named class loaded by a different
                    // loader fails the check.
                    if (getWindowExtensionsMethod.getReturnType().equals(extensionsClass)
                            && Modifier.isPublic(getWindowExtensionsMethod.getModifiers())) {
                        return true;
                    } else {
                        return false;
                    }
                default:
                    SemanticVersion parentInstance = (SemanticVersion) source;
                    // The result is major<<64 | minor<<32 | patch. For example, 1.2.3 gives 2^64 +
                    // 2·2^32 + 3.
                    result = BigInteger.valueOf(parentInstance.major)
                            .shiftLeft(32)
                            .or(BigInteger.valueOf(parentInstance.minor))
                            .shiftLeft(32)
                            .or(BigInteger.valueOf(parentInstance.patch));
                    return result;
            }
        } catch (Throwable thrown) {
            // rethrow never returns, and the throw keyword is there only to satisfy the compiler.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked reflection exceptions without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
