/*
 * Runs one script through the Driver and checks each reply it records in lastReply: a start with a
 * SEND intent carrying padded text, then calls on the "app" channel and one on "voice". The shared
 * text is handed over once and trimmed, openUrl takes a padded https URL and refuses an ftp one,
 * and the log after "started" must show the VIEW intent that openUrl launched. An unknown method
 * on either channel replies with kind notImplemented.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: a script through the driver reaches MainActivity over the registered channels. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final Driver driver = new Driver(new PrintStream(log, true));

    @After
    public void close() {
        driver.close();
    }

    @Test
    public void scriptRunsTheAppChannelsJobs() throws Exception {
        driver.run("start {\"action\": \"android.intent.action.SEND\", \"type\": \"text/plain\","
                + " \"extras\": {\"android.intent.extra.TEXT\": \"  hello  \"}}");
        driver.run("call app getAppVersion");
        assertEquals("1.3.0", ((Map<?, ?>) driver.lastReply.value).get("versionName"));
        driver.run("call app consumePendingIntent");
        // The pending share is given once with its spaces trimmed; the next call finds nothing and
        // replies null.
        assertEquals(Map.of("type", "share_text", "text", "hello"), driver.lastReply.value);
        driver.run("call app consumePendingIntent");
        assertEquals(null, driver.lastReply.value);
        driver.run("call app openUrl {\"url\": \" https://example.com/a \"}");
        assertEquals(true, driver.lastReply.value);
        driver.run("call app openUrl {\"url\": \"ftp://example.com\"}");
        assertEquals(false, driver.lastReply.value);
        driver.run("started");
        // The logged URL has no spaces around it, so openUrl trims before starting the VIEW
        // intent.
        assertTrue(log.toString().contains("started android.intent.action.VIEW https://example.com/a"));
        driver.run("call app noSuchMethod");
        assertEquals("notImplemented", driver.lastReply.kind);
        driver.run("call voice noSuchMethod");
        assertEquals("notImplemented", driver.lastReply.kind);
    }
}
