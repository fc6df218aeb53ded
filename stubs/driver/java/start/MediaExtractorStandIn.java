// Stand-in for the phone's MediaExtractor under Robolectric: Robolectric's shadow, fed with the file's real tracks
// (MediaFileReader) the first time a path is opened. Robolectric's shadow hands out a track's bytes in buffer-sized
// runs with no sample time; this one reads them sample by sample, with each sample's time and flags, as the
// platform does.
package start;

import android.media.MediaExtractor;

import java.nio.ByteBuffer;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;

@Implements(MediaExtractor.class)
public class MediaExtractorStandIn extends ShadowMediaExtractor {
    private List<MediaFileReader.Track> tracks;
    private MediaFileReader.Track selected;
    private byte[] selectedBytes;
    private int selectedIndex = -1;
    private int sample;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        MediaFileReader.register(path);
        super.setDataSource(path);
        tracks = MediaFileReader.tracks(path);
    }

    @Implementation
    @Override
    protected void selectTrack(int index) {
        super.selectTrack(index);
        if (tracks != null) {
            selected = tracks.get(index);
            selectedBytes = selected.data.toByteArray();
            selectedIndex = index;
            sample = 0;
        }
    }

    @Implementation
    @Override
    protected int readSampleData(ByteBuffer buffer, int offset) {
        if (selected == null) {
            return super.readSampleData(buffer, offset);
        }
        if (sample >= selected.samples.size()) {
            return -1;
        }
        long[] s = selected.samples.get(sample);
        buffer.limit(buffer.capacity());
        buffer.position(offset);
        buffer.put(selectedBytes, (int) s[2], (int) s[3]);
        buffer.position(offset);
        buffer.limit(offset + (int) s[3]);
        return (int) s[3];
    }

    @Implementation
    @Override
    protected boolean advance() {
        if (selected == null) {
            return super.advance();
        }
        sample++;
        return sample < selected.samples.size();
    }

    @Implementation
    @Override
    protected int getSampleTrackIndex() {
        if (selected == null) {
            return super.getSampleTrackIndex();
        }
        return sample < selected.samples.size() ? selectedIndex : -1;
    }

    @Implementation
    protected long getSampleTime() {
        return selected != null && sample < selected.samples.size() ? selected.samples.get(sample)[0] : -1;
    }

    @Implementation
    protected int getSampleFlags() {
        return selected != null && sample < selected.samples.size() ? (int) selected.samples.get(sample)[1] & 1 : -1;
    }
}
