package unnamed;

import androidx.media3.extractor.BinarySearchSeeker.TimestampSearchResult;

/**
 * Finds where a timestamp lies in the input, for a binary search seek (media3
 * BinarySearchSeeker.TimestampSeeker).
 */
public interface TimestampSeeker {
  TimestampSearchResult searchForTimestamp(ExtractorInput input, long targetTimestamp);

  /**
   * Does nothing by default, so implementers override it only when they need to.
   */
  default void onSeekFinished() {}
}
