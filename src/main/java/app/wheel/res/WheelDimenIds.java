/*
 * Fixed integer ids for the wheel's dimension resources: indicator size, item spacing, item text
 * size and margins.
 */
package app.wheel.res;

public final class WheelDimenIds {
    public static final int WheelIndicatorSize = 2131165184;
    public static final int WheelItemSpace = 2131165185;
    public static final int WheelItemTextSize = 2131165186;
    public static final int WheelMargins = 2131165187;
}
