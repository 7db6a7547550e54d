package kd.wtc.wtbs.common.util;

/**
 * Null-safe string checks.
 */
public final class WTCStringUtils {

    private WTCStringUtils() {
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * The text without leading and trailing blanks; null stays null.
     */
    public static String trim(String str) {
        return str == null ? null : str.trim();
    }
}
