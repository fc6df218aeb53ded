package unnamed;

import kotlinx.coroutines.DisposableHandle;

/** A handle whose resource dispose() releases. */
public interface ul extends DisposableHandle {
}
