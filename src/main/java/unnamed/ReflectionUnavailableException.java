package unnamed;

import kotlin.jvm.KotlinReflectionNotSupportedError;

/** Full Kotlin reflection was needed but kotlin-reflect is absent. */
public final class ReflectionUnavailableException extends KotlinReflectionNotSupportedError {
    public ReflectionUnavailableException(String message) {
        super(message);
    }
}
