package cz.syrifen.mod.core;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks after a delay. An interface so that callers can be given a different implementation.
 */
public interface Scheduler {

    /** Runs the task once, after the given delay in milliseconds. */
    Handle schedule(Runnable task, long delayMs);

    /** A scheduled task that may still be cancelled. */
    interface Handle {
        void cancel();
    }

    /** The shared scheduler backed by a single daemon thread. */
    static Scheduler system() {
        return SystemHolder.INSTANCE;
    }

    /**
     * Holds the shared scheduler, so its thread is only started on first use.
     */
    final class SystemHolder {

        /**
         * Initialised on the first call to system(); the JVM runs class initialisation once, even
         * under concurrent first calls.
         */
        private static final Scheduler INSTANCE = create();

        private SystemHolder() {
        }

        private static Scheduler create() {
            ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(task -> {
                Thread thread = new Thread(task, "SyrifenMod-saver");
                // A daemon thread does not keep the JVM alive, so tasks still pending at exit
                // never run.
                thread.setDaemon(true);
                return thread;
            });
            // All tasks share one thread and run one after another, so a slow task delays every
            // later one.
            return (task, delayMs) -> {
                ScheduledFuture<?> future = executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
                return () -> {
                    // A task that is already running is not interrupted.
                    future.cancel(false);
                };
            };
        }
    }
}
