package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.speech.SpeechRecognizer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import app.pelsanix.rostam_mobile.RostamRecordingService;
import start.Driver;

/** The voice channel's jobs (rostam/voice): recording, permission, live speech, Smart-VAD turns, TTS, playback. */
@RunWith(RobolectricTestRunner.class)
public class VoiceChannelTest {
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final Driver driver = new Driver(new PrintStream(log, true));

    @After
    public void close() {
        driver.close();
    }

    private Object reply(String key) {
        return ((Map<?, ?>) driver.lastReply.value).get(key);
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

    /** A 16 kHz mono WAV: alternating seconds of silence and of a loud voiced tone (180 Hz and harmonics). */
    private static File wav(double... parts) throws Exception {
        ByteBuffer pcm = ByteBuffer.allocate(64 * 16000 * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int part = 0; part < parts.length; part++) {
            for (int i = 0; i < (int) (parts[part] * 16000); i++) {
                double t = i / 16000.0;
                double v = 0.6 * Math.sin(2 * Math.PI * 180 * t) + 0.3 * Math.sin(2 * Math.PI * 360 * t) + 0.1 * Math.sin(2 * Math.PI * 540 * t);
                pcm.putShort((short) (part % 2 == 1 ? 9000 * v : 0));
            }
        }
        byte[] data = Arrays.copyOf(pcm.array(), pcm.position());
        File file = File.createTempFile("voice", ".wav");
        file.deleteOnExit();
        Files.write(file.toPath(), PcmAudio.toWavBytes(data));
        return file;
    }

    /** The segment's PCM: where its loud part starts and ends (in samples), and the loud part's sign changes. */
    private static int[] loudSpan(Map<?, ?> segment) {
        byte[] wav = Base64.getDecoder().decode((String) segment.get("audioBase64"));
        assertEquals("RIFF", new String(wav, 0, 4));
        assertEquals(16000, ByteBuffer.wrap(wav, 24, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        assertEquals(wav.length, ((Number) segment.get("byteLength")).intValue());
        ByteBuffer pcm = ByteBuffer.wrap(wav, 44, wav.length - 44).slice().order(ByteOrder.LITTLE_ENDIAN);
        int first = -1;
        int last = -1;
        int crossings = 0;
        short previous = 0;
        for (int i = 0; pcm.remaining() >= 2; i++) {
            short s = pcm.getShort();
            if (Math.abs(s) > 2000) {
                first = first < 0 ? i : first;
                last = i;
            }
            if (first >= 0 && (s >= 0) != (previous >= 0)) {
                crossings++;
            }
            previous = s;
        }
        return new int[] {first, last, crossings};
    }

    private void awaitSegment() {
        assertTrue("no segment", driver.settle(() -> !events("onSmartVadSegment").isEmpty(), 10000));
    }

    @Test
    public void withoutPermissionNothingRecords() throws Exception {
        driver.run("call voice hasPermission");
        assertEquals(false, driver.lastReply.value);
        driver.run("call voice startRecording");
        assertEquals("PERMISSION_DENIED", driver.lastReply.code);
        assertNull(RostamRecordingService.recorder);
        driver.run("call voice startLiveSpeechTurn");
        assertEquals(false, reply("success"));
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        int generation = PcmAudio.generation;
        driver.run("call voice startSmartVadTurn");
        assertEquals(false, reply("success"));
        assertEquals(generation, PcmAudio.generation);
    }

    @Test
    public void requestPermissionIsAnsweredByTheDialog() throws Exception {
        driver.timeoutMs = 300;
        driver.run("call voice requestPermission");
        assertNull(driver.lastReply.kind);
        driver.run("permissions deny");
        assertEquals(false, driver.lastReply.value);
        // Denied once, the dialog is asked for again.
        driver.run("call voice requestPermission");
        assertNull(driver.lastReply.kind);
        driver.run("permissions grant");
        assertEquals(true, driver.lastReply.value);
        driver.run("call voice hasPermission");
        assertEquals(true, driver.lastReply.value);
        driver.run("call voice requestPermission");
        assertEquals(true, driver.lastReply.value);
    }

    @Test
    public void recordingReturnsTheRecordedFileOnce() throws Exception {
        File audio = File.createTempFile("voice", ".m4a");
        byte[] recorded = new byte[4000];
        new java.util.Random(4).nextBytes(recorded);
        Files.write(audio.toPath(), recorded);
        driver.run("grant RECORD_AUDIO");
        driver.run("call voice getAmplitude");
        assertEquals(0.0, driver.lastReply.value);
        driver.run("call voice startRecording");
        File file = new File((String) reply("path"));
        assertTrue(RostamRecordingService.isRecording);
        driver.run("run");
        driver.run("notifications");
        assertTrue(log.toString().contains("[rostam_recording]"));
        driver.run("record " + audio);
        driver.run("call voice stopRecording");
        assertEquals(Base64.getEncoder().encodeToString(recorded), reply("audioBase64"));
        assertEquals(4000, reply("byteLength"));
        assertEquals("audio/mp4", reply("mimeType"));
        assertTrue((Integer) reply("durationSeconds") >= 1);
        assertFalse(file.exists());
        assertFalse(RostamRecordingService.isRecording);
        driver.run("run");
        assertTrue(log.toString().contains("service stopped .RostamRecordingService"));
        driver.run("call voice stopRecording");
        assertEquals("EMPTY_RECORDING", driver.lastReply.code);
    }

    @Test
    public void tooShortRecordingIsEmptyAndCancelDropsTheFile() throws Exception {
        File tiny = File.createTempFile("voice", ".m4a");
        Files.write(tiny.toPath(), new byte[127]);
        driver.run("grant RECORD_AUDIO");
        driver.run("call voice startRecording");
        File first = new File((String) reply("path"));
        driver.run("record " + tiny);
        driver.run("call voice stopRecording");
        assertEquals("EMPTY_RECORDING", driver.lastReply.code);
        assertFalse(first.exists());
        driver.run("call voice startRecording");
        File second = new File((String) reply("path"));
        driver.run("record " + tiny);
        driver.run("call voice cancelRecording");
        assertEquals(true, driver.lastReply.value);
        assertFalse(second.exists());
        assertNull(RostamRecordingService.recorder);
        assertFalse(RostamRecordingService.isRecording);
    }

    @Test
    public void smartVadTurnSendsTheSpeechAsOneSegment() throws Exception {
        driver.run("grant RECORD_AUDIO");
        driver.run("mic " + wav(0.5, 1.5, 3));
        driver.run("call voice startSmartVadTurn {\"silenceMs\": 800}");
        assertEquals(true, reply("success"));
        Object session = reply("sessionId");
        awaitSegment();
        driver.run("wait 500");
        List<Map<?, ?>> segments = events("onSmartVadSegment");
        assertEquals(1, segments.size());
        assertEquals(session, segments.get(0).get("sessionId"));
        assertEquals("recording", events("onSmartVadState").get(0).get("state"));
        assertTrue(events("onSmartVadLevel").stream().anyMatch(e -> Boolean.TRUE.equals(e.get("speaking"))));
        // The loud part is the 1.5 s tone (24000 samples, 540 sign changes at 180 Hz), with a short lead-in and tail.
        int[] span = loudSpan(segments.get(0));
        assertEquals(24000, span[1] - span[0], 400);
        assertEquals(540, span[2], 30);
        assertTrue(span[0] > 0 && span[0] <= 13 * 320);
        assertEquals(1, segments.get(0).get("durationSeconds"));
    }

    @Test
    public void smartVadDropsABlipAndFlushesOrStopsOnRequest() throws Exception {
        driver.run("grant RECORD_AUDIO");
        // 120 ms of sound is too little speech: only the later 1 s tone is the segment.
        driver.run("mic " + wav(0.5, 0.12, 2, 1, 3));
        driver.run("call voice startSmartVadTurn {\"silenceMs\": 100}");
        awaitSegment();
        int[] span = loudSpan(events("onSmartVadSegment").get(0));
        assertEquals(16000, span[1] - span[0], 400);
        // A flush before any speech sends the pre-roll: at most 13 frames of 20 ms.
        startTurn(wav(3));
        assertTrue(driver.settle(() -> events("onSmartVadLevel").size() >= 5, 10000));
        driver.run("call voice flushSmartVadTurn");
        awaitSegment();
        assertEquals(44 + 13 * 640, events("onSmartVadSegment").get(0).get("byteLength"));
        // A flush during speech sends what was heard so far; a stop sends nothing.
        startTurn(wav(0.3, 5));
        awaitLevel(e -> Boolean.TRUE.equals(e.get("speaking")));
        driver.run("call voice flushSmartVadTurn");
        awaitSegment();
        assertTrue(loudSpan(events("onSmartVadSegment").get(0))[1] < 16000 * 2);
        startTurn(wav(0.3, 1, 2));
        awaitLevel(e -> Boolean.TRUE.equals(e.get("speaking")));
        driver.run("call voice stopSmartVadTurn");
        driver.run("wait 2500");
        assertTrue(events("onSmartVadSegment").isEmpty());
        assertNull(PcmAudio.captureThread);
        // A microphone that fails ends the turn with an error event.
        driver.run("mic off");
        driver.run("call voice startSmartVadTurn");
        assertTrue(driver.settle(() -> !events("onSmartVadError").isEmpty(), 5000));
        assertEquals("خطا در دریافت صدای میکروفون", events("onSmartVadError").get(0).get("error"));
    }

    private void startTurn(File mic) throws Exception {
        driver.dartCalls.clear();
        driver.run("mic " + mic);
        driver.run("call voice startSmartVadTurn");
    }

    private void awaitLevel(java.util.function.Predicate<Map<?, ?>> wanted) {
        int[] seen = {0};
        assertTrue("no such level", driver.settle(() -> {
            List<Map<?, ?>> all = events("onSmartVadLevel");
            for (; seen[0] < all.size(); seen[0]++) {
                if (wanted.test(all.get(seen[0]))) {
                    return true;
                }
            }
            return false;
        }, 10000));
    }

    @Test
    public void liveTurnEndsWithTheRecognizedText() throws Exception {
        driver.run("grant RECORD_AUDIO");
        driver.run("call voice isLiveSpeechAvailable");
        assertEquals(true, driver.lastReply.value);
        driver.run("call voice startLiveSpeechTurn {\"silenceMs\": 300}");
        assertEquals(true, reply("success"));
        Object session = reply("sessionId");
        Intent asked = ((ShadowSpeechRecognizer) Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer())).getLastRecognizerIntent();
        assertEquals("fa-IR", asked.getStringExtra("android.speech.extra.LANGUAGE"));
        assertEquals(550L, asked.getLongExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", 0));
        assertEquals(450L, asked.getLongExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", 0));
        driver.run("speech partial سلام");
        driver.run("call voice finishLiveSpeechTurn");
        assertEquals("سلام", driver.lastReply.value);
        driver.run("speech final سلام رستم|سلام");
        List<Map<?, ?>> finals = events("onLiveSpeechFinal");
        assertEquals(1, finals.size());
        assertEquals("سلام رستم", finals.get(0).get("text"));
        assertEquals(session, finals.get(0).get("sessionId"));
    }

    @Test
    public void liveTurnErrorsAndStaleResults() throws Exception {
        driver.run("grant RECORD_AUDIO");
        driver.run("call voice startLiveSpeechTurn");
        driver.run("speech error 7");
        assertEquals(7, events("onLiveSpeechError").get(0).get("code"));
        // A timeout after partial text still ends the turn with that text; one letter is no text.
        driver.run("call voice startLiveSpeechTurn");
        driver.run("speech partial امروز هوا");
        driver.run("speech error 6");
        assertEquals("امروز هوا", events("onLiveSpeechFinal").get(0).get("text"));
        driver.run("call voice startLiveSpeechTurn");
        driver.run("speech final a");
        assertEquals(2, events("onLiveSpeechError").size());
        // Results of a stopped turn are dropped.
        driver.run("call voice startLiveSpeechTurn");
        driver.run("call voice stopLiveSpeechTurn");
        driver.run("speech final دیر شد");
        assertEquals(1, events("onLiveSpeechFinal").size());
        assertEquals(2, events("onLiveSpeechError").size());
        // Without a recognition service on the phone there is no live speech.
        shadowOf(driver.app().getPackageManager()).removeService(new ComponentName("com.example.speech", "com.example.speech.Recognizer"));
        driver.run("call voice isLiveSpeechAvailable");
        assertEquals(false, driver.lastReply.value);
        driver.run("call voice startLiveSpeechTurn");
        assertEquals("UNAVAILABLE", reply("error"));
    }

    @Test
    public void localTtsSpeaksOnlyWhatTheEngineCan() throws Exception {
        driver.run("call voice speakLocalTts {\"text\": \"سلام\"}");
        assertEquals(false, driver.lastReply.value);
        driver.run("tts ok");
        driver.run("call voice speakLocalTts {\"text\": \"   \"}");
        assertEquals(false, driver.lastReply.value);
        String longText = "سلام " + "a".repeat(1000);
        driver.run("call voice speakLocalTts {\"text\": \"" + longText + "\"}");
        assertEquals(true, driver.lastReply.value);
        ShadowTextToSpeech tts = Shadow.extract(driver.activity.textToSpeech);
        assertEquals(longText.substring(0, 900), tts.getLastSpokenText());
        // An engine without Persian reads other text only.
        ShadowTextToSpeech.reset();
        driver.run("tts ok");
        driver.run("call voice speakLocalTts {\"text\": \"سلام\"}");
        assertEquals(false, driver.lastReply.value);
        driver.run("call voice speakLocalTts {\"text\": \"hello\"}");
        assertEquals(true, driver.lastReply.value);
        driver.run("tts fail");
        driver.run("call voice speakLocalTts {\"text\": \"hello\"}");
        assertEquals(false, driver.lastReply.value);
    }

    @Test
    public void playAudioBytesPlaysToTheEndOrUntilStopped() throws Exception {
        File clip = wav(0.2, 1);
        driver.run("call voice playAudioBytes {\"bytes\": {\"$file\": \"" + clip + "\"}}");
        assertEquals(true, driver.lastReply.value);
        MediaPlayer player = driver.activity.mediaPlayer;
        assertTrue(player.isPlaying());
        File[] temp = driver.activity.getCacheDir().listFiles((d, n) -> n.startsWith("rostam_tts_") && n.endsWith(".wav"));
        assertEquals(1, temp.length);
        driver.run("wait 1500");
        assertNull(driver.activity.mediaPlayer);
        assertFalse(temp[0].exists());
        driver.run("call voice playAudioBytes {\"bytes\": {\"$file\": \"" + clip + "\"}}");
        player = driver.activity.mediaPlayer;
        driver.run("call voice stopPlayback");
        assertEquals(true, driver.lastReply.value);
        assertNull(driver.activity.mediaPlayer);
        assertFalse(player.isPlaying());
        driver.run("call voice playAudioBytes {\"bytes\": {\"$b64\": \"\"}}");
        assertEquals("EMPTY_AUDIO", driver.lastReply.code);
        driver.run("call voice playAudioBytes {\"bytes\": {\"$b64\": \"AAECAwQFBgcICQoLDA0ODw==\"}}");
        assertEquals("PLAYBACK_ERROR", driver.lastReply.code);
        assertNull(driver.activity.mediaPlayer);
    }
}
