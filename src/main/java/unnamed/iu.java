package unnamed;

/** The font files of a font family resource. */
public class iu {
}
