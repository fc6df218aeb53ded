package unnamed;

import androidx.media3.extractor.SeekPoint;

import java.math.BigInteger;

public final class FixedBitrateSeekMap implements SeekMap {
    public final OggPageSeeker seeker;

    public FixedBitrateSeekMap(OggPageSeeker oggPageSeeker) {
        this.seeker = oggPageSeeker;
    }

    @Override // unnamed.SeekMap
    public final boolean isSeekable() {
        return true;
    }

    @Override // unnamed.SeekMap
    public final ValuePair getSeekPoints(long timeUs) {
        OggPageSeeker oggPageSeeker = this.seeker;
        // sampleRate 48000 and timeUs 2,000,000 give target 96000. The multiply comes before
        // the divide, so sampleRate * timeUs must fit in a long.
        long target = (oggPageSeeker.streamReader.sampleRate * timeUs) / 1000000;
        long start = oggPageSeeker.payloadStart;
        // BigInteger keeps target * (end - start) from overflowing before the division by
        // totalGranules.
        BigInteger targetValue = BigInteger.valueOf(target);
        long end = oggPageSeeker.payloadEnd;
        // Interpolates linearly inside the payload, steps back 30000 and clamps to the payload range.
        long position = MathUtils.clamp((targetValue.multiply(BigInteger.valueOf(end - start)).divide(BigInteger.valueOf(oggPageSeeker.totalGranules)).longValue() + start) - 30000, oggPageSeeker.payloadStart, end - 1);
        SeekPoint seekPoint = new SeekPoint(timeUs, position);
        return new ValuePair(seekPoint, seekPoint);
    }

    @Override // unnamed.SeekMap
    public final long getDurationUs() {
        OggPageSeeker oggPageSeeker = this.seeker;
        // sampleRate must be non-zero, or this throws ArithmeticException.
        return (oggPageSeeker.totalGranules * 1000000) / oggPageSeeker.streamReader.sampleRate;
    }
}
