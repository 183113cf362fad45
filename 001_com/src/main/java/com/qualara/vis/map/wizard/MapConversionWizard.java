/*
 * Runs a four-step Swing window that walks the user through a map conversion and then edits the
 * resulting map on the final step. A WizardModel holds the current step index, the show-labels and
 * show-color flags, and help routing. An EditModel holds undoable edits for the final step. Tasks
 * from both models report through task-processor listeners, which may fire off the event dispatch
 * thread, so they hop onto it with invokeLater. When a wizard task completes, setGuiForStep
 * re-reads the model's step and swaps the matching card, step text and task panel into view. The
 * constructor's order matters: stepInfos and editModel must exist before buildMainPanel, because
 * panel building attaches view panels to the step infos and registers listeners with the edit
 * model.
 */
package com.qualara.vis.map.wizard;

import com.qualara.pes.help.Helper;
import com.qualara.vis.graphboard.errors.ErrorInternationalization;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.UiHelper;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.NotThreadSafe;
import com.qualara.vis.util.ThreadSafe;
import com.qualara.vis.util.task.TaskCanceledEvent;
import com.qualara.vis.util.task.TaskCompletedEvent;
import com.qualara.vis.util.task.TaskFailedEvent;
import com.qualara.vis.util.task.TaskProcessorAdapter;
import com.qualara.vis.util.task.TaskProcessorListener;
import com.qualara.vis.util.task.TaskProcessorMonitor;
import com.qualara.vis.util.task.TaskSubmittedEvent;
import com.qualara.vis.util.undo.UndoableModelMonitor;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * The main class for the Map Conversion Wizard.
 */
@NotThreadSafe
@Copyright("\r\n" +
        "\r\n" +
        "Licensed Materials - Property of Example Corp.\r\n" +
        "\r\n" +
        "Example Products: Charting Suite\r\n" +
        "\r\n" +
        "© Copyright Example Corp. 2011\r\n" +
        "\r\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
        "Schedule Contract with Example Corp.\r\n" +
        "\r\n")
public class MapConversionWizard extends JFrame {

    /**
     * Card names for the four step panels, indexed by step position; buildStepPanel adds cards
     * under these keys and StepInfo.getViewPanelKey looks them up, so the two stay in agreement.
     */
    private final static String[] STEP_KEYS = new String[]{"step1", "step2", "step3", "step4"};

    /**
     * Card names inside taskAndIconPanel: the logo card is shown on steps without tasks and the
     * task-list card on steps with tasks.
     */
    private final static String LOGO = "logo";
    private final static String TASK = "task";

    /**
     * Source of the current step index and display flags; listeners registered on it in the
     * constructor drive the GUI updates.
     */
    private WizardModel wizardModel;
    private JLabel stepLabel;
    private JTextArea stepMsgArea;

    /**
     * One entry per step index 0 to 3, created by buildStepInfos; each gets its view panel only
     * later, in buildStepPanel.
     */
    private StepInfo[] stepInfos;

    /**
     * Panel currently shown in stepPanel; it starts as step one's panel so the first setViewPanel
     * call has a panel to finish.
     */
    private ViewPanel viewPanel;

    /**
     * stepPanel holds all four view panels as cards switched by cardLayout, which is separate from
     * taskAndIconPanel's own CardLayout.
     */
    private JPanel stepPanel;
    private CardLayout cardLayout;

    private JPanel taskAndIconPanel;
    private JLabel taskLabel;

    private JList taskList;
    private JTextArea taskMsgArea;

    /**
     * Null until the first setGuiForStep call, which is how that call knows it must fill the GUI
     * regardless of step.
     */
    private ViewPanel.State state; // the ViewPanel.State currently displayed by the GUI

    /**
     * Undoable edit model whose initial memento is step three with the smooth-map task;
     * setGuiForStep compares its current memento with the wizard model's flags.
     */
    private EditModel editModel;

