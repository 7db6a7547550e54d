// Stand-in for the platform: string helpers.
package kd.hr.hbp.common.util;

/** String helpers. */
public class HRStringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
