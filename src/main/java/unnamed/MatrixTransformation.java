package unnamed;

import android.graphics.Matrix;

import androidx.media3.common.Effect;

/**
 * A video effect that moves the frame: for each presentation time (from the clip's start) it gives
 * the matrix applied to the frame, in normalized coordinates (-1..1, y up), as media3's
 * MatrixTransformation does.
 */
public interface MatrixTransformation extends Effect {
    Matrix getMatrix(long presentationTimeUs);
}
