/*
 * A Swing frame that guides the user through four steps of map data conversion and shows one
 * step's panel at a time. The frame has a step title and message, a card area that switches
 * between a logo and a task list, show-labels and show-color checkboxes, and navigation buttons
 * above a card panel that holds the four step panels. WizardModel holds the step index and display
 * flags, and EditModel wraps it with mementos and its own task processor. Listeners on both task
 * processors set the wait cursor, report errors, enable the toggles and, after a task completes,
 * call setGuiForStep so the GUI catches up with the model. Everything runs on the event dispatch
 * thread, and the constructor's build order matters because later steps use components made by
 * earlier ones.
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
import javax.swing.WindowConstants;

/**
 * Wizard for converting map data.
 *
 */
@NotThreadSafe
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Corp. Products: Visualization Platform\r\n\r\n" +
        "\u00A9 Copyright Example Corp. 2011\r\n\r\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP" +
        "\r\nSchedule Contract with Example Corp.\r\n\r\n")

public class MapConversionWizard extends JFrame {

    
    /**
     * Card names for the four step panels in stepPanel. Entry i belongs to the StepInfo with index
     * i, so getViewPanelKey maps a step to its card.
     */
    private static final String STEP_KEYS[] = { "step1", "step2", "step3", "step4" };
    /**
     * Card name of the logo label in taskAndIconPanel.
     */
    private static final String LOGO = "logo";
    /**
     * Card name of the task list panel in taskAndIconPanel.
     */
    private static final String TASK = "task";
    
    /**
     * Model shared with the step panels, the actions and editModel. Its step index selects the
     * entry of stepInfos that is shown.
     */
    private WizardModel wizardModel;
    private JLabel stepLabel;
    private JTextArea stepMsgArea;
    /**
     * Four entries, one per step, indexed by wizardModel.getStepIndex().
     */
    private StepInfo[] stepInfos;
    /**
     * Step panel that is currently shown. It starts as StepOne, which buildStepPanel sets, so
     * setViewPanel always has a previous panel to finish.
     */
    private ViewPanel viewPanel;
    private JPanel stepPanel;
    private JPanel taskAndIconPanel;
    private JLabel taskLabel;
    private JList taskList;
    private JTextArea taskMsgArea;
    
    /**
     * Last view panel state that setGuiForStep applied. It is null until the first call, which
     * therefore always counts as a step switch.
     */
    private ViewPanel.State state;
    private EditModel editModel;
    /**
     * Layout of stepPanel, used by setViewPanel to bring a step's card to the front.
     */
    private CardLayout cardLayout;
    

    /**
     * Just for testing.
     * @param args
     */
    public static void main(String args[]) {
        // The frame is built on the event dispatch thread because the constructor and the builders
        // assert that thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // DebugHelper only prints help ids, so this frame can run without a real help
                // system.
                MapConversionWizard wizard = new MapConversionWizard(new DebugHelper());
                wizard.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
                wizard.setVisible(true);
            }
        });
    }
    
    /**
     * Create and initialize the GUI.
     * 
     */
    public MapConversionWizard(Helper helper) {
        // The title is read from the localized message table. The assertion requires callers to
        // construct the wizard on the event dispatch thread.
        super(MapLocalization.getLocalizedMessage("wizardTitle"));
        assert SwingUtilities.isEventDispatchThread();

        setIconImage(getIcon("wizard-map-product-icon.png").getImage());

        // The helper is stored in the model, which is where HelpAction's handleHelp call is sent.
        wizardModel = new WizardModel();
        wizardModel.setHelper(helper);
        
        // Both Wizard and EditModel handle these
        wizardModel.addTaskProcessorListener(new ErrorReporter());
        // Registered on the wizard task processor, this listener turns the wait cursor on and off,
        // and on completion it refreshes the step GUI.
        wizardModel.addTaskProcessorListener(new WizardStateChangeListener());

        // The monitor is tied to the wizard task processor and is registered below as one of its
        // listeners, with a delay of 50 set first.
        TaskProcessorMonitor monitor = 
        	new TaskProcessorMonitor(this, 
        						     MapLocalization.getLocalizedMessage("wizardTitle"), 
        						     wizardModel.getTaskProcessor());
        monitor.setDelay(50);
        wizardModel.addTaskProcessorListener(monitor);
        
        // This is not for restoring but for storing the initial state
        InitialMemento memento = 
                        new InitialMemento(new ViewPanel.State(ViewPanel.Step.STEP_3, Task.getSmoothMapTask()));
        
        // The edit model gets this frame and the starting memento. It must exist before
        // buildMainPanel, because buildTaskPanel and the toggle actions use it.
        editModel = new EditModel(wizardModel, this, memento);
        this.addWindowListener(new MapWindowListener());

        // The step infos must exist before buildMainPanel, because buildStepPanel attaches a view
        // panel to each of them.
        this.stepInfos = buildStepInfos();

        // buildMainPanel creates stepLabel, stepMsgArea, taskList and viewPanel, which the next
        // three calls all use.
        buildMainPanel();
        editModel.addColorAndLabelActions();
        // sizeComponents leaves the texts of the last step in the header. The following
        // setGuiForStep call replaces them, since state is still null.
        sizeComponents();                   // Must follow creation of sub-panels
        setGuiForStep();
        
	    // Restores the saved bounds under this key, falling back to position 50,50 and size
	    // 800x600.
	    GraphboardPreferences.persistLocation(this, "map-conversion-wizard", 50, 50, 800, 600);
        
        // These listeners are on the edit model's own task processor, separate from the ones
        // registered on the wizard model above.
        editModel.addTaskProcessorListener(new UndoableModelMonitor(this, 
        	MapLocalization.getLocalizedMessage("wizardTitle"), 
        	editModel));
        editModel.addTaskProcessorListener(new ErrorReporter());

        // Give feedback when task is called.
        editModel.addPropertyChangeListener(EditModel.TASK, new PropertyChangeListener() {
        	public void propertyChange(final PropertyChangeEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                	public void run() {
                        setTaskMsg((Task)e.getNewValue());
                    }
        		});
        	}
        });
    }

    /**
     * Passes the file chooser to step 4.
     * @param fileChooser File chooser to use or {@code null}.
     */
    public void setExternalFileChooser(JFileChooser fileChooser) {
        // Index 3 is step 4, whose StepFour panel receives the chooser. This call works only after
        // the constructor has attached the view panels.
        stepInfos[3].getViewPanel().setExternalFileChooser(fileChooser);
    }

    /**
     * Gets the full path of an external data file or returns {@code null} if not in use.
     * @return Full path or {@code null} if no external data file in use
     */
    public String getExternalDataFilePath() {
        // The result stays null unless the model reports an external data file, in which case the
        // path comes from step 4's model data.
        String path = null;
        if (wizardModel.isExternalDataFile()) {
            // The step object of step 4's panel model is cast to WizardModel.Four to read the
            // chosen data file.
            WizardModel.Four data = (WizardModel.Four)stepInfos[3].getViewPanel().model.getStep();
            path = data.getDataFile();
        }
        
        return path;
    }
    
    /**
     * Gets the full path of the temporary data file or returns {@code null}
     * if no external data file is in use.
     * 
     * @return Full path or {@code null} if no external data file in use
     */
