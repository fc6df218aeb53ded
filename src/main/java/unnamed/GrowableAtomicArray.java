/*
 * Array of object slots where reads past the end return null instead of throwing, and writes past
 * the end grow the storage. Growth copies the old slots into a new AtomicReferenceArray, then
 * publishes it through the volatile field.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class GrowableAtomicArray {
    private volatile AtomicReferenceArray<Object> array;

    public GrowableAtomicArray(int i) {
        this.array = new AtomicReferenceArray<>(i);
    }

    public final int size() {
        return this.array.length();
    }

    public final Object get(int index) {
        AtomicReferenceArray<Object> array = this.array;
        // The array is read once into a local, so the bounds check and the read use the same array
        // even if it is replaced meanwhile.
        if (index < array.length()) {
            return array.get(index);
        }
        return null;
    }

    public final void set(int index, GrowableSlot value) {
        AtomicReferenceArray<Object> oldArray = this.array;
        int oldSize = oldArray.length();
        if (index < oldSize) {
            oldArray.set(index, value);
            return;
        }
        // Capacity at least doubles; e.g. size 4 and set(9) gives max(10, 8) = 10 slots.
        int newSize = Math.max(index + 1, oldSize * 2);
        AtomicReferenceArray<Object> newArray = new AtomicReferenceArray<>(newSize);
        for (int i = 0; i < oldSize; i++) {
            newArray.set(i, oldArray.get(i));
        }
        newArray.set(index, value);
        this.array = newArray;
    }
}
