package unnamed;

import android.util.SparseBooleanArray;

/** A set of int flags (media3's FlagSet). */
public final class Selection {
    public final SparseBooleanArray flags;

    public Selection(SparseBooleanArray flags) {
        this.flags = flags;
    }
}
