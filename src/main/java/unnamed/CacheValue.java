package unnamed;

/** The value of a linked map entry. */
public class CacheValue {
}
