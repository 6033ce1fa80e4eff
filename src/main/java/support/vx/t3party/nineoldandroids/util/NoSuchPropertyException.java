/*
 * Unchecked exception that only passes a message string on to RuntimeException.
 */
package support.vx.t3party.nineoldandroids.util;

public class NoSuchPropertyException extends RuntimeException {

    private static final long serialVersionUID = -7739475287650034516L;

    public NoSuchPropertyException(String s) {
        super(s);
    }
}
