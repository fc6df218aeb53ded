/*
 * Stores stream bytes in a chain of SegmentNodes, each covering absolute offsets from startOffset
 * to endOffset and backed by a segment borrowed from a shared SegmentPool. prepareWrite gives the
 * tail node a segment and reports how much fits; copyToBuffer and copyToArray read from any node
 * onward; discardTo hands segments lying wholly before a position back to the pool. In this class,
 * pool state is changed only inside blocks synchronized on the pool.
 */
package unnamed;

import androidx.media3.common.util.ParsableByteArray;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class SegmentReader {
    public final ParsableByteArray segmentBuffer;
    public SegmentNode readHead;
    public SegmentNode readMark;
    public final int segmentSize;
    public final SegmentPool pool;
    public long totalBytesRead;
    public SegmentNode writeTail;

    public SegmentReader(SegmentPool pool) {
        this.pool = pool;
        int segmentSize = pool.segmentSize;
        this.segmentSize = segmentSize;
        this.segmentBuffer = new ParsableByteArray(32);
        SegmentNode firstNode = new SegmentNode(0L, segmentSize);
        this.readHead = firstNode;
        this.readMark = firstNode;
        this.writeTail = firstNode;
    }

    /**
     * Skips nodes ending at or before offset, then copies across as many segments as needed,
     * turning the absolute offset into an index in the segment's data. Returns the node holding
     * the next byte so reading can go on from there; e.g. with 100-byte nodes, offset 150 and
     * length 80 take 50 bytes from the second node and 30 from the third, returning the third.
     */
    public static SegmentNode copyToBuffer(SegmentNode node, long offset, ByteBuffer buffer, int length) {
        SegmentNode currentNode = node;
        while (offset >= currentNode.endOffset) {
            currentNode = (SegmentNode) currentNode.next;
        }
        int bytesToWrite = length;
        while (bytesToWrite > 0) {
            int bytesAvailable = Math.min(bytesToWrite, (int) (currentNode.endOffset - offset));
            Segment segment = (Segment) currentNode.segment;
            buffer.put(segment.data, ((int) (offset - currentNode.startOffset)) + segment.offset, bytesAvailable);
            bytesToWrite -= bytesAvailable;
            offset += bytesAvailable;
            if (offset == currentNode.endOffset) {
                currentNode = (SegmentNode) currentNode.next;
            }
        }
        return currentNode;
    }

    public static SegmentNode copyToArray(SegmentNode node, long offset, byte[] output, int length) {
        SegmentNode currentNode = node;
        while (offset >= currentNode.endOffset) {
            currentNode = (SegmentNode) currentNode.next;
        }
        int totalToWrite = length;
        int bytesToWrite = length;
        while (bytesToWrite > 0) {
            int bytesAvailable = Math.min(bytesToWrite, (int) (currentNode.endOffset - offset));
            Segment segment = (Segment) currentNode.segment;
            // outputOffset counts the bytes already copied, so output is filled from index 0.
            int outputOffset = totalToWrite - bytesToWrite;
            System.arraycopy(segment.data, ((int) (offset - currentNode.startOffset)) + segment.offset, output, outputOffset, bytesAvailable);
            bytesToWrite -= bytesAvailable;
            offset += bytesAvailable;
            if (offset == currentNode.endOffset) {
                currentNode = (SegmentNode) currentNode.next;
            }
        }
        return currentNode;
    }

    /**
     * Each head node ending at or before position is unlinked, and its segment is pushed on the
     * pool's free stack with allocatedCount lowered and waiters woken; -1 discards nothing.
     */
    public final void discardTo(long position) {
        if (position == -1) {
            return;
        }
        while (true) {
            SegmentNode currentHead = this.readHead;
            if (position >= currentHead.endOffset) {
                SegmentPool segmentPool = this.pool;
                Segment segment = (Segment) currentHead.segment;
                synchronized (segmentPool) {
                    segmentPool.freeSegments[segmentPool.freeCount++] = segment;
                    segmentPool.allocatedCount--;
                    segmentPool.notifyAll();
                }
                SegmentNode newHead = this.readHead;
                newHead.segment = null;
                SegmentNode nextNode = (SegmentNode) newHead.next;
                newHead.next = null;
                this.readHead = nextNode;
            } else {
                SegmentNode currentNode = this.readHead;
                // A readMark left behind on a freed node is moved up to the new head.
                if (this.readMark.startOffset < currentNode.startOffset) {
                    this.readMark = currentNode;
                    return;
                }
                return;
            }
        }
    }

    /**
     * A tail without a segment takes the top of the pool's free stack or, if that is empty, a new
     * segmentSize array; the stack array doubles when allocatedCount outgrows it, so each
     * outstanding segment has a slot when returned. The result caps requested at the room before
     * the tail's end; e.g. end 4096 with totalBytesRead 4000 gives at most 96.
     */
    public final int prepareWrite(int requested) {
        SegmentNode currentTail = this.writeTail;
        if (((Segment) currentTail.segment) == null) {
            SegmentPool segmentPool = this.pool;
            Segment segment;
            synchronized (segmentPool) {
                segmentPool.allocatedCount++;
                int freeCount = segmentPool.freeCount;
                if (freeCount > 0) {
                    int newFreeCount = freeCount - 1;
                    Segment[] freeSegments = segmentPool.freeSegments;
                    segmentPool.freeCount = newFreeCount;
                    segment = freeSegments[newFreeCount];
                    segmentPool.freeSegments[segmentPool.freeCount] = null;
                } else {
                    segment = new Segment(new byte[segmentPool.segmentSize], 0);
                    Segment[] currentArray = segmentPool.freeSegments;
                    if (segmentPool.allocatedCount > currentArray.length) {
                        segmentPool.freeSegments = Arrays.copyOf(currentArray, currentArray.length * 2);
                    }
                }
            }
            SegmentNode newNode = new SegmentNode(this.writeTail.endOffset, this.segmentSize);
            currentTail.segment = segment;
            currentTail.next = newNode;
        }
        return Math.min(requested, (int) (this.writeTail.endOffset - this.totalBytesRead));
    }
}
