package unnamed;

import android.graphics.Typeface;

/** Takes a loaded font. */
public interface TypefaceTarget {
    void applyTypeface(Typeface typeface);
}
