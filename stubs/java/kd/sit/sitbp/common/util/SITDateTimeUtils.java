/* Replacement for outside code: the salary-and-insurance base library's date helper. */
package kd.sit.sitbp.common.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic.
 */
public class SITDateTimeUtils {

    /**
     * @param date the start date
     * @param days days to add, negative to go back
     * @return a new date that many calendar days from the given one, same time of day
     */
    public static Date addDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
