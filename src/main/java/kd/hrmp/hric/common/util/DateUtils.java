package kd.hrmp.hric.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /**
     * The date part only, e.g. "2026-12-24"; null gives an empty string.
     */
    public static String date2OnlyString(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
