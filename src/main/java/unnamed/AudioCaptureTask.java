/*
 * Records 16 kHz mono 16-bit audio, preferring the voice-recognition source and falling back to
 * the plain microphone, with any available noise suppression, echo cancellation and gain control
 * attached. It then reads 20 ms frames until PcmAudio.running clears or PcmAudio.generation moves
 * past requestId. Each frame is high-pass filtered to get its RMS and zero-crossing rate. The
 * first five frames set a noise floor, and later non-speech frames keep adjusting it. Speech opens
 * a segment that starts with recent buffered frames, and silence, a 22 s cap or a stop request
 * closes it. Every event is posted through PcmAudio.mainHandler, and the finally block releases
 * the recorder and effects.
 */
package unnamed;

import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.collections.ArrayDeque;

// Records microphone audio, detects a speech segment with adaptive noise/speech thresholds,
// and posts level updates and the encoded segment to the main handler.
public final class AudioCaptureTask implements Runnable {

    /**
     * The loop stops as soon as PcmAudio.generation differs from this id.
     */
    public final int requestId;
    /**
     * Clamped to 360..2200 in run and used as the silence length, in ms, that ends a segment.
     */
    public final int bufferMs;
    public final RecordingCallback callback;

    public AudioCaptureTask(int requestId, int bufferMs, RecordingCallback callback) {
        this.requestId = requestId;
        this.bufferMs = bufferMs;
        this.callback = callback;
    }

