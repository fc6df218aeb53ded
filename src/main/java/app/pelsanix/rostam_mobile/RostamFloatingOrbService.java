/*
 * Runs a foreground service that puts a draggable, circular launcher-icon orb over other apps and
 * sends prompts off the main thread. Each start reads the token, device id and base URL from
 * intent extras or stored preferences, posts the ongoing notification, then adds the orb if none
 * is shown. The stop action and onDestroy both remove the panel and the orb. The static
 * overlayActive flag tracks whether the overlay should be up, and drag state lives in holders
 * shared with the touch listener along with the window layout params.
 */
package app.pelsanix.rostam_mobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Objects;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import unnamed.BackgroundJob;
import unnamed.CallbackRunnable;
import unnamed.ClickListener;
import unnamed.IntHolder;
import unnamed.NotificationHelper;
import unnamed.OrbListener;
import unnamed.OrbTouchListener;
import unnamed.StringUtils;
import unnamed.ValueMapper;

/**
 * Foreground service that shows a draggable floating orb overlay on top of other apps.
 */
public final class RostamFloatingOrbService extends Service {

    /**
     * Action handled at the top of onStartCommand to tear the overlay down; the notification's
     * close button sends it.
     */
    public static final String ACTION_STOP = "app.pelsanix.rostam_mobile.ORB_STOP";
    /**
     * Id passed to startForeground; the notification stays until stopForeground runs in onDestroy.
     */
    public static final int NOTIF_ID = 9431;

    public static volatile OrbListener orbCallback = null;
    /**
     * Volatile so other threads see changes. It is set true only after the overlay permission
     * check passes, and false on stop, on denied permission and in onDestroy.
     */
    public static volatile boolean overlayActive = false;

    public WindowManager windowManager;
    /**
     * Bound to the main looper, so runnables posted here, such as the fallback callback in
     * sendMessage, run on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LinearLayout orbView;
    public LinearLayout panelView;

    /**
     * Filled on every start by onStartCommand; a blank token or "preview-mode" makes sendMessage
     * skip the background job.
     */
    public String token = "";
    public String deviceId = "";
    public String baseUrl = "https://assistant.example";

    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any onStartCommand, which uses it both to add and to remove overlay views.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts a sticky service, so the action read is
        // guarded.
        if (Objects.equals(intent != null ? intent.getAction() : null, ACTION_STOP)) {
            overlayActive = false;
            removePanel();
            // removeView throws if the view is no longer attached; the error is ignored so the
            // stop path always finishes.
            if (orbView != null) { try { windowManager.removeView(orbView); } catch (Exception e) {} }
            orbView = null;
            stopSelf();
            return START_NOT_STICKY;
        }

        // Required for SYSTEM_ALERT_WINDOW
        if (!Settings.canDrawOverlays(this)) {
            // Without overlay permission, adding the window would fail, so the service stops
            // before going foreground.
            overlayActive = false;
            stopSelf();
            return START_NOT_STICKY;
        }

        SharedPreferences prefs = getSharedPreferences("rostam_orb_prefs", MODE_PRIVATE);
        String extra_token = intent != null ? intent.getStringExtra("orb_token") : null;
        // A null or blank extra falls back to the saved value. Device id and base URL follow the
        // same rule, so a restart with a null intent reuses stored settings.
        if (extra_token == null || StringUtils.isBlank(extra_token)) {
            extra_token = prefs.getString("token", "");
        }
        token = extra_token != null ? extra_token : "";

        String resolvedBaseUrl = "";
        String extra_did = intent != null ? intent.getStringExtra("orb_device_id") : null;
        if (extra_did == null || StringUtils.isBlank(extra_did)) {
            extra_did = prefs.getString("deviceId", "");
        }
        deviceId = extra_did != null ? extra_did : "";

        String extra_baseUrl = intent != null ? intent.getStringExtra("orb_base_url") : null;
        if (extra_baseUrl == null || StringUtils.isBlank(extra_baseUrl)) {
            String prefString = prefs.getString("baseUrl", "https://assistant.example");
            if (prefString != null) {
                resolvedBaseUrl = prefString;
            }
        } else {
            resolvedBaseUrl = extra_baseUrl;
        }
        baseUrl = resolvedBaseUrl;

