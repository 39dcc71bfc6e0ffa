/*
 * Checks that a periodic task from TaskSchedulerServiceImpl keeps being scheduled after one of its
 * runs throws.
 */
package com.ixtero.rhapsody.taskscheduler.spi;

import static org.junit.Assert.assertTrue;

import com.ixtero.rhapsody.taskscheduler.Task;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TaskSchedulerServiceImplTest {

    @Test
    public void aPeriodicTaskThatThrowsRunsAgain() throws Exception {
        TaskSchedulerServiceImpl scheduler = new TaskSchedulerServiceImpl();
        // The latch reaches zero only on a second run, which happens only if the first run's
        // exception does not end the schedule; with a 10 ms period, five seconds is ample.
        CountDownLatch runs = new CountDownLatch(2);
        scheduler.createPeriodicTask(new Task() {
            @Override
            public String getName() {
                return "failing";
            }

            @Override
            public void run() {
                runs.countDown();
                throw new IllegalStateException("run");
            }
        }, TimeUnit.MILLISECONDS, 10);
        try {
            assertTrue(runs.await(5, TimeUnit.SECONDS));
        } finally {
            // Deactivating in finally stops the scheduler even when the assertion fails.
            scheduler.deactivate();
        }
    }
}
