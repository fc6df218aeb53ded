package app.pelsanix.rostam_mobile;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.util.Base64;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import unnamed.MapBuilder;
import unnamed.KeyValue;
import unnamed.AppIconSwitcher;
import unnamed.BiometricCallback;
import unnamed.FlutterActivity;
import unnamed.BinaryMessenger;
import unnamed.SpeechMethodHandler;
import unnamed.Api33Compat;
import unnamed.NotificationReader;
import unnamed.TextReplacer;
import unnamed.BiometricPromptCompat;
import unnamed.MethodChannel;
import unnamed.HomeWidgetUpdater;
import unnamed.BiometricApi;
import unnamed.AppUtils;
import unnamed.VaultStorage;
import unnamed.PcmAudio;
import unnamed.BackgroundJob;
import unnamed.LocationUpdateListener;
import unnamed.OrbResponseRenderer;
import unnamed.SubtitleCue;
import unnamed.NotificationHelper;
import unnamed.CaptionUtils;
import unnamed.TaskRunnable;
import unnamed.MotionCallback;
import unnamed.AsciiCharsets;
import unnamed.CompactWidgetUpdater;
import unnamed.MathUtils;
import unnamed.SlideData;
import unnamed.PhoneActions;
import unnamed.TtsInitListener;
import unnamed.KeyValues;
import unnamed.IntentPayloadDispatch;
import unnamed.SmsScanTask;
import unnamed.TaggedTask;
import unnamed.DepositCheckTask;
import unnamed.AccessibilityCache;
import unnamed.MediaTask;
import unnamed.ListFactory;
import unnamed.HealthSensorTracker;
import unnamed.SaveMediaRunnable;
import unnamed.CollectionConverter;
import unnamed.PermissionUtil;
import unnamed.StoryboardRenderTask;
import unnamed.RostamPushHelper;
import unnamed.StringUtils;
import unnamed.AudioFocusCompat;
import unnamed.MethodCall;

public final class MainActivity extends FlutterActivity {
   public MediaPlayer mediaPlayer;
   public TextToSpeech textToSpeech;
   public boolean ttsReady;
   public boolean persianTtsAvailable;
   public SpeechRecognizer speechRecognizer;
   public int speechSessionId;
   public String pendingText;
   public AudioFocusRequest audioFocusRequest;
   public MethodChannel.Result permissionResult;
   public MethodChannel.Result assistantPermissionsResult;
   public MethodChannel.Result audioPickResult;
   public MethodChannel.Result documentPickResult;
   public MethodChannel.Result credentialResult;
   public MethodChannel.Result instagramSyncResult;
   public MethodChannel.Result videoPickResult;
   public MethodChannel voiceChannel;
   public MethodChannel appChannel;
   public Map pendingIntentPayload;
   public HealthSensorTracker sensorTracker;
   public LocationUpdateListener locationListener;

   public MainActivity() {
      this.pendingText = "";
   }

