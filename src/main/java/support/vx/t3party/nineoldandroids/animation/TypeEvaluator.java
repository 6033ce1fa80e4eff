/*
 * Computes a T lying at a given fraction between a start and an end value.
 */
package support.vx.t3party.nineoldandroids.animation;

public interface TypeEvaluator<T> {

    public T evaluate(float fraction, T startValue, T endValue);

}
