/*
 * Drives the home and compact app widgets under Robolectric through a Driver that takes text
 * commands ("start", "widget", "click", "call app ..."), then reads back what each widget shows
 * from the shadow AppWidgetManager. The helper widget adds one widget and takes the newest id for
 * its provider, and view and text find a child in the view the shadow holds for that id. Besides
 * the Driver's app, tests share state through the "rostam_widget_prefs" SharedPreferences, which
 * some tests write directly to fix the card index before a redraw.
 */
package app.pelsanix.rostam_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Driver;

/** The home and compact widgets, their buttons, updateWidgetConfig, refreshWidgets and pinHomeWidget. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {
    /**
     * Collects what the Driver prints in memory, through an autoflushing PrintStream.
     */
    final ByteArrayOutputStream log = new ByteArrayOutputStream();
    final Driver driver = new Driver(new PrintStream(log, true));

    @After
    public void close() {
        // JUnit makes a new instance, and so a new Driver, for each test, and this closes it when
        // the test ends, passed or failed.
        driver.close();
    }

    /** Adds a widget of that kind and returns its id. */
    int widget(String kind) throws Exception {
        driver.run("widget " + kind);
        // Any kind other than "home" maps to the compact provider, so a misspelled kind reads the
        // compact widget ids.
        Class<?> provider = kind.equals("home") ? RostamHomeWidgetProvider.class : RostamCompactWidgetProvider.class;
        // The newest widget is taken to be the last id in the array; if the provider has no widget
        // the array is empty and the index throws ArrayIndexOutOfBoundsException.
        int[] ids = AppWidgetManager.getInstance(driver.app()).getAppWidgetIds(new ComponentName(driver.app(), provider));
        return ids[ids.length - 1];
    }

    View view(int widgetId, int viewId) {
        // findViewById gives null for a view id the widget layout lacks, and text() would then
        // throw a NullPointerException on the cast result.
        return shadowOf(AppWidgetManager.getInstance(driver.app())).getViewFor(widgetId).findViewById(viewId);
    }

    String text(int widgetId, int viewId) {
        return ((TextView) view(widgetId, viewId)).getText().toString();
    }

    @Test
    public void nextCardShowsEachTipAndWrapsAfterTheEighth() throws Exception {
        driver.run("start");
        int id = widget("home");
        for (int i = 1; i <= 9; i++) {
            driver.run("click " + id + " widget_next_card");
            // The first click shows cards[1] and the eighth shows cards[8 % 8] = cards[0], so each
            // click moves one step through eight cards; the ninth click, 9 % 8 = 1, shows that the
            // index wraps.
            assertEquals(RostamHomeWidgetProvider.cards[i % 8].first, text(id, R.id.widget_card_title));
            assertEquals(RostamHomeWidgetProvider.cards[i % 8].second, text(id, R.id.widget_card_body));
        }
        // Refresh redraws from the stored index without moving it.
        driver.app().getSharedPreferences("rostam_widget_prefs", Context.MODE_PRIVATE).edit().putInt("widget_card_idx", 5).commit();
        driver.run("click " + id + " widget_refresh");
        assertEquals(RostamHomeWidgetProvider.cards[5].first, text(id, R.id.widget_card_title));
    }

    @Test
    public void updateWidgetConfigClampsThePercentAndHidesWhatIsOff() throws Exception {
        int home = widget("home");
        int compact = widget("compact");
        // The percent of 150 is clamped to 100 for the bar and the label; the compact body joins
        // quota text and percent with " · ", and the reminder gets an alarm-clock prefix.
        driver.run("call app updateWidgetConfig {\"quotaPercent\": 150, \"quotaText\": \"حجم\", \"nextReminderText\": \"جلسه\"}");
        assertEquals(true, driver.lastReply.value);
        assertEquals(100, ((ProgressBar) view(home, R.id.widget_quota_bar)).getProgress());
        assertEquals("100٪", text(home, R.id.widget_quota_percent));
        assertEquals("⏰ جلسه", text(home, R.id.widget_reminder));
        assertEquals("حجم · 100٪", text(compact, R.id.compact_body));

        // -5 clamps to 0 (checked in the prefs below), the false flags hide date and quota, and a
        // reminder of only spaces counts as none and hides that line.
        driver.run("call app updateWidgetConfig {\"quotaPercent\": -5, \"showDate\": false, \"showQuota\": false, \"nextReminderText\": \"  \"}");
        assertEquals(View.GONE, view(home, R.id.widget_date).getVisibility());
        assertEquals(View.GONE, view(home, R.id.widget_quota_box).getVisibility());
        assertEquals(View.GONE, view(home, R.id.widget_reminder).getVisibility());
        assertEquals(View.GONE, view(compact, R.id.compact_date).getVisibility());
        assertEquals(0, driver.app().getSharedPreferences("rostam_widget_prefs", 0).getInt("widget_quota_percent", -1));
        // With the quota hidden the compact body shows a fixed fallback text instead of the quota
        // line.
        assertEquals("رستم آماده است", text(compact, R.id.compact_body));
    }

    @Test
    public void compactWidgetCyclesItsThreeModes() throws Exception {
        // Set before the widget exists, so the compact widget's first drawing already has the
        // reminder text.
        driver.run("call app updateWidgetConfig {\"nextReminderText\": \"دندانپزشکی\"}");
        int id = widget("compact");
        // Expected titles in order: status, the current home card's title (index still 0), the
        // next-reminder mode, then status again after the third click, closing a cycle of three.
        String[] titles = {"وضعیت رستم", RostamHomeWidgetProvider.cards[0].first.toString(), "یادآور بعدی", "وضعیت رستم"};
        for (int i = 0; i < titles.length; i++) {
            if (i > 0) {
                driver.run("click " + id + " compact_cycle");
            }
            assertEquals(titles[i], text(id, R.id.compact_title));
        }
        // From status, two clicks reach the reminder mode, whose body is the configured reminder
        // text.
        driver.run("click " + id + " compact_cycle");
        driver.run("click " + id + " compact_cycle");
        assertEquals("دندانپزشکی", text(id, R.id.compact_body));
    }

    @Test
    public void widgetTapsOpenTheAppAtTheirTarget() throws Exception {
        driver.run("start");
        int home = widget("home");
        int compact = widget("compact");
        // Both taps come before "started", and the two onOsIntent calls then arrive in tap order:
        // the voice button with target live_voice, the compact root with target home.
        driver.run("click " + home + " widget_voice");
        driver.run("click " + compact + " compact_root");
        driver.run("started");
        assertEquals(2, driver.dartCalls.size());
        assertEquals("onOsIntent", driver.dartCalls.get(0).method);
        assertEquals("{type=widget_target, target=live_voice}", driver.dartCalls.get(0).arguments.toString());
        assertEquals("{type=widget_target, target=home}", driver.dartCalls.get(1).arguments.toString());
    }

    @Test
    public void refreshAndPinWidgets() throws Exception {
        int home = widget("home");
        // Written straight to storage so refreshWidgets must redraw from the stored index, giving
        // cards[3].
        driver.app().getSharedPreferences("rostam_widget_prefs", 0).edit().putInt("widget_card_idx", 3).commit();
        driver.run("call app refreshWidgets");
        assertEquals(true, driver.lastReply.value);
        assertEquals(RostamHomeWidgetProvider.cards[3].first, text(home, R.id.widget_card_title));

        // Pinning succeeds while the shadow reports pin requests as supported; after it is turned
        // off, a call with no kind replies false.
        driver.run("call app pinHomeWidget {\"kind\": \"compact\"}");
        assertEquals(true, driver.lastReply.value);
        shadowOf(AppWidgetManager.getInstance(driver.app())).setRequestPinAppWidgetSupported(false);
        driver.run("call app pinHomeWidget");
        assertFalse((Boolean) driver.lastReply.value);
    }
}
