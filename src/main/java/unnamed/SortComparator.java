/*
 * One Comparator class whose kind picks one of several unrelated orderings over different record
 * types. Kinds 0 to 12 each cast both arguments to a specific type, and any other value compares
 * BoundsOffset.x. Several kinds compare lists through a chosen element, such as the first or the
 * maximum, and kind 4 reuses kinds 6 and 7 to find those maxima. Kinds 7 and 11 build their result
 * with a CompareChain that starts from ComparatorHolder.START.
 */
package unnamed;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class SortComparator implements Comparator {
    /**
     * Any value outside 0 to 12 falls to the default BoundsOffset ordering.
     */
    public final int kind;

    public SortComparator(int i) {
        this.kind = i;
    }

    public final int compare(Object obj, Object obj2) {
        int i = this.kind;
        CompareChain chain = ComparatorHolder.START;
        switch (i) {
            case 0:
                // Arguments are swapped, so a higher index sorts first.
                return ((IndexedItem) obj2).index - ((IndexedItem) obj).index;
            case 1: {
                Integer num = (Integer) obj;
                Integer num2 = (Integer) obj2;
                // -1 sorts before every other value
                int result = 0;
                if (num.intValue() == -1) {
                    if (num2.intValue() != -1) {
                        result = -1;
                    }
                } else if (num2.intValue() == -1) {
                    result = 1;
                } else {
                    // Two values that are not -1 compare by difference; sorting 3, -1, 1 gives -1,
                    // 1, 3.
                    result = num.intValue() - num2.intValue();
                }
                return result;
            }
            case 2: {
                // Only the first element of each list counts, so an empty list throws
                // IndexOutOfBoundsException.
                RankedTrack first = (RankedTrack) ((List) obj).get(0);
                RankedTrack second = (RankedTrack) ((List) obj2).get(0);
                return Integer.compare(first.priority, second.priority);
            }
            case 3:
                // Each list is represented by its maximum element under natural ordering.
                return ((TrackScore) Collections.max((List) obj)).compareWith((TrackScore) Collections.max((List) obj2));
            case 4: {
                List list = (List) obj;
                List list2 = (List) obj2;
                // Compares the best records chosen by kind 6, then list sizes, then the best
                // records chosen by kind 7; a later step is reached only while earlier ones tie.
                return CompareChain.startWith(CandidateTrack.compareRecords((CandidateTrack) Collections.max(list, new SortComparator(6)), (CandidateTrack) Collections.max(list2, new SortComparator(6)))).thenInt(list.size(), list2.size()).thenBy((CandidateTrack) Collections.max(list, new SortComparator(7)), (CandidateTrack) Collections.max(list2, new SortComparator(7)), new SortComparator(7)).finish();
            }
            case 5:
                return ((SortKey) ((List) obj).get(0)).compareWith((SortKey) ((List) obj2).get(0));
            case 6:
                return CandidateTrack.compareRecords((CandidateTrack) obj, (CandidateTrack) obj2);
            case 7: {
                CandidateTrack track = (CandidateTrack) obj;
                CandidateTrack track2 = (CandidateTrack) obj2;
                int rank = track.rank;
                SortOrder order;
                // The direction is taken from the first track alone: ascending only when it is
                // both descending and has a key, otherwise reversed.
                if (track.descending && track.hasKey) {
                    order = Order.ASCENDING;
                } else {
                    order = Order.ASCENDING.reverse();
                }
                // A null key on the first track throws NullPointerException before any comparison.
                track.key.getClass();
                // sortValue decides first, and rank breaks ties, both in the same direction.
                return chain.thenBy(track.sortValue, track2.sortValue, order).thenBy(rank, track2.rank, order).finish();
            }
            case 8: {
                byte[] bArr = (byte[]) obj;
                byte[] bArr2 = (byte[]) obj2;
                // Equal lengths compare the first differing signed byte, so {1, 2} against {1, 5}
                // gives -3; otherwise the shorter array sorts first, so {9} against {1, 1} gives
                // -1.
                if (bArr.length == bArr2.length) {
                    for (int i2 = 0; i2 < bArr.length; i2++) {
                        if (bArr[i2] != bArr2[i2]) {
                            return bArr[i2] - bArr2[i2];
                        }
                    }
                    return 0;
                }
                return bArr.length - bArr2.length;
            }
            case 9:
                return ((WeightedSample) obj).width - ((WeightedSample) obj2).width;

            case 10:
                return Float.compare(((WeightedSample) obj).weight, ((WeightedSample) obj2).weight);

            case 11: {
                SourceLocation sample = (SourceLocation) obj;
                SourceLocation sample2 = (SourceLocation) obj2;
                // pointerId decides first, then lineNumber, then colonNumber.
                return chain.thenCompare(sample.pointerId, sample2.pointerId).thenCompare(sample.lineNumber, sample2.lineNumber).thenInt(sample.colonNumber, sample2.colonNumber).finish();
            }
            case 12: {
                TransitionChild transitionChild = (TransitionChild) obj;
                // Ascending by the child's position offset.
                return Integer.compare(transitionChild.position.offset, ((TransitionChild) obj2).position.offset);
            }
            default:
                return Long.compare(((BoundsOffset) obj).x, ((BoundsOffset) obj2).x);
        }
    }
}
