/*
 * Runs the wake word service through the Driver, with Robolectric's speech recognizer shadow.
 * voice writes a WAV file that the mic command plays into the microphone. speak plays it and waits
 * until a new recognizer that has not been destroyed exists, which shows that the pre-gate heard
 * sound; speech final and speech partial then give the recognizer its text. events collects the
 * arguments of every Dart call with a given method name, and the tests check these together with
 * the service's static wakeActive and wakePaused flags.
 */
package app.pelsanix.rostam_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.speech.SpeechRecognizer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import start.Driver;

/** The wake word: start/pause/resume/stop, the pre-gate and recognizer, and the hand-off of the heard phrase to Dart. */
@RunWith(RobolectricTestRunner.class)
public class RostamWakeWordServiceTest {
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final Driver driver = new Driver(new PrintStream(log, true));
    private File voice;

    /** A voice at the microphone: 0.5 s of silence (the pre-gate's calibration), then 1 s of an 800 Hz tone. */
    @Before
    public void voice() throws Exception {
        // 16 kHz mono 16-bit PCM: 24000 samples fill 48000 bytes, or 1.5 s. The first 8000 samples
        // (0.5 s) are zero, and the rest are an 800 Hz sine of amplitude 8000.
        ByteBuffer pcm = ByteBuffer.allocate(48000).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 24000; i++) {
            pcm.putShort((short) (i < 8000 ? 0 : 8000 * Math.sin(2 * Math.PI * 800 * i / 16000)));
        }
        ByteBuffer wav = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // A 44-byte little-endian WAV header: RIFF size 36 plus the data size, PCM format 1, one
        // channel, 16000 Hz, 32000 bytes per second, 2-byte frames and 16 bits, then the
        // 48000-byte data chunk.
        wav.put("RIFF".getBytes()).putInt(36 + 48000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(48000);
        // The file goes into the driver's cache directory, read from vars.
        voice = new File(driver.vars.get("CACHE"), "voice.wav");
        Files.write(voice.toPath(), concat(wav.array(), pcm.array()));
    }

