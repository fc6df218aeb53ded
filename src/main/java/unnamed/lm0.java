package unnamed;

import androidx.media3.common.Format;

/**
 * Exports the samples of one track to the muxer: j(...) gives the input for an item, l() the
 * format to mux, k() the next buffer to mux, p() releases it, m() tells the end, o() releases all.
 */
public abstract class lm0 {
    public lm0(Format firstInputFormat, yc0 muxer) {
    }

    public abstract ax j(MediaClip item, Format format, int inputIndex);

    public abstract void o();

    public abstract Format l();

    public abstract th k();

    public abstract boolean m();

    public abstract void p();
}
