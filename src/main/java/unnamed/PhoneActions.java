/*
 * Carries out the assistant's phone actions. Each action is a static method that starts an
 * activity or queries a system service, and most answer a map built with MapBuilder. Inputs that a
 * method checks turn into failure maps instead of exceptions. Shared helpers carry the common
 * path: findRecipient turns a spoken number or contact name into a number, startActivity launches
 * an intent in a new task and turns launch errors into a failure map, and failure builds
 * {success:false, error}. Callers should read success first; permissionMissing is present where a
 * runtime permission decides the outcome.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.AlarmClock;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public final class PhoneActions {
    private PhoneActions() {
    }

    // The assistant's phone actions (MainActivity's channel jobs). Each answers {success:true, ...}
    // or {success:false, error}, with permissionMissing where a runtime permission is missing.

    /** Calls a number, or the contact whose name matches; without CALL_PHONE the dialer opens with the number. */
    public static Object callContactOrNumber(Context ctx, String query) {
        // A failed lookup is returned unchanged, so its error text and any permissionMissing flag
        // reach the caller as findRecipient built them.
        Map recipient = findRecipient(ctx, query);
        if (!Boolean.TRUE.equals(recipient.get("success"))) {
            return recipient;
        }
        String number = (String) recipient.get("number");
        // ACTION_CALL needs CALL_PHONE and throws without it. ACTION_DIAL needs no permission and
        // only puts the number in the dialer, so the method picks the intent by the permission's
        // state.
        boolean canCall = PermissionUtil.checkSelfPermission(ctx, "android.permission.CALL_PHONE") == 0;
        Map error = startActivity(ctx, new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)),
                "برنامه تماس روی این گوشی پیدا نشد.");
        if (error != null) {
            return error;
        }
        // mode and permissionMissing tell the caller whether the call was placed or only dialed,
        // so it can ask for the permission.
        return MapBuilder.mapOf(new KeyValue("success", Boolean.TRUE), new KeyValue("name", recipient.get("name")), new KeyValue("number", number),
                new KeyValue("mode", canCall ? "call" : "dial"), new KeyValue("permissionMissing", Boolean.valueOf(!canCall)));
    }

    /**
     * Opens the SMS composer, or a WhatsApp chat, to a number or a contact with the body typed in;
     * the user sends it. With no recipient, the app asks whom to send to.
     */
    public static Object sendSmsOrWhatsapp(Context ctx, String recipient, String body, boolean viaWhatsapp) {
        // When recipient is blank, number stays empty and name stays null, and both flow unchanged
        // into the intent and the result.
        String number = "";
        Object name = null;
        if (!StringUtils.isBlank(recipient)) {
            Map found = findRecipient(ctx, recipient);
            if (!Boolean.TRUE.equals(found.get("success"))) {
                return found;
            }
            number = (String) found.get("number");
            name = found.get("name");
        }
        Intent intent;
        if (viaWhatsapp) {
            String phone = number.length() == 0 ? "" : "phone=" + whatsappNumber(number) + "&";
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("whatsapp://send?" + phone + "text=" + Uri.encode(body)));
        } else {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null));
            // The sms_body extra pre-fills the composer; an empty number leaves the smsto address
            // empty.
            intent.putExtra("sms_body", body);
        }
        Map error = startActivity(ctx, intent, viaWhatsapp ? "واتساپ روی این گوشی نصب نیست." : "برنامه پیامک روی این گوشی پیدا نشد.");
        if (error != null) {
            return error;
        }
        return MapBuilder.mapOf(new KeyValue("success", Boolean.TRUE), new KeyValue("channel", viaWhatsapp ? "whatsapp" : "sms"),
                new KeyValue("name", name), new KeyValue("number", number), new KeyValue("body", body));
    }

    /** Sets an alarm in the clock app (AlarmClock.ACTION_SET_ALARM, without its UI). */
    public static Object setSystemAlarm(int hour, int minute, Context ctx, String message) {
        // The range is checked before any intent is built, so an invalid time never reaches the
        // clock app. The hour is in 24-hour form, 0..23.
        if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
            return failure("ساعت یا دقیقه هشدار نامعتبر است.");
        }
        Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM)
                .putExtra(AlarmClock.EXTRA_HOUR, hour)
                .putExtra(AlarmClock.EXTRA_MINUTES, minute)
                .putExtra(AlarmClock.EXTRA_MESSAGE, message)
                .putExtra(AlarmClock.EXTRA_SKIP_UI, true);
        Map error = startActivity(ctx, intent, "برنامه ساعت (هشدار) روی این گوشی پیدا نشد.");
        if (error != null) {
            return error;
        }
        return MapBuilder.mapOf(new KeyValue("success", Boolean.TRUE), new KeyValue("hour", hour), new KeyValue("minute", minute), new KeyValue("message", message));
    }

    /** Starts a countdown in the clock app (AlarmClock.ACTION_SET_TIMER, without its UI); 1 second to 24 hours. */
    public static Object setSystemTimer(Context ctx, int seconds, String message) {
        // 86400 is 24 hours in seconds. For example, 90 passes, while 0 or 90000 fail without
        // touching the clock app.
        if (seconds < 1 || seconds > 86400) {
            return failure("مدت تایمر باید بین ۱ ثانیه و ۲۴ ساعت باشد.");
        }
        Intent intent = new Intent(AlarmClock.ACTION_SET_TIMER)
                .putExtra(AlarmClock.EXTRA_LENGTH, seconds)
                .putExtra(AlarmClock.EXTRA_MESSAGE, message)
                .putExtra(AlarmClock.EXTRA_SKIP_UI, true);
        Map error = startActivity(ctx, intent, "برنامه ساعت (تایمر) روی این گوشی پیدا نشد.");
        if (error != null) {
            return error;
        }
        return MapBuilder.mapOf(new KeyValue("success", Boolean.TRUE), new KeyValue("seconds", seconds), new KeyValue("message", message));
    }

    /** The newest inbox messages, newest first: limit of them, 1 to 20. */
    public static Object readLatestSms(int limit, Context ctx) {
        // Checked before the query: the query below is wrapped in a catch that would report a
        // plain failure. This explicit check lets the caller see permissionMissing and request the
        // permission.
        if (PermissionUtil.checkSelfPermission(ctx, "android.permission.READ_SMS") != 0) {
            return MapBuilder.mapOf(new KeyValue("success", Boolean.FALSE), new KeyValue("permissionMissing", Boolean.TRUE),
                    new KeyValue("error", "برای خواندن پیامک\u200cها، دسترسی «خواندن پیامک (SMS)» لازم است."));
        }
        // limit is clamped, not rejected: 0 or a negative value gives 1, and 50 gives 20.
        int count = MathUtils.clamp(limit, 1, 20);
        ArrayList messages = new ArrayList();
        try {
            // Rows come sorted by date DESC, so the first ones read are the newest. The loop stops
            // after count rows instead of limiting the query itself.
            Cursor query = ctx.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI, new String[]{"address", "body", "date"}, null, null, "date DESC");
            if (query != null) {
                try {
                    // getColumnIndex gives -1 for a missing column. Each read is guarded, giving
                    // an empty sender or body, or a timestamp of 0.
                    int addressIndex = query.getColumnIndex("address");
                    int bodyIndex = query.getColumnIndex("body");
                    int dateIndex = query.getColumnIndex("date");
                    while (messages.size() < count && query.moveToNext()) {
                        String sender = addressIndex >= 0 ? query.getString(addressIndex) : null;
                        String body = bodyIndex >= 0 ? query.getString(bodyIndex) : null;
                        messages.add(MapBuilder.mapOf(new KeyValue("sender", sender == null ? "" : sender), new KeyValue("body", body == null ? "" : body),
                                new KeyValue("timestampMs", Long.valueOf(dateIndex >= 0 ? query.getLong(dateIndex) : 0L))));
                    }
                } finally {
                    // The cursor is closed even when reading throws. The outer catch then turns
                    // the exception into a failure map.
                    query.close();
                }
            }
        } catch (Exception e) {
            return failure(e.getMessage() == null ? "خواندن پیامک\u200cها با خطا مواجه شد." : e.getMessage());
        }
        return MapBuilder.mapOf(new KeyValue("success", Boolean.TRUE), new KeyValue("permissionMissing", Boolean.FALSE),
                new KeyValue("count", messages.size()), new KeyValue("messages", messages));
    }

    /** Turns the torch of a camera with a flash on or off, the back camera's when there is one. */
    public static Object toggleFlashlight(Context ctx, boolean enable) {
        try {
            CameraManager cameraManager = (CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE);
            String torchId = null;
            // The first camera with a flash is taken, and any later back-facing camera with a
            // flash replaces it. For example, cameras [1 front, 0 back] both with flash give 0,
            // and [0 back, 1 front] also give 0.
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                if (Boolean.TRUE.equals(characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    if (torchId == null || (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK)) {
                        torchId = id;
                    }
                }
            }
            if (torchId == null) {
                return failure("این گوشی چراغ\u200cقوه (فلاش) ندارد.");
            }
            // Errors from the camera service land in the catch and become a failure carrying the
            // exception's message, or the fallback text when it has none.
            cameraManager.setTorchMode(torchId, enable);
            return MapBuilder.mapOf(new KeyValue("success", Boolean.TRUE), new KeyValue("enabled", Boolean.valueOf(enable)), new KeyValue("cameraId", torchId));
        } catch (Exception e) {
            return failure(e.getMessage() == null ? "روشن یا خاموش کردن چراغ\u200cقوه ممکن نشد." : e.getMessage());
        }
    }

    /** Media volume one step up or down, mute or unmute; answers the new level. */
    public static Object adjustMediaVolume(Context ctx, String direction) {
        int adjust;
        // Locale.ROOT keeps the lowercasing the same whatever the device language, so "UP" or
        // "Mute" match their cases.
        switch (direction.toLowerCase(Locale.ROOT)) {
            case "up":
                adjust = AudioManager.ADJUST_RAISE;
                break;
            case "down":
                adjust = AudioManager.ADJUST_LOWER;
                break;
            case "mute":
                adjust = AudioManager.ADJUST_MUTE;
                break;
            case "unmute":
                adjust = AudioManager.ADJUST_UNMUTE;
                break;
            default:
                return failure("جهت صدا باید up، down، mute یا unmute باشد.");
        }
        AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        // FLAG_SHOW_UI shows the system volume panel. The volume is read after the change, so the
        // answer holds the new level on the 0..maxVolume scale.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, adjust, AudioManager.FLAG_SHOW_UI);
        return MapBuilder.mapOf(new KeyValue("success", Boolean.TRUE), new KeyValue("direction", direction),
                new KeyValue("volume", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)),
                new KeyValue("maxVolume", audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)));
    }

    /** Sends a media key (press and release) to the player that has the media session. */
    public static Object controlMediaPlayback(Context ctx, String action) {
        int keyCode;
        // "prev" is accepted as an alias of "previous", and matching ignores case.
        switch (action.toLowerCase(Locale.ROOT)) {
            case "toggle":
                keyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
                break;
            case "play":
                keyCode = KeyEvent.KEYCODE_MEDIA_PLAY;
                break;
            case "pause":
                keyCode = KeyEvent.KEYCODE_MEDIA_PAUSE;
                break;
            case "next":
                keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
                break;
            case "previous":
            case "prev":
                keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
                break;
            case "stop":
                keyCode = KeyEvent.KEYCODE_MEDIA_STOP;
                break;
            default:
                return failure("فرمان پخش باید toggle، play، pause، next، previous یا stop باشد.");
        }
        AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        // A press is sent as a down event followed by an up event, the way a hardware key delivers
        // them.
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // success only means the key events were dispatched; whether any player reacted is not
        // known here.
        return MapBuilder.mapOf(new KeyValue("success", Boolean.TRUE), new KeyValue("action", action));
    }

    /**
     * Starts navigation to a place: in Google Maps (google.navigation), Waze, Neshan or Balad (geo)
     * when asked and installed, else in whatever map app handles a geo link ("auto").
     */
    public static Object openNavigation(Context ctx, String destination, String preferredApp) {
        // A blank or whitespace-only destination fails before any intent is built.
        String place = StringUtils.trim(destination).toString();
        if (place.length() == 0) {
            return failure("مقصد مسیریابی را بگویید.");
        }
        // Any other value, such as "auto", leaves packageName null and goes straight to the
        // generic geo intent.
        String app = preferredApp.toLowerCase(Locale.ROOT);
        String packageName;
        switch (app) {
            case "google":
                packageName = "com.google.android.apps.maps";
                break;
            case "waze":
                packageName = "com.waze";
                break;
            case "neshan":
                packageName = "org.rajman.neshan.traffic.tehran";
                break;
            case "balad":
                packageName = "ir.balad";
                break;
            default:
                packageName = null;
                break;
        }
        // geo:0,0?q= asks the map app to search for the place text instead of showing a
        // coordinate.
        Uri geo = Uri.parse("geo:0,0?q=" + Uri.encode(place));
        if (packageName != null) {
            // Only Google Maps gets a google.navigation link, which starts directions; the other
            // apps get the same geo search.
            Intent preferred = new Intent(Intent.ACTION_VIEW, "google".equals(app) ? Uri.parse("google.navigation:q=" + Uri.encode(place)) : geo);
            preferred.setPackage(packageName);
            // The empty text is never shown, since only null versus non-null is read here. Any
            // failure, for example the app not being installed, falls through to the generic
            // attempt below.
            if (startActivity(ctx, preferred, "") == null) {
                return MapBuilder.mapOf(new KeyValue("success", Boolean.TRUE), new KeyValue("destination", place), new KeyValue("app", packageName));
            }
        }
        // Not asked for, or not installed: any map app.
        Map error = startActivity(ctx, new Intent(Intent.ACTION_VIEW, geo), "برنامه نقشه\u200cای برای مسیریابی روی این گوشی پیدا نشد.");
        if (error != null) {
            return error;
        }
        return MapBuilder.mapOf(new KeyValue("success", Boolean.TRUE), new KeyValue("destination", place), new KeyValue("app", "auto"));
    }

    /** Launches the installed launcher app whose label (or package name) matches query; an exact label wins. */
    public static Object openAppByName(Context ctx, String query) {
        // The query and every label go through the same normalizePersian and trim, so they are
        // compared in the same form.
        String wanted = StringUtils.trim(BankSmsParser.normalizePersian(query)).toString();
        if (wanted.length() == 0) {
            return failure("نام برنامه را بگویید.");
        }
        PackageManager packageManager = ctx.getPackageManager();
        ResolveInfo match = null;
        String matchLabel = null;
        // Lists activities that appear in the launcher; each is tested in the order the package
        // manager returns them.
        for (ResolveInfo info : packageManager.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)) {
            String label = String.valueOf(info.loadLabel(packageManager));
            String normalized = StringUtils.trim(BankSmsParser.normalizePersian(label)).toString();
            // An exact label ends the scan at once. Otherwise the first partial match, by label or
            // by package name, is kept, and only a later exact label can replace it.
            if (normalized.equals(wanted)) {
                match = info;
                matchLabel = label;
                break;
            }
            if (match == null && (StringUtils.contains(normalized, wanted, false) || StringUtils.contains(info.activityInfo.packageName, wanted, true))) {
                match = info;
                matchLabel = label;
            }
        }
        if (match == null) {
            // The message quotes the trimmed original query, not its normalized form.
            return failure("برنامه\u200cای با نام «" + StringUtils.trim(query) + "» روی این گوشی پیدا نشد.");
        }
        // The matched activity is named explicitly, so the chosen app opens even when other
        // launchers or apps could handle a main intent.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(match.activityInfo.packageName, match.activityInfo.name);
        Map error = startActivity(ctx, intent, "باز کردن برنامه ممکن نشد.");
        if (error != null) {
            return error;
        }
        return MapBuilder.mapOf(new KeyValue("success", Boolean.TRUE), new KeyValue("appName", matchLabel), new KeyValue("packageName", match.activityInfo.packageName));
    }

    /** Whether each permission that requestAssistantPermissions asks for by name is granted. */
    public static Object getAssistantPermissions(Context ctx) {
        // Every value is a boolean, so this map has no success key, unlike the other actions.
        return MapBuilder.mapOf(
                new KeyValue("sms", isGranted(ctx, "android.permission.READ_SMS")),
                new KeyValue("contacts", isGranted(ctx, "android.permission.READ_CONTACTS")),
                new KeyValue("call", isGranted(ctx, "android.permission.CALL_PHONE")),
                new KeyValue("mic", isGranted(ctx, "android.permission.RECORD_AUDIO")),
                new KeyValue("location", isGranted(ctx, "android.permission.ACCESS_FINE_LOCATION")),
                // Below API 29 activity recognition is not a runtime permission.
                new KeyValue("activity", Build.VERSION.SDK_INT < 29 || isGranted(ctx, "android.permission.ACTIVITY_RECOGNITION")));
    }

    private static boolean isGranted(Context ctx, String permission) {
        return PermissionUtil.checkSelfPermission(ctx, permission) == 0;
    }

    private static Map failure(String error) {
        return MapBuilder.mapOf(new KeyValue("success", Boolean.FALSE), new KeyValue("error", error));
    }

    /** Starts an activity from any context; null when started, else the failure map. */
    private static Map startActivity(Context ctx, Intent intent, String notFound) {
        // Needed when ctx is not an Activity, such as a service or application context, where
        // starting an activity without a new task throws. The flag is added to the caller's intent
        // object itself.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
            return null;
        } catch (ActivityNotFoundException e) {
            return failure(notFound);
        } catch (Exception e) {
            return failure(e.getMessage() == null ? notFound : e.getMessage());
        }
    }

    /**
     * A phone number as said (Persian digits allowed), or the number of the contact whose name
     * matches (READ_CONTACTS): {success:true, name, number} or a failure map.
     */
    private static Map findRecipient(Context ctx, String query) {
        String text = StringUtils.trim(query).toString();
        if (text.length() == 0) {
            return failure("نام مخاطب یا شماره تلفن را بگویید.");
        }
        // Spaces, parentheses and hyphens are removed after normalizePersian, so a number said as
        // "0912 123-4567" becomes 09121234567.
        String digits = BankSmsParser.normalizePersian(text).replaceAll("[\\s()\\-]", "");
        // Allows 3 to 15 characters from digits, * and #, with an optional leading +. For example,
        // +989121234567 passes, while any text containing letters goes on to the contact search.
        if (digits.matches("\\+?[0-9*#]{3,15}")) {
            return MapBuilder.mapOf(new KeyValue("success", Boolean.TRUE), new KeyValue("name", null), new KeyValue("number", digits));
        }
        // The permission is needed only for name lookups, so plain numbers work without
        // READ_CONTACTS.
        if (!isGranted(ctx, "android.permission.READ_CONTACTS")) {
            return MapBuilder.mapOf(new KeyValue("success", Boolean.FALSE), new KeyValue("permissionMissing", Boolean.TRUE),
                    new KeyValue("error", "برای پیدا کردن مخاطب با نام، دسترسی «مخاطبین» لازم است."));
        }
        // text is already trimmed, so wanted matches the trimmed, normalized row names compared
        // below.
        String wanted = BankSmsParser.normalizePersian(text);
        String name = null;
        String number = null;
        try {
            // Queries every phone row with no filter. A contact with several numbers gives several
            // rows, and the first row that matches supplies the number.
            Cursor cursor = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            if (cursor != null) {
                try {
                    int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    while (cursor.moveToNext()) {
                        String rowName = nameIndex >= 0 ? cursor.getString(nameIndex) : null;
                        String rowNumber = numberIndex >= 0 ? cursor.getString(numberIndex) : null;
                        // Rows lacking a name or a number cannot be matched or dialed, so they are
                        // skipped.
                        if (rowName == null || rowNumber == null) {
                            continue;
                        }
                        // An exact name wins; otherwise the first name that contains the query.
                        String normalized = StringUtils.trim(BankSmsParser.normalizePersian(rowName)).toString();
                        if (normalized.equals(wanted)) {
                            name = rowName;
                            number = rowNumber;
                            break;
                        }
                        if (name == null && StringUtils.contains(normalized, wanted, false)) {
                            name = rowName;
                            number = rowNumber;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // A query error stops the search and is reported instead of a "not found" answer.
            return failure(e.getMessage() == null ? "جستجوی مخاطبین با خطا مواجه شد." : e.getMessage());
        }
        if (name == null) {
            return failure("مخاطبی با نام «" + text + "» پیدا نشد.");
        }
        return MapBuilder.mapOf(new KeyValue("success", Boolean.TRUE), new KeyValue("name", name), new KeyValue("number", number));
    }

    /** WhatsApp wants the international form without "+": Iranian 09.. and 9.. numbers get 98. */
    private static String whatsappNumber(String number) {
        // Every non-digit is removed, including + and spaces, before the prefix rules are applied.
        String digits = number.replaceAll("[^0-9]", "");
        // The 00 international prefix is dropped, so 004420... becomes 4420....
        if (digits.startsWith("00")) {
            return digits.substring(2);
        }
        // A leading 0 is replaced with 98, so 09121234567 becomes 989121234567.
        if (digits.startsWith("0")) {
            return "98" + digits.substring(1);
        }
        // Ten digits starting with 9 are taken as a number without its leading 0, so 9121234567
        // also becomes 989121234567.
        if (digits.length() == 10 && digits.startsWith("9")) {
            return "98" + digits;
        }
        // Anything else is left as digits only, so +989121234567 becomes 989121234567.
        return digits;
    }
}
