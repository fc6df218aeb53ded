package unnamed;

/** A playlist entry: its lock object and the timeline it currently shows. */
public interface TimelineHolder {
    Object getLock();

    Timeline getTimeline();
}
