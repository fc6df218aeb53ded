package unnamed;

/** Where a frame processor may show its debug output. */
public class EditSettings {
}
