package unnamed;

import androidx.media3.common.Format;

/**
 * Where an exporter takes its input samples: g() hands out an empty buffer, a() queues it once
 * filled, d(...) announces the next media item.
 */
public interface ax {
    boolean a();

    void d(MediaClip item, long durationUs, Format trackFormat, boolean isLast);

    th g();
}
