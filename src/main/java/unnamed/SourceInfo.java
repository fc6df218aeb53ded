package unnamed;

/** Identifies a period of a media source (its uid and position in the playlist). */
public class SourceInfo {
    public final Object periodUid;

    public SourceInfo(Object periodUid) {
        this.periodUid = periodUid;
    }
}
