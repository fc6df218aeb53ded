/*
 * Exercises the floating orb service through the Driver. startOrb grants the overlay permission,
 * starts the orb with a token, device id and base URL, and lets the service run. Panel buttons are
 * tapped by their label, and ask polls the overlay dump until the answer has replaced the
 * preparing line. The assistant command starts a local assistant whose answers echo the prompt
 * they got, so tests can check the exact text sent for the captured screen. mark and since cut the
 * log so that an assertion sees only what was printed after a given point.
 */
package app.pelsanix.rostam_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Driver;

/** The floating orb: start/stop/running, its quick-help panel and the assistant's answers about the captured screen. */
@RunWith(RobolectricTestRunner.class)
public class RostamFloatingOrbServiceTest {
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final Driver driver = new Driver(new PrintStream(log, true));

    @After
    public void close() {
        driver.close();
    }

    /** What the log printed since the given length. */
    private String since(int from) {
        // from is a length taken by mark(), so this returns only the output printed after that
        // mark.
        return log.toString().substring(from);
    }

    private int mark() {
        return log.toString().length();
    }

    private void startOrb(String token, String baseUrl) throws Exception {
        driver.run("overlay on");
        driver.run("call app startFloatingOrb {\"accessToken\": \"" + token + "\", \"deviceId\": \"d1\", \"baseUrl\": \"" + baseUrl + "\"}");
        // With overlay permission on, the start succeeds and does not ask for that permission.
        assertEquals(Map.of("success", true, "needsOverlayPermission", false), driver.lastReply.value);
        // run lets the started service come up before the test taps anything.
        driver.run("run");
    }

    /** Taps a panel button and waits for the answer to replace the "preparing" line. */
    private String ask(String button) throws Exception {
        driver.run("tap orb");
        driver.run("tap " + button);
        // Up to 100 polls, 50 ms apart, about 5 s in all. Each poll marks the log and dumps the
        // overlays, so only the newest dump is checked.
        for (int i = 0; i < 100; i++) {
            int at = mark();
            driver.run("overlays");
            if (!since(at).contains("در حال آماده")) {
                return since(at);
            }
            driver.run("wait 50");
        }
        // An empty string means the answer never arrived, and the callers' contains checks then
        // fail.
        return "";
    }

    @Test
    public void withoutOverlayPermissionTheOrbSaysSo() throws Exception {
        // The overlay is not turned on here, so the start fails with needsOverlayPermission true
        // and the service never shows in the log.
        driver.run("call app startFloatingOrb {\"accessToken\": \"t\"}");
        assertEquals(Map.of("success", false, "needsOverlayPermission", true), driver.lastReply.value);
        driver.run("run");
        driver.run("call app isFloatingOrbRunning");
        assertEquals(false, driver.lastReply.value);
        assertFalse(log.toString().contains("RostamFloatingOrbService"));
    }

