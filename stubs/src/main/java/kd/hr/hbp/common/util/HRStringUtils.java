// Stand-in for the platform: string helpers.
package kd.hr.hbp.common.util;

import kd.bos.util.StringUtils;

/** String helpers: those of kd.bos.util. */
public class HRStringUtils extends StringUtils {
}
