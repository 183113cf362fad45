package com.qualara.pes.util;

/**
 * A unit of work of the repository browser, run by a {@link TaskHarness}.
 */
public interface Task
{
    /**
     * Does the work of the task; when the task is spawned, on a thread of its own.
     */
    public void execute();

    /**
     * Completes the task once {@link #execute()} has returned; when the task is spawned, on the
     * event dispatch thread.
     */
    public void finish();
}