    /**
     * Standalone launcher: creates the wizard on the AWT event dispatch thread
     * with a console help handler and displays it.
     */
    public static void main(final String[] args) {
        // The constructor asserts it runs on the event dispatch thread, so standalone startup is
        // queued there.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // DebugHelper prints help ids to standard output instead of opening a help system.
                final MapConversionWizard wizard = new MapConversionWizard(new DebugHelper());
                // Only the standalone launcher exits the JVM on close; callers that embed the
                // wizard keep the frame's default close operation unless they change it.
                wizard.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                wizard.setVisible(true);
            }
        });
    }

    /**
     * Must be called on the event dispatch thread; wires models and listeners, builds the GUI,
     * then shows the model's first state.
     */
    public MapConversionWizard(final Helper helper) {
        super(MapLocalization.getLocalizedMessage("wizardTitle"));
        assert SwingUtilities.isEventDispatchThread();

        // Icon comes from the wizard's resource folder via getIcon.
        setIconImage(getIcon("wizard-map-product-icon.png").getImage());

        wizardModel = new WizardModel();
        wizardModel.setHelper(helper);

        // Three listeners on the wizard model's task processor: failure dialogs, cursor and step
        // updates, and the progress monitor created next.
        wizardModel.addTaskProcessorListener(new ErrorReporter());
        wizardModel.addTaskProcessorListener(new WizardStateChangeListener());
        // The monitor is attached to this frame and the wizard model's task processor, and its
        // delay is set to 50 before it is registered.
        final TaskProcessorMonitor monitor = new TaskProcessorMonitor(this, MapLocalization.getLocalizedMessage("wizardTitle"), wizardModel.getTaskProcessor());
        monitor.setDelay(50);
        wizardModel.addTaskProcessorListener(monitor);

        // Baseline state for undo: final editing starts on step three with the smooth-map task.
        final ViewPanel.State initState = new ViewPanel.State(ViewPanel.Step.STEP_3, Task.getSmoothMapTask());
        final InitialMemento initMemento = new InitialMemento(initState);
        editModel = new EditModel(wizardModel, this, initMemento);

        addWindowListener(new MapWindowListener());

        // Must run before buildMainPanel, because buildStepPanel stores each view panel into these
        // entries.
        stepInfos = buildStepInfos();

        // Creates stepLabel, stepMsgArea, the task list and the view panels that every later step
        // uses.
        buildMainPanel();
        editModel.addColorAndLabelActions();
        // sizeComponents overwrites the step texts while measuring; setGuiForStep then puts the
        // real ones back, since state is still null and the step counts as changed.
        sizeComponents();
        setGuiForStep();

        // Frame bounds are handed to GraphboardPreferences under the map-conversion-wizard key,
        // together with the four numbers 50, 50, 800 and 600.
        GraphboardPreferences.persistLocation(this, "map-conversion-wizard", 50, 50, 800, 600);

        // Edit-model listeners are added only after the GUI exists, since the undo monitor is
        // attached to this frame.
        editModel.addTaskProcessorListener(new UndoableModelMonitor(this, MapLocalization.getLocalizedMessage("wizardTitle"), editModel));
        editModel.addTaskProcessorListener(new ErrorReporter());
        // The property change may fire on a worker thread, while setTaskMsg asserts the event
        // dispatch thread, so the update is queued there.
        editModel.addPropertyChangeListener(EditModel.TASK, new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent event) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        setTaskMsg((Task)event.getNewValue());
                    }
                });
            }
        });
    }

    public void setExternalFileChooser(JFileChooser fileChooser) {
        // Index 3 is step four; the chooser is forwarded to its view panel, which exists once the
        // constructor has run.
        stepInfos[3].getViewPanel().setExternalFileChooser(fileChooser);
    }

    public String getExternalDataFilePath() {
        // Null unless the wizard model reports an external data file; in that case the path is
        // read from step four's model, cast to WizardModel.Four.
        String path = null;
        if (wizardModel.isExternalDataFile()) {
            WizardModel.Four model = (WizardModel.Four)stepInfos[3].getViewPanel().model.getStep();
            path = model.getDataFile();
        }
        return path;
    }

    public String getTmpDataFilePath() {
        // Same gate as getExternalDataFilePath: null unless an external data file is in use,
        // otherwise the wizard model's temporary path.
        String path = null;
        if (wizardModel.isExternalDataFile()) {
            path = wizardModel.getTmpDataFilePath();
        }
        return path;
    }

    public void setShowMacNativeFileDialogs(final boolean showMacNativeFileDialogs) {
        // Only forwarded; the wizard model keeps the flag.
        wizardModel.setShowMacNativeFileDialogs(showMacNativeFileDialogs);
    }

    /**
     * Update the GUI to show the model's current step, if the step has changed.
     */
    void setGuiForStep() {
        assert SwingUtilities.isEventDispatchThread();
        final ViewPanel.State newState = wizardModel.getViewPanelState();
        // Only a change of step rebuilds the GUI; choosing a different task within the same step
        // leaves it alone.
        if (state == null || !newState.getStep().equals(state.getStep())) { // step has changed
            // Uses the task-processor Task type, unlike the wizard Task values held in the task
            // list.
            com.qualara.vis.util.task.Task task = null;

            // Leaving the final step: if the current memento's color or label flag differs from
            // the model (for example memento color true, model showColor false), an update task is
            // built for the new state.
            if (state != null && state.getStep() == ViewPanel.Step.STEP_4) { // switching from final page
                final WizardMemento finalStep = editModel.getCurrent();
                final boolean legendSelectedChanged = (finalStep.isColor() != wizardModel.isShowColor() || finalStep.isLabel() != wizardModel.isShowLabels());
                if (legendSelectedChanged) { // need to make a new map
                    task = TaskHelper.getUpdateTask(newState, editModel);
                }
            }

            // The model's step index selects the StepInfo, so it must be 0 to 3.
            final int stepIndex = wizardModel.getStepIndex();
            final StepInfo stepInfo = stepInfos[stepIndex];
            stepLabel.setText(stepInfo.getLabel());
            stepMsgArea.setText(stepInfo.getMessage());

            // Must precede updateTaskIconPanel, which casts viewPanel to StepThreeView on task
            // steps.
            setViewPanel(stepInfo);

            updateTaskIconPanel(stepInfo);

            // Recording the shown state makes a repeat call for the same step a no-op.
            state = newState;

            if (task != null) {
                // Submitted only after the GUI shows the new step, so the update runs against the
                // panels now on screen.
                editModel.submit(task, 25);
            }
        }
    }

    private void updateTaskIconPanel(final StepInfo si) {
        assert SwingUtilities.isEventDispatchThread();
        // Local cardLayout shadows the stepPanel field and refers to taskAndIconPanel's layout.
        final CardLayout cardLayout = (CardLayout)taskAndIconPanel.getLayout();
        // Only step three (index 2) is a task step; it needs a selected task in taskList, since
        // the selected value is cast and its description read.
        if (si.isTask()) {
            cardLayout.show(taskAndIconPanel, TASK);
            taskLabel.setText(MapLocalization.getLocalizedMessage("tasks"));
            taskLabel.setVisible(true);
            taskMsgArea.setText(((Task)taskList.getSelectedValue()).getDescription());
            taskMsgArea.setVisible(true);
            ((StepThreeView)viewPanel).setControlPanel((Task)taskList.getSelectedValue());
        } else {
            // Non-task steps show the logo and hide the task label and message area, cleared so
            // old text does not linger.
            cardLayout.show(taskAndIconPanel, LOGO);
            taskLabel.setText("");
            taskLabel.setVisible(false);
            taskMsgArea.setText("");
            taskMsgArea.setVisible(false);
        }
    }

    /**
     * Make the list cell renderer used in the task list, so it
     * can convert Tasks into strings, and highlight the selected task.
     */
    private ListCellRenderer makeCellRenderer() {
        assert SwingUtilities.isEventDispatchThread();
        // Tasks are shown by name, padded with one space on each side; other values keep the
        // default rendering, and the superclass handles selection colors.
        return new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                assert SwingUtilities.isEventDispatchThread();
                JLabel l = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                if (value instanceof Task) {
                    Task task = (Task)value;
                    l.setText(" " + task.getName() + " ");
                }

                return l;
            }
        };
    }

    private JPanel buildTaskPanel() {
        assert SwingUtilities.isEventDispatchThread();
        // Single selection keeps one current task, which updateTaskIconPanel and setTaskMsg read.
        taskList = new JList();
        taskList.setBorder(BorderFactory.createLineBorder(Color.gray));
        taskList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The edit model receives the list before the renderer is set and the panel is laid out.
        editModel.setTaskList(taskList);
        taskList.setCellRenderer(makeCellRenderer());

        final JPanel pnl = new JPanel();
        final GridBagLayout gbl = new GridBagLayout();
        pnl.setLayout(gbl);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(0, 0, 0, 3);
        gbl.setConstraints(taskList, gbc);
        pnl.add(taskList);

        // taskLabel is already created by buildMainPanel before this method runs; the T mnemonic
        // on it moves focus to the list, with 'T' as the fallback key.
        MapLocalization.setMnemonicOnLabelForComponent(taskLabel, taskList, "taskMnemonic", 'T');

        return pnl;
    }

    ViewPanel getViewPanel() {
        assert SwingUtilities.isEventDispatchThread();
        return viewPanel;
    }

    void setTaskMsg(final Task task) {
        assert SwingUtilities.isEventDispatchThread();
        // Ignores task changes unless the current step is a task step, so the message area stays
        // blank elsewhere.
        if (stepInfos[wizardModel.getStepIndex()].isTask()) {
            taskMsgArea.setText(task.getDescription());
        }
    }

    private void setViewPanel(final StepInfo stepInfo) {
        assert SwingUtilities.isEventDispatchThread();
        // The outgoing panel is finished before the incoming one is refreshed from the model.
        viewPanel.finish();
        viewPanel = stepInfo.getViewPanel();
        viewPanel.updateFromModel();
        // Keeps the help id in the model in step with the shown panel, so HelpAction asks for help
        // on the visible step.
        wizardModel.setHelpId(viewPanel.getHelpId());
        cardLayout.show(stepPanel, stepInfo.getViewPanelKey());
    }

    // Measure the step label and message area with the text of every step,
    // then bound their sizes by the largest values found.
    private void sizeComponents() {
        assert SwingUtilities.isEventDispatchThread();
        // Packing first realizes the fonts and preferred sizes that the loop reads.
        pack();
        // Floor of five times the font size, for example 60 for a 12-point font, even when every
        // step message is shorter.
        int msgAreaHeight = stepMsgArea.getFont().getSize() * 5;
        int nameLabelHeight = 0;
        int msgAreaWidth = 0;
        int nameLabelWidth = 0;

        for (final StepInfo si : stepInfos) {
            stepLabel.setText(si.getLabel());
            stepMsgArea.setText(si.getMessage());
            // Each step's text is packed in turn so preferred sizes reflect that text before the
            // maxima are taken.
            pack();
            Dimension d = stepLabel.getPreferredSize();
            nameLabelWidth = Math.max(d.width, nameLabelWidth);
            nameLabelHeight = Math.max(d.height, nameLabelHeight);
            d = stepMsgArea.getPreferredSize();
            msgAreaWidth = Math.max(d.width, msgAreaWidth);
            msgAreaHeight = Math.max(d.height, msgAreaHeight);
        }
        // Heights get one extra pixel; the label's 100-wide minimum replaces the 450-wide minimum
        // set in buildMainPanel.
        stepLabel.setMinimumSize(new Dimension(100, nameLabelHeight + 1));
        stepMsgArea.setMaximumSize(new Dimension(700, msgAreaHeight + 1));
    }

    private StepInfo[] buildStepInfos() {
        assert SwingUtilities.isEventDispatchThread();
        // The index argument matches the array position, so getViewPanelKey maps each entry to its
        // STEP_KEYS card; only step three is marked as a task step.
        final StepInfo[] stepInfos = new StepInfo[4];
        stepInfos[0] = new StepInfo(MapLocalization.getLocalizedMessage("step1"), MapLocalization.getLocalizedMessage("step1msg"), 0, false);
        stepInfos[1] = new StepInfo(MapLocalization.getLocalizedMessage("step2"), MapLocalization.getLocalizedMessage("step2msg"), 1, false);
        stepInfos[2] = new StepInfo(MapLocalization.getLocalizedMessage("step3"), MapLocalization.getLocalizedMessage("step3msg"), 2, true);
        stepInfos[3] = new StepInfo(MapLocalization.getLocalizedMessage("step4"), MapLocalization.getLocalizedMessage("step4msg"), 3, false);
        return stepInfos;
    }

    private void buildMainPanel() {
        assert SwingUtilities.isEventDispatchThread();
        final JPanel pnl = new JPanel();
        pnl.setLayout(new GridBagLayout());

        // One constraints object is reused for every cell, so each field keeps its last value
        // until reset; rows are step label 0, message 1, task label and text 2, task panel 3,
        // toggles 4 and 5, buttons 6.
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.weightx = 0.0f;
        gbc.weighty = 0.0f;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(15, 10, 5, 10); // top, left, bottom, right
        gbc.fill = GridBagConstraints.HORIZONTAL;

        stepLabel = new JLabel();
        // Provisional minimum; sizeComponents replaces it after measuring every step's label.
        stepLabel.setMinimumSize(new Dimension(450, 10));
        pnl.add(stepLabel, gbc);

        ++gbc.gridy;
        gbc.weightx = 1.0f;

        gbc.insets = new Insets(5, 10, 5, 10); // top, left, bottom, right
        gbc.fill = GridBagConstraints.HORIZONTAL;

        stepMsgArea = new JTextArea();
        stepMsgArea.setEditable(false);
        stepMsgArea.setLineWrap(true);
        stepMsgArea.setWrapStyleWord(true);
        stepMsgArea.setOpaque(false);
        gbc.weighty = 0.0f;
        pnl.add(stepMsgArea, gbc);

        ++gbc.gridy;
        gbc.gridwidth = 1;

        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.weightx = 0.0f;
        taskLabel = new JLabel();
        pnl.add(taskLabel, gbc);

        gbc.gridx = 1;
        gbc.weightx = 1.0f;
        taskMsgArea = new JTextArea();
        taskMsgArea.setEditable(false);
        taskMsgArea.setLineWrap(true);
        taskMsgArea.setWrapStyleWord(true);
        taskMsgArea.setOpaque(false);
        taskMsgArea.setRows(2);
        pnl.add(taskMsgArea, gbc);
        // Sized from the font: a 12-point font gives h = 30 and a 60 by 60 preferred size.
        final int h = taskMsgArea.getFont().getSize() * 2 + 6;
        taskMsgArea.setPreferredSize(new Dimension(2 * h, 2 * h));

        gbc.gridwidth = 1;
        gbc.gridx = 0;
        ++gbc.gridy;
        gbc.insets = new Insets(0, 5, 5, 0); // top, left, bottom, right
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weighty = 1;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        // Column 0 of row 3; stepPanel later takes column 1 of rows 3 to 5 beside it and the two
        // toggles.
        final JPanel taskPanel = buildTaskAndIconPanel();
        pnl.add(taskPanel, gbc);

        gbc.weighty = 0;
        ++gbc.gridy;
        gbc.insets = new Insets(5, 10, 0, 10); // top, left, bottom, right
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        // The toggle actions register with editModel, so it must exist before this point.
        final ToggleShowLabelsAction toggleShowLabelsAction = new ToggleShowLabelsAction();
        final JCheckBox showLabels = new JCheckBox(toggleShowLabelsAction);
        showLabels.setSelected(wizardModel.isShowLabels());
        // Keeps the checkbox in step when the flag changes by other means, such as undo.
        wizardModel.addPropertyChangeListener("showLabels", new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent event) {
                showLabels.setSelected((Boolean)event.getNewValue());
            }
        });
        pnl.add(showLabels, gbc);

        ++gbc.gridy;
        gbc.insets = new Insets(5, 10, 5, 10); // top, left, bottom, right
        final ToggleShowColorAction toggleShowColorAction = new ToggleShowColorAction();
        final JCheckBox showColor = new JCheckBox(toggleShowColorAction);
        showColor.setSelected(wizardModel.isShowColor());
        wizardModel.addPropertyChangeListener("showColor", new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent event) {
                showColor.setSelected((Boolean)event.getNewValue());
            }
        });
        pnl.add(showColor, gbc);

        ++gbc.gridy;
        gbc.insets = new Insets(5, 10, 5, 10); // top, left, bottom, right
        // One NextAction is shared by the Next button and step one's panel.
        final NextAction nextAction = new NextAction(this, wizardModel);
        final JPanel buttonPanel = makeButtonPanel(nextAction);
        gbc.insets = new Insets(5, 10, 10, 10); // top, left, bottom, right
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.gridwidth = 2;

        pnl.add(buttonPanel, gbc);

        // The panel is installed before stepPanel is added; the remaining add goes into the same
        // GridBagLayout.
        getContentPane().add(pnl);

        // The step panel spans rows 3 to 5 in column 1 and takes all spare space in both
        // directions.
        gbc.gridy = 3;
        gbc.gridx = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 3;
        gbc.weightx = 1.0f;
        gbc.weighty = 1.0f;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;

        stepPanel = buildStepPanel(nextAction);
        pnl.add(stepPanel, gbc);

        // Escape runs the same CancelAction as the Cancel button.
        addKeyBinding(pnl, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));

        // The frame cannot be shrunk below 800 by 600.
        setMinimumSize(new Dimension(800, 600));
    }

    private JPanel buildTaskAndIconPanel() {
        assert SwingUtilities.isEventDispatchThread();
        // Stored in a field because updateTaskIconPanel switches its cards later.
        taskAndIconPanel = new JPanel();
        final CardLayout cardLayout = new CardLayout();
        taskAndIconPanel.setLayout(cardLayout);
        final JLabel wizardLogo = new JLabel(getIcon("wizardLogo.png"));
        taskAndIconPanel.add(wizardLogo, LOGO);
        final JPanel taskPanel = buildTaskPanel();
        taskAndIconPanel.add(taskPanel, TASK);
        // The logo is shown until setGuiForStep reaches a task step.
        cardLayout.show(taskAndIconPanel, LOGO);
        return taskAndIconPanel;
    }

    private JPanel buildStepPanel(final NextAction nextAction) {
        assert SwingUtilities.isEventDispatchThread();
        final JPanel pnl = new JPanel();
        cardLayout = new CardLayout();
        pnl.setLayout(cardLayout);

        // Also becomes the initial viewPanel, so the first setViewPanel has a panel to finish.
        viewPanel = new StepOne(wizardModel, nextAction);
        stepInfos[0].setViewPanel(viewPanel);
        stepInfos[1].setViewPanel(new StepTwo(wizardModel));
        stepInfos[2].setViewPanel(new StepThreeView(wizardModel));
        stepInfos[3].setViewPanel(new StepFour(wizardModel));
        // Cards are added in index order under STEP_KEYS, matching StepInfo.getViewPanelKey; step
        // one is shown first.
        for (int i = 0; i < 4; ++i) {
            pnl.add(stepInfos[i].getViewPanel(), STEP_KEYS[i]);
        }
        cardLayout.show(pnl, STEP_KEYS[0]);

        return pnl;
    }

    /**
     * Return a listener that closes the wizard when a task completes or fails.
     */
    TaskProcessorListener getCloseWhenFinishedListener() {
        // The caller registers the listener where it wants it; this class never attaches it
        // itself.
        assert SwingUtilities.isEventDispatchThread();
        return new CloseWhenFinished();
    }

    private JPanel makeButtonPanel(final Action nextAction) {
        assert SwingUtilities.isEventDispatchThread();
        final JPanel buttonPanel = new JPanel();
        final JButton backButton = new JButton(new BackAction(this, wizardModel));
        final JButton nextButton = new JButton(nextAction);
        final JButton finishButton = new JButton(new FinishAction(this, wizardModel));
        final JButton cancelButton = new JButton(new CancelAction());
        final JButton helpButton = new JButton(new HelpAction());
        UiHelper.setupMacHelpButton(helpButton);

        // Mac order is help, cancel, back, next, finish in a grid; other platforms use the panel's
        // default flow in back, next, finish, cancel, help order.
        if (UiHelper.isMacOS()) {
            backButton.setText(MapLocalization.getLocalizedMessage("back_mac"));
            nextButton.setText(MapLocalization.getLocalizedMessage("next_mac"));
            finishButton.setText(MapLocalization.getLocalizedMessage("finish_mac"));

            // Mac buttons in order: help, cancel, back, next, finish
            buttonPanel.setLayout(new GridBagLayout());
            final GridBagConstraints gbc = new GridBagConstraints();
            final int labelAnchor = GridBagConstraints.FIRST_LINE_START;
            final int buttonAnchor = GridBagConstraints.FIRST_LINE_END;
            final Insets buttonInsets = new Insets(0, 4, 0, 0); // top, left, bottom, right

            // help button
            gbc.weightx = 0;
            gbc.weighty = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            addUsingGBL(buttonPanel, helpButton, gbc, 0, 0, 1, 1, labelAnchor, null);

            // cancel button
            gbc.weightx = 1;
            // Cancel's cell alone gets weight 1, so it absorbs spare width and, anchored at its
            // end, pushes back, next and finish to the right while help stays left.
            gbc.fill = GridBagConstraints.NONE;
            addUsingGBL(buttonPanel, cancelButton, gbc, 1, 0, 1, 1, buttonAnchor, buttonInsets);

            // back button
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 0;
            addUsingGBL(buttonPanel, backButton, gbc, 2, 0, 1, 1, buttonAnchor, buttonInsets);

            // next button
            addUsingGBL(buttonPanel, nextButton, gbc, 3, 0, 1, 1, buttonAnchor, buttonInsets);

            // finish button
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 0;
            addUsingGBL(buttonPanel, finishButton, gbc, 4, 0, 1, 1, buttonAnchor, buttonInsets);
        } else { // Windows and Linux
            buttonPanel.add(backButton);
            buttonPanel.add(nextButton);
            buttonPanel.add(finishButton);
            buttonPanel.add(cancelButton);
            buttonPanel.add(helpButton);
        }
        return buttonPanel;
    }

    private void addUsingGBL(final Container buttonPanel, final JComponent comp, final GridBagConstraints gbc, final int gridx, final int gridy, final int gridwidth, final int gridheight, final int anchor, final Insets insets) {
        // Writes into the caller's shared constraints; weights and fill set before the call carry
        // through, and null insets mean zero insets.
        gbc.gridx = gridx;
        gbc.gridy = gridy;
        gbc.gridwidth = gridwidth;
        gbc.gridheight = gridheight;
        gbc.anchor = anchor;
        if (insets == null) {
            gbc.insets = new Insets(0, 0, 0, 0); // top, left, bottom, right
        } else {
            gbc.insets = insets;
        }
        buttonPanel.add(comp, gbc);
    }

    private void addKeyBinding(final JComponent comp, final KeyStroke ks) {
        assert SwingUtilities.isEventDispatchThread();
        // Uses the component's default input map under the key DOIT, which the action map binds to
        // a new CancelAction.
        comp.getInputMap().put(ks, "DOIT");
        comp.getActionMap().put("DOIT", new CancelAction());
    }

    private ImageIcon getIcon(String iconName) {
        assert SwingUtilities.isEventDispatchThread();
        // Absolute classpath path under the wizard's resource folder.
        final URL url = this.getClass().getResource("/com/qualara/vis/map/wizard/resource/" + iconName);
        final Toolkit kit = Toolkit.getDefaultToolkit();
        final Image image = kit.getImage(url);
        // ImageIcon waits for the Toolkit image to finish loading before returning.
        return new ImageIcon(image);
    }

    private void close() {
        // Hiding first, then posting WINDOW_CLOSING, runs MapWindowListener's cleanup and then the
        // frame's default close operation.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                setVisible(false);
                dispatchEvent(new WindowEvent(MapConversionWizard.this, WindowEvent.WINDOW_CLOSING));
            }
        };

        // Task listeners may call close from a worker thread, so off the dispatch thread the work
        // is queued instead of run directly.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * Information about each step.
     */
    @NotThreadSafe
    private class StepInfo {
        /**
         * Label and message are localized step texts; index selects the card key, and isTask marks
         * steps that show the task list.
         */
        private String label;
        private String message;
        /**
         * Null until buildStepPanel assigns it.
         */
        private ViewPanel viewPanel;
        private int index;
        private boolean isTask;

        StepInfo(final String label, final String message, final int index, final boolean isTask) {
            assert SwingUtilities.isEventDispatchThread();
            this.label = label;
            this.message = message;
            this.index = index;
            this.isTask = isTask;
        }

        private void setViewPanel(final ViewPanel viewPanel) {
            assert SwingUtilities.isEventDispatchThread();
            this.viewPanel = viewPanel;
        }

        /**
         * Return the label for the step.
         */
        String getLabel() {
            assert SwingUtilities.isEventDispatchThread();
            return label;
        }

        /**
         * Return the message for the step.
         */
        String getMessage() {
            assert SwingUtilities.isEventDispatchThread();
            return message;
        }

        /**
         * Return whether the step has tasks it might perform.
         */
        boolean isTask() {
            assert SwingUtilities.isEventDispatchThread();
            return isTask;
        }

        String getViewPanelKey() {
            assert SwingUtilities.isEventDispatchThread();
            return STEP_KEYS[index];
        }

        /**
         * Return the view panel for the step.
         */
        ViewPanel getViewPanel() {
            assert SwingUtilities.isEventDispatchThread();
            return viewPanel;
        }
    }

    /**
     * Always enabled; cancelling closes the wizard through close, the same path the Escape binding
     * uses.
     */
    @NotThreadSafe
    private class CancelAction extends WizardAction {
        CancelAction() {
            super(MapConversionWizard.this, MapConversionWizard.this.wizardModel, MapLocalization.getLocalizedMessage("cancel"));
            assert SwingUtilities.isEventDispatchThread();
        }

        @Override
        protected boolean shouldEnable() {
            assert SwingUtilities.isEventDispatchThread();
            return true;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            assert SwingUtilities.isEventDispatchThread();
            close();
        }
    }

    /**
     * Delegates to the wizard model, which holds the help id last set by setViewPanel.
     */
    @NotThreadSafe
    private class HelpAction extends AbstractAction {
        HelpAction() {
            super(MapLocalization.getLocalizedMessage("help"));
            assert SwingUtilities.isEventDispatchThread();
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            assert SwingUtilities.isEventDispatchThread();
            wizardModel.handleHelp();
        }
    }

    /**
     * Close the wizard when a task completes or fails.
     */
    @ThreadSafe
    class CloseWhenFinished extends TaskProcessorAdapter {
        /**
         * Task events can arrive off the dispatch thread; close handles either thread.
         * Cancellation does not close the wizard.
         */
        @Override
        public void taskCompleted(final TaskCompletedEvent event) {
            close();
        }

        @Override
        public void taskFailed(final TaskFailedEvent event) {
            close();
        }
    }

    /**
     * Starts disabled; its ToggleEnabler turns it on only on steps three and four while no task is
     * running.
     */
    @NotThreadSafe
    private class ToggleShowColorAction extends AbstractAction {
        private ToggleShowColorAction() {
            super(MapLocalization.getLocalizedMessage("colorMap"));
            assert SwingUtilities.isEventDispatchThread();
            // MNEMONIC_KEY needs an Integer, so the char is widened; 'P' is the fallback key.
            putValue(Action.MNEMONIC_KEY, (int) MapLocalization.getMnemonic("colorMapMnemonic", 'P'));
            setEnabled(false);
            final ToggleEnabler te = new ToggleEnabler(this);
            wizardModel.addPropertyChangeListener("stepIndex", te);
            wizardModel.addTaskProcessorListener(te);
            // A single enabler counts tasks from both models, so work in either one disables the
            // toggle.
            editModel.addTaskProcessorListener(te);
        }

        public void actionPerformed(final ActionEvent e) {
            assert SwingUtilities.isEventDispatchThread();
            // Flipping the model flag updates the checkbox through its property listener, and is
            // compared with the memento when leaving step four.
            wizardModel.setShowColor(!wizardModel.isShowColor());
        }
    }

    @NotThreadSafe
    private class ToggleShowLabelsAction extends AbstractAction {
        private ToggleShowLabelsAction() {
            super(MapLocalization.getLocalizedMessage("showLabels"));
            assert SwingUtilities.isEventDispatchThread();
            // Same widening as the color toggle, with 'L' as the fallback mnemonic.
            putValue(Action.MNEMONIC_KEY, (int) MapLocalization.getMnemonic("showLabelsMnemonic", 'L'));
            setEnabled(false);
            final ToggleEnabler te = new ToggleEnabler(this);
            wizardModel.addPropertyChangeListener("stepIndex", te);
            wizardModel.addTaskProcessorListener(te);
            editModel.addTaskProcessorListener(te);
        }

        public void actionPerformed(final ActionEvent e) {
            assert SwingUtilities.isEventDispatchThread();
            // Same pattern as the color toggle, acting on the labels flag.
            wizardModel.setShowLabels(!wizardModel.isShowLabels());
        }
    }

    /**
     * When we aren't on step 3 or 4, we need to disable the toggles.
     * We need to always disable them when we are converting the data.
     * We enable them otherwise.
     */
    @ThreadSafe
    private class ToggleEnabler extends TaskProcessorAdapter implements PropertyChangeListener {
        /**
         * Count of tasks submitted but not yet completed, failed or canceled across both models;
         * atomic because events come from worker threads.
         */
        private AtomicInteger tasksInQueue = new AtomicInteger(0);
        private final AbstractAction action;

        private ToggleEnabler(final AbstractAction action) {
            this.action = action;
        }

        @Override
        public void propertyChange(final PropertyChangeEvent event) {
            // A step change reuses the current count, so a running task still keeps the toggle
            // disabled.
            final int tiq = tasksInQueue.get();
            setState(tiq);
        }

        private void setState(final int tiq) {
            final int stepIndex = wizardModel.getStepIndex();
            // Indices 2 and 3 are steps three and four; for example index 2 with one queued task
            // gives false, and index 2 with none gives true.
            final boolean enabled = (stepIndex == 2 || stepIndex == 3) && tiq == 0;
            // Computed on the calling thread, but applied to the action on the dispatch thread.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    action.setEnabled(enabled);
                }
            });
        }

        @Override
        public void taskSubmitted(final TaskSubmittedEvent event) {
            // Every terminal event below decrements once, so each submit is balanced by exactly
            // one of them.
            final int tiq = tasksInQueue.incrementAndGet();
            setState(tiq);
        }

        @Override
        public void taskCompleted(final TaskCompletedEvent event) {
            final int tiq = tasksInQueue.decrementAndGet();
            setState(tiq);
        }

        @Override
        public void taskFailed(final TaskFailedEvent event) {
            final int tiq = tasksInQueue.decrementAndGet();
            setState(tiq);
        }

        @Override
        public void taskCanceled(final TaskCanceledEvent event) {
            final int tiq = tasksInQueue.decrementAndGet();
            setState(tiq);
        }
    }
    
    /**
     * Report task failures in an error dialog.
     */
    @ThreadSafe
    private class ErrorReporter extends TaskProcessorAdapter {
        /**
         * Registered on both models; the stack trace goes to standard error, and the dialog is
         * shown on the dispatch thread with a localized message.
         */
        @Override
        public void taskFailed(final TaskFailedEvent event) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    event.getCause().printStackTrace();
                    final String msg = ErrorInternationalization.getMessage(event.getCause());
                    final String windowTitle = ErrorInternationalization.getLocalizedMessage("windowTitle");
                    JOptionPane.showMessageDialog(MapConversionWizard.this, msg, windowTitle, JOptionPane.ERROR_MESSAGE);
                }
            });
        }
    }

    /**
     * Help wired to System.out.
     */
    @NotThreadSafe
    private static class DebugHelper implements Helper {
        /**
         * Prints the help id instead of opening help.
         */
        public void handleHelp(final String helpId) {
            assert SwingUtilities.isEventDispatchThread();
            System.out.println("help for " + helpId);
        }

        // Console help needs no help file.
        public void setHelpFile(String helpFile, String helpSet) {
            assert SwingUtilities.isEventDispatchThread();
        }
    }

    @ThreadSafe
    private class WizardStateChangeListener extends TaskProcessorAdapter {
        /**
         * A wait cursor covers the frame from submission until the task ends.
         */
        @Override
        public void taskSubmitted(final TaskSubmittedEvent event) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }

        @Override
        public void taskCompleted(final TaskCompletedEvent event) {
            // Completion is what moves the GUI to a new step; the cursor is reset only after the
            // GUI has caught up.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    setGuiForStep();
                    setCursor(null);
                }
            });
        }

        @Override
        public void taskFailed(final TaskFailedEvent event) {
            // Failure and cancellation only restore the cursor; the shown step stays as it was.
            setCursor(null);
        }

        @Override
        public void taskCanceled(final TaskCanceledEvent event) {
            setCursor(null);
        }

        /**
         * Runs directly on the dispatch thread, otherwise queues itself there.
         */
        private void setCursor(final Cursor cursor) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    MapConversionWizard.this.setCursor(cursor);
                }
            };
            if (SwingUtilities.isEventDispatchThread()) {
                runnable.run();
            } else {
                SwingUtilities.invokeLater(runnable);
            }
        }
    }

    @NotThreadSafe
    private class MapWindowListener extends WindowAdapter {
        @Override
        public void windowClosing(final WindowEvent event) {
            assert SwingUtilities.isEventDispatchThread();
            // Reached on every close, including Cancel and Escape via close; the edit model is
            // disposed before the wizard model cleans up for exit.
            editModel.dispose();
            wizardModel.cleanUpForExit();
        }
    }
}
