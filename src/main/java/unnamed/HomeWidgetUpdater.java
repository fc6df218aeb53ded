/*
 * updateAllWidgets finds every placed instance of the widget provider and redraws each through
 * updateWidget, which re-reads the shared preferences, fills one RemoteViews with background,
 * date, quota, reminder and tip card, attaches the four click intents and pushes it with
 * updateAppWidget. Nothing is cached between calls, so calling it after the preferences change
 * shows the new values.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import app.pelsanix.rostam_mobile.MainActivity;
import app.pelsanix.rostam_mobile.R;
import app.pelsanix.rostam_mobile.RostamHomeWidgetProvider;

import java.util.Date;

/**
 * Draws the home widget from the rostam_widget_prefs keys that updateWidgetConfig writes, and
 * wires its buttons: next card and refresh go back to RostamHomeWidgetProvider, the others open
 * MainActivity with WIDGET_LAUNCH and a rostam_widget_target.
 */
public final class HomeWidgetUpdater {
    private HomeWidgetUpdater() {
    }

    public static void updateAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, RostamHomeWidgetProvider.class));
        for (int id : ids) {
            updateWidget(context, manager, id);
        }
    }

    public static void updateWidget(Context context, AppWidgetManager manager, int id) {
        SharedPreferences prefs = context.getSharedPreferences("rostam_widget_prefs", Context.MODE_PRIVATE);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_home);
        // Without a saved style the golden default applies, so the gold background is used.
        views.setInt(R.id.widget_root, "setBackgroundColor", backgroundFor(prefs.getString("widget_style", "golden_07")));

        boolean showDate = prefs.getBoolean("widget_show_date", true);
        // Date and quota default to shown; GONE removes a row from the layout rather than leaving
        // a gap.
        views.setViewVisibility(R.id.widget_date, showDate ? View.VISIBLE : View.GONE);
        if (showDate) {
            views.setTextViewText(R.id.widget_date, todayText());
        }

        boolean showQuota = prefs.getBoolean("widget_show_quota", true);
        views.setViewVisibility(R.id.widget_quota_box, showQuota ? View.VISIBLE : View.GONE);
        if (showQuota) {
            int percent = prefs.getInt("widget_quota_percent", 100);
            views.setTextViewText(R.id.widget_quota_text, prefs.getString("widget_quota_text", "آنلاین بدون فیلترشکن"));
            views.setTextViewText(R.id.widget_quota_percent, percent + "٪");
            // A maximum of 100 lets the stored value fill the bar directly: 40 fills 40 of 100,
            // and the default 100 fills it.
            views.setProgressBar(R.id.widget_quota_bar, 100, percent, false);
        }

        // A blank reminder hides its line rather than showing an empty row.
        String reminder = prefs.getString("widget_next_reminder", "");
        boolean hasReminder = reminder != null && !StringUtils.isBlank(reminder);
        views.setViewVisibility(R.id.widget_reminder, hasReminder ? View.VISIBLE : View.GONE);
        if (hasReminder) {
            views.setTextViewText(R.id.widget_reminder, "⏰ " + reminder);
        }

        KeyValue card = currentCard(prefs);
        views.setTextViewText(R.id.widget_card_title, (CharSequence) card.first);
        views.setTextViewText(R.id.widget_card_body, (CharSequence) card.second);

        views.setOnClickPendingIntent(R.id.widget_next_card, providerIntent(context, "app.pelsanix.rostam_mobile.WIDGET_NEXT_CARD", 1));
        views.setOnClickPendingIntent(R.id.widget_refresh, providerIntent(context, "app.pelsanix.rostam_mobile.WIDGET_REFRESH", 2));
        // Both launch intents share component and action and differ only in extras, which
        // PendingIntent matching ignores; request codes 10 and 11 keep them apart, else
        // FLAG_UPDATE_CURRENT would give both the later target.
        views.setOnClickPendingIntent(R.id.widget_root, launchIntent(context, "home", 10));
        views.setOnClickPendingIntent(R.id.widget_voice, launchIntent(context, "live_voice", 11));
        // Replaces the widget's whole view, so every view set above must be in this one
        // RemoteViews.
        manager.updateAppWidget(id, views);
    }

    /** The tip card at widget_card_idx, which RostamHomeWidgetProvider advances. */
    public static KeyValue currentCard(SharedPreferences prefs) {
        // The stored index selects straight into the provider's card array, 0 when never set.
        return RostamHomeWidgetProvider.cards[prefs.getInt("widget_card_idx", 0)];
    }

    /** Opens MainActivity with WIDGET_LAUNCH; the request code keeps each target's PendingIntent apart. */
    public static PendingIntent launchIntent(Context context, String target, int requestCode) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("app.pelsanix.rostam_mobile.WIDGET_LAUNCH");
        intent.putExtra("rostam_widget_target", target);
        // NEW_TASK is needed to start an activity from a non-activity context; SINGLE_TOP with
        // CLEAR_TOP reuses a running MainActivity instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE is required from Android 12 on; FLAG_UPDATE_CURRENT refreshes the extras
        // of an existing matching intent.
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Today's date in the Persian calendar, e.g. «دوشنبه ۱۰ تیر». */
    public static String todayText() {
        // The skeleton asks for weekday, day and full month name in the locale's own layout, and
        // the calendar keyword selects the Persian calendar.
        android.icu.text.DateFormat format = android.icu.text.DateFormat.getInstanceForSkeleton("EEEEdMMMM",
                new android.icu.util.ULocale("fa_IR@calendar=persian"));
        return format.format(new Date());
    }

    /** Golden styles get the gold card, any other style the dark one. */
    public static int backgroundFor(String style) {
        // A null style falls to the dark colour.
        return style != null && style.startsWith("golden") ? 0xFF3A2C0A : 0xFF1C1F2B;
    }

    private static PendingIntent providerIntent(Context context, String action, int requestCode) {
        Intent intent = new Intent(context, RostamHomeWidgetProvider.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
