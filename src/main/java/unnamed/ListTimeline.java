/*
 * Joins item timelines in order: empty when every item is empty, which also holds with no items,
 * and a period is found by asking each item in turn.
 */
package unnamed;

/** The timeline of a playlist: its items' timelines one after another. */
public final class ListTimeline extends Timeline {
    public final Timeline[] items;

    public ListTimeline(Timeline[] items) {
        this.items = items;
    }

    @Override
    public boolean isEmpty() {
        for (Timeline item : items) {
            if (!item.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public PeriodInfo getPeriod(Object uid, PeriodInfo period) {
        for (Timeline item : items) {
            item.getPeriod(uid, period);
            // The first item that fills in the asked uid wins; if none does, period holds whatever
            // the last item wrote.
            if (uid.equals(period.uid)) {
                return period;
            }
        }
        return period;
    }
}
