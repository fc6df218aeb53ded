package unnamed;

import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * Click listener of the orb's buttons. Kind 0, the only kind, runs the button's action.
 */
public final class ClickListener implements View.OnClickListener {
    public final Function0 action;
    public final int kind;

    public ClickListener(Function0 action, int kind) {
        this.action = action;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        action.invoke();
    }
}
