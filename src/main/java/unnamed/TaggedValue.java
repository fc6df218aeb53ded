package unnamed;

/** A value with the tag of its kind (8: the comments of a Vorbis comment header). */
public final class TaggedValue {
    public final int tag;
    public final Object value;

    public TaggedValue(int tag, Object value) {
        this.tag = tag;
        this.value = value;
    }
}
