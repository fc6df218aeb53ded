package unnamed;

public interface SessionFactory {
  Session createSession(ExtractorInput extractorInput, long startPositionUs);

  /**
   * Does nothing by default, so implementers override it only when they need to.
   */
  default void onRelease() {}
}
