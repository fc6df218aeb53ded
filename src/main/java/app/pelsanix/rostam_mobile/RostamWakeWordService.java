/*
 * Runs a foreground service that keeps an Android SpeechRecognizer listening for a configurable
 * wake phrase and hands a detected phrase, with any words spoken after it, to a
 * WakeActivationTask. onStartCommand either handles a stop, pause or resume action or starts
 * listening; startRecognition, stopRecognizer and restartListening then cycle the recognizer on
 * the main-thread handler. handleResults matches each recognizer hypothesis against the phrase and
 * its variants, and debounces activations with lastWakeTime. Final results activate at once, while
 * partial results schedule a delayed trigger. The static flags wakeActive and wakePaused gate
 * every entry point and are shared with code outside the service.
 */
package app.pelsanix.rostam_mobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.MapBuilder;
import unnamed.KeyValue;
import unnamed.ForegroundHelper;
import unnamed.TextReplacer;
import unnamed.AppUtils;
import unnamed.NotificationHelper;
import unnamed.ResultCallback;
import unnamed.WakeActivationTask;
import unnamed.WakeWordTask;
import unnamed.TaggedTask;
import unnamed.AccessibilityCache;
import unnamed.ListUtil;
import unnamed.WakeRecognitionListener;
import unnamed.StringUtils;

/**
 * Holds recognizer, volume and pending-trigger state; every method that touches this state, except
 * the pre-gate thread start, runs through the main-looper handler or lifecycle callbacks.
 */
public final class RostamWakeWordService extends Service {

    /**
     * Static and volatile so that other components and threads read the current state;
     * startRecognition, startPreGate and handleResults all return early unless active and not
     * paused.
     */
    public static volatile boolean wakeActive = false;
    public static volatile boolean wakePaused = false;
    public static volatile String wakePhrase = "هی رستم";

    public static volatile ResultCallback wakeListener;
    public static volatile ResultCallback listener;

    /**
     * Bound to the main looper, so posted recognizer work runs on the main thread; several methods
     * clear it wholesale with removeCallbacksAndMessages(null).
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public SpeechRecognizer speechRecognizer;
    /**
     * Time of the last real activation, set only in activateWake; a match within 2500 ms of it is
     * swallowed.
     */
    public long lastWakeTime = 0;
    /**
     * Tracks whether this service muted the notification and system streams, so restoreVolume
     * unmutes only what it muted.
     */
    public boolean volumeMuted = false;

