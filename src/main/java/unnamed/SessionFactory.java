package unnamed;

import androidx.media3.extractor.BinarySearchSeeker.TimestampSearchResult;

public interface SessionFactory {
  TimestampSearchResult createSession(ExtractorInput extractorInput, long startPositionUs);

  /**
   * Does nothing by default, so implementers override it only when they need to.
   */
  default void onRelease() {}
}