    @Override
    public void run() {
        int requestId = this.requestId;
        int bufferMs = this.bufferMs;
        RecordingCallback callback = this.callback;
        // For example, a bufferMs of 3000 becomes 2200 and a bufferMs of 100 becomes 360.
        int maxSpeechMs = MathUtils.clamp(bufferMs, 360, 2200);
        int sampleRate = 16000;
        // 320 samples at 16000 Hz is one 20 ms frame of 640 bytes, which is why each silent frame
        // adds 20 to silenceMs.
        int frameSamples = 320;
        // 16 = CHANNEL_IN_MONO, 2 = ENCODING_PCM_16BIT
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, 16, 2);
        // The size is raised to at least 1280 bytes and then doubled for the recorder.
        int bufferSize = minBufferSize < 1280 ? 1280 : minBufferSize;
        int recBufferSize = bufferSize * 2;
        AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(6, sampleRate, 16, 2, recBufferSize); // 6 = VOICE_RECOGNITION
            // State 1 is STATE_INITIALIZED; anything else is released and falls through to the MIC
            // source below.
            if (audioRecord.getState() != 1) {
                audioRecord.release();
                audioRecord = null;
            }
        } catch (Exception e) {
            // A constructor exception leaves null, so the MIC source below is tried instead.
            audioRecord = null;
        }
        NoiseSuppressor noiseSuppressor = null;
        AcousticEchoCanceler echoCanceler = null;
        AutomaticGainControl gainControl = null;
        try {
            try {
                if (audioRecord == null) {
                    int fallbackSize = bufferSize * 2;
                    audioRecord = new AudioRecord(1, sampleRate, 16, 2, fallbackSize); // 1 = MIC
                }
                // This checks whichever recorder survived. If the MIC fallback also fails, state 0
                // is posted and the finally block releases it.
                if (audioRecord.getState() != 1) {
                    PcmAudio.mainHandler.post(new RecordStateEvent(requestId, 0, callback)); // report init failure
                    return;
                }
                int audioSessionId = audioRecord.getAudioSessionId();
                // Each effect has its own try, so a failure in one still lets the others be set
                // up.
                try {
                    if (NoiseSuppressor.isAvailable()) {
                        NoiseSuppressor suppressor = NoiseSuppressor.create(audioSessionId);
                        if (suppressor != null) {
                            suppressor.setEnabled(true);
                        }
                        noiseSuppressor = suppressor;
                    }
                } catch (Exception e) {
                    noiseSuppressor = null;
                }
                try {
                    if (AcousticEchoCanceler.isAvailable()) {
                        AcousticEchoCanceler aec = AcousticEchoCanceler.create(audioSessionId);
                        if (aec != null) {
                            aec.setEnabled(true);
                        }
                        echoCanceler = aec;
                    }
                } catch (Exception e) {
                    echoCanceler = null;
                }
                try {
                    if (AutomaticGainControl.isAvailable()) {
                        AutomaticGainControl agc = AutomaticGainControl.create(audioSessionId);
                        if (agc != null) {
                            agc.setEnabled(true);
                            gainControl = agc;
                        }
                    }
                } catch (Exception e) {}

                // State 1 is posted only after startRecording returns without throwing.
                audioRecord.startRecording();
                PcmAudio.mainHandler.post(new RecordStateEvent(requestId, 1, callback)); // recording started

                short[] buf = new short[frameSamples];
                // Pre-roll buffer of at most 13 frames (260 ms), so a segment begins before the
                // moment speech was detected.
                ArrayDeque<byte[]> chunks = new ArrayDeque<>(0);
                ByteArrayOutputStream payload = new ByteArrayOutputStream(65536);
                boolean speaking = false;
                long speechStartTime = 0L;
                int silenceMs = 0;
                int onsetFrameCount = 0;
                int speechFrameCount = 0;
                int lastSpeechOffset = 0;
                int calibrationFrames = 0;
                // The filter state persists across reads, so the high-pass does not restart at
                // every frame boundary.
                double prevSample = 0.0;
                double highPassed = 0.0;
                // Starting at MAX_VALUE makes the first calibration frame always set the floor.
                double noiseRms = Double.MAX_VALUE;
                // Overwritten when calibration completes, before any threshold reads it.
                double noiseRmsTracker = 160.0;
                // Zero lets the first frame after calibration emit a level at once.
                long lastLevelEmit = 0L;

                // If this condition ends the loop, no result is posted and only the finally
                // cleanup runs.
                while (PcmAudio.running.get() && requestId == PcmAudio.generation) {
                    int samplesRead = audioRecord.read(buf, 0, frameSamples);
                    // A negative count is an error code (such as ERROR_DEAD_OBJECT): the turn ends
                    // with the microphone error.
                    if (samplesRead < 0) {
                        // Caught below and posted through DispatchTask.
                        throw new IllegalStateException();
                    }
                    // A read of zero samples skips analysis and reads again.
                    if (samplesRead > 0) {
                        byte[] frameBytes = new byte[samplesRead * 2];
                        double energySum = 0.0;
                        int zeroCrossings = 0;
                        int lastSign = 0;
                        for (int i = 0; i < samplesRead; i++) {
                            short sample = buf[i];
                            int bi = i * 2;
                            // Little-endian PCM, with the low byte first.
                            frameBytes[bi] = (byte) (sample & 255);
                            frameBytes[bi + 1] = (byte) ((sample >> 8) & 255);
                            double sampleD = (double) sample;
                            // One-pole high-pass filter y = 0.92 * (y + x - previous x), which
                            // removes DC offset. For example, a constant input of 1000 gives 920,
                            // then 846.4, decaying toward 0.
                            highPassed = (highPassed + sampleD - prevSample) * 0.92;
                            energySum += highPassed * highPassed;
                            double hp = highPassed;
                            int sign = hp >= 0.0 ? 1 : -1;
                            // lastSign resets each frame, so the first sample of a frame never
                            // counts as a crossing.
                            if (lastSign != 0) {
                                // Only sign flips above magnitude 35 count, so tiny jitter around
                                // zero is ignored.
                                if (sign != lastSign && Math.abs(hp) > 35.0) {
                                    zeroCrossings++;
                                }
                            }
                            prevSample = sampleD;
                            lastSign = sign;
                        }
                        double rms = Math.sqrt(energySum / (double) samplesRead);
                        // For example, 32 crossings over 320 samples gives a rate of 0.1.
                        double zeroCrossRate = (double) zeroCrossings / (double) samplesRead;

                        // calibration phase: the quietest of the first frames sets the noise floor
                        if (calibrationFrames < 5) {
                            calibrationFrames++;
                            if (rms < noiseRms) noiseRms = rms;
                            if (calibrationFrames == 5) {
                                // A quietest RMS of 40 gives a tracker of 75, and one of 500 gives
                                // 320.
                                noiseRmsTracker = MathUtils.clamp(noiseRms, 75.0, 320.0);
                            }
                            // Calibration frames still fill the pre-roll buffer.
                            chunks.addLast(frameBytes);
                            while (chunks.size() > 13) {
                                chunks.removeFirst();
                            }
                            continue;
                        }

                        // With the tracker at 100, onset needs an RMS of at least 210, because the
                        // floor of 210 beats 195. Staying in speech needs only 165, because that
                        // floor beats 150. With the tracker at 200, the two levels are 390 and
                        // 300.
                        double speechThreshold = 1.95 * noiseRmsTracker;
                        double silenceThreshold = 1.5 * noiseRmsTracker;
                        double minSpeechRms = Math.max(210.0, speechThreshold);
                        double minSilenceRms = Math.max(165.0, silenceThreshold);
                        boolean isClearSpeech = rms >= minSpeechRms && zeroCrossRate >= 0.01 && zeroCrossRate <= 0.34;
                        boolean isWeakSpeech = rms >= minSilenceRms && zeroCrossRate <= 0.38;
                        // This gives hysteresis. Onset needs the stricter clear test, which
                        // requires a zero-crossing rate of 0.01..0.34. Continuing speech only
                        // needs the weaker test.
                        boolean isSpeechFrame = !speaking ? isClearSpeech : isWeakSpeech;

                        if (speaking) {
                            // Silent frames are written too. lastSpeechOffset marks where the last
                            // speech frame ended, so the trailing silence can be trimmed later.
                            payload.write(frameBytes);
                            if (isSpeechFrame) {
                                speechFrameCount++;
                                lastSpeechOffset = payload.size();
                                silenceMs = 0;
                            } else {
                                silenceMs += 20;
                            }

                            long elapsed = System.currentTimeMillis() - speechStartTime;
                            // After 900 ms the silence limit drops to 80% of maxSpeechMs, but
                            // never below 360. For example, a bufferMs of 1000 gives 1000 ms early
                            // and 800 ms later.
                            int effectiveSilenceThreshold = elapsed >= 900
                                ? Math.max(360, (int) ((double) maxSpeechMs * 0.8))
                                : maxSpeechMs;

                            if (PcmAudio.stopRequested.get()
                                || silenceMs >= effectiveSilenceThreshold || elapsed >= 22000L) {
                                // A segment is kept with at least 8 speech frames and 3800 bytes
                                // (about 119 ms), or whenever a stop was requested. Onset already
                                // counts 6 of the speech frames.
                                if ((speechFrameCount >= 8 && payload.size() >= 3800) || PcmAudio.stopRequested.get()) {
                                    byte[] raw = payload.toByteArray();
                                    // keep 3200 bytes (100 ms) after the last speech frame
                                    lastSpeechOffset += 3200;
                                    // For example, with a 20000-byte raw buffer and the last
                                    // speech at 12000, the cut is at 15200. The cut never falls
                                    // below 3800 bytes unless raw is shorter.
                                    int sliceEnd = MathUtils.clamp(lastSpeechOffset,
                                        3800 > raw.length ? raw.length : 3800, raw.length);
                                    byte[] sendPcm = raw;
                                    if (sliceEnd < raw.length) {
                                        sendPcm = Arrays.copyOf(raw, sliceEnd);
                                    }
                                    byte[] wav = PcmAudio.toWavBytes(PcmAudio.normalizePcm(sendPcm));
                                    // Flag 2 is Base64.NO_WRAP, so the output has no line breaks.
                                    String base64 = Base64.encodeToString(wav, 2);
                                    // 16000 samples × 2 bytes is 32000 bytes per second. The value
                                    // is truncated and raised to at least 1, so 47000 bytes gives
                                    // 1.
                                    int durationSec = (int) ((double) sendPcm.length / 32000.0);
                                    if (durationSec < 1) durationSec = 1;
                                    PcmAudio.mainHandler.post(new SegmentReadyTask(requestId, callback, base64, durationSec, wav));
                                    return;
                                }
                                // too little speech: drop the segment and wait for a new onset
                                payload.reset();
                                PcmAudio.stopRequested.set(false);
                                // The pre-roll buffer was emptied at onset, so it refills from the
                                // next frames.
                                speaking = false;
                                silenceMs = 0;
                                speechFrameCount = 0;
                                onsetFrameCount = 0;
                                lastSpeechOffset = 0;
                            }
                        } else {
                            chunks.addLast(frameBytes);
                            while (chunks.size() > 13) {
                                chunks.removeFirst();
                            }
                            if (isSpeechFrame) {
                                onsetFrameCount++;
                                // Non-speech frames decrement the counter, so onset needs six
                                // speech frames net rather than six in a row.
                                if (onsetFrameCount >= 6) {
                                    speechStartTime = System.currentTimeMillis();
                                    // All buffered frames, including the onset frames, become the
                                    // start of the segment.
                                    Iterator it = chunks.iterator();
                                    while (it.hasNext()) {
                                        payload.write((byte[]) it.next());
                                    }
                                    chunks.clear();
                                    lastSpeechOffset = payload.size();
                                    speechFrameCount = onsetFrameCount;
                                    speaking = true;
                                    silenceMs = 0;
                                }
                            } else {
                                onsetFrameCount--;
                                if (onsetFrameCount < 0) onsetFrameCount = 0;
                                // The floor adapts only before onset and only on non-speech
                                // frames. Quieter frames pull it 12% per frame, so 200 with an RMS
                                // of 100 gives 188. Louder frames below 420 pull it 1.5%, so 200
                                // with 400 gives 203. Frames at 420 or above leave it unchanged.
                                if (rms < noiseRmsTracker) {
                                    noiseRmsTracker = MathUtils.clamp((noiseRmsTracker * 0.88) + (rms * 0.12), 75.0, 360.0);
                                } else if (rms < 420.0) {
                                    noiseRmsTracker = MathUtils.clamp((noiseRmsTracker * 0.985) + (rms * 0.015), 75.0, 360.0);
                                }
                            }

                            // stop requested before speech started: send the buffered frames once
                            if (PcmAudio.stopRequested.get() && !speaking) {
                                PcmAudio.stopRequested.set(false);
                                // With fewer than six frames (120 ms) buffered, the stop flag is
                                // only cleared and recording goes on.
                                if (chunks.size() >= 6) {
                                    ByteArrayOutputStream stopFlush = new ByteArrayOutputStream(chunks.size() * 640);
                                    Iterator it2 = chunks.iterator();
                                    while (it2.hasNext()) {
                                        stopFlush.write((byte[]) it2.next());
                                    }
                                    byte[] flushPcm = stopFlush.toByteArray();
                                    byte[] flushWav = PcmAudio.toWavBytes(PcmAudio.normalizePcm(flushPcm));
                                    String flushBase64 = Base64.encodeToString(flushWav, 2);
                                    PcmAudio.mainHandler.post(new FlushedSegmentTask(requestId, callback, flushBase64, flushWav));
                                    return;
                                }
                            }
                        }

                        // level emission (throttled to 80ms)
                        long now = System.currentTimeMillis();
                        if (now - lastLevelEmit >= 80L) {
                            double level;
                            if (speaking || isSpeechFrame) {
                                // Speech maps rms/3200 into 0.08..1, so an RMS of 1600 gives 0.5.
                                // Silence maps rms/6500 into 0.03..0.18, so an RMS of 650 gives
                                // 0.1.
                                level = Math.min(1.0, MathUtils.clamp(rms / 3200.0, 0.08, 1.0));
                            } else {
                                level = Math.min(0.18, MathUtils.clamp(rms / 6500.0, 0.03, 0.18));
                            }
                            PcmAudio.mainHandler.post(new LevelEvent(requestId, callback, level, speaking));
                            lastLevelEmit = now;
                        }
                    }
                }
            } catch (Exception e5) {
                // This covers read errors and any exception from encoding or posting.
                PcmAudio.mainHandler.post(new DispatchTask(requestId, callback, e5)); // report exception
            }
        } finally {
            // Runs on every exit: results, init failure, loop end or exception. Each stop and
            // release has its own try, so one failure does not skip the rest.
            if (audioRecord != null) {
                try { audioRecord.stop(); Unit unit3 = Unit.INSTANCE; } catch (Exception e7) {}
            }
            if (audioRecord != null) {
                try { audioRecord.release(); Unit unit4 = Unit.INSTANCE; } catch (Exception e8) {}
            }
            if (noiseSuppressor != null) {
                try { noiseSuppressor.release(); Unit unit5 = Unit.INSTANCE; } catch (Exception e9) {}
            }
            if (echoCanceler != null) {
                try { echoCanceler.release(); Unit unit6 = Unit.INSTANCE; } catch (Exception e10) {}
            }
            if (gainControl != null) {
                try { gainControl.release(); Unit unit7 = Unit.INSTANCE; } catch (Exception e11) {}
            }
        }
    }
}
