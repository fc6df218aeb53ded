/*
 * Checks the limits around the notification jobs with the same Driver set-up as
 * NotificationJobsTest: setUp empties the unread list, and close restores the feed URL. takePosted
 * reads the active notification ids and then cancels them all, so each call sees only what was
 * posted since the previous call. announcementId repeats the formula for announcement ids: 97000
 * plus the hash remainder.
 */
package app.pelsanix.rostam_mobile;

import static org.junit.Assert.assertEquals;

import android.app.NotificationManager;
import android.content.Context;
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

/** The rules under the notification jobs: feed limits and filters, the permission, and replies that can't go. */
@RunWith(RobolectricTestRunner.class)
public class NotificationRulesTest {
    final ByteArrayOutputStream log = new ByteArrayOutputStream();
    final Driver driver = new Driver(new PrintStream(log, true));
    /** The feed setting outlives a test; it is put back so later tests' jobs don't reach this test's feed. */
    final String feedUrl = RostamPushHelper.feedBaseUrl;

    @Before
    public void setUp() {
        NotificationReader.clearUnread();
    }

    @After
    public void close() {
        driver.close();
        RostamPushHelper.feedBaseUrl = feedUrl;
    }

    /** The ids posted since the last call, sorted; the shade is then cleared. */
    List<Integer> takePosted() {
        NotificationManager manager = (NotificationManager) driver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Integer> ids = new ArrayList<>();
        for (StatusBarNotification s : manager.getActiveNotifications()) {
            ids.add(s.getId());
        }
        ids.sort(null);
        // Cancelling after reading is what makes the next call report only new posts.
        manager.cancelAll();
        return ids;
    }

    static int announcementId(String id) {
        // Mirrors the ids the app posts for announcements: 97000 plus the id string's hash, made
        // positive, modulo 2000.
        return 97000 + Math.abs(id.hashCode()) % 2000;
    }

    @Test
    public void feedSyncKeepsToItsLimitsAndFilters() throws Exception {
        driver.run("grant POST_NOTIFICATIONS");
        long now = System.currentTimeMillis();
        Path file = Files.createTempFile("feed", ".json");
        // Version 4 is the installed one, so this update is not news; of three fresh announcements only two
        // go per sync, an old one never, one without an id is skipped.
        Files.writeString(file, "{\"success\": true, \"update\": {\"available\": true, \"versionCode\": 4},"
                + " \"announcements\": [{\"id\": \"a1\", \"createdAt\": " + now + "}, {\"id\": \"old\", \"createdAt\": "
                + (now - 15 * NotificationJobsTest.DAY) + "}, {\"title\": \"no id\"}, {\"id\": \"a2\"}, {\"id\": \"a3\", \"createdAt\": " + now + "}]}");
        driver.run("start");
        driver.run("feed " + file);
        // a2 has no createdAt yet still counts as usable, and the first sync stops after a1 and
        // a2, in feed order.
        driver.run("run");
        assertEquals(List.of(announcementId("a1"), announcementId("a2")), takePosted());
        driver.run("run");
        // The next sync picks up a3, the one left over from the cap of two.
        assertEquals(List.of(announcementId("a3")), takePosted());
        // A feed without success is ignored; a newer update then shows once.
        Files.writeString(file, "{\"success\": false, \"update\": {\"available\": true, \"versionCode\": 9}}");
        driver.run("run");
        assertEquals(List.of(), takePosted());
        Files.writeString(file, "{\"success\": true, \"update\": {\"available\": true, \"versionCode\": 9}}");
        driver.run("run");
        // The feed is valid again, so the update posts once as 96000 + 9 = 96009; the following
        // run posts nothing.
        assertEquals(List.of(96009), takePosted());
        driver.run("run");
        assertEquals(List.of(), takePosted());
    }

    @Test
    public void withoutPermissionNothingIsPostedOrMarkedSeen() throws Exception {
        // Without POST_NOTIFICATIONS both calls return false and nothing is recorded as seen, so
        // after the grant the same two calls succeed.
        driver.run("call app postBroadcastNotification {\"id\": \"n1\", \"title\": \"Hello\"}");
        assertEquals(false, driver.lastReply.value);
        driver.run("call app postBroadcastNotification {\"isUpdate\": true, \"updateVersionCode\": 12}");
        assertEquals(false, driver.lastReply.value);
        driver.run("grant POST_NOTIFICATIONS");
        driver.run("call app postBroadcastNotification {\"id\": \"n1\", \"title\": \"Hello\"}");
        assertEquals(true, driver.lastReply.value);
        driver.run("call app postBroadcastNotification {\"isUpdate\": true, \"updateVersionCode\": 12}");
        assertEquals(true, driver.lastReply.value);
        // Version 11 is refused because version 12 has been seen. The sorted ids put 96012 ahead
        // of the announcement's 97000-range id.
        driver.run("call app postBroadcastNotification {\"isUpdate\": true, \"updateVersionCode\": 11}");
        assertEquals(false, driver.lastReply.value);
        assertEquals(List.of(96012, announcementId("n1")), takePosted());
    }

    @Test
    public void replyFailsWithoutTextOrAReplyableNotification() throws Exception {
        // No notification has been posted, so there is nothing to reply to and success is false.
        driver.run("call app replyToLatestNotification {\"text\": \"hi\"}");
        assertEquals(false, ((Map<?, ?>) driver.lastReply.value).get("success"));
        driver.run("post-notification org.chat Ali | Hello there");
        // Text made only of spaces fails too, even with a notification present, and no reply is
        // sent.
        driver.run("call app replyToLatestNotification {\"text\": \"  \"}");
        assertEquals(false, ((Map<?, ?>) driver.lastReply.value).get("success"));
        assertEquals(List.of(), driver.notificationReplies);
    }
}