    @Test
    public void tappedOrbExplainsTheCapturedScreenWithTheAssistantsAnswer() throws Exception {
        driver.run("assistant");
        // The assistant command stores its base URL in vars under ASSISTANT.
        startOrb("tok-1", driver.vars.get("ASSISTANT"));
        driver.run("call app isFloatingOrbRunning");
        assertEquals(true, driver.lastReply.value);
        driver.run("notifications");
        // While it runs, the orb holds notification 9431 on the rostam_floating_orb channel.
        assertTrue(log.toString().contains("notification 9431 [rostam_floating_orb]"));
        driver.run("install org.telegram.messenger Telegram");
        // screen lays out a window of the given package, with parts split at the bars. The
        // trailing _ is not part of the captured text (see RostamScreenReaderServiceTest).
        driver.run("screen org.telegram.messenger Ali | Are we meeting at 5? | _");
        String panel = ask("توضیح این صفحه");
        // The panel header names the app by its installed label. The echoed prompt carries that
        // label and the screen lines joined by newlines.
        assertTrue(panel, panel.contains("نمونه شناور • Telegram"));
        assertTrue(panel, panel.contains("Echo: برنامه: Telegram\n\nمتن صفحه:\nAli\nAre we meeting at 5?"));
        // Splitting on Echo: and subtracting one counts the occurrences, so the answer must appear
        // exactly once.
        assertEquals(1, panel.split("Echo:").length - 1);
        // Tapping the answer copies it to the clipboard and raises a toast.
        driver.run("tap Echo");
        driver.run("toast");
        assertTrue(log.toString().contains("toast متن کپی شد"));
        ClipboardManager clipboard = (ClipboardManager) driver.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("Echo: برنامه: Telegram"));
    }

    @Test
    public void threeReplySuggestionsAreShownOnceAndATappedOneGoesIntoTheChatField() throws Exception {
        driver.run("assistant");
        startOrb("tok-1", driver.vars.get("ASSISTANT"));
        driver.run("screen org.telegram.messenger Ali | Are we meeting at 5? | _");
        String panel = ask("۳ پیشنهاد");
        // Three replies are expected, counted by splitting on the Reply n pattern; the ? is
        // escaped for the regex.
        assertEquals(3, panel.split("Reply \\d to: Are we meeting at 5\\?").length - 1);
        // Each reply sits under its own label button.
        assertTrue(panel, panel.contains("پاسخ صمیمی") && panel.contains("پاسخ رسمی") && panel.contains("پاسخ کوتاه"));
        int at = mark();
        // Tapping the second label writes Reply 2 into the captured package's chat field and
        // raises a toast.
        driver.run("tap پاسخ رسمی");
        driver.run("toast");
        assertTrue(since(at), since(at).contains("field of org.telegram.messenger set to: Reply 2 to: Are we meeting at 5?"));
        assertTrue(since(at), since(at).contains("toast پاسخ مستقیم داخل کادر چت قرار گرفت"));
        // The panel is gone, the orb stays.
        at = mark();
        driver.run("overlays");
        // Once the echoed > overlays line is removed, only window is left: the panel has closed
        // and the orb stays.
        assertEquals("window\n", since(at).replace("> overlays\n", ""));
    }

    @Test
    public void answerFailuresAreShownInThePanel() throws Exception {
        // The token preview-mode is paired with a base URL on local port 1.
        startOrb("preview-mode", "http://127.0.0.1:1");
        driver.run("screen org.telegram.messenger Hello there");
        // A one-part answer to the reply suggestions is shown once.
        assertEquals(1, ask("۳ پیشنهاد").split("حالت پیش‌نمایش").length - 1);
        // A real token against the same address makes the panel show the connection error line the
        // assertion looks for.
        startOrb("tok-1", "http://127.0.0.1:1");
        assertTrue(ask("توضیح").contains("اتصال به سرور نمونه برقرار نشد"));
        // Consuming the capture empties it, so the following request has no screen text to send
        // and the panel shows the message for that case.
        driver.run("call app getCapturedScreenContext {\"consume\": true}");
        assertTrue(ask("توضیح").contains("متنی از این صفحه خوانده نشد"));
    }

    @Test
    public void voiceChatOpensTheAppAndCloseButtonsRemoveThePanelAndTheOrb() throws Exception {
        startOrb("t", "http://127.0.0.1:1");
        // A drag far past the left edge leaves the orb at x 0 in the overlay dump. The voice chat
        // button is not in the log until the panel opens.
        driver.run("drag orb -500 120");
        driver.run("overlays");
        assertTrue(log.toString().contains("orb at 0,298"));
        assertFalse(log.toString().contains("مکالمه صوتی"));
        driver.run("tap orb");
        // The voice chat button starts the app, and Dart receives this as a widget_target intent
        // for live_voice.
        driver.run("tap مکالمه صوتی");
        driver.run("started");
        assertTrue(log.toString().contains("dart<- rostam/app onOsIntent {\"type\": \"widget_target\", \"target\": \"live_voice\"}"));
        driver.run("tap orb");
        driver.run("tap ✕");
        int at = mark();
        // ✕ closed only the panel, so the close-orb label is no longer on screen and tapping it
        // logs nothing on screen shows.
        driver.run("tap بستن گوی");
        assertTrue(since(at).contains("nothing on screen shows"));
        driver.run("tap orb");
        // With the panel reopened, the close-orb button stops the service, which removes its
        // window and notification 9431.
        driver.run("tap بستن گوی");
        driver.run("run");
        assertTrue(log.toString().contains("service stopped .RostamFloatingOrbService"));
        driver.run("call app isFloatingOrbRunning");
        assertEquals(false, driver.lastReply.value);
        at = mark();
        driver.run("overlays");
        driver.run("notifications");
        assertFalse(since(at).contains("window") || since(at).contains("9431"));

        startOrb("t", "http://127.0.0.1:1");
        // stopFloatingOrb from Dart ends a freshly started orb in the same way.
        driver.run("call app stopFloatingOrb");
        driver.run("run");
        driver.run("call app isFloatingOrbRunning");
        assertEquals(false, driver.lastReply.value);
    }
}
