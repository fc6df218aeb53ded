package unnamed;

import androidx.media3.common.ParserException;

import java.io.EOFException;
import java.io.IOException;

/** Finds and reads Ogg page headers, peeking from the input without consuming it. */
public final class OggPageReader {
    /** "OggS", the capture pattern at the start of every page. */
    private static final int CAPTURE_PATTERN = 0x4f676753;
    private static final int EMPTY_PAGE_HEADER_SIZE = 27;

    public int headerType;
    public long granulePosition;
    public int segmentCount;
    public int headerSize;
    public int payloadSize;

    private final byte[] scratch = new byte[255];

    /**
     * Moves the input to the next capture pattern before limit (-1: no limit). When none is found
     * the input is left at limit or at its end and false is returned.
     */
    public boolean skipToNextPage(ExtractorInput input, long limit) throws IOException {
        if (input.getPosition() != input.getPeekPosition()) {
            throw new IllegalArgumentException();
        }
        while ((limit == -1 || input.getPosition() + 4 < limit)
                && peekQuietly(input, scratch, 4, true)) {
            if (readInt(scratch, 0) == CAPTURE_PATTERN) {
                input.resetPeek();
                return true;
            }
            input.skipFully(1);
        }
        while ((limit == -1 || input.getPosition() < limit) && input.skip(1) != -1) {
        }
        return false;
    }

    /**
     * Peeks the page header at the input's peek position. With quiet set, a missing or bad header
     * gives false instead of an exception.
     */
    public boolean populate(ExtractorInput input, boolean quiet) throws IOException {
        headerType = 0;
        granulePosition = 0;
        segmentCount = 0;
        headerSize = 0;
        payloadSize = 0;
        if (!peekQuietly(input, scratch, EMPTY_PAGE_HEADER_SIZE, quiet)
                || readInt(scratch, 0) != CAPTURE_PATTERN) {
            return false;
        }
        if (scratch[4] != 0) {
            if (quiet) {
                return false;
            }
            throw ParserException.createForUnsupportedContainerFeature("unsupported bit stream revision");
        }
        headerType = scratch[5] & 0xff;
        long granule = 0;
        for (int i = 7; i >= 0; i--) {
            granule = (granule << 8) | (scratch[6 + i] & 0xff);
        }
        granulePosition = granule;
        segmentCount = scratch[26] & 0xff;
        headerSize = EMPTY_PAGE_HEADER_SIZE + segmentCount;
        if (!peekQuietly(input, scratch, segmentCount, quiet)) {
            return false;
        }
        for (int i = 0; i < segmentCount; i++) {
            payloadSize += scratch[i] & 0xff;
        }
        return true;
    }

    private static boolean peekQuietly(ExtractorInput input, byte[] target, int length, boolean allowEndOfInput)
            throws IOException {
        try {
            return input.peekOptional(target, 0, length, allowEndOfInput);
        } catch (EOFException e) {
            if (allowEndOfInput) {
                return false;
            }
            throw e;
        }
    }

    private static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16
                | (data[offset + 2] & 0xff) << 8 | (data[offset + 3] & 0xff);
    }
}
