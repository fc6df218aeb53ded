package unnamed;

import android.util.SparseBooleanArray;

/** A set of int flags (media3's FlagSet). */
public final class Selection {
    public Selection(SparseBooleanArray flags) {
    }
}
