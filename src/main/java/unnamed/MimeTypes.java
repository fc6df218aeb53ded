package unnamed;

/** MIME type helpers. */
public final class MimeTypes {
    private MimeTypes() {
    }

    /** The MIME type in its normalised form (media3 MimeTypes.normalizeMimeType). */
    public static String getMimeType(String mimeType) {
        return androidx.media3.common.MimeTypes.normalizeMimeType(mimeType);
    }

    /** The track type of a MIME type (media3 C.TRACK_TYPE_*: 1 audio, 2 video, 3 text, 4 image). */
    public static int getTrackType(String mimeType) {
        return androidx.media3.common.MimeTypes.getTrackType(mimeType);
    }
}
