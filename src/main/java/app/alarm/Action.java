package app.alarm;

/**
 * Base for a single operation; subclasses define what run() does.
 */
public abstract class Action {
    public abstract void run();
}
