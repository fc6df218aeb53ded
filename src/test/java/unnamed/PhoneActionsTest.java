/*
 * Exercises the assistant's phone actions through the Driver: each test seeds the simulated phone
 * with contacts, permissions or installed apps, calls a method on the app channel with JSON
 * arguments, and checks the reply map alongside the intents and device state the driver prints.
 * The driver writes into log, which started() and the state checks reset first so they read only
 * fresh output.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Driver;

/** The assistant's phone actions on the app channel: calls, messages, clock, torch, media, maps, apps, permissions. */
@RunWith(RobolectricTestRunner.class)
public class PhoneActionsTest {
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final Driver driver = new Driver(new PrintStream(log, true));

    @After
    public void close() {
        driver.close();
    }

    private Map<?, ?> call(String line) throws Exception {
        driver.run("call app " + line);
        return (Map<?, ?>) driver.lastReply.value;
    }

    /** What the app started since the last look, as the driver prints it. */
    private String started() throws Exception {
        // Clears earlier driver output so only this listing is returned.
        log.reset();
        driver.run("started");
        return log.toString();
    }

    @Test
    public void callContactByNameOrNumber() throws Exception {
        // Each contact line gives a number and then the display name.
        driver.run("contact 09121112233 علی رضایی");
        driver.run("contact 09354445566 مریم احمدی");
        // a name needs READ_CONTACTS
        assertEquals(true, call("callContactOrNumber {\"query\": \"مریم\"}").get("permissionMissing"));
        driver.run("grant READ_CONTACTS CALL_PHONE");
        // A partial name finds the contact, and with CALL_PHONE granted the call is placed
        // directly.
        assertEquals("09354445566", call("callContactOrNumber {\"query\": \"مریم\"}").get("number"));
        assertTrue(started().contains("started android.intent.action.CALL tel:09354445566"));
        // a number said in Persian digits needs no contact
        assertEquals("09123456789", call("callContactOrNumber {\"query\": \"۰۹۱۲ ۳۴۵ ۶۷۸۹\"}").get("number"));
        // A name matching no contact fails instead of dialing anything.
        assertEquals(false, call("callContactOrNumber {\"query\": \"حسن\"}").get("success"));
        // without CALL_PHONE the dialer opens with the number
        driver.run("deny CALL_PHONE");
        // The full two-word name resolves to the other contact.
        Map<?, ?> r = call("callContactOrNumber {\"query\": \"علی رضایی\"}");
        assertEquals("dial", r.get("mode"));
        assertTrue(started().contains("started android.intent.action.DIAL tel:09121112233"));
    }

    @Test
    public void sendSmsOrWhatsappOpensTheComposer() throws Exception {
        // Only READ_CONTACTS is granted; opening a message composer needs no send permission.
        driver.run("grant READ_CONTACTS");
        driver.run("contact 09354445566 مریم احمدی");
        assertEquals("مریم احمدی", call("sendSmsOrWhatsapp {\"recipient\": \"مریم\", \"body\": \"دیر میرسم\"}").get("name"));
        // The body travels as the sms_body extra of a SENDTO intent to the resolved number.
        assertTrue(started().contains("started android.intent.action.SENDTO smsto:09354445566 sms_body=\"دیر میرسم\""));
        assertEquals("whatsapp", call("sendSmsOrWhatsapp {\"recipient\": \"09121112233\", \"body\": \"hi\", \"viaWhatsapp\": true}").get("channel"));
        // The leading 0 of the local number is replaced by 98 in the WhatsApp link, and the body
        // becomes its text parameter.
        assertTrue(started().contains("started android.intent.action.VIEW whatsapp://send?phone=989121112233&text=hi"));
    }

    @Test
    public void alarmAndTimerGoToTheClockApp() throws Exception {
        assertEquals(true, call("setSystemAlarm {\"hour\": 6, \"minute\": 45, \"message\": \"نماز\"}").get("success"));
        String alarm = started();
        assertTrue(alarm, alarm.contains("android.intent.action.SET_ALARM") && alarm.contains("HOUR=6") && alarm.contains("MINUTES=45"));
        // Hour 24 is outside the clock's range and is refused.
        assertEquals(false, call("setSystemAlarm {\"hour\": 24}").get("success"));
        // With no seconds given, the timer length defaults to 600.
        assertEquals(true, call("setSystemTimer").get("success"));
        assertTrue(started().contains("android.intent.extra.alarm.LENGTH=600"));
        assertEquals(false, call("setSystemTimer {\"seconds\": 0}").get("success"));
        // The refused zero-second timer started nothing.
        assertTrue(started().isEmpty());
    }

