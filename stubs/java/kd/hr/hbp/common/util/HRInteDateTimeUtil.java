/*
 * Stand-in for the host platform: formats an entity's date property; every date property shows as yyyy-MM-dd.
 */
package kd.hr.hbp.common.util;

import java.util.Date;

public class HRInteDateTimeUtil {

    public static String formatDate(String entityName, String property, Date date) {
        return HRDateTimeUtils.format(date, "yyyy-MM-dd");
    }
}