    @After
    public void close() {
        driver.close();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        // copyOf pads a with zeros to the joined length, and arraycopy fills that tail with b.
        byte[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private List<Map<?, ?>> events(String method) {
        List<Map<?, ?>> found = new ArrayList<>();
        for (Driver.DartCall call : driver.dartCalls) {
            if (call.method.equals(method)) {
                found.add((Map<?, ?>) call.arguments);
            }
        }
        return found;
    }

    private static boolean listening(SpeechRecognizer before) {
        SpeechRecognizer now = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // Listening means a recognizer exists, differs from the one before the speech, and has not
        // been destroyed.
        return now != null && now != before && !((ShadowSpeechRecognizer) Shadow.extract(now)).isDestroyed();
    }

    /** The user speaks: the pre-gate hears the voice and a new recognizer starts listening. */
    private void speak() throws Exception {
        SpeechRecognizer before = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        driver.run("mic " + voice);
        // Up to 150 waits of 100 ms, 15 s in all, before the assertion fails.
        for (int i = 0; i < 150 && !listening(before); i++) {
            driver.run("wait 100");
        }
        assertTrue("a recognizer listens", listening(before));
    }

    private void startListener(String phrase) throws Exception {
        driver.run("grant RECORD_AUDIO");
        driver.run("call app startWakeWordListener {\"phrase\": \"" + phrase + "\"}");
        // The reply is a map whose success flag must be true.
        assertEquals(true, ((Map<?, ?>) driver.lastReply.value).get("success"));
        // run lets the started service come up.
        driver.run("run");
    }

    @Test
    public void heardPhraseGoesToDartWithTheRestOfTheSentence() throws Exception {
        // RECORD_AUDIO has not been granted yet, so this start fails.
        driver.run("call app startWakeWordListener {\"phrase\": \"هی رستم\"}");
        assertEquals(false, ((Map<?, ?>) driver.lastReply.value).get("success"));
        startListener("هی رستم");
        driver.run("notifications");
        // The running service holds notification 9421 on the rostam_wake_word channel and sets the
        // static wakeActive flag.
        assertTrue(log.toString().contains("notification 9421 [rostam_wake_word]"));
        assertTrue(RostamWakeWordService.wakeActive);
        speak();
        driver.run("speech final هی رستم، هوای تهران چطوره؟");
        // The whole heard sentence goes to Dart with matched true. The intent's command is what
        // follows the phrase, without the comma after the phrase or the closing question mark.
        assertEquals(Map.of("text", "هی رستم، هوای تهران چطوره؟", "matched", true), events("onWakeWordHeard").get(0));
        assertEquals(List.of(Map.of("type", "wake_word", "heardText", "هی رستم، هوای تهران چطوره؟", "command", "هوای تهران چطوره")),
                events("onOsIntent"));
        // The hand-off pauses listening until Dart resumes it.
        assertTrue(RostamWakeWordService.wakePaused);
        // While paused, hearing the phrase again adds no second intent.
        driver.run("speech final هی رستم");
        assertEquals(1, events("onOsIntent").size());
    }

    @Test
    public void otherSpeechDoesNotWakeAndAPartialMatchWaitsForTheSentence() throws Exception {
        startListener(" ");
        // A blank phrase gives way to the default phrase, which the log prints as wake_phrase.
        assertTrue(log.toString().contains("wake_phrase=\"هی رستم\""));
        speak();
        driver.run("speech final سلام خوبی");
        // A final result without the phrase is still reported, with matched false, and makes no
        // intent.
        assertEquals(Map.of("text", "سلام خوبی", "matched", false), events("onWakeWordHeard").get(0));
        speak();
        // speak again waits for a new recognizer. These partials differ by one letter from the
        // phrase, and nothing is sent for them yet.
        driver.run("speech partial های رستم چراغ");
        driver.run("speech partial های رستم چراغ قوه");
        assertEquals(0, events("onOsIntent").size());
        driver.run("wait 1200");
        // After the 1200 ms wait, the last partial is handed off, with the words after its
        // phrase-like start as command.
        assertEquals(List.of(Map.of("type", "wake_word", "heardText", "های رستم چراغ قوه", "command", "چراغ قوه")), events("onOsIntent"));
    }

    @Test
    public void pausedListenerHearsNothingUntilResumedAndStopEndsTheService() throws Exception {
        startListener("رستم");
        speak();
        // Pausing leaves no recognizer, so the final result below only logs no speech recognizer.
        driver.run("call app pauseWakeWordListener");
        driver.run("run");
        driver.run("speech final رستم");
        assertTrue(log.toString().contains("no speech recognizer"));
        driver.run("call app resumeWakeWordListener");
        driver.run("run");
        // After resuming, speak must see a new recognizer before speech counts again.
        speak();
        driver.run("speech final rostam open the camera");
        // Speech in Latin letters also matches here, and the command keeps the rest of the
        // sentence.
        assertEquals("open the camera", events("onOsIntent").get(0).get("command"));

        driver.run("call app stopWakeWordListener");
        driver.run("run");
        // Stopping ends the service, clears wakeActive and removes notification 9421.
        assertTrue(log.toString().contains("service stopped .RostamWakeWordService"));
        assertFalse(RostamWakeWordService.wakeActive);
        driver.run("notifications");
        assertFalse(log.toString().contains("notification 9421"));
        // Resuming a stopped listener does not start it again: both flags stay false.
        driver.run("call app resumeWakeWordListener");
        driver.run("run");
        assertFalse(RostamWakeWordService.wakePaused || RostamWakeWordService.wakeActive);
    }

    @Test
    public void closedAppIsStartedWithTheWakePhrase() throws Exception {
        startListener("هی رستم");
        // finish closes the activity before the phrase is heard.
        driver.run("finish");
        speak();
        driver.run("speech final هی رستم ساعت چنده");
        driver.run("started");
        // The heard phrase starts MainActivity with the WAKE_WORD_TRIGGERED action, and its
        // payload waits for consumePendingIntent.
        assertTrue(log.toString().contains("started app.pelsanix.rostam_mobile.WAKE_WORD_TRIGGERED .MainActivity"));
        driver.run("call app consumePendingIntent");
        assertEquals(Map.of("type", "wake_word", "heardText", "هی رستم ساعت چنده", "command", "ساعت چنده"), driver.lastReply.value);
    }

    @Test
    public void withoutARecognitionServiceTheWakeWordIsUnsupported() throws Exception {
        driver.run("call app isWakeWordSupported");
        assertEquals(true, driver.lastReply.value);
        // Removing the recognizer service component from the package manager turns
        // isWakeWordSupported to false.
        shadowOf(driver.app().getPackageManager()).removeService(new ComponentName("com.example.speech", "com.example.speech.Recognizer"));
        driver.run("call app isWakeWordSupported");
        assertEquals(false, driver.lastReply.value);
        driver.run("grant RECORD_AUDIO");
        driver.run("call app startWakeWordListener {}");
        // After that, the start fails even with RECORD_AUDIO granted, and the service never
        // appears in the log.
        assertEquals(false, ((Map<?, ?>) driver.lastReply.value).get("success"));
        driver.run("run");
        assertFalse(log.toString().contains("RostamWakeWordService"));
    }
}
