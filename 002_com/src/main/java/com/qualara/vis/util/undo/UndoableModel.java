package com.qualara.vis.util.undo;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.task.CompoundTask;
import com.qualara.vis.util.task.Progress;
import com.qualara.vis.util.task.Task;
import com.qualara.vis.util.task.TaskCanceledEvent;
import com.qualara.vis.util.task.TaskCompletedEvent;
import com.qualara.vis.util.task.TaskFailedEvent;
import com.qualara.vis.util.task.TaskProcessor;
import com.qualara.vis.util.task.TaskProcessorAdapter;
import com.qualara.vis.util.task.TaskProcessorListener;
import com.qualara.vis.util.task.TaskSubmittedEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * Support for undo/redo in a model object. Subclasses
 * of this class handle the maintenance of the state
 * of the model and the transitions from one state
 * to another.<p>
 * Much of the work is offloaded onto an instance
 * of {@link TaskProcessor}.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public abstract class UndoableModel<T extends Memento>
{
    private TaskProcessor taskProcessor =
        new TaskProcessor();
    private MyUndoManager undoManager =
        new MyUndoManager();
    private EventListenerList listenerList =
        new EventListenerList();
    private T current;
    
    /**
     * Constructor
     * @param current initial value of current state
     */
    public UndoableModel(T current)
    {
        Log.entering(current);
        // Registered before any task can be submitted, so every failure and cancellation triggers
        // the rollback handling below.
        taskProcessor.addTaskProcessorListener(
            new TaskResultHandler());
        this.current = current;
        Log.exiting();
    }
    
    /**
     * Adds a task event listener
     *
     * @param l the listener
     */
    public void addTaskProcessorListener(TaskProcessorListener l)
    {
        Log.entering(l);
        taskProcessor.addTaskProcessorListener(l);
        Log.exiting();
    }

    /**
     * Removes a task event listener
     *
     * @param l the listener
     */
    public void removeTaskListener(TaskProcessorListener l)
    {
        Log.entering(l);
        taskProcessor.removeTaskListener(l);
        Log.exiting();
    }

    /**
     * Returns the current state of the object
     *
     * @return undoable model in the form of a memento
     */
    public T getCurrent()
    {
        return current;
    }

    /**
     * Changes the current state of the object to the
     * given memento. This method is called from within
     * a {@link Task}. It may be called either
     * as the result of an edit or when following
     * a do, undo or redo operation.
     *
     * @param memento new state
     * @param progress to which progress is reported and with which
     *                 cancellation is signalled.
     *
     * @throws Exception if the method cannot complete the
     *         transition because of an exception
     */
    protected abstract void updateState(T memento, Progress progress)
        throws Exception;

    /**
     * Returns <code>true</code> if no task is in progress
     *
     * @return <code>boolean</code>
     */
    public boolean isIdle()
    {
        Log.entering();
        boolean flag = taskProcessor.isIdle();
        Log.exiting(flag);
        return flag;
    }

    /**
     * Adds a {@link ChangeListener}
     *
     * @param l the listener to add
     */
    public void addChangeListener(ChangeListener l)
    {
        Log.entering(l);
        listenerList.add(ChangeListener.class, l);
        Log.exiting(l);
    }

    /**
     * Removes a {@link ChangeListener}
     *
     * @param l the listener to remove
     */
    public void removeChangeListener(ChangeListener l)
    {
        Log.entering(l);
        listenerList.remove(ChangeListener.class, l);
        Log.exiting(l);
    }

    /**
     * Notifies all registered change listeners. The
     * notification runs in the AWT event dispatch thread.
     */
    protected void fireStateChanged()
    {
        Log.entering();
        StateChangeRunnable r = new StateChangeRunnable();

        if (SwingUtilities.isEventDispatchThread())
        {
            r.run();
        }
        else
        {
            SwingUtilities.invokeLater(r);
        }
        Log.exiting();
    }

    /**
     * Discards all stored memento edits
     */
    public void discardAllEdits()
    {
        Log.entering();

        // Deferred to the event dispatch thread even when already on it, so the discard happens
        // after any pending change notifications queued earlier.
        SwingUtilities.invokeLater(
            new Runnable()
            {
                public void run()
                {
                    undoManager.discardAllEdits();
                    fireStateChanged();
                }
            });
        Log.exiting();
    }

    /**
     * Prepare for and undo to the previous known
     * state.
     */
    public void undo()
    {
        Log.entering();

        CompoundTask compoundTask =
            new CompoundTask();
        // Undo cannot be cancelled: the previous memento is prepared first, and stopping between
        // steps would leave a prepared but unused state.
        compoundTask.setCanCancel(false);

        compoundTask.addTask(
            new Task<UndoableModel<T>.MementoUndoableEdit>()
            {
                protected MementoUndoableEdit execute()
                    throws Exception
                {
                    MementoUndoableEdit edit =
                        undoManager.editToUndo();
                    // Preparing the old memento is split from the switch so that the heavy work
                    // reports progress separately; if this step throws, the undo stack is
                    // untouched.
                    edit.prepareToUndo(
                            getProgress());
                    return edit;
                }
            }, 100);

        compoundTask.addTask(
            new Task<Object>()
            {
                protected Object execute()
                    throws Exception
                {
                    // The edit is fetched again rather than taken from the first step's result;
                    // this relies on nothing else changing the undo stack between the two steps.
                    undoManager.editToUndo().setProgress(getProgress());
                    undoManager.undo();
                    return null;
                }
            }, 100);
        taskProcessor.submit(compoundTask);
        Log.exiting();
    }

    /**
     * Checks if there are any edits to undo
     *
     * @return <code>boolean</code>
     */
    public boolean canUndo()
    {
        Log.entering();
        // Unlike UndoManager.canUndo and canRedo, editToUndo and editToRedo take no lock: the worker
        // holds it through a whole undo or redo while it waits for the event thread, which asks this.
        boolean flag = undoManager.editToUndo() != null;
        Log.exiting(flag);
        return flag;
    }

    /**
     * Prepare for and redo to the next state.
     */
    public void redo()
    {
        Log.entering();

        CompoundTask compoundTask =
            new CompoundTask();
        // Not cancellable for the same reason as undo: the next memento is already prepared when
        // the switch begins.
        compoundTask.setCanCancel(false);
        compoundTask.addTask(
            new Task<UndoableModel<T>.MementoUndoableEdit>()
            {
                protected UndoableModel<T>.MementoUndoableEdit execute()
                    throws Exception
                {
                    MementoUndoableEdit edit =
                        undoManager.editToRedo();
                    edit.prepareToRedo(getProgress());
                    return edit;
                }
            }, 100);

        compoundTask.addTask(
            new Task<Object>()
            {
                protected Object execute()
                    throws Exception
                {
                    // The edit is fetched again rather than taken from the first step's result;
                    // this relies on nothing else changing the undo stack between the two steps.
                    undoManager.editToRedo().setProgress(getProgress());
                    undoManager.redo();
                    return null;
                }
            }, 100);

        taskProcessor.submit(compoundTask);
        Log.exiting();
    }

    /**
     * Checks if there are any edits to redo
     *
     * @return <code>boolean</code>
     */
    public boolean canRedo()
    {
        Log.entering();
        boolean flag = undoManager.editToRedo() != null;
        Log.exiting(flag);
        return flag;
    }

    /**
     * Submits a {@link Task} for processing.
     *
     * @param task the task to execute
     *
     * @param percentage overall percentage of the
     *                        task handled by the undoable model
     */
    protected void submit(Task<T> task, int percentage)
    {
        Log.entering(task);
        CompoundTask compoundTask =
            new CompoundTask();
        // The caller's task produces the new memento and UpdateState installs it; weights split
        // 100 between them, e.g. percentage 30 gives the task 70 and the state update 30.
        compoundTask.addTask(task, 100 - percentage);
        compoundTask.addTask(new UpdateState(), percentage);
        // Cancellability follows the caller's task only; cancellation leads to PrepareRollback and
        // Rollback via taskCanceled.
        compoundTask.setCanCancel(task.canCancel());
        taskProcessor.submit(compoundTask);
        Log.exiting();
    }

    /**
     * Frees resources by shutting down the task processor.
     * This method should be called when the
     * <code>UndoableModel</code> instance is no longer required.
     */
    public void dispose()
    {
        Log.entering();
        taskProcessor.shutDownNow();
        Log.exiting();
    }

    /**
     * Acts as a safeguard in case the {@link #dispose}
     * method is not called.
     */
    protected void finalize()
        throws Throwable
    {
        Log.entering();
        super.finalize();
        dispose();
        Log.exiting();
    }

    /**
     * @return the underlying TaskProcessor so monitor can handle it
     **/
    TaskProcessor getTaskProcessor()
    {
        return this.taskProcessor;
    }

    private class UpdateState extends Task<Object>
    {
        protected Object execute()
            throws Exception
        {
            // The memento produced by the preceding task in the compound task.
            T input = (T)getInput("previousResult");
            T oldCurrent = current;

            Progress progress = getProgress();
            updateState(input, progress);
            // current changes only after updateState succeeds, so a failure leaves the old memento
            // current and Rollback re-applies it.
            current = input;
            // Ensure maximum
            progress.setValue(progress.getMaximum());

            // The old state is released only after the new one is applied; it is kept in the edit
            // and must be prepared again before any undo.
            if (oldCurrent != null)
            {
                oldCurrent.unprepare();
            }
            undoManager.addEdit(
                new MementoUndoableEdit(oldCurrent, input));
            fireStateChanged();
            return input;
        }
    }

    private class Rollback extends Task<Object>
    {
        protected Object execute()
            throws Exception
        {
            // Re-applies whatever current holds, the memento that was current before the failed
            // or cancelled task.
            updateState(current, getProgress());
            fireStateChanged();
            return null;
        }
    }

    /**
     * Re-prepares the current memento so that it can
     * be restored after a cancelled task.
     */
    private class PrepareRollback extends Task<Object>
    {
        protected Object execute()
            throws Exception
        {
            // unprepare then prepare gives the memento a fresh prepared state before Rollback
            // re-applies it.
            current.unprepare();
            current.prepare(getProgress());
            return null;
        }
    }
    
    private class StateChangeRunnable implements Runnable
    {
        public void run()
        {
            assert SwingUtilities.isEventDispatchThread();
            Object[] listeners =
                listenerList.getListenerList();
            ChangeEvent e =
                new ChangeEvent(UndoableModel.this);

            // EventListenerList stores class/listener pairs; walking backwards notifies the most
            // recently added listener first.
            for (int i = listeners.length-2;
                 i >= 0; i-=2)
            {
                if (listeners[i] == ChangeListener.class)
                {
                    ((ChangeListener)listeners[i+1]).stateChanged(e);
                }
            }
        }
    }

    private class TaskResultHandler extends TaskProcessorAdapter
    {
        
        public void taskSubmitted(TaskSubmittedEvent event)
        {
            Log.entering(event);
            fireStateChanged();
            Log.exiting();
        }
        
        public void taskCompleted(TaskCompletedEvent event)
        {
            Log.entering(event);
            Object result = event.getResult();

            if (result instanceof Runnable)
            {
                // A task can return a Runnable to have follow-up work run on the event dispatch
                // thread once it completes.
                SwingUtilities.invokeLater((Runnable)result);
            }
            Log.exiting();
        }

        public void taskFailed(TaskFailedEvent event)
        {
            Log.entering(event);
            System.err.println("Error running task," +
                               " exception follows");
            event.getCause().printStackTrace();

            // Put current back the way it was
            taskProcessor.submit(
                new Rollback());
            Log.exiting();
        }

        public void taskCanceled(TaskCanceledEvent event)
        {
            Log.entering(event);
            CompoundTask compoundTask =
                new CompoundTask();
            compoundTask.setCanCancel(false);
            compoundTask.addTask(
                new PrepareRollback(),
                100);
            compoundTask.addTask(
                new Rollback(),
                100);
            taskProcessor.submit(compoundTask);
            Log.exiting();
        }
    }

    private class MementoUndoableEdit extends AbstractUndoableEdit
    {
        private T oldValue;
        private T newValue;
        private Progress progress;

        MementoUndoableEdit(T oldValue, T newValue)
        {
            this.newValue = newValue;
            this.oldValue = oldValue;
        }

        private void prepareToUndo(Progress progress)
            throws Exception
        {
            // The old memento was unprepared when it was superseded, so it must be prepared again
            // before it can become current.
            oldValue.prepare(progress);
        }

        public void setProgress(Progress progress)
        {
            this.progress = progress;
        }

        public void undo()
            throws CannotUndoException
        {
            // super.undo() throws CannotUndoException if the edit is not in an undoable state,
            // before current is touched.
            super.undo();
            try
            {
                setCurrent(oldValue);
            }
            catch (Exception e)
            {
                // The original exception's cause is not attached to the thrown exception.
                throw new CannotUndoException();
            }
            fireStateChanged();
        }

        private void prepareToRedo(Progress progress)
            throws Exception
        {
            // The new memento was unprepared when undone, so it must be prepared again before it
            // becomes current.
            newValue.prepare(progress);
        }

        public void redo()
            throws CannotRedoException
        {
            super.redo();
            try
            {
                setCurrent(newValue);
            }
            catch (Exception e)
            {
                throw new CannotRedoException();
            }
            fireStateChanged();
        }

        private void setCurrent(T newCurrent)
            throws Exception
        {
            // current changes only after updateState succeeds, so a failure leaves current and its
            // prepared state as they were; oldCurrent must not be null here.
            T oldCurrent = current;
            updateState(newCurrent, progress);
            oldCurrent.unprepare();
            current = newCurrent;
        }
    }

    private class MyUndoManager extends UndoManager
    {
        /**
         * The casts hold because only MementoUndoableEdit objects are ever added to this manager;
         * both return null when nothing is available.
         */
        UndoableModel<T>.MementoUndoableEdit editToUndo()
        {
            return (MementoUndoableEdit)super.editToBeUndone();
        }

        UndoableModel<T>.MementoUndoableEdit editToRedo()
        {
            return (MementoUndoableEdit)super.editToBeRedone();
        }
    }
}