    @Test
    public void torchVolumeAndMediaKeys() throws Exception {
        // The state check below shows the torch on after this single toggle.
        call("toggleFlashlight");
        // With no direction the volume goes up one step; the following down brings it back to 7.
        assertEquals(8, call("adjustMediaVolume").get("volume"));
        assertEquals(7, call("adjustMediaVolume {\"direction\": \"down\"}").get("volume"));
        assertEquals(false, call("adjustMediaVolume {\"direction\": \"sideways\"}").get("success"));
        // The next action sends a down and an up event for key code 87, the media-next key.
        call("controlMediaPlayback {\"action\": \"next\"}");
        assertEquals(false, call("controlMediaPlayback {\"action\": \"rewind\"}").get("success"));
        log.reset();
        driver.run("state");
        String state = log.toString();
        // The state line reports the torch and the music stream's volume out of 15.
        assertTrue(state, state.startsWith("torch true, music volume 7/15"));
        assertTrue(state, state.contains("action=ACTION_DOWN, keyCode=87") && state.contains("action=ACTION_UP, keyCode=87"));
        // An explicit enable of false sets the torch off instead of toggling it.
        call("toggleFlashlight {\"enable\": false}");
        log.reset();
        driver.run("state");
        assertTrue(log.toString().startsWith("torch false"));
    }

    @Test
    public void navigationAndAppsByName() throws Exception {
        // The longer label is installed first, so the exact-match rule, not install order, decides
        // the next lookup.
        driver.run("install org.telegram.plus تلگرام پلاس");
        driver.run("install org.telegram.messenger تلگرام");
        // an exact label wins over a label that only contains the query
        assertEquals("org.telegram.messenger", call("openAppByName {\"query\": \"تلگرام\"}").get("packageName"));
        // A query found only inside a label still picks that app when no label equals it.
        assertEquals("org.telegram.plus", call("openAppByName {\"query\": \"پلاس\"}").get("packageName"));
        assertEquals(false, call("openAppByName {\"query\": \"اینستاگرام\"}").get("success"));
        // The preferred app is chosen by package, and the destination goes into a geo URI as
        // percent-encoded UTF-8.
        assertEquals("ir.balad", call("openNavigation {\"destination\": \"میدان آزادی\", \"preferredApp\": \"balad\"}").get("app"));
        assertTrue(started().contains("started android.intent.action.VIEW package=ir.balad geo:0,0?q=%D9%85"));
        // A destination of only whitespace is refused.
        assertEquals(false, call("openNavigation {\"destination\": \" \"}").get("success"));
    }

    @Test
    public void assistantPermissionsAskForTheMissingOnes() throws Exception {
        // READ_SMS is granted beforehand, so of the requested permissions only the microphone is
        // still missing.
        driver.run("grant READ_SMS");
        // The reply waits on the permission dialog, so a short timeout lets run return; a null
        // reply kind shows nothing has been answered yet.
        driver.timeoutMs = 300;
        driver.run("call app requestAssistantPermissions {\"permissions\": [\"sms\", \"mic\", \"bogus\"]}");
        assertEquals(null, driver.lastReply.kind);
        // Granting in the dialog lets the pending call answer, and the driver logs that reply.
        driver.run("permissions grant");
        // The answer also reports contacts and call, which were not requested, with sms already
        // granted and mic newly so.
        assertTrue(log.toString().contains("reply requestAssistantPermissions: {\"sms\": true, \"contacts\": false, \"call\": false, \"mic\": true"));
        // nothing missing: answered at once with no dialog
        assertEquals(true, call("requestAssistantPermissions {\"permissions\": [\"mic\"]}").get("mic"));
        // Location was never granted in this test.
        assertEquals(false, call("getAssistantPermissions").get("location"));
    }
}
