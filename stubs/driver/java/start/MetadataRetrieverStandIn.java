// Stand-in for the phone's MediaMetadataRetriever under Robolectric: Robolectric's shadow, fed with the file's real
// metadata (MediaFileReader) the first time a path is opened. It decodes no frames.
package start;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@Implements(MediaMetadataRetriever.class)
public class MetadataRetrieverStandIn extends ShadowMediaMetadataRetriever {
    @Implementation
    @Override
    protected void setDataSource(String path) {
        MediaFileReader.register(path);
        super.setDataSource(path);
    }
}
