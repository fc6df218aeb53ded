package unnamed;

/** The timeline of a playlist: its items' timelines one after another. */
public final class ListTimeline extends AudioSource {
    public final AudioSource[] items;

    public ListTimeline(AudioSource[] items) {
        this.items = items;
    }

    @Override
    public boolean isEmpty() {
        for (AudioSource item : items) {
            if (!item.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public PeriodInfo getPeriod(Object uid, PeriodInfo period) {
        for (AudioSource item : items) {
            item.getPeriod(uid, period);
            if (uid.equals(period.uid)) {
                return period;
            }
        }
        return period;
    }
}
