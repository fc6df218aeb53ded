package unnamed;

import android.view.View;

import app.pelsanix.rostam_mobile.RostamFloatingOrbService;

/**
 * Click listener of the quick-help panel. Kind 0, the close button, removes the panel and leaves
 * the orb in place.
 */
public final class PanelClickListener implements View.OnClickListener {
    public final RostamFloatingOrbService service;
    public final int kind;

    public PanelClickListener(RostamFloatingOrbService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        service.removePanel();
    }
}
