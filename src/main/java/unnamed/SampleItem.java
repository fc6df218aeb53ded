package unnamed;

/**
 * A selectable audio track: where it sits (renderer, group, index), the parameters and format
 * support it is scored with, and its channel-count check.
 */
public final class SampleItem {
    public final int rendererIndex;
    public final SampleBatch group;
    public final int trackIndex;
    public final SampleHandler parameters;
    public final int formatSupport;
    public final boolean flag;
    public final SampleCounter channelCountCheck;
    public final int offset;

    public SampleItem(int rendererIndex, SampleBatch group, int trackIndex, SampleHandler parameters,
            int formatSupport, boolean flag, SampleCounter channelCountCheck, int offset) {
        this.rendererIndex = rendererIndex;
        this.group = group;
        this.trackIndex = trackIndex;
        this.parameters = parameters;
        this.formatSupport = formatSupport;
        this.flag = flag;
        this.channelCountCheck = channelCountCheck;
        this.offset = offset;
    }
}
