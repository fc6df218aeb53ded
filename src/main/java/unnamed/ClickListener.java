package unnamed;

import android.view.View;

/**
 * Click listener of the orb's buttons. Kind 0, the only kind, runs the button's action.
 */
public final class ClickListener implements View.OnClickListener {
    public final ActionCallback action;
    public final int kind;

    public ClickListener(ActionCallback action, int kind) {
        this.action = action;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        action.execute();
    }
}