    public Thread preGateThread;
    public final AtomicBoolean preGateActive = new AtomicBoolean(false);
    /**
     * The delayed task for a match heard in partial results, with the phrase and remainder it will
     * activate.
     */
    public TaggedTask pendingTrigger;
    public String pendingPhrase;
    public String pendingRemainder = "";

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent reaches the start path, which rebuilds the phrase from preferences; this
        // is the case when Android re-creates a sticky service.
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            switch (action) {
                case "app.pelsanix.rostam_mobile.WAKE_STOP":
                    wakeActive = false;
                    wakePaused = false;
                    stopPreGate();
                    stopRecognizer();
                    stopSelf();
                    return START_NOT_STICKY;
                case "app.pelsanix.rostam_mobile.WAKE_PAUSE":
                    wakePaused = true;
                    stopPreGate();
                    stopRecognizer();
                    return START_STICKY;
                case "app.pelsanix.rostam_mobile.WAKE_RESUME":
                    wakePaused = false;
                    // Resume restarts only a running session; the 650 ms request is raised to 900
                    // ms by restartListening.
                    if (wakeActive) {
                        restartListening(650);
                    }
                    return START_STICKY;
            }
        }

        SharedPreferences prefs = getSharedPreferences("rostam_wake_prefs", MODE_PRIVATE);
        // The phrase is chosen in order: the trimmed extra, then the saved preference, then the
        // default. An extra that trims to "" is not null, so it skips the preference and becomes
        // the default at the length check.
        String phrase = intent != null
                ? Optional.ofNullable(intent.getStringExtra("wake_phrase"))
                .map(StringUtils::trim)
                .map(Object::toString)
                .orElse(null)
                : null;
        if (phrase == null) {
            phrase = prefs.getString("wake_phrase", "هی رستم");
            if (phrase == null) {
                phrase = "هی رستم";
            }
        }
        wakePhrase = phrase.length() != 0 ? phrase : "هی رستم";

        wakeActive = true;
        wakePaused = false;

        // On API 26 and later a notification must belong to a channel, so the channel is created
        // before the notification is built.
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.prepare();
            NotificationChannel ch = NotificationHelper.createWakeWordChannel();
            NotificationHelper.configureWakeWordChannel(ch);
            NotificationHelper.applyChannelDefaults(ch);
            nm.createNotificationChannel(ch);
        }

        Intent open = new Intent(this, MainActivity.class);
        open.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents on API 31 and later.
        PendingIntent po = PendingIntent.getActivity(this, 9422, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent st = new Intent(this, RostamWakeWordService.class);
        st.setAction("app.pelsanix.rostam_mobile.WAKE_STOP");
        // The notification's stop action sends WAKE_STOP back to this service, which takes the
        // stop branch above.
        PendingIntent ps = PendingIntent.getService(this, 9423, st, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? NotificationHelper.newWakeWordBuilder(this)
                : new Notification.Builder(this);
        Notification n = builder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("رستم گوش به زنگ است")
                .setContentText("برای بیدار کردن رستم بگویید: «" + wakePhrase + "»")
                .setOngoing(true)
                .setContentIntent(po)
                .addAction(new Notification.Action.Builder(null, "توقف", ps).build())
                .build();

        // A failed foreground start stops the service instead of listening.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ForegroundHelper.startForeground(this, n);
            } else {
                startForeground(9421, n);
            }
        } catch (Exception ignored) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Listening is started through the handler rather than inline, after the service has gone
        // foreground.
        handler.post(new WakeWordTask(this, 0));
        return START_STICKY;
    }

    /**
     * Returns true when a match was acted on, scheduled or debounced. Each hypothesis is checked
     * in recognizer order and the first match wins; the top hypothesis is only used for the empty
     * check and the no-match report.
     */
    public static final boolean handleResults(RostamWakeWordService service, Bundle results, boolean finalResults) {
        // Results that arrive after activateWake has set wakePaused are dropped here.
        if (results == null || !wakeActive || wakePaused) return false;
        ArrayList<String> list = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (list == null) return false;

        String top = Optional.ofNullable(ListUtil.firstOrNull(list))
                .map(StringUtils::trim)
                .map(Object::toString)
                .orElse(null);
        String text = top != null ? top : "";
        if (text.length() == 0) return false;

        Iterator<String> iterator = list.iterator();

        while (iterator.hasNext()) {
            String heard = iterator.next();
            String clean = AppUtils.normalizePersian(heard);
            String target = AppUtils.normalizePersian(wakePhrase);
            KeyValue result;
            if (clean.length() == 0 || target.length() == 0) {
                result = new KeyValue(false, "");
            } else {
                // Tries the exact target first, then the hard-coded variants, in insertion order.
                LinkedHashSet<String> variants = new LinkedHashSet<>(MapBuilder.mapCapacity(1));
                variants.add(target);
                // Common variations of the wake phrase as the recognizer may hear them
                if (target.equals("هی رستم")) {
                    variants.add("های رستم");
                    variants.add("ای رستم");
                    variants.add("هیی رستم");
                    variants.add("hey rostam");
                    variants.add("هی رستم جان");
                } else if (target.equals("رستم")) {
                    variants.add("rostam");
                }

                KeyValue foundMatch = null;
                Iterator<String> variantIterator = variants.iterator();
                String next = null;
                while (variantIterator.hasNext()) {
                    String variant = variantIterator.next();
                    int index = StringUtils.indexOf(clean, variant, 0, false, 6);
                    if (index >= 0) {
                        // The remainder is the text after the match, trimmed. For "hey rostam open
                        // camera" with the variant at index 0, substring(10) trimmed gives "open
                        // camera".
                        next = StringUtils.trim(clean.substring(variant.length() + index)).toString();
                        foundMatch = new KeyValue(true, next);
                        break;
                    }
                }

                if (foundMatch != null) {
                    result = foundMatch;
                } else {
                    // Fallback when no variant is found: spaces are stripped from both strings and
                    // a containment check is made. Targets shorter than 3 characters after
                    // stripping never match this way, and a match here carries an empty remainder.
                    String compact = TextReplacer.replace(clean, " ", "");
                    String compactTarget = TextReplacer.replace(target, " ", "");
                    result = (compactTarget.length() >= 3 && StringUtils.contains(compact, compactTarget, false))
                            ? new KeyValue(true, "")
                            : new KeyValue(false, "");
                }
            }

            boolean matched = (Boolean) result.first;
            String remainder = (String) result.second;
            if (matched) {
                long now = System.currentTimeMillis();
                // Debounce: with the last activation at 10000 ms, a match at 11200 ms (1200 <
                // 2500) is swallowed, but one at 12600 ms proceeds.
                if (now - service.lastWakeTime < 2500L) {
                    return true;
                }

                ResultCallback callback = wakeListener;
                if (callback != null) {
                    callback.invoke(heard, Boolean.TRUE);
                }

                // Final results activate at once; partial results only schedule a trigger, since
                // the recognizer may still extend the text.
                if (finalResults) {
                    service.activateWake(heard, remainder);
                    return true;
                }

                service.pendingPhrase = heard;
                service.pendingRemainder = remainder;
                // Only one pending trigger exists at a time; a newer partial match replaces the
                // older one and restarts its delay.
                if (service.pendingTrigger != null) {
                    service.handler.removeCallbacks(service.pendingTrigger);
                }

                service.pendingTrigger = new TaggedTask(17, service, heard);
                // A longer remainder waits 950 ms rather than 700 ms. For "open camera" (11
                // characters, at least 4) the delay is 950 ms.
                long delay = remainder.length() >= 4 ? 950L : 700L;
                service.handler.postDelayed(service.pendingTrigger, delay);
                return true;
            }
        }

        // A final result with no match still activates a match held from earlier partial results.
        if (finalResults && service.pendingPhrase != null) {
            service.activateWake(service.pendingPhrase, service.pendingRemainder);
            return true;
        }

        // On no match, the top hypothesis is reported with FALSE.
        ResultCallback callback = wakeListener;
        if (callback != null) {
            callback.invoke(text, Boolean.FALSE);
        }

        return false;
    }

    /**
     * Debounces with the same 2500 ms window and then records the activation time before anything
     * else.
     */
    public final void activateWake(String heard, String remainder) {
        long now = System.currentTimeMillis();
        if (now - lastWakeTime < 2500L) return;
        lastWakeTime = now;

        if (pendingTrigger != null) {
            handler.removeCallbacks(pendingTrigger);
        }
        pendingTrigger = null;
        pendingPhrase = null;
        pendingRemainder = "";
        // Pausing before stopping the recognizer makes late results fail the check in
        // handleResults; listening stays off until a WAKE_RESUME action.
        wakePaused = true;
        stopRecognizer();

        AccessibilityCache.post(getApplicationContext(), new WakeActivationTask(this, heard, remainder));
    }

    /**
     * Clears every queued handler task first, then bails out while inactive, paused or while
     * RostamRecordingService reports recording.
     */
    public final void startRecognition() {
        handler.removeCallbacksAndMessages(null);
        if (!wakeActive || wakePaused || RostamRecordingService.isRecording) return;

        boolean avail = false;
        try {
            avail = SpeechRecognizer.isRecognitionAvailable(this);
        } catch (Exception ignored) {
        }
        // Without an available recognition service, nothing is scheduled and listening stays off.
        if (!avail) return;

        try {
            // stopRecognizer also unmutes, so each start mutes afresh, and the follow-up task is
            // posted after the handler was cleared.
            stopRecognizer();

            // Temporarily mute notification and system streams
            try {
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (!volumeMuted) {
                    am.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_MUTE, 0);
                    am.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_MUTE, 0);
                    volumeMuted = true;
                    // Queued 550 ms after muting; stopRecognizer and restartListening remove it
                    // together with every other handler task.
                    handler.postDelayed(new WakeWordTask(this, 5), 550);
                }
            } catch (Exception ignored) {
            }

            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            speechRecognizer.setRecognitionListener(new WakeRecognitionListener(this));

            Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            i.putExtra("android.speech.extra.LANGUAGE_MODEL", RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            i.putExtra("android.speech.extra.LANGUAGE", "fa-IR");
            i.putExtra("android.speech.extra.LANGUAGE_PREFERENCE", "fa-IR");
            // Partial results are requested so handleResults can schedule triggers before speech
            // ends; up to three hypotheses feed its loop.
            i.putExtra("android.speech.extra.ONLY_RETURN_LANGUAGE_PREFERENCE", false);
            i.putExtra("android.speech.extra.PARTIAL_RESULTS", true);
            i.putExtra("android.speech.extra.MAX_RESULTS", 3);

            i.putExtra("android.speech.extras.SPEECH_INPUT_MINIMUM_LENGTH_MILLIS", 1500L);
            i.putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", 1200L);
            i.putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", 1000L);
            speechRecognizer.startListening(i);
        } catch (Exception e) {
            // Any failure while creating or starting the recognizer retries after 1800 ms instead
            // of propagating.
            restartListening(1800L);
        }
    }

    /**
     * Tears down both the recognizer and any previous pre-gate thread before checking the gates,
     * so a refused start still leaves both stopped.
     */
    public final void startPreGate() {
        stopRecognizer();
        stopPreGate();
        if (!wakeActive || wakePaused || RostamRecordingService.isRecording) return;
        preGateActive.set(true);
        preGateThread = new Thread(new WakeWordTask(this, 2), "RostamWakePreGate");
        preGateThread.start();
    }

    /**
     * Clears the flag, then waits at most 200 ms for the thread; the reference is dropped whether
     * or not the thread has ended.
     */
    public final void stopPreGate() {
        preGateActive.set(false);
        try {
            if (preGateThread != null) {
                preGateThread.join(200L);
            }
        } catch (Exception ignored) {
        }
        preGateThread = null;
    }

    /**
     * Removes all handler tasks, including pending triggers and queued restarts, before releasing
     * the recognizer. Each of the three recognizer calls is guarded on its own so one failure does
     * not skip destroy.
     */
    public final void stopRecognizer() {
        handler.removeCallbacksAndMessages(null);
        restoreVolume();
        pendingTrigger = null;
        pendingPhrase = null;
        pendingRemainder = "";
        try {
            if (speechRecognizer != null) speechRecognizer.stopListening();
        } catch (Exception ignored) {
        }
        try {
            if (speechRecognizer != null) speechRecognizer.cancel();
        } catch (Exception ignored) {
        }
        try {
            if (speechRecognizer != null) speechRecognizer.destroy();
        } catch (Exception ignored) {
        }
        speechRecognizer = null;
    }

    /**
     * Resets the flag before unmuting, so repeated calls unmute at most once.
     */
    public final void restoreVolume() {
        if (volumeMuted) {
            volumeMuted = false;
            try {
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                am.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_UNMUTE, 0);
                am.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_UNMUTE, 0);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Cancels everything queued and any pending trigger, then schedules one restart no sooner than
     * 900 ms; 650 becomes 900, while 1800 stays 1800.
     */
    public final void restartListening(long delayMs) {
        handler.removeCallbacksAndMessages(null);
        restoreVolume();
        pendingTrigger = null;
        pendingPhrase = null;
        pendingRemainder = "";
        handler.postDelayed(new WakeWordTask(this, 1), delayMs < 900L ? 900L : delayMs);
    }

    /**
     * Mirrors WAKE_STOP, clearing both flags so static readers see the service as stopped, and
     * removes the foreground notification.
     */
    @Override
    public final void onDestroy() {
        wakeActive = false;
        wakePaused = false;
        stopPreGate();
        stopRecognizer();
        stopForeground(Service.STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }
}
