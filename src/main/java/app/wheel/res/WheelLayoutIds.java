/*
 * Fixed integer id of the wheel date picker's layout resource.
 */
package app.wheel.res;

public final class WheelLayoutIds {
    public static final int view_wheel_date_picker = 2131493064;
}
