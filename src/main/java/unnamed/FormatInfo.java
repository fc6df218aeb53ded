package unnamed;

/** The format a holder wraps. */
public class FormatInfo {
}
