package unnamed;

import java.util.ArrayDeque;
import java.util.Iterator;

/** A queue of PCM frames (Kotlin's ArrayDeque shape): the Smart-VAD pre-roll, with a public size. */
public final class ChunkQueue implements Iterable<byte[]> {
    private final ArrayDeque<byte[]> items;
    public int size;

    public ChunkQueue(int initialCapacity) {
        this.items = new ArrayDeque<>(initialCapacity);
    }

    public final void addLast(byte[] chunk) {
        items.addLast(chunk);
        size = items.size();
    }

    public final byte[] removeFirst() {
        byte[] chunk = items.removeFirst();
        size = items.size();
        return chunk;
    }

    public final void clear() {
        items.clear();
        size = 0;
    }

    @Override
    public final Iterator<byte[]> iterator() {
        return items.iterator();
    }
}
