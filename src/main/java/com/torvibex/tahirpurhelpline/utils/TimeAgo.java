package com.torvibex.tahirpurhelpline.utils;

/**
 * Says how long ago a moment was, in the coarsest unit that fits: "just now", "5 minutes ago",
 * "an hour ago", "yesterday", "3 days ago" and so on. A moment in the future (a clock that runs
 * ahead) counts as just now.
 */
public final class TimeAgo {

    private static final long SECOND = 1000;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private TimeAgo() {
    }

    /**
     * @param time epoch milliseconds, as Date.getTime() gives them
     */
    public static String getTimeAgo(long time) {
        long ago = System.currentTimeMillis() - time;
        if (ago < MINUTE) {
            return "just now";
        } else if (ago < 2 * MINUTE) {
            return "a minute ago";
        } else if (ago < HOUR) {
            return ago / MINUTE + " minutes ago";
        } else if (ago < 2 * HOUR) {
            return "an hour ago";
        } else if (ago < DAY) {
            return ago / HOUR + " hours ago";
        } else if (ago < 2 * DAY) {
            return "yesterday";
        }
        return ago / DAY + " days ago";
    }
}
