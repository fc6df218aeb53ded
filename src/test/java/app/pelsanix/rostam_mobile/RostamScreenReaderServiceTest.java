/*
 * Checks what the screen reader captures of other apps' windows and passes to Dart through
 * getCapturedScreenContext, and checks that its two settings calls open the system screens. A
 * capture stays until a call with consume true returns it and clears it, and screens of the app's
 * own package do not replace it.
 */
package app.pelsanix.rostam_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Driver;

/** The screen reader: what it captures of other apps' windows for Dart (getCapturedScreenContext), and its settings. */
@RunWith(RobolectricTestRunner.class)
public class RostamScreenReaderServiceTest {
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final Driver driver = new Driver(new PrintStream(log, true));

    @After
    public void close() {
        driver.close();
    }

    @Test
    public void capturedScreenGoesToDartOnceWhenConsumed() throws Exception {
        // A consuming call comes first, so the check below starts from an empty capture.
        driver.run("call app getCapturedScreenContext {\"consume\": true}");
        driver.run("call app getCapturedScreenContext");
        assertNull(driver.lastReply.value);
        driver.run("install org.telegram.messenger Telegram");
        driver.run("screen org.telegram.messenger Sara | See you at 5 | _");
        driver.run("call app getCapturedScreenContext");
        // The capture names the app by its installed label and joins the text parts with newlines;
        // the _ part is left out.
        assertEquals(Map.of("appLabel", "Telegram", "visibleText", "Sara\nSee you at 5"), driver.lastReply.value);
        // The app's own windows (the orb's panel) are not the screen to read.
        driver.run("screen app.pelsanix.rostam_mobile Our panel");
        driver.run("call app getCapturedScreenContext {\"consume\": true}");
        // The earlier capture is still the one returned, and consume true clears it afterwards.
        assertEquals(Map.of("appLabel", "Telegram", "visibleText", "Sara\nSee you at 5"), driver.lastReply.value);
        driver.run("call app getCapturedScreenContext");
        assertNull(driver.lastReply.value);
        // An app that is not installed is named by its package.
        driver.run("screen com.example.mail Inbox");
        driver.run("call app getCapturedScreenContext");
        assertEquals("com.example.mail", ((Map<?, ?>) driver.lastReply.value).get("appLabel"));
    }

    @Test
    public void settingsScreensOpen() throws Exception {
        driver.run("call app openAccessibilitySettings");
        assertEquals(true, driver.lastReply.value);
        driver.run("call app openOverlaySettings");
        assertEquals(true, driver.lastReply.value);
        // started lists the started intents: the accessibility settings action, and the overlay
        // permission action with the app's package: URI.
        driver.run("started");
        assertTrue(log.toString().contains("started android.settings.ACCESSIBILITY_SETTINGS"));
        assertTrue(log.toString().contains("started android.settings.action.MANAGE_OVERLAY_PERMISSION package:app.pelsanix.rostam_mobile"));
    }
}
