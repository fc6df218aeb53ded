/*
 * Delivers OS intents through the Driver, at launch with start and while running with intent, and
 * checks the map each one turns into. An intent at launch is held for consumePendingIntent, while
 * a live one reaches Dart at once as an onOsIntent call, which live reads back. It also checks
 * openUrl, getAppVersion and the launcher icon aliases.
 */
package app.pelsanix.rostam_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Driver;

/** The incoming OS intents (at launch and live), openUrl, getAppVersion and the launcher icon. */
@RunWith(RobolectricTestRunner.class)
public class IncomingIntentsTest {
    final ByteArrayOutputStream log = new ByteArrayOutputStream();
    final Driver driver = new Driver(new PrintStream(log, true));

    @After
    public void close() {
        driver.close();
    }

    /** Delivers a live intent and returns the payload Dart got, or null when none came. */
    Map<?, ?> live(String intent) throws Exception {
        // Counting Dart calls first tells a new event apart from earlier ones; no new call means
        // the intent was dropped.
        int before = driver.dartCalls.size();
        driver.run("intent " + intent);
        if (driver.dartCalls.size() == before) {
            return null;
        }
        // Only the first new call is read, and it must be onOsIntent.
        assertEquals("onOsIntent", driver.dartCalls.get(before).method);
        return (Map<?, ?>) driver.dartCalls.get(before).arguments;
    }

    static String send(String type, String extra) {
        // Builds the driver's JSON form of a SEND intent with the given type and extras.
        return "{\"action\": \"android.intent.action.SEND\", \"type\": \"" + type + "\", \"extras\": {" + extra + "}}";
    }

    @Test
    public void sharedTextAtLaunchIsConsumedOnceAndALiveShareArrivesAsAnEvent() throws Exception {
        driver.run("start " + send("text/plain", "\"android.intent.extra.TEXT\": \"  سلام  \""));
        // A launch intent makes no Dart call; it waits for consumePendingIntent, which trims the
        // text and then clears it.
        assertEquals(0, driver.dartCalls.size());
        driver.run("call app consumePendingIntent");
        assertEquals("{type=share_text, text=سلام}", String.valueOf(driver.lastReply.value));
        driver.run("call app consumePendingIntent");
        assertNull(driver.lastReply.value);

        assertEquals("{type=share_text, text=live}", String.valueOf(live(send("text/plain", "\"android.intent.extra.TEXT\": \"live\""))));
        // A live share goes only to Dart and leaves nothing pending.
        driver.run("call app consumePendingIntent");
        assertNull(driver.lastReply.value);
        // Text that is blank after trimming produces no event.
        assertNull(live(send("text/plain", "\"android.intent.extra.TEXT\": \"   \"")));
    }

