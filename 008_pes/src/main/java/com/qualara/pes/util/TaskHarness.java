package com.qualara.pes.util;

/**
 * Runs one task, deciding on which threads its parts run.
 */
public interface TaskHarness
{
    /**
     * Runs the task in the background and returns at once.
     */
    public void spawnTask();

    /**
     * Runs the task on the calling thread and returns when it is done.
     */
    public void runTask();
}
