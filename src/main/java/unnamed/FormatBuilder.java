/*
 * Mutable holder of eleven Format fields: fill them by hand or copy them from an existing Format,
 * then build() passes each through Format.Builder to make a new Format.
 */
package unnamed;

import androidx.media3.common.ColorInfo;
import androidx.media3.common.Format;

import java.util.List;

/** The fields of a media3 Format that the readers set, built into the Format. */
public final class FormatBuilder {
    public String id;
    public String language;
    public String sampleMimeType;
    public String codecs;
    /**
     * Format.NO_VALUE marks channel count, sample rate, width and height as unset until a reader
     * assigns them.
     */
    public int channelCount = Format.NO_VALUE;
    public int sampleRate = Format.NO_VALUE;
    public int roleFlags;
    public int width = Format.NO_VALUE;
    public int height = Format.NO_VALUE;
    public ColorInfo colorInfo;
    public List<byte[]> initializationData;

    public FormatBuilder() {
    }

    /** The builder filled from a format's fields. */
    public FormatBuilder(Format format) {
        id = format.id;
        language = format.language;
        sampleMimeType = format.sampleMimeType;
        codecs = format.codecs;
        channelCount = format.channelCount;
        sampleRate = format.sampleRate;
        roleFlags = format.roleFlags;
        width = format.width;
        height = format.height;
        colorInfo = format.colorInfo;
        // The list itself is kept, not copied, so the builder shares it with the source format.
        initializationData = format.initializationData;
    }

    public Format build() {
        // Only these fields carry over; anything else in a format given to the copy constructor,
        // such as its bitrate, takes Format.Builder's default.
        return new Format.Builder()
                .setId(id)
                .setLanguage(language)
                .setSampleMimeType(sampleMimeType)
                .setCodecs(codecs)
                .setChannelCount(channelCount)
                .setSampleRate(sampleRate)
                .setRoleFlags(roleFlags)
                .setWidth(width)
                .setHeight(height)
                .setColorInfo(colorInfo)
                .setInitializationData(initializationData)
                .build();
    }
}
