/*
 * Holds a pointer id, a line number kept as text and a column number, each set once by the
 * constructor.
 */
package unnamed;

/** A location: pointer id, line, column. */
public class SourceLocation {
    public final String pointerId;
    public final String lineNumber;
    public final int colonNumber;

    public SourceLocation(String pointerId, String lineNumber, int colonNumber) {
        this.pointerId = pointerId;
        this.lineNumber = lineNumber;
        this.colonNumber = colonNumber;
    }
}
