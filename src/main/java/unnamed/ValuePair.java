/*
 * Pairs two SeekPoint values with value-based equality, hashing and a compact string form.
 */
package unnamed;

import androidx.media3.extractor.SeekPoint;

/** A holder of two SeekPoint. */
public final class ValuePair {
  /** First SeekPoint in sequence. */
  public final SeekPoint first;
  /** Second SeekPoint in sequence. */
  public final SeekPoint second;

  public ValuePair(SeekPoint first, SeekPoint second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (other != null && ValuePair.class == other.getClass()) {
      ValuePair otherPair = (ValuePair) other;
      return this.first.equals(otherPair.first) && this.second.equals(otherPair.second);
    } else {
      return false;
    }
  }

  @Override
  public final int hashCode() {
    // Combines as 31 * hash(first) + hash(second).
    int sum = first.hashCode();
    sum *= 0x1F;
    int sum2 = second.hashCode();
    int finalSum = sum + sum2;
    return finalSum;
  }

  @Override
  public final String toString() {
    StringBuilder s = new StringBuilder();
    s.append("[");
    s.append(first);
    // Equal points print once, as [p] rather than [p, p].
    if (!first.equals(second)) {
      s.append(", ");
      s.append(second);
    }
    s.append("]");
    return s.toString();
  }
}
