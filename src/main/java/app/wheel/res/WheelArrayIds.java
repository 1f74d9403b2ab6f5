/*
 * Fixed integer resource ids for the wheel picker's array resources, held as constants.
 */
package app.wheel.res;

public final class WheelArrayIds {
    public static final int WheelArrayDefault = 2130903040;
    public static final int WheelArrayWeek = 2130903041;
}
