// Stand-in for the platform: date helpers.
package kd.hr.hbp.common.util;

import java.util.Calendar;
import java.util.Date;

/** Date helpers. */
public class HRDateTimeUtils {
    public static Date addMonth(Date date, int months) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }
}
