package unnamed;

import androidx.media3.common.ParserException;
import androidx.media3.common.util.ParsableBitArray;
import androidx.media3.extractor.AacUtil;

/** The values read from an AAC AudioSpecificConfig. */
public final class AudioSpecificConfig {
    public final String codecs;
    public final int sampleRate;
    public final int channelCount;

    public AudioSpecificConfig(String codecs, int sampleRate, int channelCount) {
        this.codecs = codecs;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    /** Parses the config at the bit reader's position (media3 AacUtil), leaving it after the config. */
    public static AudioSpecificConfig parse(ParsableBitArray bitArray, boolean forceReadToEnd) throws ParserException {
        AacUtil.Config config = AacUtil.parseAudioSpecificConfig(bitArray, forceReadToEnd);
        return new AudioSpecificConfig(config.codecs, config.sampleRateHz, config.channelCount);
    }
}
