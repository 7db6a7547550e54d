// Stand-in for the platform: string helpers.
package kd.bos.dataentity.utils;

import java.util.Arrays;
import java.util.stream.Collectors;

/** String helpers. */
public class StringUtils {
    public static String join(Object[] items, String separator) {
        return Arrays.stream(items).map(String::valueOf).collect(Collectors.joining(separator));
    }
}
