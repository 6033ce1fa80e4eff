/*
 * Blends two packed ARGB colors by interpolating each 8-bit channel on its own and repacking them.
 */
package support.vx.t3party.nineoldandroids.animation;

public class ArgbEvaluator implements TypeEvaluator {

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        int startA = (Integer) startValue >>> 24;
        int startR = ((Integer) startValue >> 16) & 0xff;
        int startG = ((Integer) startValue >> 8) & 0xff;
        int startB = (Integer) startValue & 0xff;

        int endA = ((Integer) endValue) >>> 24;
        int endR = ((Integer) endValue >> 16) & 0xff;
        int endG = ((Integer) endValue >> 8) & 0xff;
        int endB = (Integer) endValue & 0xff;

        // For example, fraction 0.5 from 0xFF000000 to 0xFFFFFFFF gives alpha 255 and each color 0
        // + (int) 127.5 = 127, so 0xFF7F7F7F; the int is boxed as an Integer.
        return ((startA + (int) (fraction * (endA - startA))) << 24) |
                ((startR + (int) (fraction * (endR - startR))) << 16) |
                ((startG + (int) (fraction * (endG - startG))) << 8) |
                ((startB + (int) (fraction * (endB - startB))));
    }
}
