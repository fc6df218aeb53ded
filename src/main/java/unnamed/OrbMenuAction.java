/*
 * Runs one of three floating orb menu actions, picked by kind: launch the main activity in live
 * voice mode, stop the orb, or build and show a quick-help overlay panel. The panel case reads the
 * captured accessibility context for a label and visible text, then builds a right-to-left layout
 * with a header, a hint, text actions and orb actions. Its orb buttons reuse this class with kinds
 * 0 and 1. The finished panel is added to the service's window manager and stored in panelView.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.pelsanix.rostam_mobile.MainActivity;
import app.pelsanix.rostam_mobile.RostamFloatingOrbService;
import app.pelsanix.rostam_mobile.RostamScreenReaderService;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OrbMenuAction implements Function0 {
    /**
     * 0 launches voice chat, 1 stops the orb, and any other value shows the quick-help panel.
     */
    public final int kind;
    public final RostamFloatingOrbService service;

    public OrbMenuAction(RostamFloatingOrbService rostamFloatingOrbService, int kind) {
        this.kind = kind;
        this.service = rostamFloatingOrbService;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                {
                    // Opens the app straight into the live voice chat.
                    RostamFloatingOrbService service = this.service;
                    // Any open panel is removed before the activity comes forward.
                    service.removePanel();
                    // The static callback is optional and runs only when one is set.
                    OrbListener launchCallback = RostamFloatingOrbService.orbCallback;
                    if (launchCallback != null) {
                        launchCallback.invoke();
                    }
                    Intent intent = new Intent(service, MainActivity.class);
                    intent.setAction("app.pelsanix.rostam_mobile.WIDGET_LAUNCH");
                    intent.putExtra("rostam_widget_target", "live_voice");
                    // NEW_TASK is required when starting an activity from a Service context.
                    // SINGLE_TOP and REORDER_TO_FRONT bring an existing activity forward instead
                    // of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    try {
                        // Any launch exception is ignored; invoke still returns Unit.
                        service.startActivity(intent);
                    } catch (Exception e) {
                    }
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    // Closes the orb.
                    Context context = this.service;
                    Context applicationContext = context.getApplicationContext();
                    // Stopping goes through the application context rather than the service
                    // itself.
                    PermissionUtil.stopFloatingOrb(applicationContext);
                    return Unit.INSTANCE;
                }
            default:
                {
                    // Shows the quick-help panel for the screen currently in front.
                    RostamFloatingOrbService service = this.service;
                    service.removePanel();
                    RostamScreenReaderService screenReader = RostamScreenReaderService.instance;
                    // The captured map may be null. In that case the label falls back to the fixed
                    // default and the visible text becomes empty.
                    Map map = AccessibilityCache.getCapturedContext(60000L, false);
                    Object labelValue = map != null ? map.get("appLabel") : null;
                    String appLabel = labelValue instanceof String ? (String) labelValue : null;
                    // A missing, non-string or blank label is replaced by the fixed default label.
                    if (appLabel == null || StringUtils.isBlank(appLabel)) {
                        appLabel = "\u0635\u0641\u062d\u0647 \u0641\u0639\u0644\u06cc \u06af\u0648\u0634\u06cc";
                    }
                    Object textValue = map != null ? map.get("visibleText") : null;
                    // A missing or non-string value becomes the empty string, which selects the
                    // fallback hint further down.
                    String visibleText = textValue instanceof String ? (String) textValue : "";

                    LinearLayout panel = new LinearLayout(service);
                    // Vertical orientation (1), with right-to-left layout direction (1), so the
                    // header's first child sits on the right.
                    panel.setOrientation(1);
                    panel.setLayoutDirection(1);
                    GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                            new int[]{Color.parseColor("#F2111827"), Color.parseColor("#F51E293B")});
                    background.setCornerRadius(service.dpToPx(24));
                    background.setStroke(service.dpToPx(1), Color.parseColor("#66F59E0B"));
                    panel.setBackground(background);
                    panel.setPadding(service.dpToPx(14), service.dpToPx(14), service.dpToPx(14), service.dpToPx(14));
                    panel.setElevation(service.dpToPx(16));

                    LinearLayout header = new LinearLayout(service);
                    // Horizontal row (0) with vertical centering (gravity 16).
                    header.setOrientation(0);
                    header.setGravity(16);
                    TextView title = new TextView(service);
                    title.setText("\u0646\u0645\u0648\u0646\u0647 \u0634\u0646\u0627\u0648\u0631 \u2022 ".concat(appLabel));
                    // -1 is opaque white, and the typeface style 1 below is bold.
                    title.setTextColor(-1);
                    title.setTextSize(14.0F);
                    title.setTypeface(null, 1);
                    // A zero width with weight 1 lets the title take all spare space, so the close
                    // button keeps its natural width at the row's end.
                    title.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0F));
                    TextView closeButton = new TextView(service);
                    closeButton.setText("\u2715");
                    closeButton.setTextColor(Color.parseColor("#CBD5E1"));
                    closeButton.setTextSize(16.0F);
                    closeButton.setPadding(service.dpToPx(10), service.dpToPx(4), service.dpToPx(10), service.dpToPx(4));
                    closeButton.setOnClickListener(new PanelClickListener(service, 0));
                    header.addView(title);
                    header.addView(closeButton);
                    panel.addView(header);

                    TextView hint = new TextView(service);
                    // Three hints are possible. Non-empty visible text gives a message built
                    // around the label. Without text, the hint depends on whether the screen
                    // reader service has a live instance.
                    hint.setText(visibleText.length() > 0
                            ? TextConcat.join("\u0645\u062d\u062a\u0648\u0627\u06cc ", appLabel,
                            " \u0622\u0645\u0627\u062f\u0647 \u062a\u062d\u0644\u06cc\u0644 \u0627\u0633\u062a\u061b \u0628\u062f\u0648\u0646 \u062e\u0631\u0648\u062c \u0627\u0632 \u0628\u0631\u0646\u0627\u0645\u0647 \u0627\u0646\u062a\u062e\u0627\u0628\u062a \u0631\u0627 \u0628\u0632\u0646:")
                            : RostamScreenReaderService.instance != null
                            ? "\u0622\u0645\u0627\u062f\u0647 \u06a9\u0645\u06a9 \u0633\u0631\u06cc\u0639 \u0631\u0648\u06cc \u0635\u0641\u062d\u0647 \u0634\u0645\u0627:"
                            : "\u0628\u0631\u0627\u06cc \u062e\u0648\u0627\u0646\u062f\u0646 \u062e\u0648\u062f\u06a9\u0627\u0631 \u0645\u062a\u0646 \u0635\u0641\u062d\u0647\u060c \u00ab\u06a9\u0645\u06a9\u200c\u06cc\u0627\u0631 \u0647\u0648\u0634\u0645\u0646\u062f \u0635\u0641\u062d\u0647 \u0646\u0645\u0648\u0646\u0647\u00bb \u0631\u0627 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633\u06cc\u200c\u067e\u0630\u06cc\u0631\u06cc \u0631\u0648\u0634\u0646 \u06a9\u0646\u06cc\u062f.");
                    hint.setTextColor(Color.parseColor("#CBD5E1"));
                    hint.setTextSize(11.5F);
                    hint.setPadding(0, service.dpToPx(6), 0, service.dpToPx(10));
                    panel.addView(hint);

                    // The results list is handed to both text actions so they have a place to put
                    // their output. The ScrollView lets long output scroll inside the panel.
                    LinearLayout results = new LinearLayout(service);
                    results.setOrientation(1);
                    ScrollView scroll = new ScrollView(service);
                    scroll.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                    scroll.addView(results);

                    LinearLayout textActions = new LinearLayout(service);
                    textActions.setOrientation(0);
                    textActions.addView(RostamFloatingOrbService.createActionButton(service,
                            "\u062a\u0648\u0636\u06cc\u062d \u0627\u06cc\u0646 \u0635\u0641\u062d\u0647", "#0284C7",
                            new ScreenTextAction(visibleText, service, appLabel, results, 1)));
                    textActions.addView(RostamFloatingOrbService.createActionButton(service,
                            "\u06f3 \u067e\u06cc\u0634\u0646\u0647\u0627\u062f \u067e\u0627\u0633\u062e \u2728",
                            "#D97706", new ScreenTextAction(visibleText, service, appLabel, results, 0)));
                    panel.addView(textActions);

                    LinearLayout orbActions = new LinearLayout(service);
                    orbActions.setOrientation(0);
                    orbActions.setPadding(0, service.dpToPx(4), 0, service.dpToPx(6));
                    // These buttons create new OrbMenuAction instances, so voice chat and closing
                    // work from inside the panel as well.
                    orbActions.addView(RostamFloatingOrbService.createActionButton(service,
                            "\u0645\u06a9\u0627\u0644\u0645\u0647 \u0635\u0648\u062a\u06cc", "#0D9488", new OrbMenuAction(service, 0)));
                    orbActions.addView(RostamFloatingOrbService.createActionButton(service, "\u0628\u0633\u062a\u0646 \u06af\u0648\u06cc",
                            "#475569", new OrbMenuAction(service, 1)));
                    panel.addView(orbActions);
                    // The scroll area is added last, so results appear below all the buttons.
                    panel.addView(scroll);

                    // The panel takes 90% of the screen width. A 1080 px wide screen gives (int)
                    // 972.0 = 972 px.
                    int width = (int) (service.getResources().getDisplayMetrics().widthPixels * 0.9F);
                    // Overlay window type (application overlay from API 26), watch-outside-touch | not-touch-modal, translucent.
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, -2,
                            Build.VERSION.SDK_INT >= 26 ? 2038 : 2002, 262176, -3);
                    // TOP | CENTER_HORIZONTAL
                    params.gravity = 49;
                    // With top-center gravity, y pushes the panel 78 dp down from the top edge.
                    params.y = service.dpToPx(78);
                    try {
                        ViewManager windowManager = service.windowManager;
                        windowManager.addView(panel, params);
                        // panelView is set only after addView succeeds. If adding fails, the
                        // exception is swallowed and panelView keeps its previous value.
                        service.panelView = panel;
                    } catch (Exception e) {
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
