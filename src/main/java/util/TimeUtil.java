package util;

public class TimeUtil {
    /**
     * Time between two account deletion requests.
     */
    public static final long DELETE_INTERVAL = 24L * 60 * 60 * 1000;

    public static boolean isIntervalPassed(long time, long interval) {
        return System.currentTimeMillis() - time >= interval;
    }

    public static boolean isIntervalElapsed(long time) {
        return isIntervalPassed(time, DELETE_INTERVAL);
    }
}
