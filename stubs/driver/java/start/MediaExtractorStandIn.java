// Stand-in for the phone's MediaExtractor under Robolectric: Robolectric's shadow, fed with the file's real tracks
// (MediaFileReader) the first time a path is opened.
package start;

import android.media.MediaExtractor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;

@Implements(MediaExtractor.class)
public class MediaExtractorStandIn extends ShadowMediaExtractor {
    @Implementation
    @Override
    protected void setDataSource(String path) {
        MediaFileReader.register(path);
        super.setDataSource(path);
    }
}