public String getTmpDataFilePath() {
    String path = null;
    // The temporary path is returned only while an external data file is in use; otherwise the
    // method returns null.
    if (wizardModel.isExternalDataFile()) {
        path = wizardModel.getTmpDataFilePath();
    }
    
    return path;
}
    /**
     * Sets whether only native file dialogs should be shown on the Mac.
     * 
     * @param showMacNativeFileDialogs {@code true} if only native file dialogs should be shown
     */
    public void setShowMacNativeFileDialogs(boolean showMacNativeFileDialogs) {
        // Passed through to the model, which holds the flag.
        wizardModel.setShowMacNativeFileDialogs(showMacNativeFileDialogs);
    }
    
    /**
     * Sets the GUI for current step and executes the update task for Step 4.
     */
    void setGuiForStep() {
        // The method acts only when the model's step differs from the last applied state, so calls
        // from every completed task are cheap when the step has not changed.
        assert SwingUtilities.isEventDispatchThread();
        ViewPanel.State viewPanelState = wizardModel.getViewPanelState();
        // True on the first call, when state is null, and whenever the step recorded in the model
        // differs from the step last shown.
        if (state == null || !viewPanelState.getStep().equals(state.getStep())) {    // Step switch
            // Set only when leaving step 4, where the checkbox flags can differ from those saved
            // in the current memento.
            boolean modified;
            com.qualara.vis.util.task.Task updateTask = null;

            // If moving from step 4, then check for modifications to model. If so,
            // update view.
            if (state != null && state.getStep() == ViewPanel.Step.STEP_4) {
                WizardMemento memento = editModel.getCurrent();
                // For example, if the memento has color on and labels off but the model now has
                // color off, modified becomes true and an update task is built for the new state.
                modified = memento.isColor() != wizardModel.isShowColor();
                modified |= memento.isLabel() != wizardModel.isShowLabels();
                if (modified) {
                    updateTask = TaskHelper.getUpdateTask(viewPanelState, editModel);
                }
            }
            
            // The step index chooses which StepInfo supplies the header texts, the panel and
            // whether the task list shows.
            final int index = wizardModel.getStepIndex();
            StepInfo info = stepInfos[index];
            stepLabel.setText(info.getLabel());
            stepMsgArea.setText(info.getMessage());
            // The new panel is shown before updateTaskIconPanel runs, because on step 3 that
            // method casts viewPanel to StepThreeView.
            setViewPanel(info);
            updateTaskIconPanel(info);
            // state is recorded before the update task is submitted, so the setGuiForStep call
            // made when that task completes finds the same step and changes nothing.
            state = viewPanelState;

            // The update task runs only after the GUI has switched to the new step.
            if (updateTask != null) {
                editModel.submit(updateTask, 25);
            }
        }
    }

    /**
     * Sets which panel in the task/icon panel is visible.
     */
     private void updateTaskIconPanel(final StepInfo info) {
        // The task card shows only for steps marked as task steps in buildStepInfos, which is step
        // 3 alone. Every other step shows the logo and hides the task label and message.
        assert SwingUtilities.isEventDispatchThread();
         CardLayout layout = (CardLayout)taskAndIconPanel.getLayout();
        if (info.isTask()) {
            // Show 'Tasks'
             layout.show(taskAndIconPanel, TASK); 
             taskLabel.setText(MapLocalization.getLocalizedMessage("tasks"));
             taskLabel.setVisible(true);
             // The description comes from the list's current selection, so a task is expected to
             // be selected whenever the task step is shown.
             Task selectedTask = (Task)taskList.getSelectedValue();
             taskMsgArea.setText(selectedTask.getDescription());
              taskMsgArea.setVisible(true);
             
              // Update ControlPanel
              ((StepThreeView)viewPanel).setControlPanel((Task)taskList.getSelectedValue());
        } else {
            // Show icon
            layout.show(taskAndIconPanel, LOGO);
            // The label and message are cleared as well as hidden, so no old task text remains
            // when a task step is shown again.
            taskLabel.setText("");
            taskLabel.setVisible(false);
            taskMsgArea.setText("");
            taskMsgArea.setVisible(false);
        }
    }
     
    /**
     * Define renderer for taskList.
     * @return renderer that shows the task names
     */
    private ListCellRenderer makeCellRenderer() {
        // The renderer starts from the default label and replaces the text with the task name
        // padded by one space on each side. Values that are not Task keep the default text.
        assert SwingUtilities.isEventDispatchThread();

        return new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index,
                                                          boolean isSelected, boolean cellHasFocus)
            {
                assert SwingUtilities.isEventDispatchThread();
                JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected,
                        cellHasFocus);

                if (value instanceof Task) {
                    Task task = (Task)value;
                    label.setText(" " + task.getName() + " ");
                }
                
                return label;
            }
        };
    }

    /**
     * Builds the contents of the task and messages panel.
     * @return task and messages panel
     */
    private JPanel buildTaskPanel() {
        assert SwingUtilities.isEventDispatchThread();
        
        // The list is handed to the edit model before its renderer is set. Single selection keeps
        // one task for the description and the step-3 control panel.
        taskList = new JList();
        taskList.setBorder(BorderFactory.createLineBorder(Color.gray));
        taskList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        editModel.setTaskList(taskList);
        taskList.setCellRenderer(makeCellRenderer());

        JPanel panel = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        panel.setLayout(gridbag);
        // A single cell anchored at the top left with weighty 1 keeps the list at the top of the
        // taller panel, with 3 pixels to its right.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(0, 0, 0, 3);
        gridbag.setConstraints(taskList, c);
        panel.add(taskList);
        
        // taskLabel must already exist here. buildMainPanel creates it before calling
        // buildTaskAndIconPanel, which calls this method. The mnemonic falls back to 'T' when no
        // localized one is found.
        MapLocalization.setMnemonicOnLabelForComponent(taskLabel, taskList, "taskMnemonic", 'T');
        return panel;
    }
 
    /**
     * Returns the panel that is currently visible.
     */
    ViewPanel getViewPanel() {
        assert SwingUtilities.isEventDispatchThread();
        return viewPanel;
    }

    /**
     * Sets the text in the messages panel.
     */
    void setTaskMsg(Task task) {
        assert SwingUtilities.isEventDispatchThread();
        // The description shows only while the current step is a task step. On other steps the
        // message area is hidden and left empty.
        if (stepInfos[wizardModel.getStepIndex()].isTask()) {
            taskMsgArea.setText(task.getDescription());
        }
    }
    
    /**
     * Calls {@code viewPanel}'s {@code finish()} method and replaces it with the panel specified in the
     * StepInfo.
     * @param info StepInfo for the step to be shown
     */
    private void setViewPanel(StepInfo info) {
        // The old panel is finished before the switch, and the new one reloads from the model
        // before its card is shown. The model's help id then follows the panel on screen.
        assert SwingUtilities.isEventDispatchThread();
        viewPanel.finish();
        viewPanel = info.getViewPanel();
        viewPanel.updateFromModel();
        wizardModel.setHelpId(viewPanel.getHelpId());
        cardLayout.show(stepPanel, info.getViewPanelKey());
    }
    
    /**
     * The frame is packed once with each step's title and message to measure the tallest ones, so
     * later step changes do not make the header jump. The message height starts at five times the
     * font size, for example 60 for a 12-point font.
     */
    private void sizeComponents() {
        assert SwingUtilities.isEventDispatchThread();
        this.pack();
        
        // Set minimum size to largest of any step.
        int width = 0, height = 0, msgWidth = 0, msgHeight = stepMsgArea.getFont().getSize() * 5;
        
        for (StepInfo info : stepInfos) {
            stepLabel.setText(info.getLabel());
            stepMsgArea.setText(info.getMessage());
            // pack runs after the texts are set, so the preferred sizes read below reflect this
            // step's text.
            this.pack();
            
            Dimension size = stepLabel.getPreferredSize();
            width = Math.max(size.width, width);
            height = Math.max(size.height, height);
            
            size = stepMsgArea.getPreferredSize();
            msgWidth = Math.max(size.width, msgWidth);
            msgHeight = Math.max(size.height, msgHeight);
        }

        // For example, if the tallest title is 20 pixels high, the label's minimum becomes 100 by
        // 21 and the message area's maximum height is its tallest height plus 1, with a width of
        // 700.
        stepLabel.setMinimumSize(new Dimension(100, height + 1));
        stepMsgArea.setMaximumSize(new Dimension(700, msgHeight + 1));
        
    }
    
    /**
     * Just pulls all the display strings for the steps into one method.
     * @return StepInfos for all steps.
     */
    private StepInfo[] buildStepInfos() {
        // Only step 3 (index 2) is marked as a task step. Each index also selects that step's card
        // key in STEP_KEYS.
        assert SwingUtilities.isEventDispatchThread();
        StepInfo[] array = new StepInfo[4];

        array[0] = new StepInfo(MapLocalization.getLocalizedMessage("step1"),
                                MapLocalization.getLocalizedMessage("step1msg"),
                                0,
                                false);
        array[1] = new StepInfo(MapLocalization.getLocalizedMessage("step2"),
                                MapLocalization.getLocalizedMessage("step2msg"),
                                1,
                                false);
            array[2] = new StepInfo(MapLocalization.getLocalizedMessage("step3"),
                                    MapLocalization.getLocalizedMessage("step3msg"),
                                    2,
                                    true);
        
        array[3] = new StepInfo(MapLocalization.getLocalizedMessage("step4"),
                                MapLocalization.getLocalizedMessage("step4msg"),
                                3,
                                false);

        return array;
    }
    
    /**
     * Builds the wizard dialog main panel that contains step info, task info, main panel and nav
     * buttons.
     */
    private void buildMainPanel() {
        // Grid rows: 0 is the step title and 1 its message, both spanning two columns; 2 holds the
        // task label and task message; 3 the task/logo panel; 4 and 5 the checkboxes; 6 the
        // buttons. The step panel fills column 1 across rows 3 to 5.
        assert SwingUtilities.isEventDispatchThread();
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());

        // Add text annotating current step to main panel.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(15, 10, 5, 10);
        c.fill = GridBagConstraints.HORIZONTAL;
        stepLabel = new JLabel();
        // The minimum width of 450 keeps short titles from narrowing the column. sizeComponents
        // later sets this minimum again.
        stepLabel.setMinimumSize(new Dimension(450,10));
        mainPanel.add(stepLabel, c);
        c.gridy++;
        
        // weightx 1 lets the message column take the spare width of the window.
        c.weightx = 1.0;
        c.insets = new Insets(5, 10, 5, 10);
        c.fill = GridBagConstraints.HORIZONTAL;
        stepMsgArea = new JTextArea();
        stepMsgArea.setEditable(false);
        stepMsgArea.setLineWrap(true);
        stepMsgArea.setWrapStyleWord(true);
        stepMsgArea.setOpaque(false);
        c.weighty = 0.0;
        mainPanel.add(stepMsgArea, c);
                
        c.gridy++;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.SOUTHWEST;
        c.weightx = 0.0;
        // The task label and task message share row 2; the label is in column 0 and the message in
        // column 1.
        taskLabel = new JLabel();
        mainPanel.add(taskLabel, c);
        c.gridx = 1;
        c.weightx = 1.0;
        
        taskMsgArea = new JTextArea();
        taskMsgArea.setEditable(false);
        taskMsgArea.setLineWrap(true);
        taskMsgArea.setWrapStyleWord(true);
        taskMsgArea.setOpaque(false);
        taskMsgArea.setRows(2);
        mainPanel.add(taskMsgArea, c);
        
        // Arbitrary width of twice height
        int height = taskMsgArea.getFont().getSize()*2 + 6;     // Fudge factor
        taskMsgArea.setPreferredSize(new Dimension(height * 2, height * 2));
        
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy++;
        c.insets = new Insets(0, 5, 5, 0);
        c.anchor = GridBagConstraints.NORTHWEST;
        // The task/logo panel keeps its preferred size but its row takes all spare vertical space,
        // anchored at the top left.
        c.weighty = 1.0;            // Take up all vertical space.
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;       // Do not Grow to fit container
        mainPanel.add(buildTaskAndIconPanel(), c);
        
        // Toggle labels checkbox
        c.weighty = 0.0;
        c.gridy++;
        c.insets = new Insets(5, 10, 0, 10);
        c.anchor = GridBagConstraints.SOUTHWEST;
        // The checkbox starts from the model flag, and the listener keeps it in step when the flag
        // changes by other means than this box.
        final JCheckBox labelCheckBox = new JCheckBox(new ToggleShowLabelsAction());
        // The action starts disabled and is enabled only through ToggleEnabler, on steps 3 and 4
        // when no task is running.
        labelCheckBox.setSelected( wizardModel.isShowLabels() );
        wizardModel.addPropertyChangeListener("showLabels", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                labelCheckBox.setSelected( (Boolean)e.getNewValue() );
            }
        });
        mainPanel.add(labelCheckBox, c);
        
        // Toggle color checkbox
        c.gridy++;
        c.insets = new Insets(5, 10, 5, 10);
        final JCheckBox colorCheckBox = new JCheckBox(new ToggleShowColorAction());
        colorCheckBox.setSelected( wizardModel.isShowColor() );
        wizardModel.addPropertyChangeListener("showColor", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                colorCheckBox.setSelected( (Boolean)e.getNewValue() );
            }
        });
        mainPanel.add(colorCheckBox, c);
        
        
        c.gridy++;
        c.insets = new Insets(5, 10, 5, 10);
        // The same NextAction drives the Next button and is passed to step 1's panel through
        // buildStepPanel.
        NextAction nextAction = new NextAction(this, wizardModel);
        JPanel outerButtonPanel = makeButtonPanel(nextAction);
        // The insets set two lines up are replaced here, before the button panel is added.
        c.insets = new Insets(5, 10, 10, 10);
        c.anchor = GridBagConstraints.NORTH;
        c.gridwidth = 2;
        mainPanel.add(outerButtonPanel, c);
        
        // Add the main panel to the content pane.
        getContentPane().add(mainPanel);
        
        // Column 1 from row 3 down, three rows tall, filling both ways, so the step panel takes
        // the large lower-right area.
        c.gridy = 3;
        c.gridx = 1;
        c.gridwidth = 1;
        c.gridheight = 3;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        stepPanel = buildStepPanel(nextAction);
        mainPanel.add(stepPanel, c);
        
        // Key bindings
        KeyStroke escStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // Escape runs a CancelAction, which closes the wizard the same way as the Cancel button.
        addKeyBinding(mainPanel, escStroke);
        
        // 800 by 600 matches the default size used for the saved window location.
        setMinimumSize(new Dimension(800,600));
    }

    /**
     * Two cards, the logo and the task list, with the logo shown first. updateTaskIconPanel
     * switches between them per step.
     */
    private JPanel buildTaskAndIconPanel() {
        assert SwingUtilities.isEventDispatchThread();
        taskAndIconPanel = new JPanel();
        final CardLayout layout = new CardLayout();
        taskAndIconPanel.setLayout(layout);
        
        JLabel iconLabel = new JLabel(getIcon("wizardLogo.png"));
        taskAndIconPanel.add(iconLabel, LOGO);
        // buildTaskPanel creates taskList, which updateTaskIconPanel and setTaskMsg's caller rely
        // on later.
        JPanel taskPanel = buildTaskPanel();
        taskAndIconPanel.add(taskPanel, TASK);
        
        // Initially visible panel
        layout.show(taskAndIconPanel, LOGO);
        
        return taskAndIconPanel;
    }

    /**
     * Builds the card panel holding the view panels of all steps.
     * @param nextAction action for the next button, passed to step 1
     * @return panel showing the view panel of the current step
     */
    private JPanel buildStepPanel(NextAction nextAction) {
        // Each step panel is created once and kept in its StepInfo, so moving back and forth
        // reuses the same panels. viewPanel starts as StepOne, so setViewPanel has a panel to
        // finish on its first call.
        assert SwingUtilities.isEventDispatchThread();
        JPanel outerPanel = new JPanel();
        
        cardLayout = new CardLayout();
        outerPanel.setLayout(cardLayout);
        
        viewPanel = new StepOne(wizardModel, nextAction);
        stepInfos[0].setViewPanel(viewPanel);
        stepInfos[1].setViewPanel(new StepTwo(wizardModel));
        stepInfos[2].setViewPanel(new StepThreeView(wizardModel));
        stepInfos[3].setViewPanel(new StepFour(wizardModel));
        // Each panel is added under STEP_KEYS[i], the same key its StepInfo returns from
        // getViewPanelKey.
        for (int i = 0; i < 4; i++) {
            outerPanel.add(stepInfos[i].getViewPanel(), STEP_KEYS[i]);
        }
        
        cardLayout.show(outerPanel, STEP_KEYS[0]);
        
        return outerPanel;
    }
    
    /**
     * Creates a listener that calls {@code MapConversionWizard.close()} on {@code taskCompleted} and
     * {@code taskFailed}.
     * 
     * @return A listener that listens to the wizard task processor.
     */
    TaskProcessorListener getCloseWhenFinishedListener() {
        // The returned listener closes the wizard when a task completes or fails, but not when one
        // is cancelled.
        assert SwingUtilities.isEventDispatchThread();

        return new CloseWhenFinished();
    }

    /**
     * 
     * @return {@code JPanel} containing buttons for navigation and cancel
     */
    private JPanel makeButtonPanel(Action nextAction) {
        // On macOS the Mac labels are used and help sits at the left, with cancel taking the spare
        // width before back, next and finish. Other platforms keep JPanel's default FlowLayout in
        // the order back, next, finish, cancel, help.
        assert SwingUtilities.isEventDispatchThread();
        JPanel panel = new JPanel();
        
        JButton backButton = new JButton(new BackAction(this, wizardModel));
        JButton nextButton = new JButton(nextAction);
        JButton finishButton = new JButton(new FinishAction(this, wizardModel));
        JButton cancelButton = new JButton(new CancelAction());
        JButton helpButton = new JButton(new HelpAction());

        UiHelper.setupMacHelpButton(helpButton);
        
        if (UiHelper.isMacOS()) {
            backButton.setText(MapLocalization.getLocalizedMessage("back_mac"));
            nextButton.setText(MapLocalization.getLocalizedMessage("next_mac"));
            finishButton.setText(MapLocalization.getLocalizedMessage("finish_mac"));
            panel.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            int anchor = GridBagConstraints.FIRST_LINE_START;
            Insets i = new Insets(0, 4, 0, 0);
            c.weightx = 0.0;
            c.weighty = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            addUsingGBL(panel, helpButton, c, 0, 0, 1, 1, anchor, null);
            anchor = GridBagConstraints.FIRST_LINE_END;
            // weightx 1 makes the cancel cell take the spare width, and the end anchor keeps the
            // button at the right of that cell, next to back.
            c.weightx = 1.0;
            c.fill = GridBagConstraints.NONE;
            addUsingGBL(panel, cancelButton, c, 1, 0, 1, 1, anchor, i);
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 0.0;
            addUsingGBL(panel, backButton, c, 2, 0, 1, 1, anchor, i);
            addUsingGBL(panel, nextButton, c, 3, 0, 1, 1, anchor, i);
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 0.0;
            addUsingGBL(panel, finishButton, c, 4, 0, 1, 1, anchor, i);
            
        } else {
            panel.add(backButton);
            panel.add(nextButton);
            panel.add(finishButton);
            panel.add(cancelButton);
            panel.add(helpButton);
        }

        return panel;
    }
    
    /**
     * The shared constraints object is overwritten on each call, so any field not set here carries
     * over from the caller's previous settings. Null insets become zero insets.
     */
    private void addUsingGBL(Container c, JComponent comp, GridBagConstraints gbc, int x, int y, 
                             int width, int height, int anchor, Insets insets) {
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = width;
        gbc.gridheight = height;
        gbc.anchor = anchor;
        if (insets == null) {
            gbc.insets = new Insets(0, 0, 0, 0);
        } else {
            gbc.insets = insets;
        }
        
        c.add(comp, gbc);
    }
    
    private void addKeyBinding(JComponent component, KeyStroke keyStroke) {
        assert SwingUtilities.isEventDispatchThread();
        // The key stroke is mapped to the name "DOIT" in the component's input map, and that name
        // to a new CancelAction in its action map.
        component.getInputMap().put(keyStroke, "DOIT");
        component.getActionMap().put("DOIT", new CancelAction());
    }
    private ImageIcon getIcon(String name) {
        assert SwingUtilities.isEventDispatchThread();
        // The resource path is absolute, so icons resolve from the resource folder regardless of
        // this class's package.
        URL url  = getClass().getResource("/com/qualara/vis/map/wizard/resource/" + name);
        Image image = Toolkit.getDefaultToolkit().getImage(url);
        // The ImageIcon constructor waits, through a media tracker, for the toolkit image to load
        // before returning.
        return new ImageIcon(image);
    }
    
    /**
     * Dispose of this wizard.
     */
    private void close() {
        // The frame is hidden, then a WINDOW_CLOSING event is sent so that MapWindowListener
        // disposes the edit model and cleans up the wizard model. The default close operation then
        // decides what happens to the frame.
        Runnable runnable = new Runnable() {
            public void run() {
                setVisible(false);
                MapConversionWizard.this.dispatchEvent(
                        new WindowEvent(MapConversionWizard.this, WindowEvent.WINDOW_CLOSING));
            }
        };

        // close is called by CloseWhenFinished from task listeners, which may run off the event
        // dispatch thread, so the work is queued there in that case.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    /***************** Classes begin **********************/
    
    /**
     * Action invoked when errors occur outside the dispatch thread.
     * Display a message if a task fails.
     */
    @ThreadSafe
    private class ErrorReporter extends TaskProcessorAdapter {
        
        /**
         * The listener is registered on both task processors. Each failure prints the stack trace
         * and shows a modal error dialog, queued on the event dispatch thread, with a message
         * derived from the cause.
         */
        public void taskFailed(final TaskFailedEvent e) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    e.getCause().printStackTrace();  // assist in debugging
                    String msg = ErrorInternationalization.getMessage(e.getCause());
                    String title = ErrorInternationalization.getLocalizedMessage("windowTitle");
                    JOptionPane.showMessageDialog(MapConversionWizard.this, msg, title, JOptionPane.ERROR_MESSAGE);
                }
            });
        }
    }
    
    /**
     * Restores the cursor when task completes, fails, or is cancelled. Sets cursor to WAIT when task is
     * submited.
     */
    @ThreadSafe
    private class WizardStateChangeListener extends TaskProcessorAdapter {
        
        /**
         * This call may come from any thread. The private setCursor below applies the change
         * directly on the event dispatch thread and queues it otherwise.
         */
        public void taskSubmitted(TaskSubmittedEvent e) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        
        /**
         * Completion refreshes the step GUI first. If the finished task moved the model to another
         * step, the wizard switches to it here.
         */
        public void taskCompleted(TaskCompletedEvent e) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setGuiForStep();
                    setCursor(null);
                }
            });
        }
        
        public void taskFailed(TaskFailedEvent e) {
            setCursor(null);
        }
        
        public void taskCanceled(TaskCanceledEvent e) {
            setCursor(null);
        }
        
        /**
         * A null cursor restores the frame's inherited cursor, ending the wait cursor set on
         * submission.
         */
        private void setCursor(final Cursor cursor) {
            Runnable runnable = new Runnable() {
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
    
    /**
     * Just groups together all the stuff for a step.
     */
    @NotThreadSafe
    private class StepInfo {
                
        /**
         * label and message are the localized header texts; index selects the card key; isTask
         * marks the step that shows the task list.
         */
        private String label, message;
        private ViewPanel viewPanel;
        private int index;
        private boolean isTask;
        
        StepInfo(String label, String message, int index, boolean isTask) {
            assert SwingUtilities.isEventDispatchThread();
            this.label = label;
            this.message = message;
            this.index = index;
            this.isTask = isTask;
        }
        
        /**
         * The view panel is filled in later, by buildStepPanel, so getViewPanel returns null
         * before that.
         */
        private void setViewPanel(ViewPanel panel) {
            assert SwingUtilities.isEventDispatchThread();
            viewPanel = panel;
        }
        
        String getLabel() {
            assert SwingUtilities.isEventDispatchThread();
            return label;
        }
        
        String getMessage() {
            assert SwingUtilities.isEventDispatchThread();
            return message;
        }
        
        boolean isTask() {
            assert SwingUtilities.isEventDispatchThread();
            return isTask;
        }
        
        String getViewPanelKey() {
            assert SwingUtilities.isEventDispatchThread();
            return STEP_KEYS[index];
        }

        ViewPanel getViewPanel() {
            assert SwingUtilities.isEventDispatchThread();
            return viewPanel;
        }
    }
    
    /**
     * Disposes the edit model and cleans up the wizard model when the window is closing.
     */
    @NotThreadSafe
    private class MapWindowListener extends WindowAdapter {
        
        /**
         * The edit model is disposed before the wizard model cleans up. This handler runs both for
         * user closes and for the event sent by close.
         */
        public void windowClosing(WindowEvent e) {
            assert SwingUtilities.isEventDispatchThread();
            
            
            editModel.dispose();
            wizardModel.cleanUpForExit();
        }
    }

    @NotThreadSafe
    private class ToggleShowLabelsAction extends AbstractAction {
        
        /**
         * The action starts disabled and gets a ToggleEnabler that tracks step changes and tasks
         * on both models. The mnemonic falls back to 'L'.
         */
        private ToggleShowLabelsAction() {
            super(MapLocalization.getLocalizedMessage("showLabels"));
            assert SwingUtilities.isEventDispatchThread();

            putValue(MNEMONIC_KEY, (int)MapLocalization.getMnemonic("showLabelsMnemonic", 'L'));
            setEnabled(false);
            ToggleEnabler toggleEnabler = new ToggleEnabler(this);
            wizardModel.addPropertyChangeListener("stepIndex", toggleEnabler);
            wizardModel.addTaskProcessorListener(toggleEnabler);
            editModel.addTaskProcessorListener(toggleEnabler);
        }
        public void actionPerformed(ActionEvent ev) {
            assert SwingUtilities.isEventDispatchThread();
            // Only the model flag is flipped here. The listener registered in buildMainPanel
            // updates the checkbox, and the check in setGuiForStep compares the flag on leaving
            // step 4.
            wizardModel.setShowLabels( !wizardModel.isShowLabels());
        }
    }
    
    @NotThreadSafe
    private class ToggleShowColorAction extends AbstractAction {
        
        private ToggleShowColorAction() {
            super(MapLocalization.getLocalizedMessage("colorMap"));
            assert SwingUtilities.isEventDispatchThread();

            // Same wiring as the labels toggle, with 'P' as the fallback mnemonic.
            putValue(MNEMONIC_KEY, (int)MapLocalization.getMnemonic("colorMapMnemonic", 'P'));
            setEnabled(false);
            ToggleEnabler toggleEnabler = new ToggleEnabler(this);
            wizardModel.addPropertyChangeListener("stepIndex", toggleEnabler);
            wizardModel.addTaskProcessorListener(toggleEnabler);
            editModel.addTaskProcessorListener(toggleEnabler);
        }
        public void actionPerformed(ActionEvent ev) {
            assert SwingUtilities.isEventDispatchThread();
            wizardModel.setShowColor( !wizardModel.isShowColor() );
        }
    }
    
    /**
     * Close when {@code taskCompleted} or {@code taskFailed} is invoked.
     */
    @ThreadSafe
    class CloseWhenFinished extends TaskProcessorAdapter {
        
        /**
         * The wizard closes after the watched task completes or fails, but a cancelled task leaves
         * it open.
         */
        public void taskCompleted(TaskCompletedEvent e) {
            close();
        }
        
        public void taskFailed(TaskFailedEvent e) {
            close();
        }
    }

    @NotThreadSafe
    private class CancelAction extends WizardAction {

        /**
         * The frame and wizard model are passed to the WizardAction base along with the localized
         * text.
         */
        CancelAction() {
            super(MapConversionWizard.this, wizardModel, MapLocalization.getLocalizedMessage("cancel"));
            assert SwingUtilities.isEventDispatchThread();
        }

        /**
         * Returns true in every case, so cancel stays available on all steps and while tasks run.
         */
        protected boolean shouldEnable() {
            assert SwingUtilities.isEventDispatchThread();
            return true;
        }
        
        public void actionPerformed(ActionEvent arg0) {
            assert SwingUtilities.isEventDispatchThread();
            close();
        }
    }
    
    
    /**
     * Invokes this wizard's helper.
     */
    @NotThreadSafe
    private class HelpAction extends AbstractAction {
        HelpAction() {
            super(MapLocalization.getLocalizedMessage("help"));
            assert SwingUtilities.isEventDispatchThread();
        }
        
        public void actionPerformed(ActionEvent e) {
            assert SwingUtilities.isEventDispatchThread();
            // The request goes to the model, which holds the helper given to the constructor.
            wizardModel.handleHelp();
        }
    }
    
    /**
     * Updates an {@code Action} to be enabled only when step 3 or 4 (step index 2 or 3) is shown
     * and there are no pending tasks.
     */
    @ThreadSafe
    private class ToggleEnabler extends TaskProcessorAdapter implements PropertyChangeListener {

        /**
         * Counts submitted tasks that have not yet completed, failed or been cancelled, across
         * both task processors this listener is added to. It is atomic because the events can
         * arrive on different threads.
         */
        private AtomicInteger tasksInQueue = new AtomicInteger();
        private final AbstractAction action;

        private ToggleEnabler(AbstractAction action) {
            tasksInQueue.set(0);
            this.action = action;
        }

        /**
         * A step change reuses the current task count, so a step switch while a task runs leaves
         * the action disabled.
         */
        public void propertyChange(PropertyChangeEvent e) {
            setState(tasksInQueue.get());
        }


        /**
         * The step index is read on the calling thread, and only the resulting flag is applied on
         * the event dispatch thread. For example, with the step index at 3 and the count dropping
         * from 1 to 0, the action becomes enabled.
         */
        private void setState(int nbrTasks) {
            final int stepIndex = wizardModel.getStepIndex();
            final boolean enable = (stepIndex == 2 || stepIndex == 3) && nbrTasks == 0;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    action.setEnabled(enable);
                }
            });
        }

        public void taskSubmitted(TaskSubmittedEvent e) {
            // Submission raises the count, so the toggle is disabled for as long as a task is
            // pending. For example, two submissions make it 2, and the toggle returns only after
            // both tasks finish.
            setState(tasksInQueue.incrementAndGet());
        }

        @Override
        public void taskCompleted(TaskCompletedEvent e) {
            // Completion, failure and cancellation each lower the count by one, so every submitted
            // task is expected to end in exactly one of these events.
            setState(tasksInQueue.decrementAndGet());
        }

        @Override
        public void taskFailed(TaskFailedEvent e) {
            setState(tasksInQueue.decrementAndGet());
        }

        @Override
        public void taskCanceled(TaskCanceledEvent e) {
            setState(tasksInQueue.decrementAndGet());
        }
    }
    
    /**
     * Only used for debugging.
     */
    @NotThreadSafe
    private static class DebugHelper implements Helper {
        
        /**
         * Prints the requested help id to standard output instead of opening help.
         */
        public void handleHelp(String id) {
            assert SwingUtilities.isEventDispatchThread();
            System.out.println("help for " + id);
        }
        
        /**
         * Ignores the help file setting.
         */
        public void setHelpFile(String preferenceKey, String path) {
            assert SwingUtilities.isEventDispatchThread();
        }
    }

}
