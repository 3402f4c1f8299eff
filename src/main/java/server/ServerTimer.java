package server;

/**
 * This class keep a track of the time elapsed.<br/><br/>
 *
 * Call 'resetTime' just before the beginning of a task, then 'stopTime' to get the
 * duration of this task.
 */
public class ServerTimer {
	/**
	 * Static, so every caller shares one start time. A reset from one task moves the start for all
	 * of them.
	 */
	private static long startTimeTask;
	
	/**
	 * Record the current time. This will be the start of the timer.
	 */
	public static void resetTime() {
		startTimeTask = System.currentTimeMillis();
	}
	
	/**
	 * Give you the time elapsed between the last call of <code>resetTime</code> and now.
	 * @return Time elapsed in seconds as <code>long</code> type.
	 */
	public static long stopTime() {
		// Integer division truncates, so 1999 ms reports 1 second.
		return ((System.currentTimeMillis()-startTimeTask)/1000);
	}
}
