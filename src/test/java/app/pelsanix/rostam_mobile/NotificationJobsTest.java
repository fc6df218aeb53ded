/*
 * Drives the app's notification features end to end through a Driver that takes text commands,
 * prints its output into log, and keeps the last method-channel reply and the calls made into
 * Dart. Each test builds its state with commands such as grant, feed, call and run. It then checks
 * the notification manager's active list, the pending jobs and alarms, or the Dart events. The
 * @Before step empties NotificationReader's process-wide unread list, and the @After step closes
 * the driver and puts RostamPushHelper.feedBaseUrl back, so a test sees neither another test's
 * notifications nor its feed. Two id formulas recur: an update posts as 96000 plus its version
 * code, and an announcement as 97000 plus its id's hash, made positive, modulo 2000.
 */
package app.pelsanix.rostam_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Driver;
import unnamed.NotificationReader;
import unnamed.RostamPushHelper;

/** The notification jobs, each run from the start through the driver. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    /**
     * One day in milliseconds (86,400,000), used to age announcements; NotificationRulesTest reads
     * it as well.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    final ByteArrayOutputStream log = new ByteArrayOutputStream();
    /**
     * Autoflush is on, so log.toString() already holds the driver's output when a command returns.
     */
    final Driver driver = new Driver(new PrintStream(log, true));
    /** The feed setting outlives a test; it is put back so later tests' jobs don't reach this test's feed. */
    final String feedUrl = RostamPushHelper.feedBaseUrl;

    @Before
    public void setUp() {
        // The unread list lives as long as the process; each test starts with none.
        NotificationReader.clearUnread();
    }

    @After
    public void close() {
        driver.close();
        RostamPushHelper.feedBaseUrl = feedUrl;
    }

    NotificationManager manager() {
        // The notification service of the app the driver runs; posted() and several tests read its
        // active notifications.
        return (NotificationManager) driver.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Channel and title of each posted notification, by id order. */
    List<String> posted() {
        // Each entry is "id channel title". Sorting these strings orders them by id here because
        // the compared ids have the same number of digits, so 96007 comes before any 97xxx id.
        List<String> list = new ArrayList<>();
        for (StatusBarNotification s : manager().getActiveNotifications()) {
            Notification n = s.getNotification();
            list.add(s.getId() + " " + n.getChannelId() + " " + n.extras.getCharSequence(Notification.EXTRA_TITLE));
        }
        list.sort(null);
        return list;
    }

    /** Serves a feed with an update to version 7 and the given announcements, and points the app at it. */
    static void feed(Driver driver, String announcements) throws Exception {
        // A new temp file on each call. The JSON always offers update versionCode 7 named 1.4.0,
        // and the given comma-joined announcement objects go inside the array.
        Path file = Files.createTempFile("feed", ".json");
        Files.writeString(file, "{\"success\": true, \"update\": {\"available\": true, \"versionCode\": 7,"
                + " \"version\": \"1.4.0\", \"releaseNotes\": \"Faster\"}, \"announcements\": [" + announcements + "]}");
        // The feed command points the app at this file, and later run commands make the sync job
        // read it.
        driver.run("feed " + file);
    }

    /**
     * One announcement object whose title is T plus the id and whose createdAt is now minus age:
     * age 0 is fresh, and 15 * DAY is fifteen days old.
     */
    static String announcement(String id, long age) {
        return "{\"id\": \"" + id + "\", \"title\": \"T" + id + "\", \"message\": \"M\", \"createdAt\": "
                + (System.currentTimeMillis() - age) + "}";
    }

    @Test
    public void feedSyncPostsTheUpdateAndTwoAnnouncementsOnce() throws Exception {
        driver.run("start");
        driver.run("grant POST_NOTIFICATIONS");
        // Three announcements aged 0, one day and fifteen days; only the first two are expected to
        // post.
        feed(driver, announcement("a1", 0) + "," + announcement("a2", DAY) + "," + announcement("old", 15 * DAY));
        // run executes the pending work, and the log shows that job 9451, the sync job service,
        // ran.
        driver.run("run");
        assertTrue(log.toString().contains("job 9451 .RostamNotificationSyncJobService"));
        // The update posts as 96000 + 7 = 96007, and each announcement as 97000 plus its hash
        // remainder; the sync puts a prefix before each title. The fifteen-day-old announcement is
        // absent.
        assertEquals(List.of(96007 + " rostam_app_updates \ud83d\ude80 \u0646\u0633\u062e\u0647 \u062c\u062f\u06cc\u062f \u0631\u0633\u062a\u0645 v1.4.0 \u0645\u0646\u062a\u0634\u0631 \u0634\u062f!",
                (97000 + Math.abs("a1".hashCode()) % 2000) + " rostam_broadcast_notifications \ud83d\udce2 Ta1",
                (97000 + Math.abs("a2".hashCode()) % 2000) + " rostam_broadcast_notifications \ud83d\udce2 Ta2"), posted());
        // With the shade cleared, a second sync posts nothing, because the update and both
        // announcements were recorded as seen on the first pass.
        manager().cancelAll();
        driver.run("run");
        assertEquals(List.of(), posted());
    }

    @Test
    public void postBroadcastNotificationPostsEachAnnouncementOnce() throws Exception {
        // The permission comes first; without it the call returns false and nothing posts (see
        // NotificationRulesTest).
        driver.run("grant POST_NOTIFICATIONS");
        // The first post of id n1 returns true and shows the title as given, with none of the
        // prefix the sync adds.
        driver.run("call app postBroadcastNotification {\"id\": \"n1\", \"title\": \"Hello\", \"body\": \"World\"}");
        assertEquals(true, driver.lastReply.value);
        assertEquals(List.of((97000 + Math.abs("n1".hashCode()) % 2000) + " rostam_broadcast_notifications Hello"), posted());
        // The same id again returns false, so an announcement posts only once.
        driver.run("call app postBroadcastNotification {\"id\": \"n1\", \"title\": \"Hello\", \"body\": \"World\"}");
        assertEquals(false, driver.lastReply.value);
    }

    @Test
    public void broadcastInboxIntentReachesDartAsOpenNotifications() throws Exception {
        // Cold start from a tapped notification: the payload waits for Dart to ask.
        driver.run("start {\"action\": \"app.pelsanix.rostam_mobile.OPEN_BROADCAST_INBOX\", \"extras\": {\"announcement_id\": \"n1\"}}");
        // The cold-start intent's payload is kept until consumePendingIntent asks for it. Its
        // announcement_id extra comes back as announcementId, with openUpdate false.
        driver.run("call app consumePendingIntent");
        assertEquals(Map.of("type", "open_notifications", "openUpdate", false, "announcementId", "n1"), driver.lastReply.value);
        // A tap while the app runs.
        driver.run("grant POST_NOTIFICATIONS");
        // An update with version 1234 gets id 96000 + 1234 = 96234, which is the id the tap below
        // targets.
        driver.run("call app postBroadcastNotification {\"isUpdate\": true, \"updateVersionCode\": 1234, \"title\": \"Up\"}");
        driver.run("tap-notification 96234");
        // The tap reaches Dart as the newest onOsIntent call; for an update, openUpdate is true
        // and announcementId is empty.
        Driver.DartCall event = driver.dartCalls.get(driver.dartCalls.size() - 1);
        assertEquals("onOsIntent", event.method);
        assertEquals(Map.of("type", "open_notifications", "openUpdate", true, "announcementId", ""), event.arguments);
    }

    @Test
    public void markNotificationSeenNativeKeepsThemFromBeingPosted() throws Exception {
        driver.run("grant POST_NOTIFICATIONS");
        // Marking announcement n1 and update version 10 as seen ahead of time blocks both from
        // posting.
        driver.run("call app markNotificationSeenNative {\"announcementId\": \"n1\", \"updateVersionCode\": 10}");
        assertEquals(true, driver.lastReply.value);
        driver.run("call app postBroadcastNotification {\"id\": \"n1\"}");
        assertEquals(false, driver.lastReply.value);
        driver.run("call app postBroadcastNotification {\"isUpdate\": true, \"updateVersionCode\": 10}");
        assertEquals(false, driver.lastReply.value);
        // Version 11 is newer than the seen 10, so it still posts.
        driver.run("call app postBroadcastNotification {\"isUpdate\": true, \"updateVersionCode\": 11}");
        assertEquals(true, driver.lastReply.value);
    }

    @Test
    public void broadcastSettingCancelsAndReschedulesTheSyncJob() throws Exception {
        // 9451 is the sync job's id, and the broadcast setting switches that job on and off.
        JobScheduler jobs = (JobScheduler) driver.app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        driver.run("call app getBroadcastNotifsEnabled");
        assertEquals(true, driver.lastReply.value);
        // Broadcasts are on by default, and the job is already pending when the first call
        // returns.
        assertNotNull(jobs.getPendingJob(9451));
        driver.run("call app setBroadcastNotifsEnabled {\"enabled\": false}");
        driver.run("call app getBroadcastNotifsEnabled");
        assertEquals(false, driver.lastReply.value);
        // Turning the setting off cancels the job.
        assertNull(jobs.getPendingJob(9451));
        driver.run("call app setBroadcastNotifsEnabled {\"enabled\": true}");
        // Turning it back on schedules the job again with a 15-minute period: 15 * 60 * 1000 =
        // 900000 ms.
        assertEquals(15 * 60 * 1000L, jobs.getPendingJob(9451).getIntervalMillis());
    }

    @Test
    public void notificationPermissionIsAskedForAndReported() throws Exception {
        driver.run("call app isNotificationPermissionGranted");
        assertEquals(false, driver.lastReply.value);
        // The request returns false while the dialog is open. The test checks that
        // POST_NOTIFICATIONS was the permission asked for, then answers with permissions grant and
        // reads the state again.
        driver.run("call app requestNotificationPermission");
        assertEquals(false, driver.lastReply.value);
        assertEquals(List.of("android.permission.POST_NOTIFICATIONS"),
                List.of(shadowOf(driver.activity).getLastRequestedPermission().requestedPermissions));
        driver.run("permissions grant");
        driver.run("call app isNotificationPermissionGranted");
        assertEquals(true, driver.lastReply.value);
    }

    @Test
    public void scheduledReminderPostsWhenItsAlarmRuns() throws Exception {
        driver.run("grant POST_NOTIFICATIONS");
        // The trigger is a day ahead, so nothing posts until run fires the alarm, which the log
        // records as alarm at that time.
        long at = System.currentTimeMillis() + DAY;
        driver.run("call app scheduleReminder {\"id\": 42, \"title\": \"Tea\", \"body\": \"Drink tea\", \"triggerAtMs\": " + at + "}");
        assertEquals(true, driver.lastReply.value);
        assertEquals(List.of(), posted());
        driver.run("run");
        assertTrue(log.toString().contains("alarm at " + at));
        assertEquals(List.of("42 rostam_reminders Tea"), posted());
        // The reminder posts on the rostam_reminders channel under its own id 42, with the title
        // as title and the body as the notification's text.
        assertEquals("Drink tea", manager().getActiveNotifications()[0].getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void cancelReminderRemovesItsAlarm() throws Exception {
        // Neither reminder has a triggerAtMs. After 43 is cancelled one alarm is left, and running
        // it posts only 42.
        driver.run("call app scheduleReminder {\"id\": 42, \"title\": \"Tea\"}");
        driver.run("call app scheduleReminder {\"id\": 43, \"title\": \"Walk\"}");
        driver.run("call app cancelReminder {\"id\": 43}");
        assertEquals(true, driver.lastReply.value);
        AlarmManager alarms = (AlarmManager) driver.app().getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        driver.run("run");
        assertEquals(List.of("42 rostam_reminders Tea"), posted());
    }

    @Test
    public void showInstantNotificationPostsAtOnce() throws Exception {
        // No permission is granted in this test, yet the instant notification posts at once, on
        // the reminders channel under the given id 7.
        driver.run("call app showInstantNotification {\"id\": 7, \"title\": \"Now\", \"body\": \"Instant\"}");
        assertEquals(true, driver.lastReply.value);
        assertEquals(List.of("7 rostam_reminders Now"), posted());
    }

    @Test
    public void unreadNotificationsAreListedNewestFirstAndCleared() throws Exception {
        // post-notification stands for another app posting: the package, then a title and text
        // split at the bar. Each post is also sent to Dart as onNotificationPosted.
        driver.run("post-notification org.chat Ali | Hello there");
        driver.run("post-notification org.mail Sara | Lunch?");
        Driver.DartCall event = driver.dartCalls.get(driver.dartCalls.size() - 1);
        assertEquals("onNotificationPosted", event.method);
        assertEquals("Lunch?", ((Map<?, ?>) event.arguments).get("text"));
        // The unread list comes back newest first and capped by limit, so with limit 1 only the
        // newest entry remains.
        driver.run("call app getUnreadNotifications {\"limit\": 5}");
        List<?> unread = (List<?>) driver.lastReply.value;
        assertEquals(2, unread.size());
        assertEquals("Sara", ((Map<?, ?>) unread.get(0)).get("title"));
        assertEquals("Ali", ((Map<?, ?>) unread.get(1)).get("title"));
        driver.run("call app getUnreadNotifications {\"limit\": 1}");
        assertEquals(1, ((List<?>) driver.lastReply.value).size());
        driver.run("call app clearUnreadNotifications");
        // After clearing, a call with no limit returns an empty list.
        driver.run("call app getUnreadNotifications");
        assertEquals(List.of(), driver.lastReply.value);
    }

    @Test
    public void replyReachesTheNewestNotificationsReplyAction() throws Exception {
        driver.run("post-notification org.chat Ali | Hello there");
        driver.run("post-notification org.mail Sara | Lunch?");
        // The reply goes to the newest notification, org.mail's. Its reply action receives the
        // text, which the driver collects in notificationReplies.
        driver.run("call app replyToLatestNotification {\"text\": \"On my way\"}");
        assertEquals(Map.of("success", true, "app", "org.mail", "title", "Sara"), driver.lastReply.value);
        assertEquals(List.of("On my way"), driver.notificationReplies);
        assertTrue(log.toString().contains("notification reply to org.mail|"));
    }

    @Test
    public void openNotificationListenerSettingsOpensTheSystemScreen() throws Exception {
        // The call returns true and starts an activity with the notification listener settings
        // action.
        driver.run("call app openNotificationListenerSettings");
        assertEquals(true, driver.lastReply.value);
        Intent opened = shadowOf(driver.app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, opened.getAction());
    }
}
