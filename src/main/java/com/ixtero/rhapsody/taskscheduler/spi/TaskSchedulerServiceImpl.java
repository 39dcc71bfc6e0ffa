package com.ixtero.rhapsody.taskscheduler.spi;

import com.ixtero.rhapsody.taskscheduler.Cancellable;
import com.ixtero.rhapsody.taskscheduler.Task;
import com.ixtero.rhapsody.taskscheduler.TaskSchedulerService;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * The TaskSchedulerService of the engine: runs the tasks on one scheduler thread, which stops when the component is
 * deactivated.
 */
public class TaskSchedulerServiceImpl implements TaskSchedulerService {

    /** The log. */
    private static final Logger LOG = Logger.getLogger(TaskSchedulerServiceImpl.class);

    /** The scheduler. */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * Runs the task at once and then every period; a run that fails is logged and does not stop the later runs.
     * 
     * @see com.ixtero.rhapsody.taskscheduler.TaskSchedulerService#createPeriodicTask(Task, TimeUnit, long)
     */
    @Override
    public Cancellable createPeriodicTask(Task task, TimeUnit unit, long period) {
        // With a fixed delay, each run starts one period after the previous run ends; with one
        // thread, runs never overlap. The initial delay of 0 runs the task at once.
        ScheduledFuture<?> future = scheduler.scheduleWithFixedDelay(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                LOG.error("The task " + task.getName() + " failed", e);
            }
        }, 0, period, unit);
        // false lets a run that is already going finish; only the later runs are skipped.
        return () -> future.cancel(false);
    }

    /**
     * Stops the scheduler.
     */
    protected void deactivate() {
        // Interrupts a running task and drops the scheduled ones.
        scheduler.shutdownNow();
    }
}
