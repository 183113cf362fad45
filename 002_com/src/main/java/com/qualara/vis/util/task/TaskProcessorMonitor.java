package com.qualara.vis.util.task;

import com.qualara.vis.util.Copyright;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Monitors task progress when running costly calculations using a {@link TaskProcessor} in a GUI application. This
 * monitor will open a progress dialog with a progress bar and a cancel button after a specified delay.
 */
@Copyright
public class TaskProcessorMonitor implements TaskProcessorListener {

    /**
     * The dialog which represents the task monitor user interface.
     */
    private final JDialog dialog;

    /**
     * The progress bar used by this monitor.
     */
    private JProgressBar progressBar;

    /**
     * The timer used to determine when to show this monitor's dialog.
     */
    private Timer timer;

    /**
     * The task processor being monitored.
     */
    private TaskProcessor taskProcessor;

    /**
     * The border padding for all dialog components.
     */
    private static final int BORDER_PADDING = 10;

    /**
     * The preferred width for the progress bar.
     */
    private static final int PROGRESS_PREFERRED_WIDTH = 400;

    /**
     * The preferred height for the progress bar.
     */
    private static final int PROGRESS_PREFERRED_HEIGHT = 20;

    /**
     * The spacing between all dialog components.
     */
    private static final int COMPONENT_SPACING = 5;

    /**
     * The initial delay for considering a tasks "long running". This value indicates that the {@link TaskProcessor}
     * should not display this dialog unless it remains on the queue for this amount of time.
     */
    private static final int INITIAL_DELAY = 500;

    /**
     * Wait Message Label
     */
    private JLabel waitMessageLabel;

    /**
     * Creates an instance of this monitor using the given {@link Frame} as the parent for the dialog. This monitor can
     * only monitor one TaskProcessor.
     * 
     * @param parent the parent window for this monitor's dialog
     * @param title the title for this monitor's dialog
     * @param taskProcessor the task processor to monitor
     */
    public TaskProcessorMonitor(Frame parent, String title, TaskProcessor taskProcessor) {
        // The dialog is modal, so once shown its setVisible(true) call blocks the timer's event
        // dispatch until the dialog is hidden; hiding is therefore always queued through
        // invokeLater.
        dialog = new JDialog(parent, title, true);
        makeDialog(taskProcessor);
    }

    /**
     * Creates an instance of this monitor using the given {@link Dialog} as the parent for the dialog. This monitor can
     * only monitor one TaskProcessor.
     * 
     * @param parent the parent window for this monitor's dialog
     * @param title the title for this monitor's dialog
     * @param taskProcessor the task processor to monitor
     */
    public TaskProcessorMonitor(Dialog parent, String title, TaskProcessor taskProcessor) {
        dialog = new JDialog(parent, title, true);
        makeDialog(taskProcessor);
    }

    /**
     * Builds a three-row layout (message, progress bar, cancel button), then packs before creating
     * the timer so the dialog's width and height are known when it is centred on first show.
     */
    private void makeDialog(TaskProcessor taskProcessor) {
        this.taskProcessor = taskProcessor;

        GridBagLayout gbl = new GridBagLayout();
        dialog.setLayout(gbl);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridheight = 1;
        gbc.gridwidth = 1;

        // Message text is only updated under progress detail flag.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets.left = BORDER_PADDING;
        gbc.insets.right = BORDER_PADDING;

        // The same bundle supplies the wait message, cancel label and stopping label; a missing
        // key throws MissingResourceException here, during construction.
        ResourceBundle progressGUIResourceBundle = ResourceBundle.getBundle("com.qualara.vis.util.task.progress");
        String waitMessage = progressGUIResourceBundle.getString("waitMessage");
        waitMessageLabel = new JLabel(waitMessage);
        waitMessageLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.LINE_START;
        // The label gets 15 pixels above it and the button 15 below, so the outer vertical margins
        // are three times the 5-pixel spacing between rows.
        gbc.insets.top = 3 * COMPONENT_SPACING;
        gbc.insets.bottom = 0;
        dialog.add(waitMessageLabel, gbc);

        progressBar = new JProgressBar();
        progressBar.setPreferredSize(new Dimension(PROGRESS_PREFERRED_WIDTH, PROGRESS_PREFERRED_HEIGHT));
        progressBar.setAlignmentX(Component.LEFT_ALIGNMENT);
        gbc.gridy++;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = COMPONENT_SPACING;
        gbc.insets.bottom = COMPONENT_SPACING;
        dialog.add(progressBar, gbc);

        CancelAction cancelAction = new CancelAction(dialog);
        JButton cancelButton = new JButton(cancelAction);
        cancelButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        gbc.gridy++;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets.top = COMPONENT_SPACING;
        gbc.insets.bottom = 3 * COMPONENT_SPACING;
        dialog.add(cancelButton, gbc);

        dialog.pack();

        // Single-shot timer: the dialog appears only if no completion, failure or cancel stops it
        // within the delay, 500 ms by default.
        timer = new Timer(INITIAL_DELAY, new ShowDialog(dialog, cancelAction));
        timer.setRepeats(false);

        // Closing the window cancels every task and stops the timer, so a pending show cannot
        // reopen the dialog after the user dismissed it.
        dialog.addWindowListener(new TaskProcessorUIWindowListener(taskProcessor, timer));
    }

