package com.ixtero.rhapsody.taskscheduler;

/**
 * The Interface Task.
 * <p>
 * A named piece of work run by the {@link TaskSchedulerService}.
 */
public interface Task extends Runnable {

    /**
     * Returns the name of the task.
     * 
     * @return the name
     */
    String getName();
}
