package unnamed;

import java.io.EOFException;
import java.io.IOException;

import com.google.common.base.Preconditions;

/**
 * Seeks in ogg streams by bisecting over the granule positions of the pages.
 */
public final class OggPageSeeker implements OggSeeker {
  public final OggStreamReader streamReader;

  // Position of data.
  public final long payloadStart;
  public final long payloadEnd;

  /* Total number of granules in the stream. */
  public long totalGranules;

  // State of seeker.
  public int state;
  public final OggPageReader pageReader;
  public long firstPagePosition;

  // Current bisection search state
  public long searchLow;
  public long searchHigh;
  // Granules at the low and high ends respectively.
  public long lowGranule;
  public long highGranule;
  // Target search granule.
  public long targetGranule;

  public OggPageSeeker(OggStreamReader streamReader, long payloadStart, long payloadEnd,
      long totalStreamLength, long totalGranules, boolean suppressScanUpToLatestGranule) {
    Preconditions.checkArgument(payloadStart >= 0 && payloadEnd > payloadStart);
    this.streamReader = streamReader;
    this.payloadStart = payloadStart;
    this.payloadEnd = payloadEnd;
    if (totalStreamLength != payloadEnd - payloadStart && !suppressScanUpToLatestGranule) {
      this.state = STATE_SEEK_TO_END;
    } else {
      this.totalGranules = totalGranules;
      this.state = STATE_IDLE;
    }
    pageReader = new OggPageReader();
  }

  @Override
  public SeekMap createSeekMap() {
    return totalGranules != 0 ? new FixedBitrateSeekMap(this) : null;
  }

  @Override
  public long findPosition(ExtractorInput nextBlock) throws IOException {
    switch (state) {
      case STATE_SEEK_TO_END:
        firstPagePosition = nextBlock.getPosition();
        state = STATE_READ_LAST_PAGE;
        // Check length and skip directly towards the last page.
        long length = payloadEnd - 65307L;
        if (length > firstPagePosition) {
          return length;
        }
        // Fall through.

      case STATE_READ_LAST_PAGE:
        pageReader.headerType = 0;
        pageReader.granulePosition = 0L;
        pageReader.segmentCount = 0;
        pageReader.headerSize = 0;
        pageReader.payloadSize = 0;
        // Scan the rest of the stream to look for the last granule value.
        if (!pageReader.skipToNextPage(nextBlock, -1L)) {
          throw new EOFException();
        }
        pageReader.populate(nextBlock, false);
        nextBlock.skipFully(pageReader.headerSize + pageReader.payloadSize);
        long denormalizedTotalGranules = pageReader.granulePosition;
        // Stop at the last page flag (4) or when no further page can be read.
        while ((pageReader.headerType & 4) != 4
            && pageReader.skipToNextPage(nextBlock, -1L)
            && nextBlock.getPosition() < payloadEnd
            && pageReader.populate(nextBlock, true)) {
          int pageSize = pageReader.headerSize + pageReader.payloadSize;
          // Allow code to just break from here instead of hard fail.
          try {
            nextBlock.skipFully(pageSize);
          } catch (EOFException e) {
            break;
          }
          denormalizedTotalGranules = pageReader.granulePosition;
        }
        totalGranules = denormalizedTotalGranules;
        state = STATE_IDLE;
        return firstPagePosition;

      case STATE_SEEK:
        long position;
        if (searchLow == searchHigh) {
          position = -1;
        } else {
          long currentPosition = nextBlock.getPosition();
          if (!pageReader.skipToNextPage(nextBlock, searchHigh)) {
            position = searchLow;
            if (position == currentPosition) {
              throw new IOException("No ogg page can be found.");
            }
          } else {
            pageReader.populate(nextBlock, false);
            nextBlock.resetPeek();

            long granuleDistance = targetGranule - pageReader.granulePosition;
            int pageSize = pageReader.headerSize + pageReader.payloadSize;
            if (0 <= granuleDistance && granuleDistance < 72000) {
              // Seek Complete.
              position = -1;
            } else {
              // Not in the correct location - keep going.
              if (granuleDistance < 0) {
                searchHigh = currentPosition;
                highGranule = pageReader.granulePosition;
              } else {
                searchLow = nextBlock.getPosition() + pageSize;
                lowGranule = pageReader.granulePosition;
              }
              position = searchLow;
              if (searchHigh - searchLow < 100000) {
                // Range is small - continue from the low end.
                searchHigh = searchLow;
              } else {
                // Estimate granule position and continue search.
                long offset = pageSize * (granuleDistance <= 0 ? 2L : 1L);
                long estimatedPosition = nextBlock.getPosition() - offset;
                position = MathUtils.clamp(
                    (searchHigh - searchLow) * granuleDistance / (highGranule - lowGranule)
                        + estimatedPosition,
                    searchLow,
                    searchHigh - 1);
              }
            }
          }
        }
        if (position != -1) {
          return position;
        }
        state = STATE_GET_PAGE_FROM_MIDDLE;
        // Fall through.

      case STATE_GET_PAGE_FROM_MIDDLE:
        // Skip pages linearly until one lies past the target granule.
        while (true) {
          pageReader.skipToNextPage(nextBlock, -1L);
          pageReader.populate(nextBlock, false);
          if (pageReader.granulePosition > targetGranule) {
            nextBlock.resetPeek();
            state = STATE_IDLE;
            return -(lowGranule + 2);
          }
          nextBlock.skipFully(pageReader.headerSize + pageReader.payloadSize);
          searchLow = nextBlock.getPosition();
          lowGranule = pageReader.granulePosition;
        }

      case STATE_IDLE:
        return -1;

      default:
        ErrorReporter.fail();
        return 0;
    }
  }

  // Progress states
  private static final int STATE_IDLE = 4;
  private static final int STATE_SEEK_TO_END = 0;
  private static final int STATE_READ_LAST_PAGE = 1;
  private static final int STATE_SEEK = 2;
  private static final int STATE_GET_PAGE_FROM_MIDDLE = 3;


  @Override
  public void startSeek(long targetGranule) {
    // Clamp the target into the known granule range.
    this.targetGranule = MathUtils.clamp(targetGranule, 0, totalGranules - 1);
    state = STATE_SEEK;
    // Search the whole payload, from granule 0 up to the total.
    searchLow = payloadStart;
    searchHigh = payloadEnd;
    lowGranule = 0;
    highGranule = totalGranules;
  }
}
