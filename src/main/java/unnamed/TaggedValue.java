package unnamed;

/** A value with the tag of its kind (8: the comments of a Vorbis comment header). */
public final class TaggedValue {
    public TaggedValue(int tag, Object value) {
    }
}
