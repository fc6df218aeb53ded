/*
 * Abstract source with a mutable position and duration; subclasses define advance.
 */
package unnamed;

public abstract class TimedSource {
  public long position;
  public long duration;
  public abstract void advance();
}
