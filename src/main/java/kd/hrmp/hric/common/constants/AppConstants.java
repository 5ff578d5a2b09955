/*
 * Two integer constants kept in one place: 16 for maps and 10 for lists.
 */
package kd.hrmp.hric.common.constants;

public class AppConstants {
    public static final int MAP_SIZE = 16;
    public static final int LIST_SIZE = 10;
}
