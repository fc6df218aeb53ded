package unnamed;

public final class SampleSetFactory implements SampleFactory {
    public final SampleOwner owner;
    public final SampleHandler handler;
    public final boolean flag;
    public final int[] offsets;

    public SampleSetFactory(SampleOwner queue, SampleHandler handler, boolean flag, int[] offsets) {
        this.owner = queue;
        this.handler = handler;
        this.flag = flag;
        this.offsets = offsets;
    }

    @Override // unnamed.SampleFactory
    public final ReadOnlyList create(int i, SampleBatch batch, int[] values) {
        SampleOwner queue = this.owner;
        // Fails with NullPointerException here when owner is null.
        queue.getClass();
        SampleCounter counter = new SampleCounter(0, queue);
        int offset = this.offsets[i];
        ItemBuilder builder = ItemBuilders.builder();
        for (int j = 0; j < batch.length; j++) {
            builder.add(new SampleItem(i, batch, j, this.handler, values[j], this.flag, counter, offset));
        }
        return builder.build();
    }
}
