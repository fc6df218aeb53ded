/*
 * Compact home-screen widget provider: on update it redraws each given widget id through
 * CompactWidgetUpdater, and on a COMPACT_CYCLE broadcast it moves a stored mode index through
 * three values and redraws every widget.
 */
package app.pelsanix.rostam_mobile;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Objects;

import unnamed.CompactWidgetUpdater;

public final class RostamCompactWidgetProvider extends AppWidgetProvider {
    @Override public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        for (int id : ids) {
            CompactWidgetUpdater.updateWidget(context, manager, id);
        }
    }

    @Override public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (Objects.equals(intent.getAction(), "app.pelsanix.rostam_mobile.COMPACT_CYCLE")) {
            SharedPreferences prefs = context.getSharedPreferences("rostam_widget_prefs", Context.MODE_PRIVATE);
            // Wraps 0→1→2→0. With no stored value it starts from defaultCompactMode, so the first
            // tap stores 1.
            int idx = (prefs.getInt("compact_mode_idx", defaultCompactMode) + 1) % 3;
            prefs.edit().putInt("compact_mode_idx", idx).apply();
            CompactWidgetUpdater.updateAllWidgets(context);
        }
    }

    public static final int defaultCompactMode = 0;
}
