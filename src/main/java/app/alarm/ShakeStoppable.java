/*
 * Interface with one no-argument stop method, left to implementers to define.
 */
package app.alarm;

public interface ShakeStoppable {
    void stop();
}
