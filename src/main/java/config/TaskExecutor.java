/*
 * A process-wide Executor over a single-thread pool, so queued tasks never overlap and one long or
 * blocked task delays every task after it.
 */
package config;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the app's background work, one task at a time in the order given.
 */
public final class TaskExecutor implements Executor {
    private static final TaskExecutor instance = new TaskExecutor();

    /**
     * If a task throws, the worker thread ends, and the pool starts a new one for the next task.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private TaskExecutor() {}

    public static TaskExecutor getInstance() {
        return instance;
    }

    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
