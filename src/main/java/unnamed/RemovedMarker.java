package unnamed;

/** Wraps an item that was removed. */
public final class RemovedMarker {
  public final ListNode item;

  public RemovedMarker(ListNode item) {
    this.item = item;
  }

  @Override
  public final String toString() {
    return "Removed[" + this.item + "]";
  }
}
