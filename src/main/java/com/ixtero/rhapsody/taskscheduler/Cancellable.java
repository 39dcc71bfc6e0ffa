package com.ixtero.rhapsody.taskscheduler;

/**
 * The Interface Cancellable.
 * <p>
 * A scheduled task that can be cancelled.
 */
public interface Cancellable {

    /**
     * Cancels the task: it is not run again.
     */
    void cancel();
}
