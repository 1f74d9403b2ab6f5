package app.alarm;

/**
 * Base for a single operation; subclasses define what perform() does.
 */
public abstract class Action {
    public abstract void perform();
}
