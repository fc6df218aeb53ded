package unnamed;

/** Identifies a period of a media source (its uid and position in the playlist). */
public class SourceInfo {
    public SourceInfo(Object periodUid) {
    }
}
