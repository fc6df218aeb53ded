package unnamed;

import android.view.KeyEvent;

/** Where a key event that no handler took is sent on. */
public interface KeyEventTarget {
    void dispatchKeyEvent(KeyEvent keyEvent);
}
