/*
 * Serves three uses chosen by constructor, with storage holding a SparseBooleanArray, a
 * ShaderChainListener or a KeyEventHolder, and built meaning something different in each. For the
 * array, add collects keys until build wraps them in a Selection. For the listener, shader
 * callbacks are passed on under the built flag. For the holder, onHandled reports one handler's
 * result.
 */
package unnamed;

import android.util.SparseBooleanArray;
import android.view.KeyEvent;

import androidx.media3.common.GlObjectsProvider;
import androidx.media3.common.GlTextureInfo;

public final class SelectionBuilder implements ShaderInputListener, ShaderOutputListener {
    public final Object storage;
    public boolean built;

    public SelectionBuilder(GlObjectsProvider glObjectsProvider, GlShaderProgram producer, GlShaderProgram consumer, ExecutorHolder executorHolder) {
        this.storage = new ShaderChainListener(glObjectsProvider, producer, consumer, executorHolder);
    }

    public SelectionBuilder() {
        this.storage = new SparseBooleanArray();
    }

    public SelectionBuilder(KeyEventHolder keyEventHolder) {
        this.storage = keyEventHolder;
        this.built = false;
    }

    public final void add(int key) {
        // add and build both require that build has not run, so the array given to Selection gets
        // no later keys.
        Checks.checkState(!this.built);
        ((SparseBooleanArray) this.storage).append(key, true);
    }

    public final Selection build() {
        Checks.checkState(!this.built);
        this.built = true;
        return new Selection((SparseBooleanArray) this.storage);
    }

    @Override
    public final void flush() {
        // Calls are forwarded to the ShaderChainListener only once built is set.
        if (this.built) {
            ((ShaderChainListener) this.storage).flush();
        }
    }

    /**
     * Only the first call on this object counts; later ones log and return. That call lowers the
     * holder's pending count and ORs in its result, and once the count reaches 0 with nothing
     * handled, the key event goes to the target; e.g. two builders both reporting false dispatch
     * on the second report.
     */
    public final void onHandled(boolean z) {
        if (this.built) {
            Logger.logError("The onKeyEventHandledCallback should be called exactly once.");
            return;
        }
        this.built = true;
        KeyEventHolder keyEventHolder = (KeyEventHolder) this.storage;
        int i = keyEventHolder.pendingCount - 1;
        keyEventHolder.pendingCount = i;
        keyEventHolder.handled |= z;
        if (i == 0 && !keyEventHolder.handled) {
            ((KeyEventTarget) keyEventHolder.target).dispatchKeyEvent((KeyEvent) keyEventHolder.keyEvent);
        }
    }

    @Override
    public final void onInputFrameProcessed(GlTextureInfo inputTexture) {
        if (this.built) {
            ((ShaderChainListener) this.storage).onInputFrameProcessed(inputTexture);
        }
    }

    @Override
    public final synchronized void onOutputFrameAvailable(GlTextureInfo outputTexture, long presentationTimeUs) {
        if (this.built) {
            ((ShaderChainListener) this.storage).onOutputFrameAvailable(outputTexture, presentationTimeUs);
        }
    }

    @Override
    public final synchronized void onCurrentOutputStreamEnded() {
        if (this.built) {
            ((ShaderChainListener) this.storage).onCurrentOutputStreamEnded();
        }
    }
}
