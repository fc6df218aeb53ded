/*
 * Filter that keeps StreamEntry objects whose timeUs is at or below a fixed threshold. Equal
 * values pass, and any other object type throws ClassCastException.
 */
package unnamed;

public final class TimestampAtMostPredicate implements ElementFilter {
    public final long threshold;

    public TimestampAtMostPredicate(long threshold) {
        this.threshold = threshold;
    }

    @Override // unnamed.ElementFilter
    public final boolean apply(Object object) {
        return ((StreamEntry) object).timeUs <= this.threshold;
    }
}