    /**
     * Returns the delay within which tasks that are executed but not completed will not result in showing the progress
     * dialog.
     * 
     * @return the delay for this monitor
     */
    public final int getDelay() {
        return timer.getDelay();
    }

    /**
     * Sets the delay within which tasks that are executed but not completed will not result in showing the progress
     * dialog.
     * 
     * @param delay the delay for this monitor
     */
    public final void setDelay(int delay) {
        // A new delay applies from the next restart; a show already pending keeps its running
        // countdown.
        timer.setDelay(delay);
    }

    @Override
    public final void taskSubmitted(TaskSubmittedEvent event) {
        // Restarting on each submission means a burst of submissions pushes the show back, and the
        // dialog appears only after the delay passes with no new submission.
        timer.restart();
    }

    @Override
    public final void taskCompleted(TaskCompletedEvent event) {
        timer.stop();
        // Hiding runs on the event thread because these callbacks may arrive from worker threads.
        SwingUtilities.invokeLater(new HideDialog(dialog));
    }

    @Override
    public final void taskProgress(PropertyChangeEvent event) {
        // The event is handed over as-is and read later on the event thread, so the source's
        // values are read when the update runs, not when it was fired.
        SwingUtilities.invokeLater(new UpdateProgressBar(progressBar, event, waitMessageLabel));
    }

    @Override
    public void taskPropertyChange(PropertyChangeEvent event) {
    }

    @Override
    public final void taskFailed(TaskFailedEvent event) {
        timer.stop();
        // Subclasses that return true keep the dialog open after failure or cancel; the timer is
        // stopped either way so it will not be shown anew.
        if (!getVisibilityOnCancel()) {
            SwingUtilities.invokeLater(new HideDialog(dialog));
        }
    }

    @Override
    public final void taskCanceled(TaskCanceledEvent event) {
        timer.stop();
        if (!getVisibilityOnCancel()) {
            SwingUtilities.invokeLater(new HideDialog(dialog));
        }
    }

    /**
     * Returns whether dialog or window should remain visible on task cancel.
     * 
     * @return true if the dialog should remain visible, false otherwise. The default is false.
     */
    protected boolean getVisibilityOnCancel() {
        // Also consulted on task failure, not only on cancel.
        return false;
    }

    /**
     * Inner, non-static class because it reads the enclosing taskProcessor; its listener keeps the
     * enabled state in step with the processor's canCancel.
     */
    private class CancelAction extends AbstractAction {

        private final JDialog dialog;

        CancelAction(JDialog dialog) {
            this.dialog = dialog;
            ResourceBundle progressGUIResourceBundle = ResourceBundle.getBundle("com.qualara.vis.util.task.progress");
            putValue(Action.NAME, progressGUIResourceBundle.getString("cancelButton"));
            setEnabled(taskProcessor.canCancel());

            taskProcessor.addTaskProcessorListener(new TaskProcessorAdapter() {

                @Override
                public void taskPropertyChange(PropertyChangeEvent event) {
                    // A null property name signals that several properties may have changed, so
                    // canCancel is re-read rather than taken from the event.
                    if (event.getPropertyName() == null) {
                        CancelAction.this.setEnabled(taskProcessor.canCancel());
                    } else if (event.getPropertyName().equals("canCancel")) {
                        // Unboxing assumes the new value of "canCancel" is a non-null Boolean.
                        CancelAction.this.setEnabled((Boolean) event.getNewValue());
                    }
                }
            });
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // After cancelling, the button stays disabled and shows the stopping text until
            // ShowDialog resets the label on the next show.
            taskProcessor.cancelAll(true);
            setEnabled(false);
            ResourceBundle progressGUIResourceBundle = ResourceBundle.getBundle("com.qualara.vis.util.task.progress");
            putValue(Action.NAME, progressGUIResourceBundle.getString("stoppingMessage"));
        }

        @Override
        public String toString() {
            return "CancelAction{" + "taskProcessor=" + taskProcessor + ", dialog=" + dialog + '}';
        }
    }

    private static class ShowDialog implements ActionListener {

        private final JDialog dialog;
        private final Action cancelAction;

