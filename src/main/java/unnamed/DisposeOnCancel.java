/*
 * Wraps a kotlinx coroutines DisposableHandle as a CancelHandler, keeping it in a public field and
 * printing it inside toString.
 */
package unnamed;

import kotlinx.coroutines.DisposableHandle;

public final class DisposeOnCancel
        implements
        CancelHandler {
    
    public final DisposableHandle handle;

    public DisposeOnCancel(DisposableHandle handle) {
        super();
        this.handle = handle;
    }

    @Override
    public final String toString() {
        return "DisposeOnCancel[" + this.handle + "]";
    }
}
