/*
 * Holds an angle and treats multiples of 360, such as 720 or -360, as no-ops.
 */
package unnamed;

/** Rotates frames counter-clockwise by degrees. */
public final class RotationEffect implements GlEffect {
    public final float degrees;

    public RotationEffect(float degrees) {
        this.degrees = degrees;
    }

    @Override
    public boolean isNoOp(int width, int height) {
        return degrees % 360 == 0;
    }
}
