// The start's driver (not app code): it plays the Dart side of the two method channels and the phone around the
// app, under Robolectric. It runs script lines, one command a line, and prints every reply and every call the app
// makes into Dart. Tests drive the app through it too. README.md lists the commands.
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.pelsanix.rostam_mobile.MainActivity;
import app.pelsanix.rostam_mobile.RostamFloatingOrbService;
import app.pelsanix.rostam_mobile.RostamInstagramSyncActivity;
import app.pelsanix.rostam_mobile.RostamNotificationListenerService;
import app.pelsanix.rostam_mobile.RostamRecordingService;
import app.pelsanix.rostam_mobile.RostamScreenReaderService;
import unnamed.BinaryMessenger;
import unnamed.MethodCall;
import unnamed.MethodChannel;
import unnamed.RostamPushHelper;

public class Driver {
    /** One answer to a call: "success", "error" or "notImplemented", with its value. */
    public static final class Reply {
        public String kind;
        public Object value;
        public String code;
        public String message;
    }

    /** One call that the app made into Dart. */
    public static final class DartCall {
        public final String channel;
        public final String method;
        public final Object arguments;

        DartCall(String channel, String method, Object arguments) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
        }
    }

    public static final String REPLY_ACTION = "start.NOTIFICATION_REPLY";

    public final PrintStream out;
    public final List<DartCall> dartCalls = new ArrayList<>();
    public final List<String> notificationReplies = new ArrayList<>();
    public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    public final Map<String, String> vars = new HashMap<>();
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    public Reply lastReply;
    public long timeoutMs = 10000;
    private int startId;
    /** Notifications posted by other apps so far; each reply PendingIntent takes its own request code from it. */
    private int posted;
    private PhoneProvider phone;

    public Driver(PrintStream out) {
        this.out = out;
        // Each call the app makes into Dart is only recorded and printed, and a call that waits
        // for an answer always gets success(null). On a real Flutter engine the Dart handler sends
        // back its own value, or notImplemented when no handler is set.
        BinaryMessenger.dart = (channel, method, arguments, callback) -> {
            dartCalls.add(new DartCall(channel, method, arguments));
            out.println("dart<- " + channel + " " + method + " " + json(arguments));
            if (callback != null) {
                callback.success(null);
            }
        };
        phone();
    }

    /** Ends the run: destroys the running services (their static state with them) and closes the phone's databases. */
    public void close() {
        for (ServiceController<? extends Service> c : services.values()) {
            try {
                c.destroy();
            } catch (RuntimeException ignored) {
                // The run is over either way.
            }
        }
        services.clear();
        phone.shutdown();
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The phone around the app: its providers, keystore, recognizer, camera, sensors and location. */
    private void phone() {
        AndroidKeyStoreStandIn.install();
        phone = Robolectric.buildContentProvider(PhoneProvider.class).create("sms").get();
        ShadowContentResolver.registerProviderInternal("com.android.contacts", phone);
        Robolectric.buildContentProvider(PickedFileProvider.class).create(PickedFileProvider.AUTHORITY);
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStoreProvider.AUTHORITY);
        ComponentName recognizer = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
        shadowOf(app().getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(app().getPackageManager()).addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        ShadowTextToSpeech.addLanguageAvailability(new Locale("fa", "IR"));
        // MediaPlayer plays a file for as long as it really lasts (read as the metadata retriever reads it); one no
        // reader understands fails as on a phone.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
            retriever.setDataSource((String) org.robolectric.util.ReflectionHelpers.getField(source, "dataSource"));
            String ms = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? null : new ShadowMediaPlayer.MediaInfo(Integer.parseInt(ms), 0);
        });
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadowCamera = Shadow.extract(camera);
        shadowCamera.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowCamera.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf((CameraManager) app().getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);
        // The torch starts off and the music volume mid-way, so "state" prints both and a step either way shows.
        try {
            ((CameraManager) app().getSystemService(Context.CAMERA_SERVICE)).setTorchMode("0", false);
        } catch (android.hardware.camera2.CameraAccessException e) {
            throw new IllegalStateException(e);
        }
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_STEP_COUNTER}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(AppWidgetManager.getInstance(app())).setRequestPinAppWidgetSupported(true);
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle results = RemoteInput.getResultsFromIntent(intent);
                String text = results == null ? null : String.valueOf(results.getCharSequence("reply"));
                notificationReplies.add(text);
                out.println("notification reply to " + intent.getStringExtra("key") + ": " + text);
            }
        }, new IntentFilter(REPLY_ACTION), Context.RECEIVER_EXPORTED);
        vars.put("FILES", app().getFilesDir().getAbsolutePath());
        vars.put("CACHE", app().getCacheDir().getAbsolutePath());
        vars.put("SHARED", android.os.Environment.getExternalStorageDirectory().getAbsolutePath());
        // FileProvider keeps its roots in a static cache: a new phone has new folders.
        ((Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    /** Runs the main looper's due work and gives background threads a moment, until done() or the time is up. */
    public boolean settle(java.util.function.BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Boots MainActivity, with the given launch intent or the launcher's. */
    public void start(Intent intent) {
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        intent.setClass(app(), MainActivity.class);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        out.println("started MainActivity");
    }

    private void ensureStarted() {
        if (activity == null) {
            start(null);
        }
    }

    /** Calls a method on a channel as Dart would, and waits for its answer (a deferred one prints when it comes). */
    public Reply call(String channel, String method, Object arguments) {
        ensureStarted();
        Reply reply = new Reply();
        MethodChannel.Result result = new MethodChannel.Result() {
            @Override
            public void success(Object value) {
                reply.kind = "success";
                reply.value = value;
                out.println("reply " + method + ": " + json(value));
            }

            @Override
            public void error(String code, String message, Object details) {
                reply.kind = "error";
                reply.code = code;
                reply.message = message;
                reply.value = details;
                out.println("reply " + method + ": error " + code + " " + message);
            }

            @Override
            public void notImplemented() {
                reply.kind = "notImplemented";
                out.println("reply " + method + ": notImplemented");
            }
        };
        activity.messenger.callFromDart("rostam/" + channel, new MethodCall(method, arguments), result);
        if (!settle(() -> reply.kind != null, timeoutMs)) {
            out.println("pending " + method);
        }
        lastReply = reply;
        return reply;
    }

    /** Runs one script line; ${NAME} takes a value the driver knows (FILES, CACHE, ASSISTANT, FEED). */
    public void run(String line) throws Exception {
        line = line.trim();
        for (Map.Entry<String, String> v : vars.entrySet()) {
            line = line.replace("${" + v.getKey() + "}", v.getValue());
        }
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        String[] w = line.split("\\s+", 2);
        String rest = w.length > 1 ? w[1] : "";
        String[] p = rest.split("\\s+");
        switch (w[0]) {
            case "start":
                start(rest.isEmpty() ? null : intent(new JSONObject(rest)));
                break;
            case "call": {
                String[] c = rest.split("\\s+", 3);
                call(c[0], c[1], c.length > 2 ? fromJson(new org.json.JSONTokener(c[2]).nextValue()) : null);
                break;
            }
            case "intent":
                ensureStarted();
                deliver(intent(new JSONObject(rest)));
                break;
            case "result":
                result(p);
                break;
            case "grant":
                shadowOf(app()).grantPermissions(permissions(rest));
                break;
            case "deny":
                shadowOf(app()).denyPermissions(permissions(rest));
                break;
            case "permissions":
                answerPermissions(p[0].equals("grant"));
                break;
            case "wait": {
                // The main looper's clock moves on with the real time, so the app's timers (postDelayed, media players)
                // come due, also those set meanwhile by its threads or by timers that ran.
                long ms = Long.parseLong(rest);
                long begin = System.currentTimeMillis();
                long[] moved = {0};
                settle(() -> {
                    long due = Math.min(ms, System.currentTimeMillis() - begin);
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(due - moved[0]));
                    moved[0] = due;
                    return false;
                }, ms);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms - moved[0]));
                break;
            }
            case "started":
                started();
                break;
            case "finish":
                // The user closes the app: MainActivity is destroyed, the services it started keep running.
                ensureStarted();
                controller.pause().stop().destroy();
                activity = null;
                out.println("finished MainActivity");
                break;
            case "run":
                runPending();
                break;
            case "notifications":
                for (StatusBarNotification shown : ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
                    Notification n = shown.getNotification();
                    out.println("notification " + shown.getId() + " [" + n.getChannelId() + "] " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                            + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
                }
                break;
            case "tap-notification":
                tapNotification(Integer.parseInt(rest));
                break;
            case "post-notification":
                postNotification(p[0], rest.substring(p[0].length()).trim());
                break;
            case "sms": {
                // sms FROM MINUTES_AGO BODY
                String[] s = rest.split("\\s+", 3);
                ContentValues row = new ContentValues();
                row.put("address", s[0]);
                row.put("date", System.currentTimeMillis() - Long.parseLong(s[1]) * 60000L);
                row.put("body", s[2].replace("\\n", "\n"));
                app().getContentResolver().insert(Uri.parse("content://sms/inbox"), row);
                break;
            }
            case "contact": {
                // contact NUMBER NAME
                ContentValues row = new ContentValues();
                row.put("data1", p[0]);
                row.put("display_name", rest.substring(p[0].length()).trim());
                app().getContentResolver().insert(Uri.parse("content://com.android.contacts/data/phones"), row);
                break;
            }
            case "install":
                install(p[0], rest.substring(p[0].length()).trim());
                break;
            case "state": {
                AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
                out.println("torch " + shadowOf((CameraManager) app().getSystemService(Context.CAMERA_SERVICE)).getTorchMode("0")
                        + ", music volume " + audio.getStreamVolume(AudioManager.STREAM_MUSIC) + "/" + audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                        + ", media keys " + shadowOf(audio).getDispatchedMediaKeyEvents());
                break;
            }
            case "location":
            case "fix": {
                // location|fix PROVIDER LAT LNG ACCURACY [SPEED_MS] : a last known fix, or a new one sent to listeners
                Location fix = new Location(p[0]);
                fix.setLatitude(Double.parseDouble(p[1]));
                fix.setLongitude(Double.parseDouble(p[2]));
                fix.setAccuracy(Float.parseFloat(p[3]));
                if (p.length > 4) {
                    fix.setSpeed(Float.parseFloat(p[4]));
                }
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
                if (w[0].equals("location")) {
                    shadowOf(locations).setLastKnownLocation(p[0], fix);
                } else {
                    shadowOf(locations).simulateLocation(fix);
                }
                settle(() -> false, 50);
                break;
            }
            case "sensor":
                sensor(p);
                break;
            case "speech":
                speech(p[0], rest.substring(p[0].length()).trim());
                break;
            case "mic":
                // mic WAV | mic off: the microphone hears a WAV file, or fails when read (as a phone's
                // lost microphone: AudioRecord.ERROR_DEAD_OBJECT)
                ShadowAudioRecord.setSource(rest.equals("off") ? new ShadowAudioRecord.AudioRecordSource() {
                    @Override
                    public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                        return android.media.AudioRecord.ERROR_DEAD_OBJECT;
                    }
                } : new WavSource(Files.readAllBytes(new File(rest).toPath())));
                break;
            case "record":
                // record FILE: what the microphone gave MediaRecorder, written to its output file
                Files.copy(new File(rest).toPath(), RostamRecordingService.outputFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                break;
            case "tts":
                ((ShadowTextToSpeech) Shadow.extract(activity.textToSpeech)).getOnInitListener()
                        .onInit(rest.equals("ok") ? TextToSpeech.SUCCESS : TextToSpeech.ERROR);
                break;
            case "spoken":
                out.println("spoken " + ((ShadowTextToSpeech) Shadow.extract(activity.textToSpeech)).getSpokenTextList());
                break;
            case "overlay":
                ShadowSettings.setCanDrawOverlays(rest.equals("on"));
                break;
            case "overlays":
                // The texts shown in the app's overlay windows (the orb's panel), window by window.
                for (View root : ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
                    if (!root.getClass().getSimpleName().equals("DecorView")) {
                        out.println("window");
                        printViews(root, "");
                    }
                }
                break;
            case "screen":
                screen(p[0], rest.substring(p[0].length()).trim());
                break;
            case "tap":
                tap(rest);
                break;
            case "drag":
                // drag orb DX DY: the orb is dragged by (DX, DY) pixels
                touchOrb(Float.parseFloat(p[1]), Float.parseFloat(p[2]));
                settle(() -> false, 50);
                break;
            case "toast": {
                Toast toast = ShadowToast.getLatestToast();
                out.println("toast " + (toast == null ? null : ShadowToast.getTextOfLatestToast()));
                break;
            }
            case "widget":
                out.println("widget " + shadowOf(AppWidgetManager.getInstance(app())).createWidget(widgetClass(p[0]),
                        app().getResources().getIdentifier("widget_" + p[0], "layout", app().getPackageName())));
                settle(() -> false, 50);
                break;
            case "widget-view":
                printViews(shadowOf(AppWidgetManager.getInstance(app())).getViewFor(Integer.parseInt(p[0])), "");
                break;
            case "click":
                // click WIDGET_ID VIEW_ID_NAME
                shadowOf(AppWidgetManager.getInstance(app())).getViewFor(Integer.parseInt(p[0]))
                        .findViewById(app().getResources().getIdentifier(p[1], "id", app().getPackageName())).performClick();
                settle(() -> false, 50);
                break;
            case "secure":
                shadowOf((android.app.KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(rest.equals("on"));
                break;
            case "biometric":
                ((ShadowBiometricManager) Shadow.extract(app().getSystemService(android.hardware.biometrics.BiometricManager.class)))
                        .setCanAuthenticate(rest.equals("on"));
                break;
            case "prompt":
                if (rest.equals("ok")) {
                    ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
                } else {
                    ShadowBiometricPrompt.authenticateCurrentSessionWithError(android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancelled");
                }
                settle(() -> false, 50);
                break;
            case "sync-page":
                syncPage(rest);
                break;
            case "feed":
                FeedServer feed = FeedServer.start(rest);
                RostamPushHelper.feedBaseUrl = feed.baseUrl;
                vars.put("FEED", feed.baseUrl);
                out.println("feed stand-in at " + feed.baseUrl);
                break;
            case "assistant":
                vars.put("ASSISTANT", AssistantServer.start().baseUrl);
                out.println("assistant stand-in at " + vars.get("ASSISTANT"));
                break;
            case "file": {
                File f = new File(rest);
                byte[] bytes = f.exists() ? Files.readAllBytes(f.toPath()) : null;
                out.println(bytes == null ? "no file " + rest : "file " + rest + " " + bytes.length + " bytes: "
                        + new String(Arrays.copyOf(bytes, Math.min(24, bytes.length)), java.nio.charset.StandardCharsets.ISO_8859_1)
                        .replaceAll("[^\\x20-\\x7e]", "."));
                break;
            }
            case "media":
                for (ContentValues row : MediaStoreProvider.rows.values()) {
                    out.println("media " + row);
                }
                break;
            default:
                out.println("unknown command: " + w[0]);
        }
    }

    /** An activity intent for MainActivity goes to the running one (singleTop); others are printed. */
    private void deliver(Intent intent) {
        if (intent.getComponent() == null || intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
            intent.setClass(app(), MainActivity.class);
            controller.newIntent(intent);
            settle(() -> false, 50);
        } else {
            // An activity intent for any other component is only printed here and starts nothing.
            // On a phone, Android would launch that activity.
            out.println("started " + describe(intent));
        }
    }

    private void started() {
        // Robolectric hands them back newest first; they go out in the order the app started them.
        List<Intent> all = new ArrayList<>();
        for (Intent s; (s = shadowOf(app()).getNextStartedActivity()) != null; ) {
            all.add(0, s);
        }
        for (Intent s : all) {
            // As in deliver, only an intent for MainActivity reaches an activity. Every other
            // started activity is printed and is never launched.
            out.println("started " + describe(s));
            if (s.getComponent() != null && s.getComponent().getClassName().equals(MainActivity.class.getName()) && activity != null) {
                controller.newIntent(s);
                settle(() -> false, 50);
            } else if (s.getComponent() != null && s.getComponent().getClassName().equals(MainActivity.class.getName())) {
                // The app was closed: the intent boots it.
                start(s);
            }
        }
    }

    /** result ok PATH [MIME] | result cancel: answers the activity that the app started for a result. */
    private void result(String[] p) {
        ensureStarted();
        ShadowActivity shadow = shadowOf((Activity) activity);
        ShadowActivity.IntentForResult pending = shadow.getNextStartedActivityForResult();
        if (pending == null) {
            out.println("no activity waits for a result");
            return;
        }
        Intent data = null;
        int code = Activity.RESULT_CANCELED;
        if (p[0].equals("ok")) {
            code = Activity.RESULT_OK;
            data = new Intent();
            if (p.length > 1) {
                data.setData(PickedFileProvider.uriFor(new File(p[1]).getAbsoluteFile(), p.length > 2 ? p[2] : null));
            }
        }
        shadow.receiveResult(pending.intent, code, data);
        settle(() -> false, 50);
    }

    /** Answers the app's last permission dialog, granting or denying all it asked for. */
    private void answerPermissions(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf((Activity) activity).getLastRequestedPermission();
        if (request == null) {
            out.println("no permission request");
            return;
        }
        // Every requested permission gets the same answer: 0 (PERMISSION_GRANTED) or -1
        // (PERMISSION_DENIED). A phone's dialog can grant some permissions and deny others.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? 0 : -1);
        if (grant) {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        }
        // Through the activity's own result path, which also closes its one-at-a-time permission dialog.
        Intent answer = new Intent().putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, answer));
        settle(() -> false, 50);
    }

    /** Runs what the app started or scheduled: services (and stops), due alarms and pending jobs. */
    @SuppressWarnings("unchecked")
    private void runPending() throws Exception {
        // Started and stopped services are handled only when a "run" line comes, not by themselves
        // soon after startService or stopService as on a phone. Each start gets flags 0 and the
        // next startId.
        for (Intent s; (s = shadowOf(app()).getNextStartedService()) != null; ) {
            String name = s.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            if (c == null) {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), s).create();
                services.put(name, c);
            }
            c.withIntent(s).startCommand(0, ++startId);
            out.println("service " + describe(s));
            settle(() -> false, 50);
            // A service that stopped itself (stopSelf) is destroyed, as the system does.
            if (shadowOf(c.get()).isStoppedBySelf()) {
                services.remove(name).destroy();
                out.println("service stopped " + s.getComponent().getShortClassName());
            }
        }
        for (Intent s; (s = shadowOf(app()).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> c = services.remove(s.getComponent().getClassName());
            if (c != null) {
                c.destroy();
                out.println("service stopped " + s.getComponent().getShortClassName());
            }
        }
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Every scheduled alarm fires now, whatever its trigger time, unlike AlarmManager, which
        // sends it when that time comes. The alarm is cancelled before it is sent, so a repeating
        // alarm fires once for each "run".
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            out.println("alarm at " + alarm.getTriggerAtMs() + ": " + describe(shadowOf(alarm.operation).getSavedIntent()));
            alarms.cancel(alarm.operation);
            alarm.operation.send();
            settle(() -> false, 50);
        }
        JobScheduler jobs = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : jobs.getAllPendingJobs()) {
            JobService service = (JobService) Robolectric.buildService((Class<? extends Service>) Class.forName(job.getService().getClassName())).create().get();
            out.println("job " + job.getId() + " " + job.getService().getShortClassName());
            // onStartJob gets null here, whereas JobScheduler always passes a JobParameters
            // object. A job that reads its parameters would fail only under this driver.
            service.onStartJob(null);
            if (!settle(() -> shadowOf(service).getIsJobFinished(), timeoutMs)) {
                out.println("job " + job.getId() + " still running");
            }
        }
    }

    /** Taps a posted notification: its content intent is sent (an activity intent reaches the app). */
    private void tapNotification(int id) throws Exception {
        Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        if (n == null || n.contentIntent == null) {
            out.println("no notification " + id + " with a tap action");
            return;
        }
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        out.println("tapped " + describe(intent));
        if (shadowOf(n.contentIntent).isActivityIntent()) {
            ensureStarted();
            deliver(intent);
        } else {
            n.contentIntent.send();
            settle(() -> false, 50);
        }
    }

    /** Posts another app's notification, with a reply action, to the app's notification listener. */
    private void postNotification(String pkg, String titleAndText) throws Exception {
        String[] t = titleAndText.split("\\|", 2);
        ServiceController<? extends Service> c = services.computeIfAbsent(RostamNotificationListenerService.class.getName(),
                k -> Robolectric.buildService(RostamNotificationListenerService.class).create());
        // PendingIntents that differ only in extras are one: a shared request code would send every reply to the first.
        int id = ++posted;
        String key = pkg + "|" + id;
        Intent replyIntent = new Intent(REPLY_ACTION).putExtra("key", key).setPackage(app().getPackageName());
        PendingIntent replyTo = PendingIntent.getBroadcast(app(), id, replyIntent, PendingIntent.FLAG_MUTABLE);
        Notification n = new Notification.Builder(app(), "chat")
                .setContentTitle(t[0].trim())
                .setContentText(t.length > 1 ? t[1].trim() : "")
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .addAction(new Notification.Action.Builder(null, "Reply", replyTo)
                        .addRemoteInput(new RemoteInput.Builder("reply").setLabel("Reply").build()).build())
                .build();
        ((RostamNotificationListenerService) c.get()).onNotificationPosted(new StatusBarNotification(pkg, pkg, id, null,
                Process.myUid(), 0, 0, n, Process.myUserHandle(), System.currentTimeMillis()));
        settle(() -> false, 50);
    }

    /** Installs a launcher app with a label. */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label.isEmpty() ? pkg : label;
        shadowOf(app().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        ActivityInfo activityInfo = shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        activityInfo.nonLocalizedLabel = info.applicationInfo.nonLocalizedLabel;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** sensor accel|gyro X Y Z | sensor steps TOTAL: one event to the listeners. */
    private void sensor(String[] p) {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        int type = p[0].equals("accel") ? Sensor.TYPE_ACCELEROMETER : p[0].equals("gyro") ? Sensor.TYPE_GYROSCOPE : Sensor.TYPE_STEP_COUNTER;
        float[] values = new float[p.length - 1];
        for (int i = 1; i < p.length; i++) {
            values[i - 1] = Float.parseFloat(p[i]);
        }
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(type))
                .setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        settle(() -> false, 20);
    }

    /** speech partial|final TEXT | speech error CODE: the latest speech recognizer hears it. */
    private void speech(String kind, String text) {
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // A destroyed recognizer hears nothing any more.
        if (recognizer == null || ((ShadowSpeechRecognizer) Shadow.extract(recognizer)).isDestroyed()) {
            out.println("no speech recognizer");
            return;
        }
        ShadowSpeechRecognizer shadow = Shadow.extract(recognizer);
        if (kind.equals("error")) {
            shadow.triggerOnError(Integer.parseInt(text));
        } else {
            Bundle results = new Bundle();
            results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text.split("\\s*\\|\\s*"))));
            if (kind.equals("final")) {
                shadow.triggerOnResults(results);
            } else {
                shadow.triggerOnPartialResults(results);
            }
        }
        settle(() -> false, 50);
    }

    /** screen PKG TEXT: another app's window with this text (lines split by |) reaches the screen reader. */
    private void screen(String pkg, String text) throws Exception {
        ServiceController<? extends Service> c = services.computeIfAbsent(RostamScreenReaderService.class.getName(), k -> {
            ServiceController<RostamScreenReaderService> s = Robolectric.buildService(RostamScreenReaderService.class).create();
            try {
                Method connected = android.accessibilityservice.AccessibilityService.class.getDeclaredMethod("onServiceConnected");
                connected.setAccessible(true);
                connected.invoke(s.get());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return s;
        });
        RostamScreenReaderService reader = (RostamScreenReaderService) c.get();
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setPackageName(pkg);
        root.setVisibleToUser(true);
        for (String part : text.split("\\s*\\|\\s*")) {
            AccessibilityNodeInfo child = AccessibilityNodeInfo.obtain();
            child.setPackageName(pkg);
            child.setText(part.startsWith("_") ? part.substring(1) : part);
            child.setVisibleToUser(true);
            child.setEditable(part.startsWith("_"));
            // An editable field takes the text the app puts into it (ACTION_SET_TEXT), and says so.
            shadowOf(child).setOnPerformActionListener((action, args) -> {
                out.println("field of " + pkg + " set to: " + (args == null ? null : args.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE)));
                return action == AccessibilityNodeInfo.ACTION_SET_TEXT && child.isEditable();
            });
            shadowOf(root).addChild(child);
        }
        Method seal = AccessibilityNodeInfo.class.getDeclaredMethod("setSealed", boolean.class);
        seal.setAccessible(true);
        seal.invoke(root, true);
        shadowOf(reader).setRootInActiveWindow(root);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        reader.onAccessibilityEvent(event);
        settle(() -> false, 50);
    }

    /** tap orb: a tap on the floating orb; tap TEXT: a click on the overlay's view showing that text. */
    private void tap(String what) {
        if (what.equals("orb")) {
            touchOrb(0, 0);
        } else {
            View view = null;
            for (View root : ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
                view = view != null ? view : findText(root, what);
            }
            if (view == null) {
                out.println("nothing on screen shows " + what);
                return;
            }
            view.performClick();
        }
        settle(() -> false, 200);
    }

    /** A touch on the floating orb that moves (dx, dy) pixels before it lifts: a tap when both are 0, else a drag. */
    private void touchOrb(float dx, float dy) {
        ServiceController<? extends Service> c = services.get(RostamFloatingOrbService.class.getName());
        View orb = c == null ? null : ((RostamFloatingOrbService) c.get()).orbView;
        if (orb == null) {
            out.println("no orb on screen");
            return;
        }
        long now = SystemClock.uptimeMillis();
        orb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 40, 0));
        if (dx != 0 || dy != 0) {
            orb.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 40 + dx, 40 + dy, 0));
        }
        orb.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 40 + dx, 40 + dy, 0));
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) orb.getLayoutParams();
        out.println("orb at " + at.x + "," + at.y);
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Prints the texts, progress and visibility of a view tree (a widget's views). */
    private void printViews(View view, String indent) {
        String id = view.getId() > 0 ? app().getResources().getResourceEntryName(view.getId()) : "";
        String shown = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        if (view instanceof TextView) {
            out.println(indent + id + ": " + ((TextView) view).getText() + shown);
        } else if (view instanceof ProgressBar) {
            out.println(indent + id + ": " + ((ProgressBar) view).getProgress() + "%" + shown);
        } else if (!id.isEmpty()) {
            out.println(indent + id + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends AppWidgetProvider> widgetClass(String kind) throws Exception {
        return (Class<? extends AppWidgetProvider>) Class.forName("app.pelsanix.rostam_mobile.Rostam"
                + (kind.equals("compact") ? "Compact" : "Home") + "WidgetProvider");
    }

    /** The Instagram sync page: opens the activity the app started, presses sync, and the page script reports JSON. */
    private void syncPage(String json) {
        ShadowActivity.IntentForResult pending = shadowOf((Activity) activity).getNextStartedActivityForResult();
        if (pending == null) {
            out.println("no sync page open");
            return;
        }
        ActivityController<RostamInstagramSyncActivity> page = Robolectric.buildActivity(RostamInstagramSyncActivity.class, pending.intent).setup();
        RostamInstagramSyncActivity sync = page.get();
        out.println("page " + shadowOf(sync.webView).getLastLoadedUrl());
        sync.syncButton.performClick();
        ((RostamInstagramSyncActivity.SyncBridge) shadowOf(sync.webView).getJavascriptInterface("RostamSync")).postResult(json);
        settle(() -> false, 50);
        if (sync.isFinishing()) {
            shadowOf((Activity) activity).receiveResult(pending.intent, shadowOf(sync).getResultCode(), shadowOf(sync).getResultIntent());
            settle(() -> false, 50);
        } else {
            out.println("sync page open: " + sync.statusText.getText());
        }
    }

    /** Microphone input from a WAV file (16-bit PCM), read at its real pace, then silence. */
    static final class WavSource implements ShadowAudioRecord.AudioRecordSource {
        private final ByteBuffer pcm;

        WavSource(byte[] wav) {
            int at = 12;
            ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
            while (at + 8 <= wav.length && !new String(wav, at, 4, java.nio.charset.StandardCharsets.US_ASCII).equals("data")) {
                at += 8 + b.getInt(at + 4);
            }
            pcm = ByteBuffer.wrap(wav, Math.min(at + 8, wav.length), Math.max(0, wav.length - at - 8)).slice().order(ByteOrder.LITTLE_ENDIAN);
        }

        private void pace(int bytes) {
            try {
                Thread.sleep(Math.max(1, bytes / 32));
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            Arrays.fill(data, offset, offset + size, (byte) 0);
            synchronized (pcm) {
                pcm.get(data, offset, Math.min(size, pcm.remaining()));
            }
            pace(size);
            return size;
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            Arrays.fill(data, offset, offset + size, (short) 0);
            synchronized (pcm) {
                for (int i = 0; i < size && pcm.remaining() >= 2; i++) {
                    data[offset + i] = pcm.getShort();
                }
            }
            pace(size * 2);
            return size;
        }

        @Override
        public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
            byte[] chunk = new byte[size];
            readInByteArray(chunk, 0, size, blocking);
            buffer.put(chunk);
            return size;
        }
    }

    /** Permission names: android.permission.X, or just X. */
    static String[] permissions(String text) {
        String[] names = text.trim().split("\\s+");
        for (int i = 0; i < names.length; i++) {
            if (!names[i].contains(".")) {
                names[i] = "android.permission." + names[i];
            }
        }
        return names;
    }

    /** An intent from {"action", "data", "type", "component", "extras": {...}}; a {"$file": path} extra is a file's Uri. */
    public static Intent intent(JSONObject spec) throws Exception {
        Intent intent = new Intent(spec.optString("action", null));
        String data = spec.optString("data", null);
        String type = spec.optString("type", null);
        if (data != null && type != null) {
            intent.setDataAndType(Uri.parse(data), type);
        } else if (data != null) {
            intent.setData(Uri.parse(data));
        } else if (type != null) {
            intent.setType(type);
        }
        JSONObject extras = spec.optJSONObject("extras");
        if (extras != null) {
            for (Iterator<String> it = extras.keys(); it.hasNext(); ) {
                String key = it.next();
                Object v = extras.get(key);
                if (v instanceof JSONObject && ((JSONObject) v).has("$file")) {
                    intent.putExtra(key, PickedFileProvider.uriFor(new File(((JSONObject) v).getString("$file")).getAbsoluteFile(), type));
                } else if (v instanceof Boolean) {
                    intent.putExtra(key, (Boolean) v);
                } else if (v instanceof Integer) {
                    intent.putExtra(key, (Integer) v);
                } else if (v instanceof Number) {
                    intent.putExtra(key, ((Number) v).longValue());
                } else {
                    intent.putExtra(key, String.valueOf(v));
                }
            }
        }
        return intent;
    }

    public static String describe(Intent intent) {
        StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getComponent() != null) {
            s.append(" ").append(intent.getComponent().getShortClassName());
        }
        if (intent.getPackage() != null) {
            s.append(" package=").append(intent.getPackage());
        }
        if (intent.getData() != null) {
            s.append(" ").append(intent.getData());
        }
        if (intent.getType() != null) {
            s.append(" type=").append(intent.getType());
        }
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                s.append(" ").append(key).append("=").append(value instanceof Intent ? "{" + describe((Intent) value) + "}" : json(value));
            }
        }
        return s.toString();
    }

    /** JSON to the values Flutter's codec hands Java; {"$file": path} and {"$b64": data} become byte[]. */
    public static Object fromJson(Object v) throws Exception {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            if (o.has("$file")) {
                return Files.readAllBytes(new File(o.getString("$file")).toPath());
            }
            if (o.has("$b64")) {
                return Base64.getDecoder().decode(o.getString("$b64"));
            }
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, fromJson(o.get(key)));
            }
            return map;
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                list.add(fromJson(a.get(i)));
            }
            return list;
        }
        return v == JSONObject.NULL ? null : v;
    }

    /** A value as JSON for printing; byte arrays and long strings are shortened. */
    public static String json(Object v) {
        if (v == null) {
            return "null";
        }
        if (v instanceof byte[]) {
            return "\"<" + ((byte[]) v).length + " bytes>\"";
        }
        if (v instanceof CharSequence) {
            String s = v.toString();
            if (s.length() > 160) {
                s = s.substring(0, 80) + "...(" + s.length() + " chars)";
            }
            return JSONObject.quote(s);
        }
        if (v instanceof Map) {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (b.length() > 1) {
                    b.append(", ");
                }
                b.append(JSONObject.quote(String.valueOf(e.getKey()))).append(": ").append(json(e.getValue()));
            }
            return b.append("}").toString();
        }
        if (v instanceof Iterable) {
            StringBuilder b = new StringBuilder("[");
            for (Object item : (Iterable<?>) v) {
                if (b.length() > 1) {
                    b.append(", ");
                }
                b.append(json(item));
            }
            return b.append("]").toString();
        }
        if (v instanceof Object[]) {
            return json(Arrays.asList((Object[]) v));
        }
        return String.valueOf(v);
    }
}