   /**
    * This dispatches a platform call by method name. Each branch answers result once, or hands it
    * to a background task that does. Unknown names get notImplemented. Arguments are cast
    * directly, so a value of a different type throws ClassCastException instead of falling back to
    * the default.
    */
   public static final void handleMethodCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
      String method = call.method;
      switch (method) {
         case "loadAllLearningSections": {
            // Slow work runs on a new thread. The task owns result and must answer it.
            new Thread(new TaggedTask(4, activity, result)).start();
            return;
         }
         case "setAppIcon": {
            String iconArg = (String) call.argument("iconId");
            String iconId = iconArg == null ? "default" : iconArg;
            result.success(AppIconSwitcher.setIcon(activity.getApplicationContext(), iconId));
            return;
         }
         case "startLocationUpdates": {
            result.success(activity.startLocationUpdates());
            return;
         }
         case "renderStoryboardMp4": {
            String titleArg = (String) call.argument("title");
            String title = titleArg == null ? "\u0648\u06cc\u062f\u06cc\u0648\u06cc \u0631\u0633\u062a\u0645" : titleArg;
            String ratioArg = (String) call.argument("aspectRatio");
            String aspectRatio = ratioArg == null ? "9:16" : ratioArg;
            Iterable scenes = (List) call.argument("scenes");
            if (scenes == null) {
               scenes = Collections.emptyList();
            }

            // Each scene gets defaults for missing or wrongly typed fields: an empty image path
            // and subtitle, "zoom-in" motion, 4 seconds, and no audio. A fractional duration such
            // as 2.7 is truncated to 2.
            ArrayList slides = new ArrayList<>(CollectionConverter.collectionSizeOrDefault(scenes));
            for (Map scene : (Iterable<Map>) scenes) {
               Object imagePath = scene.get("imagePath");
               Object subtitle = scene.get("subtitle");
               Object motion = scene.get("motion");
               Object duration = scene.get("durationSec");
               Object audioPath = scene.get("audioPath");
               slides.add(new SlideData(
                     imagePath instanceof String ? (String) imagePath : "",
                     subtitle instanceof String ? (String) subtitle : "",
                     motion instanceof String ? (String) motion : "zoom-in",
                     duration instanceof Number ? ((Number) duration).intValue() : 4,
                     audioPath instanceof String ? (String) audioPath : null));
            }

            new Thread(new StoryboardRenderTask(activity, title, aspectRatio, slides, result)).start();
            return;
         }
         case "resetDailySteps": {
            HealthSensorTracker tracker = activity.sensorTracker;
            if (tracker == null) {
               // The tracker is created by whichever of three methods runs first and is then
               // reused. The MotionCallback passed here stays attached even when a different
               // method is called later.
               tracker = new HealthSensorTracker(Objects.requireNonNull(activity.getApplicationContext()), new MotionCallback(3, activity));
               activity.sensorTracker = tracker;
            }

            result.success(tracker.resetDay());
            return;
         }
         case "stopFloatingOrb": {
            PermissionUtil.stopFloatingOrb(activity);
            result.success(Boolean.TRUE);
            return;
         }
         case "scanSuspiciousSms": {
            Integer maxArg = (Integer) call.argument("maxMessages");
            int maxMessages = maxArg != null ? maxArg.intValue() : 70;
            new Thread(new SmsScanTask(activity, maxMessages, result, 0)).start();
            return;
         }
         case "openAccessibilitySettings": {
            boolean opened = false;
            try {
               Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               activity.startActivity(intent);
               opened = true;
            } catch (Exception e) {
            }

            // A failed launch is reported as false rather than as an error.
            result.success(opened);
            return;
         }
         case "setBroadcastNotifsEnabled": {
            Boolean enabledArg = (Boolean) call.argument("enabled");
            boolean enabled = enabledArg != null ? enabledArg.booleanValue() : true;
            RostamPushHelper.setBroadcastNotificationsEnabled(activity.getApplicationContext(), enabled);
            result.success(Boolean.TRUE);
            return;
         }
         case "pickAudioFile": {
            // Only one pick can be pending. An earlier caller still waiting is answered null
            // before this one takes its place.
            MethodChannel.Result previous = activity.audioPickResult;
            if (previous != null) {
               previous.success(null);
            }

            activity.audioPickResult = result;
            try {
               Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
               intent.addCategory("android.intent.category.OPENABLE");
               intent.setType("audio/*");
               activity.startActivityForResult(intent, 9412);
            } catch (Exception e) {
               // The field is cleared when the picker cannot start, so onActivityResult will not
               // answer this caller a second time.
               activity.audioPickResult = null;
               result.success(null);
            }
            return;
         }
         case "openUrl": {
            String urlArg = (String) call.argument("url");
            String url = urlArg != null ? StringUtils.trim(urlArg).toString() : null;
            if (url != null && url.length() != 0 && (TextReplacer.startsWith(url, "https://") || TextReplacer.startsWith(url, "http://"))) {
               try {
                  Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  activity.startActivity(intent);
                  result.success(Boolean.TRUE);
               } catch (Exception e) {
                  result.success(Boolean.FALSE);
               }
               return;
            }

            result.success(Boolean.FALSE);
            return;
         }
         case "openInstagramPageSync": {
            MethodChannel.Result previous = activity.instagramSyncResult;
            if (previous != null) {
               // An earlier sync still waiting is answered as cancelled. pair takes the value
               // first and the key second.
               previous.success(MapBuilder.mapOf(KeyValues.pair(Boolean.FALSE, "success"), KeyValues.pair(Boolean.TRUE, "cancelled")));
            }

            activity.instagramSyncResult = result;
            String handleArg = (String) call.argument("handle");
            String handle = handleArg == null ? "" : handleArg;
            try {
               Intent intent = new Intent(activity, RostamInstagramSyncActivity.class);
               intent.putExtra("initial_handle", handle);
               activity.startActivityForResult(intent, 9419);
            } catch (Exception e) {
               activity.instagramSyncResult = null;
               KeyValue failure = KeyValues.pair(Boolean.FALSE, "success");
               String message = e.getMessage();
               result.success(MapBuilder.mapOf(failure,
                     KeyValues.pair(message == null
                     ? "\u0628\u0627\u0632 \u06a9\u0631\u062f\u0646 \u0635\u0641\u062d\u0647 \u0633\u06cc\u0646\u06a9 \u0627\u06cc\u0646\u0633\u062a\u0627\u06af\u0631\u0627\u0645 \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f."
                     : message, "error")));
            }
            return;
         }
         case "stopMotionSensors": {
            HealthSensorTracker tracker = activity.sensorTracker;
            // Sensors are unregistered only while running. The tracker object is kept for reuse
            // until onDestroy.
            if (tracker != null && tracker.listening) {
               try {
                  tracker.sensorManager.unregisterListener(tracker);
               } catch (Exception e) {
               }

               tracker.listening = false;
               tracker.notifyStopped();
            }

            result.success(Boolean.TRUE);
            return;
         }
         case "getBiometricCapability": {
            result.success(activity.checkBiometricCapability());
            return;
         }
         case "extractVideoAudio": {
            String pathArg = (String) call.argument("videoPath");
            String videoPath = pathArg == null ? "" : pathArg;
            new Thread(new TaskRunnable(activity, videoPath, result, 1)).start();
            return;
         }
         case "getMotionSnapshot": {
            HealthSensorTracker tracker = activity.sensorTracker;
            if (tracker == null) {
               tracker = new HealthSensorTracker(Objects.requireNonNull(activity.getApplicationContext()), new MotionCallback(2, activity));
               activity.sensorTracker = tracker;
            }

            result.success(tracker.buildSnapshot());
            return;
         }
         case "isNotificationPermissionGranted": {
            result.success(RostamPushHelper.hasNotificationPermission(activity.getApplicationContext()));
            return;
         }
         case "isWakeWordSupported": {
            boolean available = false;
            try {
               available = SpeechRecognizer.isRecognitionAvailable(activity);
            } catch (Exception e) {
            }

            result.success(available);
            return;
         }
         case "stopLocationUpdates": {
            activity.stopLocationUpdates();
            result.success(Boolean.TRUE);
            return;
         }
         case "requestNotificationPermission": {
            // POST_NOTIFICATIONS is a runtime permission only from API 33. The reply reflects the
            // state before the user answers, because the result for code 9417 is not awaited here.
            if (Build.VERSION.SDK_INT >= 33 && !RostamPushHelper.hasNotificationPermission(activity.getApplicationContext())) {
               PermissionUtil.requestPermissions(activity, new String[]{"android.permission.POST_NOTIFICATIONS"}, 9417);
            }

            result.success(RostamPushHelper.hasNotificationPermission(activity.getApplicationContext()));
            return;
         }
         case "pauseWakeWordListener": {
            AppUtils.pauseWakeWord(activity);
            result.success(Boolean.TRUE);
            return;
         }
         case "resumeWakeWordListener": {
            AppUtils.resumeWakeWord(activity);
            result.success(Boolean.TRUE);
            return;
         }
         case "getCurrentLocation": {
            result.success(activity.buildLocationSnapshot());
            return;
         }
         case "callContactOrNumber": {
            String query = (String) call.argument("query");
            result.success(PhoneActions.callContactOrNumber(activity, query == null ? "" : query));
            return;
         }
         case "shareToInstagram": {
            String pathArg = (String) call.argument("filePath");
            String filePath = pathArg == null ? "" : pathArg;
            String captionArg = (String) call.argument("caption");
            String caption = captionArg == null ? "" : captionArg;
            Boolean storyArg = (Boolean) call.argument("isStory");
            result.success(activity.shareToInstagram(filePath, caption, storyArg != null ? storyArg.booleanValue() : false));
            return;
         }
         case "updateWidgetConfig": {
            try {
               String styleArg = (String) call.argument("style");
               String style = styleArg == null ? "golden_07" : styleArg;
               Boolean showDateArg = (Boolean) call.argument("showDate");
               boolean showDate = showDateArg != null ? showDateArg.booleanValue() : true;
               Boolean showQuotaArg = (Boolean) call.argument("showQuota");
               boolean showQuota = showQuotaArg != null ? showQuotaArg.booleanValue() : true;
               String quotaTextArg = (String) call.argument("quotaText");
               String quotaText = quotaTextArg == null
                     ? "\u0622\u0646\u0644\u0627\u06cc\u0646 \u0628\u062f\u0648\u0646 \u0641\u06cc\u0644\u062a\u0631\u0634\u06a9\u0646"
                     : quotaTextArg;
               Number quotaPercentArg = (Number) call.argument("quotaPercent");
               // The percentage is clamped to 0..100. For example, 150 becomes 100 and -5 becomes
               // 0.
               int quotaPercent = MathUtils.clamp(quotaPercentArg != null ? quotaPercentArg.intValue() : 100, 0, 100);
               String reminderArg = (String) call.argument("nextReminderText");
               String nextReminder = reminderArg == null ? "" : reminderArg;
               // apply writes to disk later but updates the in-memory preferences at once, so the
               // widget refresh below already sees the new values.
               activity.getSharedPreferences("rostam_widget_prefs", Context.MODE_PRIVATE).edit().putString("widget_style", style)
                     .putBoolean("widget_show_date", showDate).putBoolean("widget_show_quota", showQuota)
                     .putString("widget_quota_text", quotaText).putInt("widget_quota_percent", quotaPercent)
                     .putString("widget_next_reminder", nextReminder).apply();
               HomeWidgetUpdater.updateAllWidgets(activity);
               CompactWidgetUpdater.updateAllWidgets(activity);
               result.success(Boolean.TRUE);
            } catch (Exception e) {
               result.success(Boolean.FALSE);
            }
            return;
         }
         case "replyToLatestNotification": {
            String textArg = (String) call.argument("text");
            String text = textArg == null ? "" : textArg;
            result.success(NotificationReader.replyToLatest(activity, text));
            return;
         }
         case "refreshWidgets": {
            try {
               HomeWidgetUpdater.updateAllWidgets(activity);
               CompactWidgetUpdater.updateAllWidgets(activity);
               result.success(Boolean.TRUE);
            } catch (Exception e) {
               result.success(Boolean.FALSE);
            }
            return;
         }
         case "postBroadcastNotification": {
            String idArg = (String) call.argument("id");
            String announcementId = idArg == null ? "" : idArg;
            String titleArg = (String) call.argument("title");
            String title = titleArg == null
                  ? "\u0627\u0637\u0644\u0627\u0639\u06cc\u0647 \u062c\u062f\u06cc\u062f \u0631\u0633\u062a\u0645"
                  : titleArg;
            String bodyArg = (String) call.argument("body");
            String body = bodyArg == null ? "" : bodyArg;
            Boolean isUpdateArg = (Boolean) call.argument("isUpdate");
            boolean isUpdate = isUpdateArg != null ? isUpdateArg : false;
            Integer versionArg = (Integer) call.argument("updateVersionCode");
            int versionCode = versionArg != null ? versionArg : 0;
            if (isUpdate) {
               if (versionCode > 0) {
                  Context context = activity.getApplicationContext();
                  int notifiedVersion = 0;
                  try {
                     notifiedVersion = context.getSharedPreferences("rostam_push_sync_prefs", Context.MODE_PRIVATE)
                           .getInt("notified_update_version_code", 0);
                  } catch (Exception e) {
                  }

                  // An update at or below the last version already notified is refused, so each
                  // version is announced at most once. A version code of 0 skips this check.
                  if (versionCode <= notifiedVersion) {
                     result.success(Boolean.FALSE);
                     return;
                  }
               }
            } else if (announcementId.length() > 0) {
               // An announcement with an empty id is never checked against earlier ones, and it is
               // never recorded below.
               if (RostamPushHelper.isAnnouncementNotified(activity.getApplicationContext(), announcementId)) {
                  result.success(Boolean.FALSE);
                  return;
               }
            }

            // Updates and announcements use separate notification id ranges.
            int notificationId;
            if (isUpdate) {
               // Updates use ids 96000..96999. For example, version code 1234 gives 96234. Version
               // codes that differ by a multiple of 1000 share an id, so the later notification
               // replaces the earlier one.
               notificationId = versionCode % 1000 + 96000;
            } else {
               // Announcements use ids 97000..98999, from the id's hash modulo 2000. Two
               // announcement ids whose hashes fall on the same slot replace each other's
               // notification.
               notificationId = Math.abs(announcementId.hashCode()) % 2000 + 97000;
            }

            boolean posted = RostamPushHelper.showNotification(activity.getApplicationContext(), notificationId, title, body, isUpdate, isUpdate ? null : announcementId);
            // Only a notification that was actually posted is recorded as notified, so a failed
            // post can be tried again by a later call.
            if (posted) {
               if (isUpdate) {
                  RostamPushHelper.markUpdateNotified(activity.getApplicationContext(), versionCode);
               } else if (announcementId.length() > 0) {
                  RostamPushHelper.markAnnouncementNotified(activity.getApplicationContext(), announcementId);
               }
            }

            result.success(posted);
            return;
         }
         case "pickVideoFile": {
            MethodChannel.Result previous = activity.videoPickResult;
            if (previous != null) {
               previous.success(null);
            }

            activity.videoPickResult = result;
            try {
               Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
               intent.addCategory("android.intent.category.OPENABLE");
               intent.setType("video/*");
               activity.startActivityForResult(intent, 9420);
            } catch (Exception e) {
               activity.videoPickResult = null;
               result.success(null);
            }
            return;
         }
         case "markNotificationSeenNative": {
            String announcementId = (String) call.argument("announcementId");
            Integer versionArg = (Integer) call.argument("updateVersionCode");
            int versionCode = versionArg != null ? versionArg : 0;
            if (announcementId != null && !StringUtils.isBlank(announcementId)) {
               RostamPushHelper.markAnnouncementNotified(activity.getApplicationContext(), announcementId);
            }

            if (versionCode > 0) {
               RostamPushHelper.markUpdateNotified(activity.getApplicationContext(), versionCode);
            }

            result.success(Boolean.TRUE);
            return;
         }
         case "saveMediaToGallery": {
            byte[] bytes = (byte[]) call.argument("bytes");
            String filePath = (String) call.argument("filePath");
            String filenameArg = (String) call.argument("filename");
            String filename = filenameArg == null ? "rostam_" + System.currentTimeMillis() + ".png" : filenameArg;
            String mimeArg = (String) call.argument("mimeType");
            String mimeType = mimeArg == null ? "image/png" : mimeArg;
            Boolean videoArg = (Boolean) call.argument("isVideo");
            boolean isVideo = videoArg != null ? videoArg.booleanValue() : false;
            new Thread(new SaveMediaRunnable(activity, bytes, filePath, filename, mimeType, isVideo, result)).start();
            return;
         }
         case "showInstantNotification": {
            Integer idArg = (Integer) call.argument("id");
            // Without an id, this uses the current time modulo 100000, giving 0..99999.
            int id = idArg != null ? idArg.intValue() : (int) (System.currentTimeMillis() % 100000L);
            String title = (String) call.argument("title");
            if (title == null) {
               title = "\u0647\u0634\u062f\u0627\u0631 \u0647\u0648\u0634\u0645\u0646\u062f \u0631\u0633\u062a\u0645";
            }

            String body = (String) call.argument("body");
            if (body == null) {
               body = "";
            }

            try {
               // The permission request is not awaited. The broadcast is sent even while
               // permission is missing.
               if (Build.VERSION.SDK_INT >= 33 && PermissionUtil.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                  PermissionUtil.requestPermissions(activity, new String[]{"android.permission.POST_NOTIFICATIONS"}, 9417);
               }

               Intent intent = new Intent(activity, RostamReminderReceiver.class);
               intent.putExtra("reminder_id", id);
               intent.putExtra("reminder_title", title);
               intent.putExtra("reminder_body", body);
               // The reminder receiver is triggered immediately, with the same extras
               // scheduleReminder uses.
               activity.sendBroadcast(intent);
               result.success(Boolean.TRUE);
            } catch (Exception e) {
               result.success(Boolean.FALSE);
            }
            return;
         }
         case "requestAssistantPermissions": {
            List requested = (List) call.argument("permissions");
            // With no list given, sms, contacts and call are checked.
            List names = requested == null ? ListFactory.listOf(new String[]{"sms", "contacts", "call"}) : requested;
            ArrayList<String> missing = new ArrayList<>();
            for (String name : (List<String>) names) {
               String permission;
               switch (name) {
                  case "activity":
                     // ACTIVITY_RECOGNITION is a runtime permission only from API 29. On older
                     // versions the name is skipped.
                     permission = Build.VERSION.SDK_INT >= 29 ? "android.permission.ACTIVITY_RECOGNITION" : null;
                     break;
                  case "contacts":
                     permission = "android.permission.READ_CONTACTS";
                     break;
                  case "mic":
                     permission = "android.permission.RECORD_AUDIO";
                     break;
                  case "sms":
                     permission = "android.permission.READ_SMS";
                     break;
                  case "call":
                     permission = "android.permission.CALL_PHONE";
                     break;
                  case "location":
                     permission = "android.permission.ACCESS_FINE_LOCATION";
                     break;
                  default:
                     permission = null;
                     break;
               }

               // Unknown names are ignored, and permissions already granted are not requested
               // again.
               if (permission != null && PermissionUtil.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                  missing.add(permission);
               }
            }

            if (missing.isEmpty()) {
               // When nothing is missing, the current status is returned without showing a dialog.
               result.success(PhoneActions.getAssistantPermissions(activity));
            } else {
               MethodChannel.Result previous = activity.assistantPermissionsResult;
               if (previous != null) {
                  // A caller still waiting from an earlier request is answered with the current
                  // status before this one replaces it.
                  previous.success(PhoneActions.getAssistantPermissions(activity));
               }

               activity.assistantPermissionsResult = result;
               PermissionUtil.requestPermissions(activity, missing.toArray(new String[0]), 9418);
            }
            return;
         }
         case "startWakeWordListener": {
            String phraseArg = (String) call.argument("phrase");
            String trimmed = phraseArg != null ? StringUtils.trim(phraseArg).toString() : null;
            String phraseText = trimmed != null ? trimmed : "";
            // A missing or blank phrase falls back to the default phrase.
            String phrase = phraseText.length() == 0 ? "\u0647\u06cc \u0631\u0633\u062a\u0645" : phraseText;
            if (PermissionUtil.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
               boolean available = false;
               try {
                  available = SpeechRecognizer.isRecognitionAvailable(activity);
               } catch (Exception e) {
               }

               // Without a recognition service the listener is not started, and an error map is
               // returned.
               if (!available) {
                  result.success(MapBuilder.mapOf(KeyValues.pair(Boolean.FALSE, "success"),
                        KeyValues.pair("\u0633\u0631\u0648\u06cc\u0633 \u062a\u0634\u062e\u06cc\u0635 \u06af\u0641\u062a\u0627\u0631 \u0627\u0646\u062f\u0631\u0648\u06cc\u062f (Google Speech) \u0631\u0648\u06cc \u0627\u06cc\u0646 \u06af\u0648\u0634\u06cc \u063a\u06cc\u0631\u0641\u0639\u0627\u0644 \u0627\u0633\u062a.",
                        "error")));
                  return;
               }

               AppUtils.startWakeWord(activity, phrase);
               result.success(MapBuilder.mapOf(KeyValues.pair(Boolean.TRUE, "success"), KeyValues.pair(phrase, "phrase")));
               return;
            }

            result.success(MapBuilder.mapOf(KeyValues.pair(Boolean.FALSE, "success"),
                  KeyValues.pair("\u0627\u0628\u062a\u062f\u0627 \u0645\u062c\u0648\u0632 \u0645\u06cc\u06a9\u0631\u0648\u0641\u0648\u0646 \u0631\u0627 \u062a\u0627\u06cc\u06cc\u062f \u06a9\u0646\u06cc\u062f.",
                  "error")));
            return;
         }
         case "getAppIcon": {
            result.success(AppIconSwitcher.getIcon(activity.getApplicationContext()));
            return;
         }
         case "adjustMediaVolume": {
            String direction = (String) call.argument("direction");
            result.success(PhoneActions.adjustMediaVolume(activity, direction == null ? "up" : direction));
            return;
         }
         case "setSystemAlarm": {
            Integer hourArg = (Integer) call.argument("hour");
            int hour = hourArg != null ? hourArg.intValue() : 7;
            Integer minuteArg = (Integer) call.argument("minute");
            int minute = minuteArg != null ? minuteArg.intValue() : 0;
            String message = (String) call.argument("message");
            result.success(PhoneActions.setSystemAlarm(hour, minute, activity,
                  message == null ? "\u0628\u06cc\u062f\u0627\u0631\u0628\u0627\u0634 \u0631\u0633\u062a\u0645"
                  : message));
            return;
         }
         case "setSystemTimer": {
            Integer secondsArg = (Integer) call.argument("seconds");
            int seconds = secondsArg != null ? secondsArg.intValue() : 600;
            String message = (String) call.argument("message");
            result.success(PhoneActions.setSystemTimer(activity, seconds, message == null ? "\u062a\u0627\u06cc\u0645\u0631 \u0631\u0633\u062a\u0645" : message));
            return;
         }
         case "openOverlaySettings": {
            boolean opened = false;
            try {
               Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                     Uri.parse("package:" + activity.getPackageName()));
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               activity.startActivity(intent);
               opened = true;
            } catch (Exception e) {
            }

            result.success(opened);
            return;
         }
         case "consumePendingIntent": {
            Map payload = activity.pendingIntentPayload;
            // The payload is read and cleared together, so each intent payload is delivered at
            // most once.
            activity.pendingIntentPayload = null;
            result.success(payload);
            return;
         }
         case "readLatestSms": {
            Integer limitArg = (Integer) call.argument("limit");
            result.success(PhoneActions.readLatestSms(limitArg != null ? limitArg.intValue() : 3, activity));
            return;
         }
         case "burnVideoSubtitles": {
            String pathArg = (String) call.argument("videoPath");
            String videoPath = pathArg == null ? "" : pathArg;
            String styleArg = (String) call.argument("styleId");
            String styleId = styleArg == null ? "viral_yellow" : styleArg;
            String positionArg = (String) call.argument("position");
            String position = positionArg == null ? "bottom" : positionArg;
            Number scaleArg = (Number) call.argument("fontScale");
            float fontScale = scaleArg != null ? scaleArg.floatValue() : 1.0F;
            Boolean englishArg = (Boolean) call.argument("showEnglish");
            boolean showEnglish = englishArg != null ? englishArg.booleanValue() : false;
            Iterable cueArgs = (List) call.argument("cues");
            if (cueArgs == null) {
               cueArgs = Collections.emptyList();
            }

            ArrayList cues = new ArrayList<>();
            for (Map cueMap : (Iterable<Map>) cueArgs) {
               Object textValue = cueMap.get("text");
               String rawText = textValue instanceof String ? (String) textValue : null;
               String text = rawText != null ? StringUtils.trim(rawText).toString() : null;
               if (text == null) {
                  text = "";
               }

               // Cues without text are skipped.
               if (text.length() == 0) {
                  continue;
               }

               Object startValue = cueMap.get("startMs");
               long startMs = startValue instanceof Number ? ((Number) startValue).longValue() : 0L;
               Object endValue = cueMap.get("endMs");
               // A missing end defaults to 2 s after the start. For example, startMs 5000 gives
               // endMs 7000.
               long endMs = endValue instanceof Number ? ((Number) endValue).longValue() : startMs + 2000L;
               Object englishValue = cueMap.get("textEn");
               String english = englishValue instanceof String ? (String) englishValue : null;
               cues.add(new SubtitleCue(startMs, endMs, text, english != null ? StringUtils.trim(english).toString() : null));
            }

            CaptionUtils.renderCaptionedVideo(activity.getApplicationContext(), videoPath, cues, styleId, position, fontScale, showEnglish, new OrbResponseRenderer(activity, result, 2));
            return;
         }
         case "saveLearningSection": {
            String sectionArg = (String) call.argument("section");
            String section = sectionArg == null ? "" : sectionArg;
            String dataArg = (String) call.argument("data");
            String data = dataArg == null ? "" : dataArg;
            new Thread(new BackgroundJob(activity, section, data, result, 2)).start();
            return;
         }
         case "openDownloadedFile": {
            String contentUri = (String) call.argument("contentUri");
            String filePath = (String) call.argument("filePath");
            String mimeType = (String) call.argument("mimeType");
            result.success(activity.openDownloadedFile(contentUri, filePath, mimeType == null ? "*/*" : mimeType));
            return;
         }
         case "clearUnreadNotifications": {
            NotificationReader.clearUnread();
            result.success(Boolean.TRUE);
            return;
         }
         case "pinHomeWidget": {
            String kind = (String) call.argument("kind");
            if (kind == null) {
               kind = "dashboard";
            }

            // Widget pinning needs API 26 and a launcher that supports it. Otherwise the reply is
            // false.
            if (Build.VERSION.SDK_INT >= 26) {
               try {
                  AppWidgetManager widgetManager = AppWidgetManager.getInstance(activity);
                  if (widgetManager.isRequestPinAppWidgetSupported()) {
                     // Only "compact" selects the compact widget. Any other kind pins the home
                     // widget.
                     result.success(NotificationHelper.requestPinWidget(widgetManager,
                           Objects.equals(kind, "compact")
                           ? new ComponentName(activity, RostamCompactWidgetProvider.class)
                           : new ComponentName(activity, RostamHomeWidgetProvider.class)));
                  } else {
                     result.success(Boolean.FALSE);
                  }
               } catch (Exception e) {
                  result.success(Boolean.FALSE);
               }
            } else {
               result.success(Boolean.FALSE);
            }
            return;
         }
         case "stopWakeWordListener": {
            AppUtils.stopWakeWord(activity);
            result.success(Boolean.TRUE);
            return;
         }
         case "toggleFlashlight": {
            Boolean enableArg = (Boolean) call.argument("enable");
            result.success(PhoneActions.toggleFlashlight(activity, enableArg != null ? enableArg.booleanValue() : true));
            return;
         }
         case "openNavigation": {
            String destinationArg = (String) call.argument("destination");
            String destination = destinationArg == null ? "" : destinationArg;
            String preferredApp = (String) call.argument("preferredApp");
            result.success(PhoneActions.openNavigation(activity, destination, preferredApp == null ? "auto" : preferredApp));
            return;
         }
         case "startMotionSensors": {
            HealthSensorTracker tracker = activity.sensorTracker;
            if (tracker == null) {
               tracker = new HealthSensorTracker(Objects.requireNonNull(activity.getApplicationContext()), new MotionCallback(1, activity));
               activity.sensorTracker = tracker;
            }

            result.success(tracker.startAndGetSnapshot());
            return;
         }
         case "openAppByName": {
            String query = (String) call.argument("query");
            result.success(PhoneActions.openAppByName(activity, query == null ? "" : query));
            return;
         }
         case "analyzeBankSms": {
            Integer daysArg = (Integer) call.argument("lookbackDays");
            int lookbackDays = daysArg != null ? daysArg.intValue() : 35;
            new Thread(new SmsScanTask(activity, lookbackDays, result, 1)).start();
            return;
         }
         case "controlMediaPlayback": {
            String action = (String) call.argument("action");
            result.success(PhoneActions.controlMediaPlayback(activity, action == null ? "toggle" : action));
            return;
         }
         case "getLearningVaultStats": {
            result.success(VaultStorage.describeVault(activity.getApplicationContext()));
            return;
         }
         case "wipeLearningVault": {
            result.success(VaultStorage.clearVault(activity.getApplicationContext()));
            return;
         }
         case "verifyDepositSmsAmount": {
            Number amountArg = (Number) call.argument("amountToman");
            long amountToman = amountArg != null ? amountArg.longValue() : 0L;
            Integer daysArg = (Integer) call.argument("lookbackDays");
            int lookbackDays = daysArg != null ? daysArg.intValue() : 5;
            new Thread(new DepositCheckTask(activity, amountToman, lookbackDays, result)).start();
            return;
         }
         case "pickDocumentFile": {
            MethodChannel.Result previous = activity.documentPickResult;
            if (previous != null) {
               previous.success(null);
            }

            activity.documentPickResult = result;
            try {
               Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
               intent.addCategory("android.intent.category.OPENABLE");
               intent.setType("*/*");
               intent.putExtra("android.intent.extra.MIME_TYPES",
                     new String[]{"application/pdf", "text/plain", "text/markdown", "text/csv",
                     "application/vnd.openxmlformats-officedocument.wordprocessingml.document"});
               activity.startActivityForResult(intent, 9413);
            } catch (Exception e) {
               activity.documentPickResult = null;
               result.success(null);
            }
            return;
         }
         case "getAppVersion": {
            try {
               int sdk = Build.VERSION.SDK_INT;
               PackageInfo packageInfo;
               // From API 33, getPackageInfo takes a flags object instead of an int.
               if (sdk >= 33) {
                  packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), Api33Compat.packageInfoFlags());
               } else {
                  packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
               }

