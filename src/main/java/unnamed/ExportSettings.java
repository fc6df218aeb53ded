package unnamed;

/** The colour of a frame processor's output. */
public class ExportSettings {
}
