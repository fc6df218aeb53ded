package unnamed;

/** Gives the format it holds. */
public interface FormatHolder {
    FormatInfo getFormat();
}
