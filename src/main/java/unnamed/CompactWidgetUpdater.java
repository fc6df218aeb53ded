/*
 * Builds the compact home-screen widget from the widget preferences and pushes it to each placed
 * instance. updateAllWidgets finds every widget id of the compact provider and draws each one.
 * updateWidget reads style, date visibility and display mode, then picks a title and body for that
 * mode and wires two taps: the cycle button broadcasts to the provider, and the root opens the
 * app.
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

import app.pelsanix.rostam_mobile.R;
import app.pelsanix.rostam_mobile.RostamCompactWidgetProvider;

/** Draws the compact home-screen widget (RostamCompactWidgetProvider). */
public final class CompactWidgetUpdater {
    private CompactWidgetUpdater() {
    }

    /** Redraws every compact widget, e.g. after updateWidgetConfig or a COMPACT_CYCLE tap. */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, RostamCompactWidgetProvider.class));
        for (int id : ids) {
            updateWidget(context, manager, id);
        }
    }

    /**
     * Draws the compact widget from rostam_widget_prefs in its compact_mode_idx mode: 0 the quota,
     * 1 the current tip card, 2 the next reminder. The cycle button sends COMPACT_CYCLE to
     * RostamCompactWidgetProvider; the rest of the widget opens the app.
     */
    public static void updateWidget(Context context, AppWidgetManager manager, int id) {
        SharedPreferences prefs = context.getSharedPreferences("rostam_widget_prefs", Context.MODE_PRIVATE);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_compact);
        // An unset style falls back to golden_07 before HomeWidgetUpdater maps it to a colour.
        views.setInt(R.id.compact_root, "setBackgroundColor", HomeWidgetUpdater.backgroundFor(prefs.getString("widget_style", "golden_07")));
        boolean showDate = prefs.getBoolean("widget_show_date", true);
        // The date view is removed from layout when disabled, and its text is only set when shown.
        views.setViewVisibility(R.id.compact_date, showDate ? View.VISIBLE : View.GONE);
        if (showDate) {
            views.setTextViewText(R.id.compact_date, HomeWidgetUpdater.todayText());
        }

        String title;
        String body;
        // An unset index uses the provider's default mode, and any value other than 1 or 2 shows
        // the quota view.
        switch (prefs.getInt("compact_mode_idx", RostamCompactWidgetProvider.defaultCompactMode)) {
            case 1: {
                KeyValue card = HomeWidgetUpdater.currentCard(prefs);
                title = (String) card.first;
                body = (String) card.second;
                break;
            }
            case 2: {
                title = "یادآور بعدی";
                String reminder = prefs.getString("widget_next_reminder", "");
                // A missing or blank reminder shows the fixed placeholder text instead.
                body = reminder == null || StringUtils.isBlank(reminder) ? "یادآوری ثبت نشده است" : reminder;
                break;
            }
            default: {
                title = "وضعیت رستم";
                // With the quota shown, the body is the quota text, a middle dot and the percent,
                // so a stored 75 ends in "· 75٪"; the defaults are the stock text and 100.
                body = prefs.getBoolean("widget_show_quota", true)
                        ? prefs.getString("widget_quota_text", "آنلاین بدون فیلترشکن") + " · " + prefs.getInt("widget_quota_percent", 100) + "٪"
                        : "رستم آماده است";
                break;
            }
        }
        views.setTextViewText(R.id.compact_title, title);
        views.setTextViewText(R.id.compact_body, body);

        Intent cycle = new Intent(context, RostamCompactWidgetProvider.class);
        cycle.setAction("app.pelsanix.rostam_mobile.COMPACT_CYCLE");
        // FLAG_UPDATE_CURRENT reuses a matching pending intent with request code 3 instead of
        // adding another, and FLAG_IMMUTABLE keeps receivers from altering it.
        views.setOnClickPendingIntent(R.id.compact_cycle,
                PendingIntent.getBroadcast(context, 3, cycle, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        views.setOnClickPendingIntent(R.id.compact_root, HomeWidgetUpdater.launchIntent(context, "home", 10));
        manager.updateAppWidget(id, views);
    }
}
