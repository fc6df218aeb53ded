/*
 * Holds the list of sequences an export combines; copy() gives a new instance holding the same
 * list reference, and validate() rejects an empty list.
 */
package unnamed;

/** The sequences an export combines (media3's Composition). */
public final class ClipComposition {
    public ReadOnlyList items;

    public ClipComposition(ReadOnlyList items) {
        this.items = items;
    }

    public ClipComposition copy() {
        return new ClipComposition(items);
    }

    public void validate() {
        Checks.checkArgument("The composition must contain at least one EditedMediaItemSequence.", !items.isEmpty());
    }
}
