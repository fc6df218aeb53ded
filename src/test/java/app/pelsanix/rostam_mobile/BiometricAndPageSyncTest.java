/*
 * Checks the biometric and page-sync calls on the app channel through the Driver script. The
 * capability flags follow the secure and biometric switches, authenticateBiometric uses the prompt
 * only on a locked device, and openInstagramPageSync answers from the page's sync messages. Calls
 * answered later go through deferred, and their Reply is read again once the answer has come.
 */
package app.pelsanix.rostam_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;

import start.Driver;

/** getBiometricCapability, authenticateBiometric and openInstagramPageSync. */
@RunWith(RobolectricTestRunner.class)
public class BiometricAndPageSyncTest {
    /**
     * Everything the driver prints lands here, so tests can search the log for the opened page and
     * the status lines.
     */
    final ByteArrayOutputStream log = new ByteArrayOutputStream();
    final Driver driver = new Driver(new PrintStream(log, true));

    @After
    public void close() {
        driver.close();
    }

    /** A call whose answer comes later: it is left pending at once rather than waited for. */
    Driver.Reply deferred(String line) throws Exception {
        driver.timeoutMs = 100;
        driver.run("call app " + line);
        // A null kind means no answer has come yet, so the call must still be open when run
        // returns.
        assertNull(line, driver.lastReply.kind);
        return driver.lastReply;
    }

    @Test
    public void capabilityFollowsTheLockAndTheEnrolledBiometric() throws Exception {
        // With biometrics off and no secure lock all three flags are false; turning both on makes
        // all three true.
        driver.run("biometric off");
        driver.run("call app getBiometricCapability");
        assertEquals("{hasBiometricHardware=false, isBiometricEnrolled=false, isDeviceSecure=false}", String.valueOf(driver.lastReply.value));
        driver.run("secure on");
        driver.run("biometric on");
        driver.run("call app getBiometricCapability");
        assertEquals("{hasBiometricHardware=true, isBiometricEnrolled=true, isDeviceSecure=true}", String.valueOf(driver.lastReply.value));
    }

    @Test
    public void authenticateAnswersFromThePromptOnlyWhenTheDeviceIsLocked() throws Exception {
        // Without a secure lock the call answers true at once, with no prompt to respond to.
        driver.run("call app authenticateBiometric");
        assertEquals(true, driver.lastReply.value);

        driver.run("secure on");
        Driver.Reply reply = deferred("authenticateBiometric");
        // A single failed attempt keeps the prompt open and answers nothing.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        // Gives a late answer from the failed attempt time to arrive before reply.kind is checked.
        driver.run("wait 20");
        assertNull(reply.kind);
        driver.run("prompt ok");
        assertEquals(true, reply.value);

        reply = deferred("authenticateBiometric");
        driver.run("prompt cancel");
        assertEquals(false, reply.value);
    }

    @Test
    public void pageReportingOkReturnsItsJsonAndAnErrorKeepsThePageOpen() throws Exception {
        Driver.Reply first = deferred("openInstagramPageSync {\"handle\": \"@my.page\"}");
        // An error report logs the page that was opened and the error text, but leaves the first
        // call waiting.
        driver.run("sync-page {\"ok\": false, \"error\": \"صفحه پیدا نشد\"}");
        assertTrue(log.toString().contains("page https://www.instagram.com/my.page/"));
        assertTrue(log.toString().contains("sync page open: صفحه پیدا نشد"));
        assertNull(first.kind);

        // A new sync answers the one still waiting as cancelled.
        Driver.Reply second = deferred("openInstagramPageSync {\"handle\": \"my_page\"}");
        assertEquals("{success=false, cancelled=true}", String.valueOf(first.value));
        // The JSON the page sent comes back unchanged as payloadJson, with success true.
        driver.run("sync-page {\"ok\": true, \"followers\": \"1.2K\"}");
        assertEquals("{success=true, payloadJson={\"ok\": true, \"followers\": \"1.2K\"}}", String.valueOf(second.value));

        Driver.Reply third = deferred("openInstagramPageSync");
        // Text that is not JSON is ignored and the call keeps waiting.
        driver.run("sync-page not json");
        assertNull(third.kind);
        Driver.Reply fourth = deferred("openInstagramPageSync");
        // A cancel result from the sync screen answers cancelled, the same map a new sync gives
        // the call it replaces.
        driver.run("result cancel");
        assertEquals("{success=false, cancelled=true}", String.valueOf(fourth.value));
    }

    @Test
    public void pageShowsLoadingProgressAndASyncWithoutAnswerFreesTheButtonAfterTwentySeconds() throws Exception {
        deferred("openInstagramPageSync {\"handle\": \"p\"}");
        // The sync screen is rebuilt from the intent the app started, so its views can be driven
        // directly.
        Intent page = shadowOf((Activity) driver.activity).peekNextStartedActivityForResult().intent;
        RostamInstagramSyncActivity sync = Robolectric.buildActivity(RostamInstagramSyncActivity.class, page).setup().get();
        // Mid-load progress shows the bar at that value; at 100 the bar is hidden.
        shadowOf(sync.webView).getWebChromeClient().onProgressChanged(sync.webView, 40);
        assertEquals(40 + " " + View.VISIBLE, sync.progressBar.getProgress() + " " + sync.progressBar.getVisibility());
        shadowOf(sync.webView).getWebChromeClient().onProgressChanged(sync.webView, 100);
        assertEquals(View.GONE, sync.progressBar.getVisibility());
        sync.syncButton.performClick();
        assertFalse(sync.syncButton.isEnabled());
        // After 19 seconds the button is still off; two more seconds, 21 in all, pass the
        // 20-second mark and re-enable it with the no-answer status, while the screen stays open.
        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
        assertFalse(sync.syncButton.isEnabled());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(sync.syncButton.isEnabled());
        assertTrue(sync.statusText.getText().toString().startsWith("پاسخی از صفحه دریافت نشد"));
        assertFalse(sync.isFinishing());
    }
}
