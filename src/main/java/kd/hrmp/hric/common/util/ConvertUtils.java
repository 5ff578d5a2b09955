/*
 * Conversions that accept null, for loose values such as job params.
 */
package kd.hrmp.hric.common.util;

public class ConvertUtils {
    public static String toString(Object value) {
        return value == null ? null : value.toString();
    }

    /**
     * A number or its text; null gives 0.
     */
    public static long toLong(Object value) {
        if (value == null) {
            return 0L;
        }
        // Text that is not a whole number throws NumberFormatException; a fractional Number is
        // truncated.
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }
}
