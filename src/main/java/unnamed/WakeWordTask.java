/*
 * Runnable that carries out one step of the wake-word service, picked by step and mostly posted to
 * the service's handler. Steps 0 and 1 start the pre-gate, and steps 3 and 4 start recognition.
 * Any other value restores volume. Step 2 listens to the microphone until speech-like sound is
 * seen, then schedules step 4; if the recorder fails, it schedules step 3 instead. The checks read
 * the service's static wakeActive and wakePaused flags, the recording service's static isRecording
 * flag and the instance's preGateActive flag.
 */
package unnamed;

import android.media.AudioRecord;

import app.pelsanix.rostam_mobile.RostamRecordingService;
import app.pelsanix.rostam_mobile.RostamWakeWordService;

public final class WakeWordTask implements Runnable {
    public final int step;
    public final RostamWakeWordService service;

    public WakeWordTask(RostamWakeWordService service, int step) {
        this.step = step;
        this.service = service;
    }

    @Override
    public final void run() {
        RostamWakeWordService rostamWakeWordService = this.service;
        switch (this.step) {
            case 0: {
                boolean enabled = RostamWakeWordService.wakeActive;
                // Unlike step 1, step 0 starts the pre-gate without checking the wake flags.
                rostamWakeWordService.startPreGate();
                break;
            }
            case 1:
                if (RostamWakeWordService.wakeActive && !RostamWakeWordService.wakePaused) {
                    rostamWakeWordService.startPreGate();
                    break;
                }
                break;
            case 2: {
                boolean enabled = RostamWakeWordService.wakeActive;
                // Settings are 16 kHz, channel 16 (AudioFormat.CHANNEL_IN_MONO) and encoding 2
                // (ENCODING_PCM_16BIT); the same values are passed to the recorder below.
                int minBufferSize = AudioRecord.getMinBufferSize(16000, 16, 2);
                // Taking the max with 1280 keeps the size positive even when getMinBufferSize
                // returns a negative error code; the recorder gets double this size.
                int bufferSize = Math.max(320 * 4, minBufferSize);
                AudioRecord audioRecord = null;
                try {
                    // Source 6 is MediaRecorder.AudioSource.VOICE_RECOGNITION.
                    audioRecord = new AudioRecord(6, 16000, 16, 2, bufferSize * 2);
                    // State 1 is AudioRecord.STATE_INITIALIZED.
                    if (audioRecord.getState() != 1) {
                        // Recorder could not be initialized: retry recognition later
                        rostamWakeWordService.handler.postDelayed(new WakeWordTask(rostamWakeWordService, 3), 1800L);
                        return;
                    }
                    audioRecord.startRecording();
                    // 320 samples at 16 kHz make one 20 ms frame.
                    short[] buffer = new short[320];
                    // The starting floor of 300 is replaced after calibration, before any frame is
                    // compared with it.
                    double noiseFloor = 300.0d;
                    int calibrationFrames = 0;
                    int hits = 0;
                    double calibrationSum = 0.0d;
                    double previousSample = 0.0d;
                    double filtered = 0.0d;
                    // Listening stops as soon as any of these flags changes; the finally block
                    // then stops and releases the recorder.
                    while (rostamWakeWordService.preGateActive.get() && RostamWakeWordService.wakeActive
                            && !RostamWakeWordService.wakePaused && !RostamRecordingService.isRecording) {
                        int read = audioRecord.read(buffer, 0, 320);
                        // A negative count is an error code: recognition is retried later, as for a
                        // recorder that could not be initialized.
                        if (read < 0) {
                            rostamWakeWordService.handler.postDelayed(new WakeWordTask(rostamWakeWordService, 3), 1800L);
                            return;
                        }
                        if (read > 0) {
                            // High-pass filter each sample, accumulating energy and zero crossings
                            int index = 0;
                            int zeroCrossings = 0;
                            int previousSign = 0;
                            double energy = 0.0d;
                            while (index < read) {
                                double sample = buffer[index];
                                // First-order high-pass filter, y = 0.92 × (y_prev + x − x_prev);
                                // a constant input such as 1000 adds nothing and y decays toward
                                // 0.
                                filtered = (filtered + sample - previousSample) * 0.92d;
                                energy = filtered * filtered + energy;
                                int sign = filtered >= 0.0d ? 1 : -1;
                                // A sign change counts only if a previous sign exists and the new
                                // filtered value exceeds 45 in magnitude, so small jitter around
                                // zero is not counted.
                                if (previousSign != 0 && sign != previousSign && Math.abs(filtered) > 45.0d) {
                                    zeroCrossings++;
                                }
                                previousSample = sample;
                                index++;
                                previousSign = sign;
                            }
                            double frameLength = read;
                            double rms = Math.sqrt(energy / frameLength);
                            // E.g. 10 counted crossings in 320 samples give a rate of 0.03125.
                            double crossingRate = zeroCrossings / frameLength;
                            // The first 15 frames (300 ms) only calibrate the noise floor; no
                            // detection happens during them.
                            if (calibrationFrames < 15) {
                                calibrationFrames++;
                                calibrationSum += rms;
                                if (calibrationFrames == 15) {
                                    // The calibrated floor is the mean RMS of those frames,
                                    // clamped to 160–1500.
                                    noiseFloor = MathUtils.clamp(calibrationSum / 15.0d, 160.0d, 1500.0d);
                                }
                            } else if (rms >= Math.max(520.0d, noiseFloor * 2.8d) && 0.02d <= crossingRate && crossingRate <= 0.26d) {
                                hits++;
                                // Each other frame takes 2 off the count, so detection needs 10
                                // mostly consecutive voiced frames, at least 200 ms.
                                if (hits >= 10) {
                                    // Clearing preGateActive ends the loop and lets the check
                                    // after the finally block schedule recognition.
                                    rostamWakeWordService.preGateActive.set(false);
                                    break;
                                }
                            } else {
                                hits -= 2;
                                if (hits < 0) {
                                    hits = 0;
                                }
                                // Only quiet frames move the floor, by 3% toward the frame's RMS;
                                // e.g. floor 300 and RMS 400 give 303, clamped to 160–1600.
                                if (rms < 1.8d * noiseFloor) {
                                    noiseFloor = MathUtils.clamp(rms * 0.03d + noiseFloor * 0.97d, 160.0d, 1600.0d);
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                    // Fall through to the restart check below
                } finally {
                    // Stop and release are guarded separately, so release is still attempted if
                    // stop throws.
                    if (audioRecord != null) {
                        try {
                            audioRecord.stop();
                        } catch (Exception ignored) {
                        }
                    }
                    if (audioRecord != null) {
                        try {
                            audioRecord.release();
                        } catch (Exception ignored) {
                        }
                    }
                }
                // The early returns above skip this, so recognition follows only a detection that
                // cleared preGateActive while the wake and recording flags still allow it.
                if (RostamWakeWordService.wakeActive && !RostamWakeWordService.wakePaused && !RostamRecordingService.isRecording
                        && !rostamWakeWordService.preGateActive.get()) {
                    // After 120 ms, step 4 checks the flags again before starting recognition.
                    rostamWakeWordService.handler.postDelayed(new WakeWordTask(rostamWakeWordService, 4), 120L);
                }
                break;
            }
            case 3:
                // Unlike step 4, step 3 starts recognition even while isRecording is set.
                if (RostamWakeWordService.wakeActive && !RostamWakeWordService.wakePaused) {
                    rostamWakeWordService.startRecognition();
                    break;
                }
                break;
            case 4:
                if (RostamWakeWordService.wakeActive && !RostamWakeWordService.wakePaused && !RostamRecordingService.isRecording) {
                    rostamWakeWordService.startRecognition();
                    break;
                }
                break;
            // Any step other than 0–4 restores the volume.
            default: {
                boolean enabled = RostamWakeWordService.wakeActive;
                rostamWakeWordService.restoreVolume();
                break;
            }
        }
    }
}