    @Test
    public void sharedImageIsScaledToFitAndSharedAudioNamedByItsType() throws Exception {
        driver.run("start");
        File png = new File(driver.app().getCacheDir(), "wide.png");
        // A 4000x1000 PNG is scaled to 1600x400, keeping its 4:1 shape, and re-encoded as JPEG.
        ImageIO.write(new BufferedImage(4000, 1000, BufferedImage.TYPE_INT_RGB), "png", png);
        Map<?, ?> image = live(send("image/png", "\"android.intent.extra.STREAM\": {\"$file\": \"" + png + "\"}"));
        assertEquals("share_image", image.get("type"));
        assertEquals("image/jpeg", image.get("mimeType"));
        ImageReader jpeg = ImageIO.getImageReadersByFormatName("jpeg").next();
        jpeg.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream((byte[]) image.get("bytes"))));
        assertEquals("1600x400", jpeg.getWidth(0) + "x" + jpeg.getHeight(0));

        File audio = new File(driver.app().getCacheDir(), "a.bin");
        // 600000 bytes sent as audio/mpeg are named shared_voice.mp3 and estimated at 100 seconds.
        Files.write(audio.toPath(), new byte[600000]);
        Map<?, ?> mp3 = live(send("audio/mpeg", "\"android.intent.extra.STREAM\": {\"$file\": \"" + audio + "\"}"));
        assertEquals("shared_voice.mp3 100", mp3.get("filename") + " " + mp3.get("durationSeconds"));
        // A 100-byte file sent as audio/aac gets the .m4a name and the 3-second floor, and keeps
        // its own MIME type.
        Files.write(audio.toPath(), new byte[100]);
        Map<?, ?> aac = live(send("audio/aac", "\"android.intent.extra.STREAM\": {\"$file\": \"" + audio + "\"}"));
        assertEquals("shared_voice.m4a 3 audio/aac", aac.get("filename") + " " + aac.get("durationSeconds") + " " + aac.get("mimeType"));
    }

    @Test
    public void eachOtherIntentKindArrivesAsItsPayload() throws Exception {
        driver.run("start");
        // The scheme and host match regardless of case, and query parameters that are absent come
        // back as empty strings.
        assertEquals("{type=payment_return, status=ok, orderId=42, refId=, planTitle=, message=}",
                String.valueOf(live("{\"action\": \"android.intent.action.VIEW\", \"data\": \"PELSANIX://Payment-Return?status=ok&orderId=42\"}")));
        // Another host on the same scheme is dropped.
        assertNull(live("{\"action\": \"android.intent.action.VIEW\", \"data\": \"pelsanix://elsewhere?status=ok\"}"));
        // The inbox extras become openUpdate and announcementId.
        assertEquals("{type=open_notifications, openUpdate=true, announcementId=a7}", String.valueOf(live(
                "{\"action\": \"app.pelsanix.rostam_mobile.OPEN_BROADCAST_INBOX\", \"extras\": {\"open_update\": true, \"announcement_id\": \"a7\"}}")));
        // With no extras the widget target is home.
        assertEquals("{type=widget_target, target=home}", String.valueOf(live("{\"action\": \"app.pelsanix.rostam_mobile.WIDGET_LAUNCH\"}")));
        // A missing command extra comes back as an empty command.
        assertEquals("{type=wake_word, heardText=هی رستم, command=}", String.valueOf(live(
                "{\"action\": \"app.pelsanix.rostam_mobile.WAKE_WORD_TRIGGERED\", \"extras\": {\"wake_heard_text\": \"هی رستم\"}}")));
        // Selected text is trimmed like shared text.
        assertEquals("{type=process_text, text=متن}", String.valueOf(live(
                "{\"action\": \"android.intent.action.PROCESS_TEXT\", \"type\": \"text/plain\", \"extras\": {\"android.intent.extra.PROCESS_TEXT\": \" متن \"}}")));
        // A plain MAIN launch produces no event.
        assertNull(live("{\"action\": \"android.intent.action.MAIN\"}"));
    }

    @Test
    public void openUrlOpensOnlyWebLinksAndGetAppVersionReadsThePackage() throws Exception {
        // The URL is trimmed before use, and a web link opens as a VIEW intent.
        driver.run("call app openUrl {\"url\": \" https://example.com/a \"}");
        assertEquals(true, driver.lastReply.value);
        Intent opened = shadowOf(driver.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://example.com/a", opened.getAction() + " " + opened.getData());
        // A javascript: URL answers false and starts nothing.
        driver.run("call app openUrl {\"url\": \"javascript:alert(1)\"}");
        assertEquals(false, driver.lastReply.value);
        assertNull(shadowOf(driver.app()).getNextStartedActivity());

        driver.run("call app getAppVersion");
        // The version comes from the package info.
        assertEquals("{versionName=1.3.0, versionCode=4}", String.valueOf(driver.lastReply.value));
    }

    @Test
    public void setAppIconEnablesOneAliasAndGetAppIconReportsIt() throws Exception {
        PackageManager pm = driver.app().getPackageManager();
        driver.run("call app getAppIcon");
        assertEquals("default", driver.lastReply.value);
        // Choosing night enables its alias and disables the other two; getAppIcon then answers
        // night.
        driver.run("call app setAppIcon {\"iconId\": \"night\"}");
        assertEquals(true, driver.lastReply.value);
        String[] aliases = {"LauncherDefault", "LauncherGold", "LauncherNight"};
        int[] expected = {PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED};
        for (int i = 0; i < aliases.length; i++) {
            assertEquals(aliases[i], expected[i], pm.getComponentEnabledSetting(
                    new ComponentName(driver.app(), "app.pelsanix.rostam_mobile." + aliases[i])));
        }
        driver.run("call app getAppIcon");
        assertEquals("night", driver.lastReply.value);

        // An unknown id answers false and leaves the enabled alias as it was.
        driver.run("call app setAppIcon {\"iconId\": \"purple\"}");
        assertEquals(false, driver.lastReply.value);
        driver.run("call app getAppIcon");
        assertEquals("night", driver.lastReply.value);
        // A call with no iconId switches back to default.
        driver.run("call app setAppIcon");
        driver.run("call app getAppIcon");
        assertEquals("default", driver.lastReply.value);
    }
}
