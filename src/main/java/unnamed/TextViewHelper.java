package unnamed;

import android.graphics.Typeface;
import android.widget.TextView;

/** Applies a font to a text view; asyncFontPending tells that a font is still loading for it. */
public final class TextViewHelper {
    public final TextView view;
    public boolean asyncFontPending;
    public Typeface fontTypeface;

    public TextViewHelper(TextView view) {
        this.view = view;
    }
}
