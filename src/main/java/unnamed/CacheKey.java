package unnamed;

/** The key of a linked map entry. */
public class CacheKey {
}
