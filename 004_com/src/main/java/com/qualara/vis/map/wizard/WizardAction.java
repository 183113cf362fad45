package com.qualara.vis.map.wizard;

import com.qualara.vis.util.NotThreadSafe;
import com.qualara.vis.util.ThreadSafe;
import com.qualara.vis.util.task.TaskCanceledEvent;
import com.qualara.vis.util.task.TaskCompletedEvent;
import com.qualara.vis.util.task.TaskFailedEvent;
import com.qualara.vis.util.task.TaskProcessorAdapter;
import com.qualara.vis.util.task.TaskSubmittedEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

/**
 * A strongly connected adapter which updates the enabled state for itself based on state within the TaskProcessor and
 * various PropertyChange events regarding whether or not the task processor has tasks pending.  <p/>
 * Subclasses must implement the <code>shouldEnable()</code> method to determine if actions which do not concern the
 * task processor should be enabled for this action.
 *
 * @see javax.swing.AbstractAction, javax.swing.Action
 */
@NotThreadSafe
abstract class WizardAction extends AbstractAction implements PropertyChangeListener{

    protected WizardModel wizardModel;
    protected MapConversionWizard wizard;

    private AtomicInteger taskCount = new AtomicInteger(0);

    WizardAction(MapConversionWizard wizard, WizardModel wizardModel, String name){
        super(name);

        assert SwingUtilities.isEventDispatchThread();

        this.wizard = wizard;
        // The enabled state is recomputed whenever either the wizard or the model changes
        // stepIndex.
        this.wizard.addPropertyChangeListener("stepIndex", this);
        this.wizardModel = wizardModel;
        this.wizardModel.addPropertyChangeListener("stepIndex", this);

        // One counter is shared by the wizard and edit-model task processors, so the action stays
        // disabled while either one has pending tasks.
        ActionEnabler enabler = new ActionEnabler();
        wizardModel.addTaskProcessorListener(enabler);
        wizardModel.getEditModel().addTaskProcessorListener(enabler);
    }

    public void propertyChange(PropertyChangeEvent event){
        setEnabledState();
    }

    final void setEnabledState(){
        // The count is read now and its evaluation is deferred to the event dispatch thread.
        enable(taskCount.get());
    }

    private void enable(final int count){
        // Processor events can come from other threads, so setEnabled and shouldEnable always run
        // on the event dispatch thread.
        SwingUtilities.invokeLater(
                new Runnable(){
                    public void run(){
                        // The action is enabled only when no tasks are outstanding and the
                        // subclass allows it.
                        setEnabled(shouldEnable() && count == 0);
                    }
                }
        );
    }

    protected abstract boolean shouldEnable();

    @ThreadSafe
    private class ActionEnabler extends TaskProcessorAdapter{
        @Override
        public void taskSubmitted(TaskSubmittedEvent taskEvent){
            // Every submit is balanced by exactly one complete, fail or cancel decrement.
            enable(taskCount.incrementAndGet());
        }

        @Override
        public void taskCompleted(TaskCompletedEvent taskEvent){
            enable(taskCount.decrementAndGet());
        }

        @Override
        public void taskFailed(TaskFailedEvent taskEvent){
            enable(taskCount.decrementAndGet());
        }

        @Override
        public void taskCanceled(TaskCanceledEvent taskEvent){
            enable(taskCount.decrementAndGet());
        }
    }

}
