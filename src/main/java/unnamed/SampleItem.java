package unnamed;

/**
 * A selectable audio track: where it sits (renderer, group, index), the parameters and format
 * support it is scored with, and its channel-count check.
 */
public final class SampleItem {
    public SampleItem(int rendererIndex, SampleBatch group, int trackIndex, SampleHandler parameters,
            int formatSupport, boolean flag, SampleCounter channelCountCheck, int offset) {
    }
}
