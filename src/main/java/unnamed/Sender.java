package unnamed;

import androidx.media3.exoplayer.source.MediaLoadData;

/** Hears the events of media sources: for window id and period, the event's data. */
public interface Sender {
    void send(int windowIndex, MediaPeriodId periodId, MediaLoadData data);
}
