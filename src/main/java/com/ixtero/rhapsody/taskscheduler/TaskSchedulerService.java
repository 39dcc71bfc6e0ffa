package com.ixtero.rhapsody.taskscheduler;

import java.util.concurrent.TimeUnit;

/**
 * The Interface TaskSchedulerService.
 * <p>
 * Runs tasks on the engine's scheduler.
 */
public interface TaskSchedulerService {

    /**
     * Runs a task now and then periodically.
     * 
     * @param task
     *            the task
     * @param unit
     *            the unit of the period
     * @param period
     *            the period between runs
     * @return the handle that cancels the task
     */
    Cancellable createPeriodicTask(Task task, TimeUnit unit, long period);
}
