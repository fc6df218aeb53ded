/*
 * Lets the user drag the floating orb's overlay window or tap it. ACTION_DOWN records the window's
 * position and the raw touch point in holders shared with the service. ACTION_MOVE measures the
 * finger's travel from that point and, once past the slop, moves the window. ACTION_UP reads the
 * dragging flag set during the gesture to decide whether the gesture was a tap.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.pelsanix.rostam_mobile.RostamFloatingOrbService;

import kotlin.jvm.internal.Ref;

/**
 * Touch listener of the floating orb. A touch that moves more than 8 dp drags the orb, kept
 * inside the screen; a touch released without moving is a tap and opens the quick-help panel
 * (OrbMenuAction kind 2).
 */
public final class OrbTouchListener implements View.OnTouchListener {
    /**
     * The holder fields are mutable objects, so values written on ACTION_DOWN are still there for
     * the later events of the same gesture.
     */
    public final IntHolder startX;
    public final WindowManager.LayoutParams params;
    public final IntHolder startY;
    public final Ref.FloatRef touchX;
    public final Ref.FloatRef touchY;
    public final Ref.BooleanRef dragging;
    public final RostamFloatingOrbService service;
    public final int orbSizePx;
    public final LinearLayout orb;

    public OrbTouchListener(IntHolder startX, WindowManager.LayoutParams params, IntHolder startY,
            Ref.FloatRef touchX, Ref.FloatRef touchY, Ref.BooleanRef dragging, RostamFloatingOrbService service,
            int orbSizePx, LinearLayout orb) {
        this.startX = startX;
        this.params = params;
        this.startY = startY;
        this.touchX = touchX;
        this.touchY = touchY;
        this.dragging = dragging;
        this.service = service;
        this.orbSizePx = orbSizePx;
        this.orb = orb;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX.value = params.x;
                startY.value = params.y;
                touchX.element = event.getRawX();
                touchY.element = event.getRawY();
                dragging.element = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - touchX.element;
                float dy = event.getRawY() - touchY.element;
                int slop = service.dpToPx(8);
                // Once set, dragging stays true until the next ACTION_DOWN. Moving back toward the
                // start point still drags, and the release is not treated as a tap.
                if (!dragging.element && (Math.abs(dx) > slop || Math.abs(dy) > slop)) {
                    dragging.element = true;
                }
                if (dragging.element) {
                    int width = service.getResources().getDisplayMetrics().widthPixels;
                    int height = service.getResources().getDisplayMetrics().heightPixels;
                    // The offset is added to the position saved at ACTION_DOWN, not to the last
                    // one, so truncation does not build up. For example, startX 100 and dx 37.6
                    // give 137, then clamped to 0..width-orbSizePx. Math.max keeps that upper
                    // bound at 0 when the orb is wider than the screen.
                    params.x = MathUtils.clamp(startX.value + (int) dx, 0, Math.max(0, width - orbSizePx));
                    params.y = MathUtils.clamp(startY.value + (int) dy, 0, Math.max(0, height - orbSizePx));
                    // Any exception from the window manager is ignored, so the event is still
                    // consumed and the orb stays where it was.
                    try {
                        service.windowManager.updateViewLayout(orb, params);
                    } catch (Exception ignored) {
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!dragging.element) {
                    new OrbMenuAction(service, 2).invoke();
                }
                return true;
            default:
                // Other actions, such as ACTION_CANCEL, are not consumed and leave dragging as it
                // was.
                return false;
        }
    }
}
