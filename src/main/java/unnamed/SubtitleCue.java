/*
 * Value class for one subtitle cue: start and end times in milliseconds, its text and an optional
 * second text in textEn, with equality and hashing over all four fields.
 */
package unnamed;

import java.util.Objects;

public final class SubtitleCue {
    public final long startMs;
    public final long endMs;
    public final String text;
    public final String textEn;

    public SubtitleCue(long startMs, long endMs, String text, String textEn) {
        this.startMs = startMs;
        this.endMs = endMs;
        this.text = text;
        this.textEn = textEn;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            if (other instanceof SubtitleCue) {
                SubtitleCue cue = (SubtitleCue)other;
                // text is compared with its own equals, so it must be non-null here; textEn goes
                // through Objects.equals, so two null values count as equal.
                if (this.startMs == cue.startMs && this.endMs == cue.endMs && this.text.equals(cue.text) && Objects.equals(this.textEn, cue.textEn)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public final int hashCode() {
        int hash = Long.hashCode(this.startMs);
        hash *= 31;
        hash = (hash + Long.hashCode(this.endMs)) * 31;
        hash = StringFormat.combine(this.text, hash, 31);
        String textEn = this.textEn;
        int result = hash;
        // A null textEn adds nothing to the hash, so equal cues whose textEn is null still hash
        // alike.
        if (textEn != null) {
            result = hash + textEn.hashCode();
        }
        return result;
    }

    @Override
    public final String toString() {
        return "SubtitleCue(startMs=" + this.startMs + ", endMs=" + this.endMs + ", text=" + this.text + ", textEn=" + this.textEn + ")";
    }
}
