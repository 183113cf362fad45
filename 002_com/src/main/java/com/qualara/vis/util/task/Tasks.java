/*
 * Adapts plain Runnable and Callable objects into Task instances so they can be run as tasks. The
 * factory methods pick a wrapper by type: an object that also implements ProgressReporter gets a
 * wrapper that passes its getProgress() value to the Task constructor, and any other object gets a
 * wrapper built with Task's no-argument constructor. A Callable that is already a Task is returned
 * as is. Each wrapper's execute only delegates to the wrapped object.
 */
package com.qualara.vis.util.task;

import com.qualara.vis.util.Copyright;

import java.util.concurrent.Callable;

/**
 * A {@link Task} factory.
 */
@Copyright
class Tasks {

    /**
     * The private constructor leaves only the static factory methods.
     */
    private Tasks() {
    }

    /**
     * The result is fixed when the task is made, not computed by the runnable; fromRunnable(r,
     * "done") gives a task whose execute runs r and then returns "done".
     */
    static <T> Task<T> fromRunnable(Runnable runnable, T result) {
        if (runnable instanceof ProgressReporter) {
            ProgressReporter progressReporter = (ProgressReporter) runnable;
            return new WrappedRunnableWithProgress<T>(progressReporter, runnable, result);
        } else {
            return new WrappedRunnable<T>(runnable, result);
        }
    }

    /**
     * Passes null as the fixed result, so execute on the returned raw Task always yields null.
     */
    static <T> Task fromRunnable(Runnable runnable) {
        return fromRunnable(runnable, null);
    }

    static <T> Task<T> fromCallable(Callable<T> callable) {
        // A Task is cast rather than wrapped, so its own progress and execute stay in effect.
        if (callable instanceof Task) {
            return (Task<T>) callable;
        } else if (callable instanceof ProgressReporter) {
            ProgressReporter progressReporter = (ProgressReporter) callable;
            return new WrappedCallableWithProgress<T>(progressReporter, callable);
        } else {
            return new WrappedCallable<T>(callable);
        }
    }

    private static class WrappedRunnableWithProgress<T> extends Task<T> {

        private final Runnable runnable;
        private final T result;

        private WrappedRunnableWithProgress(ProgressReporter progressReporter, Runnable runnable, T result) {
            // getProgress() is read once, here at construction, and handed to Task; the runnable
            // reports progress through the object it returned.
            super(progressReporter.getProgress());
            this.runnable = runnable;
            this.result = result;
        }

        @Override
        protected T execute() throws Exception {
            runnable.run();
            return result;
        }

        @Override
        public String toString() {
            return "WrappedRunnableWithProgress{" + "runnable=" + runnable + ", result=" + result + '}';
        }
    }

    private static class WrappedRunnable<T> extends Task<T> {

        private final Runnable runnable;
        private final T result;

        private WrappedRunnable(Runnable runnable, T result) {
            this.runnable = runnable;
            this.result = result;
        }

        @Override
        protected T execute() throws Exception {
            runnable.run();
            return result;
        }

        @Override
        public String toString() {
            return "WrappedRunnable{" + "runnable=" + runnable + ", result=" + result + '}';
        }
    }

    private static class WrappedCallableWithProgress<T> extends Task<T> {

        private final Callable<T> callable;

        private WrappedCallableWithProgress(ProgressReporter progressReporter, Callable<T> callable) {
            super(progressReporter.getProgress());
            this.callable = callable;
        }

        @Override
        protected T execute() throws Exception {
            return callable.call();
        }

        @Override
        public String toString() {
            return "WrappedCallableWithProgress{" + "callable=" + callable + '}';
        }
    }

    private static class WrappedCallable<T> extends Task<T> {

        private final Callable<T> callable;

        private WrappedCallable(Callable<T> callable) {
            this.callable = callable;
        }

        @Override
        protected T execute() throws Exception {
            return callable.call();
        }

        @Override
        public String toString() {
            return "WrappedCallable{" + "callable=" + callable + '}';
        }
    }
}
