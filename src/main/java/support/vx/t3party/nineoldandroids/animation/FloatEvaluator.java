/*
 * Linearly interpolates two numbers as floats: start 10, end 20, fraction 0.25 gives 12.5.
 */
package support.vx.t3party.nineoldandroids.animation;

public class FloatEvaluator implements TypeEvaluator<Number> {

    @Override
    public Float evaluate(float fraction, Number startValue, Number endValue) {
        float startFloat = startValue.floatValue();
        return startFloat + fraction * (endValue.floatValue() - startFloat);
    }
}