               long versionCode;
               // getLongVersionCode exists only from API 28. Older versions read the int field.
               if (sdk >= 28) {
                  versionCode = packageInfo.getLongVersionCode();
               } else {
                  versionCode = packageInfo.versionCode;
               }

               String versionName = packageInfo.versionName;
               result.success(MapBuilder.mapOf(
                     KeyValues.pair(versionName == null ? "1.3.0" : versionName, "versionName"),
                     KeyValues.pair(versionCode, "versionCode")));
            } catch (Exception e) {
               // Fixed fallback values are returned when the package lookup fails.
               result.success(MapBuilder.mapOf(KeyValues.pair("1.3.0", "versionName"), KeyValues.pair(4L, "versionCode")));
            }
            return;
         }
         case "authenticateBiometric": {
            activity.authenticateUser(result);
            return;
         }
         case "isFloatingOrbRunning": {
            result.success(PermissionUtil.isFloatingOrbRunning());
            return;
         }
         case "cancelReminder": {
            Integer idArg = (Integer) call.argument("id");
            int id = idArg != null ? idArg.intValue() : 0;
            try {
               AlarmManager alarmManager = (AlarmManager) activity.getSystemService("alarm");
               // PendingIntent matching ignores extras, so a bare intent to RostamReminderReceiver
               // with the same request code id finds and cancels the reminder that
               // scheduleReminder set with that id. The flags are the same ones scheduleReminder uses.
               alarmManager.cancel(PendingIntent.getBroadcast(activity, id,
                     new Intent(activity, RostamReminderReceiver.class),
                     PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
               result.success(Boolean.TRUE);
            } catch (Exception e) {
               result.success(Boolean.FALSE);
            }
            return;
         }
         case "sendSmsOrWhatsapp": {
            String recipientArg = (String) call.argument("recipient");
            String recipient = recipientArg == null ? "" : recipientArg;
            String bodyArg = (String) call.argument("body");
            String body = bodyArg == null ? "" : bodyArg;
            Boolean whatsappArg = (Boolean) call.argument("viaWhatsapp");
            result.success(PhoneActions.sendSmsOrWhatsapp(activity, recipient, body, whatsappArg != null ? whatsappArg.booleanValue() : false));
            return;
         }
         case "scheduleReminder": {
            Integer idArg = (Integer) call.argument("id");
            int id;
            if (idArg != null) {
               id = idArg;
            } else {
               // The fallback id is the current time modulo 100000, so it lies in 0..99999 and
               // repeats every 100 seconds. For example, a time ending in ...1234567 gives 34567.
               id = (int) (System.currentTimeMillis() % 100000L);
            }

            String title = (String) call.argument("title");
            if (title == null) {
               title = "\u06cc\u0627\u062f\u0622\u0648\u0631 \u0631\u0633\u062a\u0645 AI";
            }

            String body = (String) call.argument("body");
            if (body == null) {
               body = "";
            }

            Number triggerArg = (Number) call.argument("triggerAtMs");
            long triggerAtMs = triggerArg != null ? triggerArg.longValue() : System.currentTimeMillis() + 60000L;
            // The permission request is not awaited. The alarm is set whatever the user later
            // answers.
            if (Build.VERSION.SDK_INT >= 33 && PermissionUtil.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
               PermissionUtil.requestPermissions(activity, new String[]{"android.permission.POST_NOTIFICATIONS"}, 9417);
            }

            try {
               AlarmManager alarmManager = (AlarmManager) activity.getSystemService("alarm");
               Intent intent = new Intent(activity, RostamReminderReceiver.class);
               intent.putExtra("reminder_id", id);
               intent.putExtra("reminder_title", title);
               intent.putExtra("reminder_body", body);
               // With RTC_WAKEUP, triggerAtMs is wall-clock epoch milliseconds.
               // setAndAllowWhileIdle still fires while the device idles, with less exact timing
               // than an exact alarm.
               alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMs,
                     PendingIntent.getBroadcast(activity, id, intent,
                           PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
               result.success(Boolean.TRUE);
            } catch (Exception e) {
               result.success(Boolean.FALSE);
            }
            return;
         }
         case "startFloatingOrb": {
            if (!PermissionUtil.canDrawOverlays(activity)) {
               result.success(MapBuilder.mapOf(KeyValues.pair(Boolean.FALSE, "success"), KeyValues.pair(Boolean.TRUE, "needsOverlayPermission")));
               return;
            }

            String tokenArg = (String) call.argument("accessToken");
            String accessToken = tokenArg == null ? "" : tokenArg;
            String deviceArg = (String) call.argument("deviceId");
            String deviceId = deviceArg == null ? "" : deviceArg;
            String baseUrl = (String) call.argument("baseUrl");
            PermissionUtil.startFloatingOrb(activity, accessToken, deviceId, baseUrl == null ? "https://assistant.example" : baseUrl);
            result.success(MapBuilder.mapOf(KeyValues.pair(Boolean.TRUE, "success"), KeyValues.pair(Boolean.FALSE, "needsOverlayPermission")));
            return;
         }
         case "getCapturedScreenContext": {
            Boolean consumeArg = (Boolean) call.argument("consume");
            boolean consume = consumeArg != null ? consumeArg.booleanValue() : false;
            result.success(AccessibilityCache.getCapturedContext(consume));
            return;
         }
         case "saveFileToDownloads": {
            String content = (String) call.argument("content");
            byte[] bytes = (byte[]) call.argument("bytes");
            String filenameArg = (String) call.argument("filename");
            String filename = filenameArg == null ? "rostam_file_" + System.currentTimeMillis() + ".txt" : filenameArg;
            String mimeArg = (String) call.argument("mimeType");
            String mimeType = mimeArg != null ? mimeArg : "text/plain";
            new Thread(new MediaTask(activity, bytes, content, filename, mimeType, result, 0)).start();
            return;
         }
         case "openNotificationListenerSettings": {
            result.success(NotificationReader.openListenerSettings(activity));
            return;
         }
         case "getBroadcastNotifsEnabled": {
            result.success(RostamPushHelper.areBroadcastNotificationsEnabled(activity.getApplicationContext()));
            return;
         }
         case "getAssistantPermissions": {
            result.success(PhoneActions.getAssistantPermissions(activity));
            return;
         }
         case "getUnreadNotifications": {
            Integer limitArg = (Integer) call.argument("limit");
            int limit = limitArg != null ? limitArg.intValue() : 10;
            result.success(NotificationReader.getUnread(limit));
            return;
         }
         default:
            break;
      }

      result.notImplemented();
   }

   public final void stopAudioOutput() {
      try {
         MediaPlayer player = this.mediaPlayer;
         if (player != null) {
            player.stop();
         }
      } catch (Exception e) {
      }

      // stop and release run in separate try blocks, so a failing stop still leads to release.
      try {
         MediaPlayer player = this.mediaPlayer;
         if (player != null) {
            player.release();
         }
      } catch (Exception e) {
      }

      this.mediaPlayer = null;
      try {
         TextToSpeech tts = this.textToSpeech;
         if (tts != null) {
            tts.stop();
         }
      } catch (Exception e) {
      }

      // Speech is stopped but the engine is kept for reuse. Only onDestroy shuts it down.
      this.abandonAudioFocus();
   }

   /**
    * This never throws. Focus is given up with the request object that requestAudioFocus stored.
    */
   public final void abandonAudioFocus() {
      try {
         AudioManager audioManager = (AudioManager) this.getSystemService("audio");
         if (Build.VERSION.SDK_INT >= 26) {
            AudioFocusRequest focusRequest = this.audioFocusRequest;
            if (focusRequest != null) {
               // On API 26+ focus can only be abandoned with the same request object, which is
               // then cleared.
               AudioFocusCompat.abandonFocus(audioManager, focusRequest);
            }

            this.audioFocusRequest = null;
            return;
         }

         audioManager.abandonAudioFocus(null);
      } catch (Exception e) {
      }
   }

   /**
    * This answers true or false once through result, either immediately, from BiometricCallback,
    * or later in onActivityResult under code 9414.
    */
   public final void authenticateUser(MethodChannel.Result result) {
      KeyguardManager keyguardManager = (KeyguardManager) this.getSystemService("keyguard");
      // With no secure lock screen there is nothing to verify, so access is granted at once.
      if (!keyguardManager.isDeviceSecure()) {
         result.success(Boolean.TRUE);
         return;
      }

      // The biometric prompt is used from API 30. If building or showing it throws, control falls
      // through to the credential screen below.
      if (Build.VERSION.SDK_INT >= 30) {
         try {
            BiometricPromptCompat.checkAvailable();
            BiometricPrompt prompt = BiometricApi.configureDescription(BiometricPromptCompat.configureAuthenticators(
                  BiometricPromptCompat.configureTitle(BiometricPromptCompat.newBuilder(this)))).build();
            prompt.authenticate(new CancellationSignal(), this.getMainExecutor(), new BiometricCallback(result));
            return;
         } catch (Exception e) {
         }
      }

      // Falls back to the device credential screen.
      try {
         Intent intent = keyguardManager.createConfirmDeviceCredentialIntent("\u0628\u0627\u0632 \u06a9\u0631\u062f\u0646 \u0642\u0641\u0644 \u0631\u0633\u062a\u0645 AI",
               "\u0628\u0631\u0627\u06cc \u0645\u0634\u0627\u0647\u062f\u0647 \u0686\u062a\u200c\u0647\u0627 \u0648 \u0641\u0627\u06a9\u062a\u0648\u0631\u0647\u0627 \u0627\u062d\u0631\u0627\u0632 \u0647\u0648\u06cc\u062a \u06a9\u0646\u06cc\u062f");
         // createConfirmDeviceCredentialIntent returns null when no secure lock is set, which is
         // answered as a failure.
         if (intent != null) {
            MethodChannel.Result previous = this.credentialResult;
            if (previous != null) {
               // A caller still waiting on an earlier credential screen is answered false, so it
               // is not left pending.
               previous.success(Boolean.FALSE);
            }

            this.credentialResult = result;
            this.startActivityForResult(intent, 9414);
         } else {
            result.success(Boolean.FALSE);
         }
      } catch (Exception e) {
         // The field is cleared only when it holds this request. If the exception came before
         // registration, another caller's pending entry is left untouched.
         if (this.credentialResult == result) {
            this.credentialResult = null;
         }

         result.success(Boolean.FALSE);
      }
   }

   /**
    * This turns a launch or new intent into a map keyed by "type". A null intent, a missing action
    * or an unrecognised action produces nothing. live is false from onCreate and true from
    * onNewIntent.
    */
   public final void handleIncomingIntent(Intent intent, boolean live) {
      if (intent == null) {
         return;
      }

      String action = intent.getAction();
      if (action == null) {
         return;
      }

      String type = intent.getType();
      if (type == null) {
         type = "";
      }

      Map payload = null;
      switch (action) {
         case "android.intent.action.SEND": {
            // Shared text is trimmed, and blank text produces no payload.
            if (type.startsWith("text/")) {
               String extraText = intent.getStringExtra("android.intent.extra.TEXT");
               String text = extraText != null ? StringUtils.trim(extraText).toString() : null;
               if (text != null && text.length() != 0) {
                  payload = MapBuilder.mapOf(new KeyValue("type", "share_text"), new KeyValue("text", text));
               }
               break;
            }

            if (type.startsWith("image/")) {
               Uri stream;
               // API 33 uses the typed getParcelableExtra, and older versions use the untyped one.
               if (Build.VERSION.SDK_INT >= 33) {
                  stream = Api33Compat.getStreamExtra(intent);
               } else {
                  stream = intent.getParcelableExtra("android.intent.extra.STREAM");
               }

               // 12582912 bytes is 12 MiB. A longer stream is cut at that size by readUriBytes.
               byte[] bytes = stream != null ? this.readUriBytes(stream, 12582912) : null;
               // Bytes that could not be re-encoded keep the intent's own type.
               String mimeType = type;
               if (bytes != null) {
                  // Large images are scaled down and re-encoded as JPEG.
                  try {
                     Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                     if (bitmap != null) {
                        Bitmap scaled;
                        if (bitmap.getWidth() <= 1600 && bitmap.getHeight() <= 1600) {
                           scaled = bitmap;
                        } else {
                           // The image is scaled to fit 1600x1600 while keeping its aspect ratio.
                           // For example, 4000x3000 gives min(0.4, 0.533) = 0.4, so the result is
                           // 1600x1200.
                           float ratio = Math.min(1600.0F / bitmap.getWidth(), 1600.0F / bitmap.getHeight());
                           int width = (int) (bitmap.getWidth() * ratio);
                           int height = (int) (bitmap.getHeight() * ratio);
                           // Extreme aspect ratios can round a side down to 0. For example,
                           // 10000x5 scaled by 0.16 gives a height of 0, which is raised to 1.
                           scaled = Bitmap.createScaledBitmap(bitmap, width < 1 ? 1 : width, height < 1 ? 1 : height, true);
                        }

                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        // The image is always re-encoded as JPEG at quality 84, even when the
                        // input was PNG. This keeps it consistent with the image/jpeg type sent
                        // below.
                        scaled.compress(Bitmap.CompressFormat.JPEG, 84, output);
                        // When no scaling was needed, scaled and bitmap are the same object.
                        // Recycling both would then recycle one bitmap twice.
                        if (!scaled.equals(bitmap)) {
                           scaled.recycle();
                        }

                        bitmap.recycle();
                        bytes = output.toByteArray();
                        mimeType = "image/jpeg";
                     }
                  } catch (Exception e) {
                  }
               }

               if (bytes != null && bytes.length != 0) {
                  payload = MapBuilder.mapOf(new KeyValue("type", "share_image"), new KeyValue("bytes", bytes),
                        new KeyValue("mimeType", mimeType));
               }
               break;
            }

            if (type.startsWith("audio/")) {
               Uri stream;
               if (Build.VERSION.SDK_INT >= 33) {
                  stream = Api33Compat.getStreamExtra(intent);
               } else {
                  stream = intent.getParcelableExtra("android.intent.extra.STREAM");
               }

               // 15728640 bytes is 15 MiB. The same limit applies to picked audio files.
               byte[] bytes = stream != null ? this.readUriBytes(stream, 15728640) : null;
               if (bytes != null && bytes.length != 0) {
                  String extension;
                  // The extension is picked from the MIME type in this order: ogg, then mpeg or
                  // mp3, then wav, otherwise m4a. For example, audio/mpeg gives mp3 and audio/aac
                  // gives m4a.
                  if (StringUtils.contains(type, "ogg", false)) {
                     extension = "ogg";
                  } else if (StringUtils.contains(type, "mpeg", false) || StringUtils.contains(type, "mp3", false)) {
                     extension = "mp3";
                  } else if (StringUtils.contains(type, "wav", false)) {
                     extension = "wav";
                  } else {
                     extension = "m4a";
                  }

                  // Duration is estimated from the byte count at 6000 bytes per second, not by
                  // decoding. For example, 600000 bytes gives 100 s. Anything under 18000 bytes
                  // reports the floor of 3 s.
                  int durationSeconds = bytes.length / 6000;
                  if (durationSeconds < 3) {
                     durationSeconds = 3;
                  }

                  // With NO_WRAP the string contains no line breaks.
                  payload = MapBuilder.mapOf(
                        new KeyValue("type", "share_audio"),
                        new KeyValue("audioBase64", Base64.encodeToString(bytes, Base64.NO_WRAP)),
                        new KeyValue("mimeType", type),
                        new KeyValue("filename", "shared_voice.".concat(extension)),
                        new KeyValue("durationSeconds", durationSeconds));
               }
            }
            break;
         }
         case "android.intent.action.VIEW": {
            Uri data = intent.getData();
            if (data != null) {
               String scheme = data.getScheme();
               if (scheme != null && scheme.equalsIgnoreCase("pelsanix")) {
                  String host = data.getHost();
                  if (host != null && host.equalsIgnoreCase("payment-return")) {
                     String status = data.getQueryParameter("status");
                     String orderId = data.getQueryParameter("orderId");
                     String refId = data.getQueryParameter("refId");
                     String planTitle = data.getQueryParameter("planTitle");
                     String message = data.getQueryParameter("message");
                     payload = MapBuilder.mapOf(
                           new KeyValue("type", "payment_return"),
                           new KeyValue("status", status == null ? "" : status),
                           new KeyValue("orderId", orderId == null ? "" : orderId),
                           new KeyValue("refId", refId == null ? "" : refId),
                           new KeyValue("planTitle", planTitle == null ? "" : planTitle),
                           new KeyValue("message", message != null ? message : ""));
                  }
               }
            }
            break;
         }
         case "app.pelsanix.rostam_mobile.OPEN_BROADCAST_INBOX": {
            boolean openUpdate = intent.getBooleanExtra("open_update", false);
            String announcementId = intent.getStringExtra("announcement_id");
            payload = MapBuilder.mapOf(
                  new KeyValue("type", "open_notifications"),
                  new KeyValue("openUpdate", openUpdate),
                  new KeyValue("announcementId", announcementId != null ? announcementId : ""));
            break;
         }
         case "app.pelsanix.rostam_mobile.WIDGET_LAUNCH": {
            String target = intent.getStringExtra("rostam_widget_target");
            payload = MapBuilder.mapOf(new KeyValue("type", "widget_target"), new KeyValue("target", target == null ? "home" : target));
            break;
         }
         case "app.pelsanix.rostam_mobile.WAKE_WORD_TRIGGERED": {
            String heardText = intent.getStringExtra("wake_heard_text");
            String command = intent.getStringExtra("wake_command");
            payload = MapBuilder.mapOf(new KeyValue("type", "wake_word"), new KeyValue("heardText", heardText == null ? "" : heardText),
                  new KeyValue("command", command != null ? command : ""));
            break;
         }
         case "android.intent.action.PROCESS_TEXT": {
            CharSequence selected = intent.getCharSequenceExtra("android.intent.extra.PROCESS_TEXT");
            String selectedText;
            String text;
            if (selected != null && (selectedText = selected.toString()) != null) {
               text = StringUtils.trim(selectedText).toString();
            } else {
               text = null;
            }

            if (text != null && text.length() != 0) {
               payload = MapBuilder.mapOf(new KeyValue("type", "process_text"), new KeyValue("text", text));
            }
            break;
         }
         default:
            break;
      }

      if (payload != null) {
         // Delivered right away when the channel is ready, otherwise kept until it asks for it.
         if (live && this.appChannel != null) {
            this.runOnUiThread(new IntentPayloadDispatch(this, payload, 0));
         } else {
            // Only one payload is held. A newer one replaces any that has not yet been consumed.
            this.pendingIntentPayload = payload;
         }
      }
   }

   /**
    * This needs fine or coarse permission. It reports the best last known fix and never waits for
    * a new one.
    */
   public final Map buildLocationSnapshot() {
      boolean fineGranted = PermissionUtil.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
      boolean coarseGranted = PermissionUtil.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
      if (!fineGranted && !coarseGranted) {
         return MapBuilder.mapOf(
               new KeyValue("success", Boolean.FALSE),
               new KeyValue("permissionMissing", Boolean.TRUE),
               new KeyValue("error",
               "\u062f\u0633\u062a\u0631\u0633\u06cc \u0645\u0648\u0642\u0639\u06cc\u062a \u0645\u06a9\u0627\u0646\u06cc (GPS) \u062a\u0627\u06cc\u06cc\u062f \u0646\u0634\u062f\u0647 \u0627\u0633\u062a."));
      }

      Map snapshot;
      try {
         LocationManager locationManager = (LocationManager) this.getSystemService("location");
         Location best = null;
         // Providers are tried in this order. The first fix found becomes the baseline that later
         // ones must beat.
         for (String provider : ListFactory.listOf(new String[]{"gps", "network", "passive"})) {
            try {
               Location candidate = locationManager.getLastKnownLocation(provider);
               if (candidate != null) {
                  // A fix replaces the current one if it is more accurate or more than two minutes newer.
                  if (best != null && !(candidate.getAccuracy() < best.getAccuracy())
                        && candidate.getTime() <= best.getTime() + 120000L) {
                     continue;
                  }

                  best = candidate;
               }
            } catch (Exception e) {
            }
         }

         if (best != null) {
            // Speed in m/s is converted to km/h. For example, 10 m/s gives 36 km/h. Negative
            // values are clamped to 0.
            double speedKmh = best.getSpeed() * 3.6;
            snapshot = MapBuilder.mapOf(
                  new KeyValue("success", Boolean.TRUE),
                  new KeyValue("permissionMissing", Boolean.FALSE),
                  new KeyValue("lat", best.getLatitude()),
                  new KeyValue("lng", best.getLongitude()),
                  new KeyValue("speedKmh", speedKmh < 0.0 ? 0.0 : speedKmh),
                  new KeyValue("bearing", (double) best.getBearing()),
                  new KeyValue("accuracy", (double) best.getAccuracy()));
         } else {
            snapshot = MapBuilder.mapOf(
                  new KeyValue("success", Boolean.FALSE),
                  new KeyValue("permissionMissing", Boolean.FALSE),
                  new KeyValue("error",
                  "\u062f\u0631 \u0627\u0646\u062a\u0638\u0627\u0631 \u062f\u0631\u06cc\u0627\u0641\u062a \u0633\u06cc\u06af\u0646\u0627\u0644 GPS..."));
         }
      } catch (Exception e) {
         String message = e.getMessage();
         snapshot = MapBuilder.mapOf(
               new KeyValue("success", Boolean.FALSE),
               new KeyValue("permissionMissing", Boolean.FALSE),
               new KeyValue("error", message == null ? "\u062e\u0637\u0627 \u062f\u0631 \u062e\u0648\u0627\u0646\u062f\u0646 GPS" : message));
      }

      return snapshot;
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
      switch (requestCode) {
         case 9412: {
            // The pending field is cleared before any reply, so each caller is answered at most
            // once.
            MethodChannel.Result pending = this.audioPickResult;
            this.audioPickResult = null;
            if (resultCode == RESULT_OK && intent != null && intent.getData() != null) {
               Uri data = intent.getData();
               String type = this.getContentResolver().getType(data);
               if (type == null) {
                  type = "audio/mp4";
               }

               String filename = this.getDisplayName(data);
               if (filename == null) {
                  filename = "selected_audio.m4a";
               }

               byte[] bytes = this.readUriBytes(data, 15728640);
               if (bytes != null && bytes.length != 0) {
                  if (pending != null) {
                     // This uses the same size-based estimate as a shared audio clip: 6000 bytes
                     // per second, at least 3 s.
                     int durationSeconds = bytes.length / 6000;
                     if (durationSeconds < 3) {
                        durationSeconds = 3;
                     }

                     pending.success(MapBuilder.mapOf(
                           new KeyValue("audioBase64", Base64.encodeToString(bytes, Base64.NO_WRAP)),
                           new KeyValue("mimeType", type),
                           new KeyValue("filename", filename),
                           new KeyValue("durationSeconds", durationSeconds)));
                  }
                  return;
               }
            }

            if (pending != null) {
               pending.success(null);
            }
            return;
         }
         case 9413: {
            MethodChannel.Result pending = this.documentPickResult;
            this.documentPickResult = null;
            if (resultCode == RESULT_OK && intent != null && intent.getData() != null) {
               Uri data = intent.getData();
               // With no caller waiting, the picked file is not read at all.
               if (pending == null) {
                  return;
               }

               String filename = this.getDisplayName(data);
               if (filename == null) {
                  filename = "document";
               }

               String type = this.getContentResolver().getType(data);
               if (type == null) {
                  type = "";
               }

               String lowerName = filename.toLowerCase(Locale.ROOT);
               Map document = null;
               // A file counts as PDF if its MIME type contains "pdf" or its name ends in .pdf. It
               // counts as .docx by name or a "wordprocessingml" type. Everything else is read as
               // plain text.
               if (!StringUtils.contains(type, "pdf", false) && !TextReplacer.endsWith(lowerName, ".pdf", false)) {
                  if (!TextReplacer.endsWith(lowerName, ".docx", false) && !StringUtils.contains(type, "wordprocessingml", false)) {
                     // Plain text files are limited to 2 MiB (2097152 bytes).
                     byte[] bytes = this.readUriBytes(data, 2097152);
                     if (bytes != null) {
                        // The bytes are decoded as UTF-8 whatever their real encoding, then
                        // trimmed and cut to 24000 characters. Empty text yields a null document.
                        String text = StringUtils.take(StringUtils.trim(new String(bytes, AsciiCharsets.UTF_8)).toString(), 24000);
                        if (text.length() > 0) {
                           document = MapBuilder.mapOf(new KeyValue("kind", "text"), new KeyValue("filename", filename),
                                 new KeyValue("text", text));
                        }
                     }
                  } else {
                     // .docx archives are limited to 8 MiB (8388608 bytes).
                     byte[] bytes = this.readUriBytes(data, 8388608);
                     if (bytes != null) {
                        // The text of a .docx file is taken from word/document.xml with its tags stripped.
                        String docText = "";
                        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
                           for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                              if (Objects.equals(entry.getName(), "word/document.xml")) {
                                 String xml = CaptionUtils.readText(new BufferedReader(new InputStreamReader(zip, AsciiCharsets.UTF_8), 8192));
                                 // Paragraph ends are turned into newlines before the other tags
                                 // are removed. Reversing the two steps would lose the paragraph
                                 // breaks.
                                 String withBreaks = Pattern.compile("</w:p>").matcher(xml).replaceAll("\n");
                                 // Every other tag becomes a space, so text on either side of a
                                 // tag stays apart. The step below then collapses the extra
                                 // spaces.
                                 String stripped = Pattern.compile("<[^>]+>").matcher(withBreaks).replaceAll(" ");
                                 // Only these three entities are decoded, &amp; last so that its
                                 // result is not decoded again. Others, such as &quot; or numeric
                                 // references, stay as written.
                                 String unescaped = TextReplacer.replace(TextReplacer.replace(TextReplacer.replace(stripped, "&lt;", "<"),
                                       "&gt;", ">"), "&amp;", "&");
                                 String spaced = Pattern.compile("[ \t]+").matcher(unescaped).replaceAll(" ");
                                 // Three or more newlines in a row become a single blank line.
                                 String collapsed = Pattern.compile("\n{3,}").matcher(spaced).replaceAll("\n\n");
                                 docText = StringUtils.take(StringUtils.trim(collapsed).toString(), 24000);
                                 // Only the first entry named word/document.xml is read. The rest
                                 // of the archive is not scanned.
                                 break;
                              }
                           }
                        } catch (Exception e) {
                           docText = "";
                        }

                        if (docText.length() > 0) {
                           document = MapBuilder.mapOf(new KeyValue("kind", "text"), new KeyValue("filename", filename),
                                 new KeyValue("text", docText));
                        }
                     }
                  }
               } else {
                  // A PDF is sent as a JPEG render of its first page.
                  try (ParcelFileDescriptor descriptor = this.getContentResolver().openFileDescriptor(data, "r")) {
                     if (descriptor != null) {
                        PdfRenderer renderer = new PdfRenderer(descriptor);
                        int pageCount = renderer.getPageCount();
                        // A document with no pages produces a null result.
                        if (pageCount <= 0) {
                           renderer.close();
                        } else {
                           PdfRenderer.Page page = renderer.openPage(0);
                           int width = page.getWidth();
                           // Each page is scaled to a 1400 px wide bitmap, with the height clamped
                           // to 400..2200. For example, a 612x792 page gives a scale of about
                           // 2.288 and a height of 1811. A reported width of 0 is treated as 1.
                           float scale = 1400.0F / (width < 1 ? 1 : width);
                           Bitmap bitmap = Bitmap.createBitmap(1400,
                                 MathUtils.clamp((int) (page.getHeight() * scale), 400, 2200),
                                 Bitmap.Config.ARGB_8888);
                           // The bitmap is first filled with white (-1). Areas the page leaves
                           // transparent would otherwise come out black in the JPEG, which has no
                           // alpha.
                           new Canvas(bitmap).drawColor(Color.WHITE);
                           // With no transform, the page is drawn to fill the whole bitmap, so a
                           // page whose height was clamped comes out stretched or squashed.
                           page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                           page.close();
                           renderer.close();
                           ByteArrayOutputStream output = new ByteArrayOutputStream();
                           bitmap.compress(Bitmap.CompressFormat.JPEG, 86, output);
                           bitmap.recycle();
                           // pageCount is the total for the whole document, although only the
                           // first page is rendered.
                           document = MapBuilder.mapOf(
                                 new KeyValue("kind", "pdf_image"),
                                 new KeyValue("filename", filename),
                                 new KeyValue("pageCount", pageCount),
                                 new KeyValue("imageBytes", output.toByteArray()));
                        }
                     }
                  } catch (Exception e) {
                     document = null;
                  }
               }

               pending.success(document);
               return;
            }

            if (pending != null) {
               pending.success(null);
            }
            return;
         }
         case 9414: {
            MethodChannel.Result pending = this.credentialResult;
            this.credentialResult = null;
            if (pending != null) {
               // This is true only for RESULT_OK. Any cancel answers false.
               pending.success(resultCode == RESULT_OK);
            }
            return;
         }
         case 9419: {
            MethodChannel.Result pending = this.instagramSyncResult;
            this.instagramSyncResult = null;
            // Any result other than RESULT_OK is reported as a cancel.
            if (resultCode != RESULT_OK) {
               if (pending != null) {
                  pending.success(MapBuilder.mapOf(new KeyValue("success", Boolean.FALSE), new KeyValue("cancelled", Boolean.TRUE)));
               }
               return;
            }

            String payloadJson = "";
            if (intent != null) {
               String extra = intent.getStringExtra("sync_result_json");
               if (extra != null) {
                  payloadJson = extra;
               }
            }

            // An OK result with a missing or blank sync_result_json is reported as an error, not
            // as success.
            if (StringUtils.isBlank(payloadJson)) {
               if (pending != null) {
                  pending.success(MapBuilder.mapOf(new KeyValue("success", Boolean.FALSE), new KeyValue("error",
                        "\u0627\u0637\u0644\u0627\u0639\u0627\u062a\u06cc \u0627\u0632 \u0635\u0641\u062d\u0647 \u067e\u06cc\u062c \u062f\u0631\u06cc\u0627\u0641\u062a \u0646\u0634\u062f.")));
               }
            } else if (pending != null) {
               pending.success(MapBuilder.mapOf(new KeyValue("success", Boolean.TRUE), new KeyValue("payloadJson", payloadJson)));
            }
            return;
         }
         case 9420: {
            MethodChannel.Result pending = this.videoPickResult;
            this.videoPickResult = null;
            if (resultCode == RESULT_OK && intent != null && intent.getData() != null) {
               Uri data = intent.getData();
               String filename = this.getDisplayName(data);
               // Reading the video moves to a background thread, which answers pending. pending
               // may be null there.
               new Thread(new BackgroundJob(this, data, filename, pending)).start();
               return;
            }

            if (pending != null) {
               pending.success(null);
            }
            return;
         }
         // Unrecognised request codes go to the base class.
         default:
            super.onActivityResult(requestCode, resultCode, intent);
      }
   }

   @Override
   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      this.initTextToSpeech();
      RostamPushHelper.scheduleSyncJob(this.getApplicationContext());
      // live is false here, so a launch payload is stored until consumePendingIntent asks for it.
      this.handleIncomingIntent(this.getIntent(), false);
   }

   /** Registers the app channel and the voice channel with Dart. */
   @Override
   public final void configureFlutterEngine(BinaryMessenger messenger) {
      this.appChannel = new MethodChannel(messenger, "rostam/app");
      this.appChannel.setMethodCallHandler(new SpeechMethodHandler(0, this));
      this.voiceChannel = new MethodChannel(messenger, "rostam/voice");
      this.voiceChannel.setMethodCallHandler(new SpeechMethodHandler(1, this));
      // The wake and orb services call into the running app through these; onDestroy clears them.
      // Every recognition the wake service hears goes to Dart as onWakeWordHeard {text, matched}.
      RostamWakeWordService.wakeListener = (text, matched) -> this.runOnUiThread(() -> this.appChannel.invokeMethod("onWakeWordHeard",
            MapBuilder.mapOf(new KeyValue("text", text), new KeyValue("matched", matched))));
      // A heard wake phrase goes to Dart as onOsIntent {type: wake_word, heardText, command}.
      RostamWakeWordService.listener = (heard, command) -> this.runOnUiThread(new TaskRunnable(this, heard, command, 2));
      // The orb's voice chat is about to open the app: current speech and audio stop first.
      RostamFloatingOrbService.orbCallback = this::stopAudioOutput;
      // Each notification the listener keeps as unread goes to Dart as onNotificationPosted
      // {app, packageName, title, text, time, canReply}.
      RostamNotificationListenerService.activityListener = entry -> {
         this.runOnUiThread(() -> this.appChannel.invokeMethod("onNotificationPosted", entry));
         return null;
      };
   }

   @Override
   public final void onDestroy() {
      // These static callbacks are cleared so the services stop calling into this activity after
      // it is destroyed.
      RostamWakeWordService.wakeListener = null;
      RostamWakeWordService.listener = null;
      RostamNotificationListenerService.activityListener = null;
      RostamFloatingOrbService.orbCallback = null;
      HealthSensorTracker tracker = this.sensorTracker;
      if (tracker != null && tracker.listening) {
         try {
            tracker.sensorManager.unregisterListener(tracker);
         } catch (Exception e) {
         }

         tracker.listening = false;
         tracker.notifyStopped();
      }

      this.sensorTracker = null;
      this.stopLocationUpdates();
      PcmAudio.stopCapture();
      this.releaseSpeechRecognizer();
      // stopAudioOutput calls tts.stop, so it runs before shutdown. The engine is then dropped and
      // marked not ready.
      this.stopAudioOutput();
      try {
         TextToSpeech tts = this.textToSpeech;
         if (tts != null) {
            tts.shutdown();
         }
      } catch (Exception e) {
      }

      this.textToSpeech = null;
      this.ttsReady = false;
      super.onDestroy();
   }

   @Override
   public final void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // setIntent makes later getIntent calls see the newest intent rather than the launch one.
      this.setIntent(intent);
      this.handleIncomingIntent(intent, true);
   }

   @Override
   public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Code 9411 answers with the first permission's result only. An empty result array, as on a
      // cancelled dialog, counts as denied.
      if (requestCode == 9411) {
         boolean granted = grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
         MethodChannel.Result pending = this.permissionResult;
         if (pending != null) {
            pending.success(granted);
         }

         this.permissionResult = null;
         return;
      }

      if (requestCode == 9418) {
         MethodChannel.Result pending = this.assistantPermissionsResult;
         if (pending != null) {
            // The full assistant permission status is reported, not just the permissions asked
            // for.
            pending.success(PhoneActions.getAssistantPermissions(this));
         }

         this.assistantPermissionsResult = null;
         return;
      }

      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
   }

   public final void initTextToSpeech() {
      // Only one engine is created. ttsReady is set by TtsInitListener, not here.
      if (this.textToSpeech != null) {
         return;
      }

      try {
         this.textToSpeech = new TextToSpeech(this.getApplicationContext(), new TtsInitListener(this));
      } catch (Exception e) {
         this.ttsReady = false;
      }
   }

   /**
    * A content URI is preferred. A file path is used only if the file exists. Any failure returns
    * false.
    */
   public final boolean openDownloadedFile(String contentUri, String filePath, String mimeType) {
      try {
         Uri uri;
         if (contentUri != null && !StringUtils.isBlank(contentUri)) {
            uri = Uri.parse(contentUri);
         } else {
            if (filePath == null || StringUtils.isBlank(filePath) || !new File(filePath).exists()) {
               return false;
            }

            // The authority must match the FileProvider declared for this package, or
            // getUriForFile throws.
            uri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", new File(filePath));
         }

         Intent intent = new Intent("android.intent.action.VIEW");
         intent.setDataAndType(uri, mimeType);
         // The read grant lets the chosen viewer read the URI.
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
         this.startActivity(Intent.createChooser(intent,
               "\u0628\u0627\u0632 \u06a9\u0631\u062f\u0646 \u0641\u0627\u06cc\u0644"));
         return true;
      } catch (Exception e) {
      }

      return false;
   }

   public final Map checkBiometricCapability() {
      KeyguardManager keyguardManager = (KeyguardManager) this.getSystemService("keyguard");
      boolean enrolled = false;
      boolean deviceSecure = false;
      try {
         deviceSecure = keyguardManager.isDeviceSecure();
      } catch (Exception e) {
      }

      // && binds tighter than ||, so this is fingerprint alone, or API 29+ with face or iris.
      boolean hasHardware = this.getPackageManager().hasSystemFeature("android.hardware.fingerprint")
            || Build.VERSION.SDK_INT >= 29
            && (this.getPackageManager().hasSystemFeature("android.hardware.biometrics.face")
            || this.getPackageManager().hasSystemFeature("android.hardware.biometrics.iris"));
      if (Build.VERSION.SDK_INT >= 30) {
         try {
            BiometricManager biometricManager = this.getSystemService(BiometricManager.class);
            int status;
            if (biometricManager != null) {
               status = BiometricApi.canAuthenticate(biometricManager);
            } else {
               status = BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
            }

            // On API 30+ this result replaces the feature check above.
            hasHardware = status != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
                  && status != BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE;
            if (status == BiometricManager.BIOMETRIC_SUCCESS) {
               enrolled = true;
            }
         } catch (Exception e) {
         }
      } else if (hasHardware && deviceSecure) {
         // Before API 30, enrolment is not queried. Hardware together with a secure lock is taken
         // as enrolled.
         enrolled = true;
      }

      return MapBuilder.mapOf(
            new KeyValue("hasBiometricHardware", hasHardware),
            new KeyValue("isBiometricEnrolled", enrolled),
            new KeyValue("isDeviceSecure", deviceSecure));
   }

   /**
    * This returns the first row's display name, or null when there is no row or the query fails.
    */
   public final String getDisplayName(Uri uri) {
      try (Cursor cursor = this.getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null)) {
         if (cursor == null) {
            return null;
         }

         return cursor.moveToFirst() ? cursor.getString(0) : null;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * This returns null when the stream cannot be opened or reading throws.
    */
   public final byte[] readUriBytes(Uri uri, int maxBytes) {
      try (InputStream input = this.getContentResolver().openInputStream(uri)) {
         if (input == null) {
            return null;
         }

         ByteArrayOutputStream output = new ByteArrayOutputStream();
         // Data is read in 16 KiB chunks.
         byte[] buffer = new byte[16384];
         int total = 0;
         // Reading stops once the limit is passed; what was read up to then is returned.
         while (true) {
            int read = input.read(buffer);
            if (read > 0) {
               total += read;
               if (total <= maxBytes) {
                  output.write(buffer, 0, read);
                  continue;
               }
            }

            break;
         }

         return output.toByteArray();
      } catch (Exception e) {
         return null;
      }
   }

   public final void requestAudioFocus() {
      try {
         AudioManager audioManager = (AudioManager) this.getSystemService("audio");
         if (Build.VERSION.SDK_INT >= 26) {
            AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                  .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
            AudioFocusCompat.checkAvailable();
            // The request is kept in audioFocusRequest so abandonAudioFocus can release the same
            // object.
            AudioFocusCompat.requestFocus(audioManager, this.audioFocusRequest = NotificationHelper.prepareFocusRequest(AudioFocusCompat.newRequestBuilder().setAudioAttributes(attributes)).build());
            return;
         }

         // Before API 26 the request goes through the music stream.
         audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
      } catch (Exception e) {
      }
   }

   /**
    * A missing file returns an error map. Exceptions are caught and returned as an error map too.
    */
   public final Map shareToInstagram(String filePath, String caption, boolean isStory) {
      File file = new File(filePath);
      if (!file.exists()) {
         return MapBuilder.mapOf(new KeyValue("success", Boolean.FALSE), new KeyValue("error",
               "\u0641\u0627\u06cc\u0644 \u0631\u0633\u0627\u0646\u0647 \u0628\u0631\u0627\u06cc \u0627\u0646\u062a\u0634\u0627\u0631 \u062f\u0631 \u0627\u06cc\u0646\u0633\u062a\u0627\u06af\u0631\u0627\u0645 \u067e\u06cc\u062f\u0627 \u0646\u0634\u062f."));
      }

      try {
         Uri uri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", file);
         // A path ending in .mp4 is shared as video. Everything else is shared as an image.
         String mimeType = TextReplacer.endsWith(filePath, ".mp4", true) ? "video/*" : "image/*";
         boolean instagramInstalled = false;
         try {
            // getPackageInfo throws when Instagram is absent, which leaves instagramInstalled
            // false.
            this.getPackageManager().getPackageInfo("com.instagram.android", 0);
            instagramInstalled = true;
         } catch (Exception e) {
         }

         // A story share needs Instagram installed. Otherwise a story request falls back to the
         // feed share or the chooser.
         if (instagramInstalled && isStory) {
            Intent intent = new Intent("com.instagram.share.ADD_TO_STORY");
            intent.setDataAndType(uri, mimeType);
            intent.setPackage("com.instagram.android");
            intent.putExtra("interactive_asset_uri", uri);
            intent.putExtra("content_url", "https://assistant.example");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The targeted package gets an explicit read grant (1 is
            // FLAG_GRANT_READ_URI_PERMISSION) for the file URI.
            this.grantUriPermission("com.instagram.android", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.startActivity(intent);
            return MapBuilder.mapOf(new KeyValue("success", Boolean.TRUE), new KeyValue("mode", "instagram_story"));
         }

         Intent intent = new Intent("android.intent.action.SEND");
         intent.setType(mimeType);
         intent.putExtra("android.intent.extra.STREAM", uri);
         if (!StringUtils.isBlank(caption)) {
            intent.putExtra("android.intent.extra.TEXT", caption);
         }

         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
         if (instagramInstalled) {
            intent.setPackage("com.instagram.android");
            this.grantUriPermission("com.instagram.android", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.startActivity(intent);
            return MapBuilder.mapOf(new KeyValue("success", Boolean.TRUE), new KeyValue("mode", "instagram_feed"));
         }

         // Without Instagram, the user picks any app from the system chooser.
         this.startActivity(Intent.createChooser(intent,
               "\u0627\u0634\u062a\u0631\u0627\u06a9\u200c\u06af\u0630\u0627\u0631\u06cc \u062f\u0631 \u0627\u06cc\u0646\u0633\u062a\u0627\u06af\u0631\u0627\u0645"));
         return MapBuilder.mapOf(new KeyValue("success", Boolean.TRUE), new KeyValue("mode", "chooser"));
      } catch (Exception e) {
         String message = e.getMessage();
         return MapBuilder.mapOf(new KeyValue("success", Boolean.FALSE), new KeyValue("error", message == null
               ? "\u0627\u0631\u0633\u0627\u0644 \u0628\u0647 \u0627\u06cc\u0646\u0633\u062a\u0627\u06af\u0631\u0627\u0645 \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f."
               : message));
      }
   }

   /**
    * This needs fine or coarse permission. The returned map is the current snapshot with started
    * set to true.
    */
   public final Map startLocationUpdates() {
      boolean fineGranted = PermissionUtil.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
      boolean coarseGranted = PermissionUtil.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
      if (!fineGranted && !coarseGranted) {
         return MapBuilder.mapOf(new KeyValue("success", Boolean.FALSE), new KeyValue("permissionMissing", Boolean.TRUE));
      }

      try {
         // Any earlier listener is removed first, so repeated starts never leave two registered.
         this.stopLocationUpdates();
         LocationManager locationManager = (LocationManager) this.getSystemService("location");
         LocationUpdateListener listener = new LocationUpdateListener(this);
         // The listener is stored before registering, so stopLocationUpdates can remove it even if
         // a request below throws.
         this.locationListener = listener;
         // GPS is used only with fine permission, with a minimum interval of 2500 ms and a minimum
         // distance of 6 m.
         if (fineGranted && locationManager.isProviderEnabled("gps")) {
            locationManager.requestLocationUpdates("gps", 2500L, 6.0F, listener);
         }

         // The network provider uses a minimum interval of 4000 ms and a minimum distance of 12 m.
         if (locationManager.isProviderEnabled("network")) {
            locationManager.requestLocationUpdates("network", 4000L, 12.0F, listener);
         }

         // The snapshot is copied into a mutable map so "started" can be added. It reflects the
         // last known fix, not the new listener.
         Map snapshot = new LinkedHashMap<>(this.buildLocationSnapshot());
         snapshot.put("started", Boolean.TRUE);
         return snapshot;
      } catch (Exception e) {
         String message = e.getMessage();
         return MapBuilder.mapOf(new KeyValue("success", Boolean.FALSE), new KeyValue("error", message == null
               ? "\u0634\u0631\u0648\u0639 GPS \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f." : message));
      }
   }

   public final void releaseSpeechRecognizer() {
      // Each step has its own try block, so a failing stop or cancel still reaches destroy.
      try {
         SpeechRecognizer recognizer = this.speechRecognizer;
         if (recognizer != null) {
            recognizer.stopListening();
         }
      } catch (Exception e) {
      }

      try {
         SpeechRecognizer recognizer = this.speechRecognizer;
         if (recognizer != null) {
            recognizer.cancel();
         }
      } catch (Exception e) {
      }

      try {
         SpeechRecognizer recognizer = this.speechRecognizer;
         if (recognizer != null) {
            recognizer.destroy();
         }
      } catch (Exception e) {
      }

      this.speechRecognizer = null;
   }

   /**
    * This is safe to call repeatedly and always leaves locationListener null.
    */
   public final void stopLocationUpdates() {
      try {
         LocationManager locationManager = (LocationManager) this.getSystemService("location");
         LocationUpdateListener listener = this.locationListener;
         if (listener != null) {
            locationManager.removeUpdates(listener);
         }
      } catch (Exception e) {
      }

      this.locationListener = null;
   }
}
