/*
 * Fixed integer view ids for the wheel date picker: the day, month and year wheels, the text view
 * paired with each, and three ids named for center, left and right placement.
 */
package app.wheel.res;

public final class WheelViewIds {
    public static final int center = 2131296443;
    public static final int left = 2131296652;
    public static final int right = 2131296820;
    public static final int wheel_date_picker_day = 2131297010;
    public static final int wheel_date_picker_day_tv = 2131297011;
    public static final int wheel_date_picker_month = 2131297012;
    public static final int wheel_date_picker_month_tv = 2131297013;
    public static final int wheel_date_picker_year = 2131297014;
    public static final int wheel_date_picker_year_tv = 2131297015;
}
