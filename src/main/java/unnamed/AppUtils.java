package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Base64;

import androidx.media3.common.Format;
import androidx.media3.common.Metadata;
import androidx.media3.common.ParserException;
import androidx.media3.common.util.Log;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.metadata.flac.PictureFrame;
import androidx.media3.extractor.metadata.vorbis.VorbisComment;

import app.pelsanix.rostam_mobile.MainActivity;
import app.pelsanix.rostam_mobile.RostamWakeWordService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class AppUtils {

    public static volatile AppUtils instance;
    public final Object value;

    /** Kind 1 holds a plain object; any other kind wraps a kind-1 instance. */
    public AppUtils(int kind) {
        switch (kind) {
            case 1:
                value = new Object();
                Executors.newFixedThreadPool(4, new PoolThreadFactory());
                return;
            default:
                value = new AppUtils(1);
                return;
        }
    }

    /**
     * Saves the wake phrase, enables wake-word detection and starts the
     * wake-word service (as a foreground service on API 26+), falling back to a
     * plain start if that fails.
     */
    public static void startWakeWord(MainActivity activity, String phrase) {
        // Trimming first means a phrase of only whitespace counts as empty and gets the default.
        String cleanPhrase = StringUtils.trim(phrase).toString();
        if (cleanPhrase.isEmpty())
            cleanPhrase = "هی رستم"; // default wake phrase
        // Set before the start intent is sent, so the static field already holds the new phrase
        // when the service starts.
        RostamWakeWordService.wakePhrase = cleanPhrase;
        SharedPreferences sp = activity.getSharedPreferences("rostam_wake_prefs", Context.MODE_PRIVATE);
        // apply() writes to disk asynchronously; the in-memory preferences reflect the change at
        // once.
        sp.edit().putString("wake_phrase", cleanPhrase).putBoolean("wake_enabled", true).apply();
        Intent i = new Intent(activity, RostamWakeWordService.class);
        i.setAction("app.pelsanix.rostam_mobile.WAKE_START");
        i.putExtra("wake_phrase", cleanPhrase);
        try {
            // From API 26 a service started while the app is in the background must be started as
            // a foreground service.
            if (Build.VERSION.SDK_INT >= 26) {
                androidx.core.content.ContextCompat.startForegroundService(activity, i);
                return;
            }
            activity.startService(i);
        } catch (Exception ignored) {
            // If the fallback also fails the error is dropped, so this method never throws from
            // starting the service.
            try { activity.startService(i); } catch (Exception e2) {}
        }
    }

    public static void stopWakeWord(MainActivity activity) {
        SharedPreferences sp = activity.getSharedPreferences("rostam_wake_prefs", Context.MODE_PRIVATE);
        // Stopping is sent as a start command carrying the STOP action; the disabled flag is saved
        // even if that command fails.
        sp.edit().putBoolean("wake_enabled", false).apply();
        Intent i = new Intent(activity, RostamWakeWordService.class);
        i.setAction("app.pelsanix.rostam_mobile.WAKE_STOP");
        try { activity.startService(i); } catch (Exception e) {}
    }

    /**
     * Pauses the wake-word listener without stopping the service, if it is active.
     */
    public static void pauseWakeWord(Context ctx) {
        // Does nothing, not even set the paused flag, while the listener is inactive.
        if (RostamWakeWordService.wakeActive) {
            RostamWakeWordService.wakePaused = true;
            try {
                Intent i = new Intent(ctx, RostamWakeWordService.class);
                i.setAction("app.pelsanix.rostam_mobile.WAKE_PAUSE");
                ctx.startService(i);
            } catch (Exception e) {}
        }
    }

    /**
     * Resumes the wake-word listener, if it is active.
     */
    public static void resumeWakeWord(Context ctx) {
        if (RostamWakeWordService.wakeActive) {
            RostamWakeWordService.wakePaused = false;
            try {
                Intent i = new Intent(ctx, RostamWakeWordService.class);
                i.setAction("app.pelsanix.rostam_mobile.WAKE_RESUME");
                ctx.startService(i);
            } catch (Exception e) {}
        }
    }

    /**
     * Sums the rotations in the effect list; returns the total modulo 360, or -1
     * if an effect is missing, a rotation is not a multiple of 90 or another
     * effect is not a no-op for the current frame size.
     */
    public static float computeRotation(ReadOnlyList effects, Format format) {
        float totalRotation = 0;
        int w = format.width;
        int h = format.height;
        // If the frame's own rotation is an odd multiple of 90, width and height start out
        // swapped.
        int currentW = (format.rotationDegrees % 180 == 0) ? w : h;
        int currentH = (format.rotationDegrees % 180 == 0) ? h : w;

        for (int i = 0; i < effects.size(); i++) {
            GlEffect effect = (GlEffect) effects.get(i);

            // A null entry makes the whole list unsupported.
            if (effect == null) {
                return -1;
            }

            if (effect instanceof RotationEffect) {
                float rotate = ((RotationEffect) effect).degrees;
                if (rotate % 90 != 0) return -1;
                totalRotation += rotate;
                // After a rotation, the dimensions follow the frame's own rotation plus the summed
                // effect rotation.
                currentW = ((format.rotationDegrees + totalRotation) % 180 == 0) ? w : h;
                currentH = ((format.rotationDegrees + totalRotation) % 180 == 0) ? h : w;
            } else {
                if (!effect.isNoOp(currentW, currentH)) {
                    return -1;
                }
            }
        }
        // Java's remainder keeps the sign, so the result can be negative: 270 + 180 gives 90, but
        // -90 stays -90. An empty list gives 0.
        float normalized = totalRotation % 360;
        if (normalized % 90 != 0) return -1;
        return normalized;
    }

    /**
     * Normalizes Persian / Arabic (or mixed) text so that spelling variants
     * compare equal.
     */
    public static String normalizePersian(String input) {
        // Locale.ROOT keeps case folding the same whatever the device locale is.
        String s = input.toLowerCase(Locale.ROOT)
                .replace('\u064A', '\u06CC')  // Arabic yeh -> Persian yeh
                .replace('\u0643', '\u06A9')  // Arabic kaf -> Persian kaf
                .replace('\u0629', '\u0647')  // teh marbuta -> heh
                .replace('\u0623', '\u0627')  // alef with hamza above -> alef
                .replace('\u0625', '\u0627')  // alef with hamza below -> alef
                .replace('\u0622', '\u0627')  // alef with madda -> alef
                .replace('\u200C', ' ')       // ZWNJ -> regular space
                ;

        // Strip Arabic diacritics (tashkeel)
        Pattern tashkeel = Pattern.compile("[\u064B-\u065F\u0670]");
        // Diacritics sit inside words, so they are removed rather than turned into spaces.
        s = tashkeel.matcher(s).replaceAll("");

        // Remove punctuation
        Pattern punct = Pattern.compile("[^\\p{L}\\p{N}\\s]");
        // Punctuation becomes a space rather than being removed, so words it separated stay apart;
        // the next step merges the extra spaces.
        s = punct.matcher(s).replaceAll(" ");

        // Collapse whitespace
        Pattern ws = Pattern.compile("\\s+");
        s = ws.matcher(s).replaceAll(" ");

        return StringUtils.trim(s).toString();
    }

    public static void applySpan(SpannableStringBuilder sb, Object span, int start, int end) {
        // Only a span of the same class with the same range and flags is replaced, so repeated
        // calls never stack duplicates; overlapping spans stay.
        for (Object existing : sb.getSpans(start, end, span.getClass())) {
            if (sb.getSpanStart(existing) == start && sb.getSpanEnd(existing) == end && sb.getSpanFlags(existing) == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) {
                sb.removeSpan(existing);
            }
        }
        sb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static int resolveAttrOr(Context ctx, int attr, int fallback) {
        android.util.TypedValue tv = new android.util.TypedValue();
        ctx.getTheme().resolveAttribute(attr, tv, true);
        // Returns the resolved resource id; the fallback is used when the attribute resolves to no
        // resource.
        return tv.resourceId != 0 ? tv.resourceId : fallback;
    }

    public static String getAttributeValue(XmlPullParser parser, String name) {
        int attributeCount = parser.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            // Exact, case-sensitive match on the name only, ignoring any namespace; the first
            // match wins, and null means absent.
            if (parser.getAttributeName(i).equals(name)) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    /** Like {@link MimeTypes#getTrackType}, but reports type 4 as type 2. */
    public static int getNormalizedTrackType(String mimeType) {
        int type = MimeTypes.getTrackType(mimeType);
        return type == 4 ? 2 : type;
    }

    public static boolean isEndTag(XmlPullParser parser, String name) throws XmlPullParserException {
        return parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals(name);
    }

    /** UTF-8 continuation bytes (0x80-0xBF) are -128..-65 as signed bytes. */
    public static boolean isNotContinuationByte(byte value) {
        // ASCII (0..127) and lead bytes 0xC0 and up (-64..-1) pass; for example 0xC3 is -61, which
        // is true.
        return value > -65;
    }

    public static boolean isStartTag(XmlPullParser parser, String name) throws XmlPullParserException {
        return parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals(name);
    }

    public static Metadata parseVorbisComments(List comments) {
        ArrayList entries = new ArrayList<>();
        for (int i = 0; i < comments.size(); i++) {
            String comment = (String) comments.get(i);
            int apiLevel = Utils.SDK_INT;
            // The limit of 2 lets the value itself contain '='.
            String[] keyAndValue = comment.split("=", 2);
            if (keyAndValue.length != 2) {
                Log.w("VorbisUtil", "Failed to parse Vorbis comment: ".concat(comment));
            } else if (keyAndValue[0].equals("METADATA_BLOCK_PICTURE")) {
                try {
                    byte[] pictureBytes = Base64.decode(keyAndValue[1], 0);
                    entries.add(PictureFrame.fromPictureBlock(new ParsableByteArray(pictureBytes)));
                } catch (RuntimeException e) {
                    Log.e("VorbisUtil", "Failed to parse vorbis picture", e);
                }
            } else {
                entries.add(new VorbisComment(keyAndValue[0], keyAndValue[1]));
            }
        }
        // Null, not an empty list, when nothing was parsed, including when the input is empty.
        return entries.isEmpty() ? null : new Metadata(entries);
    }

    public static TaggedValue readCommentHeader(ParsableByteArray reader, boolean checkHeader, boolean checkFramingBit)
            throws ParserException {
        int i = 0;
        if (checkHeader) {
            // Type 3 is the Vorbis comment header; with quiet set to false a mismatch throws.
            verifyHeader(3, reader, false);
        }
        // the first string is read and discarded
        reader.readString((int) reader.readLittleEndianUnsignedInt(), AsciiCharsets.UTF_8);
        long count = reader.readLittleEndianUnsignedInt();
        // Each comment needs at least its 4-byte length, so a count above bytesLeft / 4 is
        // impossible. For example, 40 bytes left allow at most 10. This bound also keeps the array
        // size within int range.
        if (count > reader.bytesLeft() / 4) {
            throw ParserException.createForMalformedContainer("comment count exceeds remaining data: " + count, null);
        }
        String[] comments = new String[(int) count];
        for (; i < count; i++) {
            comments[i] = reader.readString((int) reader.readLittleEndianUnsignedInt(), AsciiCharsets.UTF_8);
        }
        // Only the low bit of the framing byte is checked.
        if (checkFramingBit && (reader.readUnsignedByte() & 1) == 0) {
            throw ParserException.createForMalformedContainer("framing bit expected to be set", null);
        }
        return new TaggedValue(8, comments);
    }

    /**
     * Checks for the given header type followed by "vorbis"; throws on mismatch
     * unless {@code quiet} is set, in which case it returns false.
     */
    public static boolean verifyHeader(int headerType, ParsableByteArray reader, boolean quiet) throws ParserException {
        // Seven bytes are needed: one type byte plus the six bytes of "vorbis".
        if (reader.bytesLeft() < 7) {
            if (!quiet) {
                throw ParserException.createForMalformedContainer("too short header: " + reader.bytesLeft(), null);
            }
        } else if (reader.readUnsignedByte() != headerType) {
            if (!quiet) {
                throw ParserException.createForMalformedContainer("expected header type " + Integer.toHexString(headerType), null);
            }
        } else {
            // 'v' 'o' 'r' 'b' 'i' 's'
            if (reader.readUnsignedByte() == 118 && reader.readUnsignedByte() == 111
                    && reader.readUnsignedByte() == 114 && reader.readUnsignedByte() == 98
                    && reader.readUnsignedByte() == 105 && reader.readUnsignedByte() == 115) {
                return true;
            }
            if (!quiet) {
                throw ParserException.createForMalformedContainer("expected characters 'vorbis'", null);
            }
        }
        return false;
    }
}