        // Set before startForeground; a failure there is swallowed and the orb is still attempted.
        overlayActive = true;
        try {
            startForeground(NOTIF_ID, buildForegroundNotification());
        } catch (Exception ignored) {}

        // Show floating orb if not already shown
        if (orbView == null) {
            // A 48dp logo plus 4dp padding on each side fills 56dp of the 58dp window.
            int orbSizePx = dpToPx(58);
            LinearLayout orb = new LinearLayout(this);
            orb.setGravity(Gravity.CENTER);
            GradientDrawable orbBg = new GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    new int[]{0xE6141A29, 0xE62D1F0D} // deep dark → subtle gold tint
            );
            orbBg.setShape(GradientDrawable.OVAL);
            orbBg.setStroke(dpToPx(2), 0xFFF59E0B); // gold ring
            orb.setBackground(orbBg);
            orb.setElevation(dpToPx(10));
            orb.setPadding(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));

            ImageView logo = new ImageView(this);
            logo.setImageResource(R.mipmap.ic_launcher);
            logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams logoLp = new LinearLayout.LayoutParams(
                    dpToPx(48), dpToPx(48));
            logo.setLayoutParams(logoLp);
            // Make logo circular
            logo.setClipToOutline(true);
            // The oval background gives the outline that setClipToOutline clips the square icon
            // to.
            GradientDrawable logoCircle = new GradientDrawable();
            logoCircle.setShape(GradientDrawable.OVAL);
            logo.setBackground(logoCircle);
            orb.addView(logo);

            // Overlays need TYPE_APPLICATION_OVERLAY from Android O and TYPE_PHONE before it.
            // FLAG_NOT_FOCUSABLE leaves key input with the app underneath, and
            // FLAG_LAYOUT_NO_LIMITS lets the orb sit partly off-screen.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    orbSizePx, orbSizePx,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT
            );
            // With TOP|START gravity, x and y are offsets from the top-left corner, and the touch
            // listener changes them while dragging.
            lp.gravity = Gravity.TOP | Gravity.START;
            // Start on the right side
            lp.x = getResources().getDisplayMetrics().widthPixels - orbSizePx - dpToPx(12);
            // Example: at density 3 on a 1080×2400 screen the orb is 174px, x = 1080 − 174 − 36 =
            // 870 and y = 2400 × 0.38 = 912.
            lp.y = (int)(getResources().getDisplayMetrics().heightPixels * 0.38f);

            // Mutable holders for the window's start position, the finger's start point and
            // whether a drag is in progress. They are handed to the touch listener, which changes
            // them across touch events.
            final IntHolder startX = new IntHolder();
            final IntHolder startY = new IntHolder();
            final Ref.FloatRef touchX = new Ref.FloatRef();
            final Ref.FloatRef touchY = new Ref.FloatRef();
            final Ref.BooleanRef dragging = new Ref.BooleanRef();

            orb.setOnTouchListener(new OrbTouchListener(startX, lp, startY, touchX, touchY, dragging, this, orbSizePx, orb));

            try {
                // If addView throws, orbView stays null, so the next start tries again.
                windowManager.addView(orb, lp);
                orbView = orb;
            } catch (Exception ignored) {}
        }

        // START_STICKY asks the system to recreate the service after it is killed, often with a
        // null intent, which the fallbacks above handle.
        return START_STICKY;
    }

    /**
     * With a non-blank token other than "preview-mode", it runs BackgroundJob on a new thread.
     * Otherwise it skips the job and posts CallbackRunnable on the main thread. Either way the
     * callback is passed to the runnable that runs.
     */
    public final void sendMessage(final String systemPrompt, final String userMessage, final ValueMapper callback) {
        if (!StringUtils.isBlank(this.token) && !Objects.equals(this.token, "preview-mode")) {
            new Thread(new BackgroundJob(this, systemPrompt, userMessage, callback, 3)).start();
        } else {
            this.mainHandler.post(new CallbackRunnable(9, callback));
        }
    }

    // ── UI Helpers ────────────────────────────────────────────────────────────

    public static final TextView createActionButton(RostamFloatingOrbService service, String label, String colorHex, Function0 action) {
        // Builds a bold white label on a rounded fill of colorHex; a click runs action through
        // ClickListener.
        TextView button = new TextView(service);
        button.setText(label);
        button.setTextColor(Color.WHITE);
        button.setTextSize(12f);
        button.setTypeface(null, Typeface.BOLD);
        button.setGravity(Gravity.CENTER);
        button.setPadding(service.dpToPx(10), service.dpToPx(9), service.dpToPx(10), service.dpToPx(9));
        GradientDrawable buttonBg = new GradientDrawable();
        buttonBg.setCornerRadius(service.dpToPx(13));
        // parseColor throws IllegalArgumentException if colorHex is not a valid color string.
        buttonBg.setColor(Color.parseColor(colorHex));
        button.setBackground(buttonBg);
        // Width 0 with weight 1 makes buttons in one horizontal row share its width equally, so
        // three buttons each take a third.
        LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        buttonLp.setMargins(service.dpToPx(3), service.dpToPx(3), service.dpToPx(3), service.dpToPx(3));
        button.setLayoutParams(buttonLp);
        button.setOnClickListener(new ClickListener(action, 0));
        return button;
    }

    // Replaces the panel content with a single gold status line
    public static final void showPanelMessage(LinearLayout panel, RostamFloatingOrbService service, String message) {
        // Clears any earlier children first, so the panel shows only this message.
        panel.removeAllViews();
        TextView messageView = new TextView(service);
        messageView.setText(message);
        messageView.setTextColor(Color.parseColor("#FBBF24"));
        messageView.setTextSize(12f);
        messageView.setPadding(service.dpToPx(8), service.dpToPx(8), service.dpToPx(8), service.dpToPx(8));
        panel.addView(messageView);
    }

    /**
     * Does nothing when no panel is shown. The reference is cleared even if removal throws, so a
     * second call also does nothing.
     */
    public void removePanel() {
        if (panelView != null) {
            try { windowManager.removeView(panelView); } catch (Exception ignored) {}
            panelView = null;
        }
    }

    /**
     * applyDimension returns a float and the cast truncates: 58dp at density 2.75 gives 159.5,
     * used as 159.
     */
    public int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    // ── Foreground Notification ───────────────────────────────────────────────

    public Notification buildForegroundNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Orb Channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every build; the channel is registered with the NotificationManager before a
            // notification that uses it is posted.
            NotificationHelper.prepare();
            NotificationChannel channel = NotificationHelper.createOrbChannel();
            NotificationHelper.configureOrbChannel(channel);
            NotificationHelper.hideOrbBadge(channel);
            nm.createNotificationChannel(channel);
        }

        // "Close Orb" PendingIntent
        Intent stopIntent = new Intent(this, RostamFloatingOrbService.class);
        stopIntent.setAction(ACTION_STOP);
        // Request codes 9432 and 9433 keep the two PendingIntents apart. FLAG_IMMUTABLE is
        // required from Android 12, and FLAG_UPDATE_CURRENT updates the extras of an existing
        // matching intent.
        PendingIntent stopPending = PendingIntent.getService(this, 9432, stopIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // "Open App" PendingIntent
        Intent openApp = new Intent(this, MainActivity.class);
        // SINGLE_TOP with CLEAR_TOP brings an existing MainActivity forward instead of stacking a
        // new one.
        openApp.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent openPending = PendingIntent.getActivity(this, 9433, openApp,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? NotificationHelper.newOrbBuilder(this)
                : new Notification.Builder(this);
        // setOngoing keeps the notification from being swiped away, and its one action sends
        // ACTION_STOP back to this service.
        return b
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("گوی شناور رستم فعال است")
                .setContentText("در هر برنامه\u200cای روی گوی رستم بزنید تا صفحه را توضیح دهد یا پاسخ بسازد")
                .setOngoing(true)
                .setContentIntent(openPending)
                .addAction(new Notification.Action.Builder(null, "بستن گوی", stopPending).build())
                .build();
    }

    @Override
    public void onDestroy() {
        // Same teardown as the ACTION_STOP path, so the overlay goes away however the service
        // ends. STOP_FOREGROUND_REMOVE also removes the notification.
        overlayActive = false;
        removePanel();
        if (orbView != null) {
            try { windowManager.removeView(orbView); } catch (Exception ignored) {}
            orbView = null;
        }
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }
}
