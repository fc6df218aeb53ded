/*
 * A Kotlin Function type whose single method maps one object to another.
 */
package unnamed;

public interface ValueMapper extends kotlin.Function<Object> {
    Object map(Object value);
}
