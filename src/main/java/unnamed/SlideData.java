package unnamed;

import android.graphics.Matrix;

/**
 * One storyboard scene: an image shown for durationSec seconds with a camera motion, an optional
 * subtitle and an optional audio file. The scene is also its own motion effect.
 */
public final class SlideData implements MatrixTransformation {
    public final String imagePath;
    public final String subtitle;
    public final String motion;
    public final int durationSec;
    public final String audioPath;

    public SlideData(String imagePath, String subtitle, String motion, int durationSec, String audioPath) {
        this.imagePath = imagePath;
        this.subtitle = subtitle;
        this.motion = motion;
        this.durationSec = durationSec;
        this.audioPath = audioPath;
    }

    /**
     * zoom-in grows the image from 1x to 1.15x over the scene and zoom-out shrinks it back;
     * pan-left and pan-right hold 1.15x and slide across the spare 15%. Any other motion keeps the
     * image still.
     */
    @Override
    public Matrix getMatrix(long presentationTimeUs) {
        float progress = MathUtils.clamp(presentationTimeUs / (Math.max(1, durationSec) * 1000000f), 0f, 1f);
        Matrix matrix = new Matrix();
        switch (motion) {
            case "zoom-in":
                matrix.setScale(1f + 0.15f * progress, 1f + 0.15f * progress);
                break;
            case "zoom-out":
                matrix.setScale(1.15f - 0.15f * progress, 1.15f - 0.15f * progress);
                break;
            case "pan-left":
                matrix.setScale(1.15f, 1.15f);
                matrix.postTranslate(0.15f - 0.3f * progress, 0f);
                break;
            case "pan-right":
                matrix.setScale(1.15f, 1.15f);
                matrix.postTranslate(-0.15f + 0.3f * progress, 0f);
                break;
            default:
                break;
        }
        return matrix;
    }
}
