/*
 * Checked exception that marks work ended because its Available answered false.
 */
package support.vx.lang;

/**
 * Thrown by AvailableUtil.assertAvailable once the work's Available answers false.
 */
public class AvailableException extends Exception {

	public AvailableException() {
		super("not available");
	}
}
