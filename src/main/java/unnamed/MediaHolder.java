/*
 * Pairs a source, wrapped with its lazy-preparation flag, with a private lock, a list, a counter
 * and a released flag; the reported timeline is read from the wrapper.
 */
package unnamed;

import java.util.ArrayList;

public final class MediaHolder implements TimelineHolder {
    public final WrappingSource delegate;
    public final ArrayList items;
    public final Object lock;
    public int count;
    public boolean released;

    public MediaHolder(SourceBase delegate, boolean lazyPreparation) {
        this.delegate = new WrappingSource(delegate, lazyPreparation);
        this.items = new ArrayList();
        this.lock = new Object();
    }

    @Override
    public Object getLock() {
        return this.lock;
    }

    /**
     * Reads the wrapper's current timeline on each call rather than caching it.
     */
    @Override
    public Timeline getTimeline() {
        return this.delegate.timeline;
    }
}
