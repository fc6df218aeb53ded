/*
 * Fetches a JSON feed over HTTP and turns its update entry, and at most two new announcements per
 * run, into system notifications. It records what was shown in one shared preferences file so
 * nothing repeats. checkForUpdates drives the flow: it checks the enabled flag, calls the feed,
 * then uses showNotification and the mark helpers, and each post must succeed before its item is
 * recorded. scheduleSyncJob and setBroadcastNotificationsEnabled start or cancel a periodic job
 * under id 9451 and obey the same enabled flag, and most of these helpers drop their exceptions.
 * The class also holds separate static helpers for media clipping, WAV header probing, byte
 * escaping and font matching, plus abstract text and typeface operations for subclasses.
 */
package unnamed;

import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;

import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.provider.FontsContractCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.ParserException;
import androidx.media3.common.util.Log;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.WavUtil;

import com.google.common.collect.ImmutableList;
import com.google.protobuf.ByteString;

import app.pelsanix.rostam_mobile.MainActivity;
import app.pelsanix.rostam_mobile.R;
import app.pelsanix.rostam_mobile.RostamNotificationSyncJobService;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.RandomAccess;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.io.CloseableKt;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RostamPushHelper {
    /** Base URL of the push feed; runs and tests point it at a server on this machine. */
    public static String feedBaseUrl = "https://push.example";

    public RostamPushHelper() {
        new ConcurrentHashMap<>();
    }

    /**
     * Reads only the first clip of the first sequence, so any other sequences or clips are
     * dropped: the returned copy holds exactly one sequence with one clipped item. startMs and
     * endMs go straight into the builder's microsecond position setters, and reverse sets
     * startsAtKeyFrame.
     */
    public static ClipComposition clipMediaItem(ClipComposition composition, long startMs, long endMs, long durationUs, boolean reverse, boolean duplicate) {
        MediaClip item = (MediaClip) ((TrackSequence) composition.items.get(0)).clips.get(0);
        MediaItem.ClippingConfiguration.Builder clippingBuilder = new MediaItem.ClippingConfiguration.Builder();
        Checks.checkArgument(startMs >= 0L);
        clippingBuilder.setStartPositionUs(startMs);
        // Long.MIN_VALUE is accepted as an end value as well as any non-negative one.
        Checks.checkArgument(endMs == Long.MIN_VALUE || endMs >= 0L);
        clippingBuilder.setEndPositionUs(endMs);
        clippingBuilder.setStartsAtKeyFrame(reverse);
        MediaItem.ClippingConfiguration clipping = clippingBuilder.build();
        MediaItem mediaItem = item.mediaItem;
        EffectList effects = item.effects;
        // buildUpon keeps every other property of the source MediaItem, so only its clipping
        // changes.
        MediaItem.Builder mediaItemBuilder = mediaItem.buildUpon();
        mediaItemBuilder.setClippingConfiguration(clipping);
        MediaItem clippedMediaItem = mediaItemBuilder.build();
        // With duplicate set, the item keeps its audio processors and its video effects become
        // an empty list.
        if (duplicate) {
            effects = new EffectList(effects.audioProcessors, ImmutableList.of());
        }
        ClipBuilder itemBuilder = item.toBuilder();
        itemBuilder.mediaItem = clippedMediaItem;
        // The duration must be positive; zero or a negative value is refused before it
        // reaches the item.
        Checks.checkArgument(durationUs > 0L);
        itemBuilder.durationUs = durationUs;
        itemBuilder.effects = effects;
        // Built from the builder fields, but duration and effects come from the local values set
        // above.
        MediaClip clippedItem = new MediaClip(itemBuilder.mediaItem, itemBuilder.removeAudio, itemBuilder.removeVideo, durationUs, itemBuilder.frameRate, effects);
        // copy() supplies the remaining composition fields; only items is replaced below.
        ClipComposition compositionBuilder = composition.copy();
        AbstractCollection sequences = ReadOnlyList.of(new TrackSequence(0, ReadOnlyList.of(clippedItem)));
        Checks.checkArgument("The composition must contain at least one EditedMediaItemSequence.", !sequences.isEmpty());
        compositionBuilder.items = ReadOnlyList.copyOf(sequences);
        return compositionBuilder;
    }

    /**
     * Looks only at the first chunk id and the four-byte form type after it. The id must be the
     * RIFF or RF64 constant and the form type the WAVE constant from WavUtil; anything else
     * returns false.
     */
    public static boolean isWavFile(ExtractorInput extractorInput) {
        ParsableByteArray parsableByteArray = new ParsableByteArray(8);
        int chunkId = WavChunkHeader.peek(extractorInput, parsableByteArray).id;
        if (chunkId != WavUtil.RIFF_FOURCC && chunkId != WavUtil.RF64_FOURCC) {
            return false;
        }
        // The form type is copied to the start of the buffer, so the position is reset to 0 before
        // readInt parses those four bytes as a big-endian int.
        extractorInput.peekFully(parsableByteArray.getData(), 0, 4);
        parsableByteArray.setPosition(0);
        int formType = parsableByteArray.readInt();
        if (formType == WavUtil.WAVE_FOURCC) {
            return true;
        }
        Log.e("WavHeaderReader", "Unsupported form type: " + formType);
        return false;
    }

    /**
     * Builds a C-style escaped string one byte at a time. Quote, apostrophe and backslash get a
     * leading backslash, and bytes 7 to 13 use letter escapes. Other bytes outside 32 to 126
     * become a backslash plus three octal digits, and the rest are copied as characters. Empty
     * input gives an empty string.
     */
    public static String escapeBytes(ByteString byteString) {
        StringBuilder sb = new StringBuilder(byteString.size());
        for (int i = 0; i < byteString.size(); i++) {
            byte byteAt = byteString.byteAt(i);
            if (byteAt == 34) {
                sb.append("\\\"");
            } else if (byteAt == 39) {
                sb.append("\\'");
            } else if (byteAt == 92) {
                sb.append("\\\\");
            } else if (byteAt == 7) {
                sb.append("\\a");
            } else if (byteAt != 8) {
                if (byteAt == 9) {
                    sb.append("\\t");
                } else if (byteAt == 10) {
                    sb.append("\\n");
                } else if (byteAt != 11) {
                    if (byteAt == 12) {
                        sb.append("\\f");
                    } else if (byteAt == 13) {
                        sb.append("\\r");
                    } else if (byteAt < 32 || byteAt > 126) {
                        // The masks keep only the low eight bits, so a negative byte still gives
                        // exactly three octal digits. Byte 0xC8 (-56) yields digits 3, 1, 0 and
                        // appends \310, and byte 27 appends \033.
                        sb.append('\\');
                        sb.append((char) (((byteAt >>> 6) & 3) + 48));
                        sb.append((char) (((byteAt >>> 3) & 7) + 48));
                        sb.append((char) ((byteAt & 7) + 48));
                    } else {
                        sb.append((char) byteAt);
                    }
                } else {
                    sb.append("\\v");
                }
            } else {
                sb.append("\\b");
            }
        }
        return sb.toString();
    }

    /**
     * Network, parsing and posting all run on the calling thread with blocking HttpURLConnection
     * calls, so on Android this will throw NetworkOnMainThreadException if called from the main
     * thread. Every exception, including JSON and I/O errors, is swallowed, and the connection is
     * disconnected in finally.
     */
    public static void checkForUpdates(Context context) {
        if (!areBroadcastNotificationsEnabled(context)) return;

        HttpURLConnection conn = null;
        try {
            // Stays 1 when the package lookup throws, so both the request and the update
            // comparison then use 1.
            int versionCode = 1;
            try {
                android.content.pm.PackageManager pm = context.getPackageManager();
                android.content.pm.PackageInfo pi;
                if (android.os.Build.VERSION.SDK_INT >= 33) {
                    pi = pm.getPackageInfo(context.getPackageName(), android.content.pm.PackageManager.PackageInfoFlags.of(0));
                } else {
                    pi = pm.getPackageInfo(context.getPackageName(), 0);
                }
                if (android.os.Build.VERSION.SDK_INT >= 28) {
                    // getLongVersionCode exists from API 28; the int cast keeps only its low 32
                    // bits.
                    versionCode = (int) pi.getLongVersionCode();
                } else {
                    versionCode = pi.versionCode;
                }
            } catch (Exception ignored) {}

            // The millisecond timestamp makes every request URL different, which together with the
            // no-cache header keeps caches from answering with an old feed.
            java.net.URL url = new java.net.URL(feedBaseUrl + "/v1/mobile/notifications/feed?versionCode=" + versionCode + "&_=" + System.currentTimeMillis());
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Timeouts of 7 s to connect and 8 s per read bound how long one run can block.
            conn.setConnectTimeout(7000);
            conn.setReadTimeout(8000);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Cache-Control", "no-cache, no-store");
            conn.setRequestProperty("User-Agent", "RostamAndroid/" + versionCode);

            int code = conn.getResponseCode();
            // A non-2xx status ends the run quietly; nothing is marked, so the next run tries
            // again.
            if (code < 200 || code >= 300) return;

            java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(conn.getInputStream(), AsciiCharsets.UTF_8));
            String rawJson;
            // On a read failure the reader is closed through closeFinally with the error attached
            // and the error is rethrown; on success it is closed normally after reading.
            try {
                rawJson = CaptionUtils.readText(reader);
            } catch (Throwable e) {
                CloseableKt.closeFinally(reader, e);
                throw e;
            }
            reader.close();

            JSONObject feed = new JSONObject(rawJson);
            // The feed must carry success set to true; a missing flag counts as false and nothing
            // is shown.
            if (!feed.optBoolean("success", false)) return;

            // 1. بررسی و نمایش نوتیفیکیشن آپدیت برنامه
            JSONObject update = feed.optJSONObject("update");
            if (update != null && update.optBoolean("available", false)) {
                // A missing versionCode defaults to 0, which cannot pass the check below while the
                // installed code is non-negative.
                int updateVersionCode = update.optInt("versionCode", 0);
                String updateVersion = StringUtils.trim(update.optString("version", "")).toString();
                String releaseNotes = StringUtils.trim(update.optString("releaseNotes", "\u0646\u0633\u062e\u0647 \u062c\u062f\u06cc\u062f \u0631\u0633\u062a\u0645 \u0628\u0627 \u0642\u0627\u0628\u0644\u06cc\u062a\u200c\u0647\u0627\u06cc \u062a\u0627\u0632\u0647 \u0622\u0645\u0627\u062f\u0647 \u062f\u0627\u0646\u0644\u0648\u062f \u0627\u0633\u062a!")).toString();
                boolean isMandatory = update.optBoolean("mandatory", false);

                if (updateVersionCode > versionCode) {
                    // چک کردن اینکه قبلاً برای این نسخه نوتیفیکیشن نداده باشیم
                    int notifiedVersionCode = 0;
                    try {
                        android.content.SharedPreferences prefs = context.getSharedPreferences("rostam_push_sync_prefs", Context.MODE_PRIVATE);
                        notifiedVersionCode = prefs.getInt("notified_update_version_code", 0);
                    } catch (Exception ignored) {}

                    // The update must be newer than both the installed code and the last code
                    // notified. With installed 40 and feed 42, a stored 42 shows nothing and a
                    // stored 41 shows it once. A failed preference read leaves 0, so the update is
                    // shown.
                    if (updateVersionCode > notifiedVersionCode) {
                        String title = isMandatory
                                ? "\u26a0\ufe0f \u0622\u067e\u062f\u06cc\u062a \u0636\u0631\u0648\u0631\u06cc \u0631\u0633\u062a\u0645 v" + updateVersion + " \u0645\u0646\u062a\u0634\u0631 \u0634\u062f!"
                                : "\ud83d\ude80 \u0646\u0633\u062e\u0647 \u062c\u062f\u06cc\u062f \u0631\u0633\u062a\u0645 v" + updateVersion + " \u0645\u0646\u062a\u0634\u0631 \u0634\u062f!";

                        if (StringUtils.isBlank(releaseNotes)) {
                            releaseNotes = "\u0628\u0631\u0627\u06cc \u062f\u0631\u06cc\u0627\u0641\u062a \u0627\u0645\u06a9\u0627\u0646\u0627\u062a \u062c\u062f\u06cc\u062f \u0644\u0645\u0633 \u06a9\u0646\u06cc\u062f \u0648 \u0646\u0633\u062e\u0647 \u062c\u062f\u06cc\u062f \u0631\u0627 \u0646\u0635\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f.";
                        }

                        // The id is 96000 plus the code modulo 1000, so 1234 gives 96234. For
                        // non-negative codes this stays below the announcement range starting at
                        // 97000. A later code with the same remainder replaces the earlier
                        // notification.
                        boolean success = showNotification(context, (updateVersionCode % 1000) + 96000, title, releaseNotes, true, null);
                        // Recorded only after a successful post, so a run without permission or
                        // with notifications off retries next time.
                        if (success) {
                            markUpdateNotified(context, updateVersionCode);
                        }
                    }
                }
            }

            // 2. بررسی اعلانات استاندارد جدید و کدهای تخفیف (announcements array)
            long currentTime = System.currentTimeMillis();
            // 14 × 24 × 60 × 60 = 1,209,600 is multiplied by 1000L, giving 1,209,600,000 ms in
            // long arithmetic without int overflow.
            long NOTIFICATION_MAX_AGE_MS = 14 * 24 * 60 * 60 * 1000L; // 14 روز

            JSONArray announcements = feed.optJSONArray("announcements");
            if (announcements != null) {
                int shownCount = 0;
                int maxNewNotifications = 2; // حداکثر ۲ نوتیف جدید در هر چرخه

                for (int i = 0; i < announcements.length(); i++) {
                    JSONObject item = announcements.optJSONObject(i);
                    // Entries that are not objects or have a blank id are skipped without being
                    // recorded, because the id is the key of the notified set.
                    if (item == null) continue;

                    String id = StringUtils.trim(item.optString("id", "")).toString();
                    if (id.isEmpty()) continue;

                    // بررسی اینکه آیا قبلاً برای این ID نوتیف داده‌ایم یا خیر
                    if (isAnnouncementNotified(context, id)) continue;

                    // فیلتر کردن اعلانات خیلی قدیمی (بیشتر از ۱۴ روز)
                    long createdAt = item.optLong("createdAt", currentTime);
                    // A missing createdAt defaults to now, giving age 0, so undated entries are
                    // never stale. Stale entries are marked notified, so later runs drop them at
                    // the earlier check.
                    if (currentTime - createdAt > NOTIFICATION_MAX_AGE_MS) {
                        markAnnouncementNotified(context, id);
                        continue;
                    }

                    // The cap is tested after the stale filter, so old entries reached before the
                    // cut-off are still recorded. Once two are shown the loop stops, and later
                    // entries wait for another run.
                    if (shownCount >= maxNewNotifications) break;

                    // استخراج عنوان، پیام و کد تخفیف
                    String type = item.optString("type", "info");
                    String icon = "\ud83d\udce2 ";
                    // Any other or missing type keeps the default icon.
                    if ("promo".equals(type)) icon = "\ud83c\udf81 ";
                    else if ("success".equals(type)) icon = "\u2728 ";
                    else if ("warning".equals(type)) icon = "\u26a0\ufe0f ";

                    String title = icon + StringUtils.trim(item.optString("title", "\u0627\u0637\u0644\u0627\u0639\u06cc\u0647 \u062c\u062f\u06cc\u062f \u0631\u0633\u062a\u0645")).toString();
                    String message = StringUtils.trim(item.optString("message", "")).toString();
                    String promoCode = StringUtils.trim(item.optString("promoCode", "")).toString();

                    // در صورتی که متن اطلاعیه حاوی کد تخفیف نباشد اما فیلد PromoCode پر شده باشد، کد را به بدنه پیام اضافه می‌کنیم
                    if (promoCode.length() > 0 && !StringUtils.contains(message, promoCode, false)) {
                        message += "\n\ud83c\udf9f\ufe0f \u06a9\u062f \u062a\u062e\u0641\u06cc\u0641: " + promoCode;
                    }

                    // For example, an id whose hashCode is 123456 gives 123456 % 2000 = 1456, so
                    // the notification id is 98456. Different ids can land on the same value, and
                    // the later post then replaces the earlier notification.
                    boolean showedSuccessfully = showNotification(context, (Math.abs(id.hashCode()) % 2000) + 97000, title, message, false, id);
                    if (showedSuccessfully) {
                        // Recorded and counted only on success; a failed post leaves the entry
                        // unmarked for the next run and does not use up the cap.
                        markAnnouncementNotified(context, id);
                        shownCount++;
                    }
                }
            }

        } catch (Exception ignored) {
        } finally {
            try {
                // Errors from disconnect are ignored so cleanup cannot throw out of the method.
                if (conn != null) conn.disconnect();
            } catch (Exception ignored) {}
        }
    }

    /**
     * Target weight is 400, or 700 when style bit 1 is set; bit 2 is compared with the italic flag.
     * Score = 2 × |weight − target| + 1 when italic differs, so the weight gap outweighs an italic
     * mismatch. Example: with target 700, weight 600 with italic matching scores 200 and weight 700
     * with italic differing scores 1, so the second wins. On ties the earlier font wins, and an
     * empty array returns null.
     */
    public static FontsContractCompat.FontInfo findBestFont(FontsContractCompat.FontInfo[] fonts, int style) {
        FontsContractCompat.FontInfo best = null;
        int targetWeight = 400;
        if ((style & 1) != 0) {
            targetWeight = 700;
        }
        boolean italic = (style & 2) != 0;
        int bestScore = Integer.MAX_VALUE;
        for (FontsContractCompat.FontInfo candidate : fonts) {
            int score = (Math.abs(candidate.getWeight() - targetWeight) * 2) + (candidate.isItalic() == italic ? 0 : 1);
            if (best == null || bestScore > score) {
                best = candidate;
                bestScore = score;
            }
        }
        return best;
    }

    /**
     * Casts obj to a segment unless it is SegmentMarkers.CLOSED. That case throws through
     * ErrorReporter.error, so the null return is never reached.
     */
    public static final ConcurrentSegment requireSegment(Object obj) {
        if (obj != SegmentMarkers.CLOSED) return (ConcurrentSegment) obj;
        ErrorReporter.error("Does not contain segment");
        return null;
    }

    public static boolean hasNotificationPermission(Context context) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions report
        // true; 0 is PackageManager.PERMISSION_GRANTED.
        if (android.os.Build.VERSION.SDK_INT < 33) return true;
        return PermissionUtil.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == 0;
    }

    public static boolean isAnnouncementNotified(Context context, String id) {
        // A preference error reads as not notified, which can lead to a repeated notification
        // rather than a lost one.
        try {
            android.content.SharedPreferences prefs = context.getSharedPreferences("rostam_push_sync_prefs", Context.MODE_PRIVATE);
            Set<String> notifiedSet = prefs.getStringSet("notified_announcement_ids", java.util.Collections.emptySet());
            if (notifiedSet != null && notifiedSet.contains(id)) return true;
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * An identity comparison with the SegmentMarkers.CLOSED marker, not equals().
     */
    public static final boolean isClosed(Object obj) {
        return obj == SegmentMarkers.CLOSED;
    }

    public static boolean areBroadcastNotificationsEnabled(Context context) {
        try {
            android.content.SharedPreferences prefs = context.getSharedPreferences("rostam_push_sync_prefs", Context.MODE_PRIVATE);
            // Defaults to enabled when the key is absent or preferences fail, so syncing runs
            // until it is switched off.
            return prefs.getBoolean("broadcast_notifs_enabled", true);
        } catch (Exception ignored) {}
        return true;
    }

    public static void markAnnouncementNotified(Context context, String id) {
        // Blank ids are ignored and never stored.
        if (StringUtils.isBlank(id)) return;
        try {
            android.content.SharedPreferences prefs = context.getSharedPreferences("rostam_push_sync_prefs", Context.MODE_PRIVATE);
            Set<String> notifiedSet = prefs.getStringSet("notified_announcement_ids", java.util.Collections.emptySet());
            // The set returned by getStringSet must not be modified in place, so it is copied into
            // a LinkedHashSet before adding.
            Set<String> newSet = notifiedSet != null ? new LinkedHashSet<>(notifiedSet) : new LinkedHashSet<>();
            
            // Writes only when the id is new, so a repeated call for the same id changes nothing.
            if (newSet.add(id)) {
                // اگر بیش از ۱۲۰ شناسه ذخیره شده باشد، فقط ۱۰۰ شناسه آخر نگه داشته می‌شود
                if (newSet.size() > 120) {
                    List<String> list = ListUtil.toList(newSet);
                    int size = list.size();
                    // Adding the 121st id gives size 121 and toDrop 21, so indices 21 to 120 are
                    // kept. That keeps 100 ids, including the one just added at the end.
                    int toDrop = size - 100;
                    List<String> trimmedList;
                    if (100 >= size) {
                        trimmedList = ListUtil.toList(list);
                    } else {
                        ArrayList<String> result = new ArrayList<>(size - toDrop);
                        // Both branches copy the same tail in order; indexing is used only for
                        // random-access lists.
                        if (list instanceof RandomAccess) {
                            for (int i = toDrop; i < size; i++) {
                                result.add(list.get(i));
                            }
                        } else {
                            for (Iterator<String> it = list.listIterator(toDrop); it.hasNext(); ) {
                                result.add(it.next());
                            }
                        }
                        trimmedList = result;
                    }
                    newSet = new LinkedHashSet<>(trimmedList);
                }
                // apply() writes to disk asynchronously, but the in-memory value changes at once
                // for later reads in this process.
                prefs.edit().putStringSet("notified_announcement_ids", newSet).apply();
            }
        } catch (Exception ignored) {}
    }

    public static void markUpdateNotified(Context context, int version) {
        // Non-positive codes are ignored, and a smaller code never overwrites a larger one, so the
        // stored value only grows: storing 42 then 41 leaves 42.
        if (version <= 0) return;
        try {
            android.content.SharedPreferences prefs = context.getSharedPreferences("rostam_push_sync_prefs", Context.MODE_PRIVATE);
            int current = prefs.getInt("notified_update_version_code", 0);
            if (version > current) {
                prefs.edit().putInt("notified_update_version_code", version).apply();
            }
        } catch (Exception ignored) {}
    }

    public static boolean showNotification(Context context, int notificationId, String title, String message, boolean isUpdateNotification, String announcementId) {
        // A false return tells callers not to record the item, so it is offered again on a later
        // run.
        if (!areBroadcastNotificationsEnabled(context) || !hasNotificationPermission(context)) return false;
        try {
            android.app.NotificationManager nm = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = isUpdateNotification ? "rostam_app_updates" : "rostam_broadcast_notifications";

            // Channels exist from API 26, and updates and announcements each get their own
            // channel. Creating a channel with an existing id keeps the user's settings for it, so
            // repeating this on each post does not reset them.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                String channelName = isUpdateNotification ? "\u0628\u0647\u200c\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u0631\u0633\u062a\u0645" : "\u0627\u0639\u0644\u0627\u0646\u200c\u0647\u0627 \u0648 \u067e\u06cc\u0627\u0645\u200c\u0647\u0627\u06cc \u0631\u0633\u062a\u0645";
                String channelDesc = isUpdateNotification ? "\u0627\u0637\u0644\u0627\u0639\u200c\u0631\u0633\u0627\u0646\u06cc \u0627\u0646\u062a\u0634\u0627\u0631 \u0646\u0633\u062e\u0647\u200c\u0647\u0627\u06cc \u062c\u062f\u06cc\u062f \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u0645\u0648\u0628\u0627\u06cc\u0644 \u0631\u0633\u062a\u0645" : "\u0627\u0637\u0644\u0627\u0639\u06cc\u0647\u200c\u0647\u0627\u06cc \u0647\u0645\u06af\u0627\u0646\u06cc\u060c \u06a9\u062f\u0647\u0627\u06cc \u062a\u062e\u0641\u06cc\u0641\u060c \u0627\u062e\u0628\u0627\u0631 \u0648 \u067e\u06cc\u0627\u0645\u200c\u0647\u0627\u06cc \u0645\u062f\u06cc\u0631 \u0631\u0633\u062a\u0645";
                
                NotificationHelper.prepare();
                android.app.NotificationChannel channel = NotificationHelper.createChannel(channelId, channelName);
                channel.setDescription(channelDesc);
                NotificationHelper.applyChannelDefaults(channel);
                NotificationHelper.enableVibration(channel);
                nm.createNotificationChannel(channel);
            }

            Intent intent = new Intent(context, MainActivity.class);
            intent.setAction("app.pelsanix.rostam_mobile.OPEN_BROADCAST_INBOX");
            // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP with
            // SINGLE_TOP brings an existing MainActivity forward instead of stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("open_update", isUpdateNotification);
            // Update notifications pass null, so only announcements carry this extra.
            if (announcementId != null && !StringUtils.isBlank(announcementId)) {
                intent.putExtra("announcement_id", announcementId);
            }

            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            // Using notificationId as the request code gives each notification its own
            // PendingIntent. With FLAG_UPDATE_CURRENT a reused id refreshes the extras, and
            // FLAG_IMMUTABLE is required from API 31.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, flags);

            android.app.Notification.Builder builder;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                builder = NotificationHelper.newBuilder(context, channelId);
            } else {
                builder = new android.app.Notification.Builder(context);
            }

            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setStyle(new android.app.Notification.BigTextStyle().bigText(message))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            // Posting with an id that is already shown replaces that notification.
            nm.notify(notificationId, builder.build());
            return true;
        } catch (Exception ignored) {}
        return false;
    }

    public static void scheduleSyncJob(Context context) {
        if (!areBroadcastNotificationsEnabled(context)) return;
        try {
            Object js = context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobScheduler scheduler = js instanceof JobScheduler ? (JobScheduler) js : null;
            if (scheduler == null) return;
            
            // An already pending job is left alone, so calling this again does not restart its
            // period.
            if (scheduler.getPendingJob(9451) != null) return;

            ComponentName componentName = new ComponentName(context, RostamNotificationSyncJobService.class);
            // Job id 9451 must match the id cancelled in setBroadcastNotificationsEnabled.
            JobInfo.Builder builder = new JobInfo.Builder(9451, componentName)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPersisted(true);

            // زمان‌بندی دوره‌ای هر ۱۵ دقیقه با بازه انعطاف ۵ دقیقه
            builder.setPeriodic(15 * 60 * 1000L, 5 * 60 * 1000L);

            // A 15-minute period (900,000 ms) is the platform minimum, and the 5-minute flex lets
            // the job run in the last 300,000 ms of each period.
            scheduler.schedule(builder.build());
        } catch (Exception ignored) {}
    }

    public static void setBroadcastNotificationsEnabled(Context context, boolean enabled) {
        try {
            android.content.SharedPreferences prefs = context.getSharedPreferences("rostam_push_sync_prefs", Context.MODE_PRIVATE);
            // The flag is written before scheduling because scheduleSyncJob reads it and returns
            // early when it is false. apply() makes the new value visible at once.
            prefs.edit().putBoolean("broadcast_notifs_enabled", enabled).apply();
            if (enabled) {
                scheduleSyncJob(context);
            } else {
                // Disabling only cancels the job; stored notified ids and the update code are
                // kept.
                Object js = context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                JobScheduler scheduler = js instanceof JobScheduler ? (JobScheduler) js : null;
                if (scheduler != null) {
                    scheduler.cancel(9451);
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Walks past chunk headers until one with id i is found; the loop ends only on a match or when
     * peek throws. Each skip covers the body plus the 8-byte header, plus one pad byte when the
     * size is odd. Example: size 11 skips 20.
     */
    public static WavChunkHeader findWavChunk(int i, ExtractorInput extractorInput, ParsableByteArray parsableByteArray) throws IOException {
        WavChunkHeader chunkHeader = WavChunkHeader.peek(extractorInput, parsableByteArray);
        while (true) {
            int chunkId = chunkHeader.id;
            if (chunkId == i) {
                return chunkHeader;
            }
            Log.w("WavHeaderReader", "Ignoring unknown WAV chunk: " + chunkId);
            long chunkSize = chunkHeader.size;
            long bytesToSkip = chunkSize + 8;
            if (chunkSize % 2 != 0) {
                bytesToSkip = chunkSize + 9;
            }
            // The skip length must fit an int; larger chunks raise a ParserException instead of
            // overflowing the cast.
            if (bytesToSkip > 2147483647L) {
                throw ParserException.createForUnsupportedContainerFeature("Chunk is too large (~2GB+) to skip; id: " + chunkHeader.id);
            }
            extractorInput.skipFully((int) bytesToSkip);
            // Peeks again after the skip, so the next header comes from just past the skipped
            // chunk and its padding.
            chunkHeader = WavChunkHeader.peek(extractorInput, parsableByteArray);
        }
    }

    public Typeface createFromFontInfoWithFallback(Context context, List list, int i) {
        throw new IllegalStateException("createFromFontInfoWithFallback must only be called on API 29+");
    }

    /**
     * Loads a Typeface from a new temporary file and deletes that file on every exit path. A
     * RuntimeException gives null; other throwables propagate.
     */
    public Typeface createFromCachedFont(Context context, Resources resources, int resId, String path, int style) {
        File cacheFile = TypefaceCompatUtil.getTempFile(context);
        if (cacheFile == null) {
            return null;
        }
        Typeface typeface;
        try {
            if (!TypefaceCompatUtil.copyToFile(cacheFile, resources, resId)) {
                typeface = null;
            } else {
                typeface = Typeface.createFromFile(cacheFile.getPath());
            }
        } catch (RuntimeException unused) {
            cacheFile.delete();
            return null;
        } catch (Throwable th) {
            cacheFile.delete();
            throw th;
        }
        cacheFile.delete();
        return typeface;
    }

    public boolean isMatch(byte[] bArr, int i, int i2) {
        // True only when compareBytes returns 0 for this array and the two int arguments, which
        // are passed on unchanged.
        return compareBytes(bArr, i, i2) == 0;
    }

    public abstract Object get();

    public abstract Typeface createFromFontFamily(Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry fontFamily, Resources resources, int i);

    public abstract Typeface createFromFontInfo(Context context, FontsContractCompat.FontInfo[] fonts, int style);

    public abstract String decodeBytes(byte[] bytes, int offset, int length);

    public abstract int encodeString(String str, byte[] bytes, int offset, int length);

    public abstract int compareBytes(byte[] bytes, int offset, int limit);

    public abstract RostamPushHelper withFamily(String str, FamilyTypefaceMapper valueMapper);

    public RostamPushHelper(int i) {}
}
