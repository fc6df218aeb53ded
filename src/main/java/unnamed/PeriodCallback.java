package unnamed;

/** Hears a media period: that it is prepared, and that it wants to continue loading. */
public interface PeriodCallback {
    void onPrepared(ProgressivePeriod period);

    void onContinueLoadingRequested(ProgressivePeriod period);
}
