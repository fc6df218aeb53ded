package unnamed;

/** Wraps an item that was removed. */
public final class RemovedMarker {
  public final MediaItem item;

  public RemovedMarker(MediaItem item) {
    this.item = item;
  }

  @Override
  public final String toString() {
    return "Removed[" + this.item + "]";
  }
}
