package unnamed;

import android.graphics.Typeface;

/** Hears that a requested font has loaded. */
public interface TypefaceListener {
    void onTypeface(Typeface typeface);
}
