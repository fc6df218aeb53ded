package unnamed;

/** The parser a codec selector creates for a format. */
public interface SelectedTrack {
}
