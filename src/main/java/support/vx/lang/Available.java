/*
 * Lets long-running work ask whether it should keep going; when this answers false, the work and
 * its callbacks stop.
 */
package support.vx.lang;

/**
 * 取消标记: false 时后续的工作和回调都不再进行
 */
public interface Available {

	boolean isAvailable();
}
