/*
 * Checks whether enough milliseconds have passed since a stored time.
 */
package util;

import android.text.format.DateUtils;

public class TimeUtil {
    /**
     * Time between two account deletion requests.
     */
    public static final long DELETE_INTERVAL = DateUtils.DAY_IN_MILLIS;

    public static boolean isIntervalPassed(long time, long interval) {
        // For example, time 1000 with interval 500 and a current time of 1500 gives true; a time
        // in the future gives false.
        return System.currentTimeMillis() - time >= interval;
    }

    public static boolean isIntervalElapsed(long time) {
        return isIntervalPassed(time, DELETE_INTERVAL);
    }
}
