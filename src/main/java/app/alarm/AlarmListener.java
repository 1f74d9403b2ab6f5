/*
 * Declares three callbacks with no arguments: onDismiss, onSnooze and onSkip.
 */
package app.alarm;

public interface AlarmListener {
    public void onDismiss();

    public void onSnooze();

    public void onSkip();
}