        private ShowDialog(JDialog dialog, Action cancelAction) {
            this.dialog = dialog;
            this.cancelAction = cancelAction;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // A repeat fire while visible would otherwise move the dialog and reset the button
            // text mid-cancel.
            if (dialog.isVisible()) {
                // do nothing dialog is on screen, no reason to relocate or reset anything.
                return;
            }
            // Set the location to the center of the parent
            Rectangle parentBounds = dialog.getParent().getBounds();
            // Centres over the parent, e.g. parent at x 100 width 800 and dialog width 420 gives
            // 100 + 400 - 210 = 290.
            int xLocation = parentBounds.x + parentBounds.width / 2 - dialog.getWidth() / 2;
            int yLocation = parentBounds.y + parentBounds.height / 2 - dialog.getHeight() / 2;
            dialog.setLocation(xLocation, yLocation);
            ResourceBundle progressGUIResourceBundle = ResourceBundle.getBundle("com.qualara.vis.util.task.progress");
            String cancelButton = progressGUIResourceBundle.getString("cancelButton");
            // Restores the cancel label in case an earlier cancel left the stopping text; the
            // enabled state is left as the listener set it.
            cancelAction.putValue(Action.NAME, cancelButton);
            dialog.setVisible(true);
        }

        @Override
        public String toString() {
            return "ShowDialog{" + "dialog=" + dialog + '}';
        }
    }

    private static class TaskProcessorUIWindowListener extends WindowAdapter {

        private final TaskProcessor taskProcessor;
        private final Timer timer;

        TaskProcessorUIWindowListener(TaskProcessor taskProcessor, Timer timer) {
            this.taskProcessor = taskProcessor;
            this.timer = timer;
        }

        @Override
        public void windowClosing(WindowEvent e) {
            taskProcessor.cancelAll(true);
            timer.stop();
        }

        @Override
        public String toString() {
            return "TaskProcessorUIWindowListener{" + "taskProcessor=" + taskProcessor + '}';
        }
    }

    private static class HideDialog implements Runnable {

        private final JDialog dialog;

        private HideDialog(JDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            dialog.setVisible(false);
        }

        @Override
        public String toString() {
            return "HideDialog{" + "dialog=" + dialog + '}';
        }
    }

    private static class UpdateProgressBar implements Runnable {

        private final PropertyChangeEvent event;
        private final JProgressBar progressBar;
        private final JLabel          waitMessageLabel;

        UpdateProgressBar(JProgressBar progressBar, PropertyChangeEvent event, JLabel waitMessageLabel) {
            this.event = event;
            this.progressBar = progressBar;
            this.waitMessageLabel = waitMessageLabel;
        }

        @Override
        public void run() {
            // A null property name means refresh everything, and the source must then be a
            // Progress or the cast fails.
            if (event.getPropertyName() == null) {
                Progress source = (Progress) event.getSource();
                progressBar.setValue(source.getValue());
                // Value is set before maximum, so a value above the old maximum is clamped by the
                // bar before the new maximum takes effect.
                progressBar.setMaximum(source.getMaximum());
                progressBar.setIndeterminate(source.isIndeterminate());
                progressBar.setString(source.getString());
            } else if (event.getPropertyName().equals("progress")) {
                int value = (Integer) event.getNewValue();
                progressBar.setValue(value);
            } else if (event.getPropertyName().equals("maximum")) {
                int maximum = (Integer) event.getNewValue();
                progressBar.setMaximum(maximum);
            } else if (event.getPropertyName().equals("indeterminate")) {
                boolean indeterminate = (Boolean) event.getNewValue();
                progressBar.setIndeterminate(indeterminate);
            } else if (event.getPropertyName().equals("progressString")) {
                // Detail text reaches the label only when the system property showProgressDetail
                // is exactly "true"; otherwise these events are ignored.
                String progressString = System.getProperty("showProgressDetail", "false");

                if (progressString.equals("true")) {
                    Object waitMessage = event.getNewValue();
                    String waitMessageString = "";

                    if (waitMessage != null) {
                        waitMessageString = waitMessage.toString();
                    } else {
                        ResourceBundle progressGUIResourceBundle = ResourceBundle
                                .getBundle("com.qualara.vis.util.task.progress");
                        waitMessageString = progressGUIResourceBundle.getString("waitMessage");
                    }

                    waitMessageLabel.setText(waitMessageString);
                }
            }
        }

        @Override
        public String toString() {
            return "UpdateProgressBar{" + "event=" + event + ", progressBar=" + progressBar + '}';
        }
    }

    @Override
    public String toString() {
        return "TaskProcessorMonitor{" + "dialog=" + dialog + ", progressBar=" + progressBar + ", timer=" + timer + '}';
    }
}
