/*
 * Builds, for one track group, a read-only list holding one AudioTrackInfo per track. Every entry
 * in the list shares a single ChannelCountCheck and the group's offset.
 */
package unnamed;

import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

public final class SampleSetFactory implements TrackInfoFactory {
    public final DefaultTrackSelector owner;
    public final DefaultTrackSelector.Parameters handler;
    public final boolean flag;
    public final int[] offsets;

    public SampleSetFactory(DefaultTrackSelector queue, DefaultTrackSelector.Parameters handler, boolean flag, int[] offsets) {
        this.owner = queue;
        this.handler = handler;
        this.flag = flag;
        this.offsets = offsets;
    }

    @Override // unnamed.TrackInfoFactory
    public final ReadOnlyList create(int i, TrackGroup batch, int[] values) {
        DefaultTrackSelector queue = this.owner;
        // getClass() serves only as a null check, so a null owner throws NullPointerException
        // here.
        queue.getClass();
        ChannelCountCheck counter = new ChannelCountCheck(0, queue);
        // The group index also indexes offsets, so offsets needs an entry for every index passed
        // in, or ArrayIndexOutOfBoundsException is thrown.
        int offset = this.offsets[i];
        ItemBuilder builder = ItemBuilders.builder();
        for (int j = 0; j < batch.length; j++) {
            // values is read at each track index, so it needs at least batch.length entries.
            builder.add(new AudioTrackInfo(i, batch, j, this.handler, values[j], this.flag, counter, offset));
        }
        return builder.build();
    }
}
