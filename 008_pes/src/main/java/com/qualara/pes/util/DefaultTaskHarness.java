package com.qualara.pes.util;

import com.qualara.pes.DebugWindow;

import javax.swing.SwingUtilities;

/**
 * Runs a task's work on a thread of its own and finishes it on the event dispatch thread, keeping
 * it in the task list meanwhile.
 */
public class DefaultTaskHarness implements TaskHarness
{
    private final Task task;
    private final TaskList taskList;

    public DefaultTaskHarness(Task task, TaskList taskList)
    {
        this.task = task;
        this.taskList = taskList;
    }

    public void spawnTask()
    {
        // Added before the thread starts, so the task is counted from the moment spawnTask
        // returns.
        taskList.add(task);
        Thread worker = new Thread("Repository task")
        {
            public void run()
            {
                work();
                // finish runs on the event dispatch thread, and only after execute has returned,
                // as Task requires.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        done();
                    }
                });
            }
        };
        // A daemon thread, so a task still running does not keep the program from exiting.
        worker.setDaemon(true);
        worker.start();
    }

    public void runTask()
    {
        taskList.add(task);
        work();
        done();
    }

    /**
     * A failing task is reported and still finished, so that whoever waits for it goes on.
     */
    private void work()
    {
        try
        {
            task.execute();
        }
        catch (RuntimeException e)
        {
            DebugWindow.printStackTrace(e);
        }
    }

    private void done()
    {
        try
        {
            // The task is taken off the list even if finish throws.
            task.finish();
        }
        finally
        {
            taskList.remove(task);
        }
    }
}
