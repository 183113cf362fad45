/*
 * Builds the main designer window around a shared Graphboard: a start panel in the centre, a
 * status bar at the bottom and a menu bar, with the centre later swapped for the graphboard itself
 * by showGraphboard. Instances come only from makeVizDesignerFrame, which runs the constructor and
 * then initialize, so the help handler is already set on the graphboard when initialize reads it.
 * Preferences are read at startup and written back from a model listener, so the row reduction
 * count and edit mode carry over between runs. Other code adds components to the vector from
 * getComponentVector, and the first of them gets focus when the window first gains focus.
 */
package com.qualara.vis.graphboard;

import com.qualara.pes.help.HelpUtil;
import com.qualara.pes.jaxws.PESBrowser;
import com.qualara.pes.util.PESCredentials;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.actions.program.ExitAction;
import com.qualara.vis.graphboard.menu.DebugMenu;
import com.qualara.vis.graphboard.menu.add.AddMenu;
import com.qualara.vis.graphboard.menu.edit.EditMenu;
import com.qualara.vis.graphboard.menu.file.FileMenu;
import com.qualara.vis.graphboard.menu.help.HelpMenu;
import com.qualara.vis.graphboard.menu.tools.ToolsMenu;
import com.qualara.vis.graphboard.menu.view.ViewMenu;
import com.qualara.vis.graphboard.start.StartPanel;
import com.qualara.vis.graphboard.template.WorkbenchTemplateBuilder;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.GraphboardTool;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.KeyStroke;

/**
 * The main Visualization Designer start frame.
 * 
 */
public final class VizDesignerFrame extends JFrame {

    /**
     * The general help topic is bound to the frame, the menu bar and the status bar, while the
     * start panel gets its own topic.
     */
    private static final String HELP_ID = "visworkbench_intro";
    private static final String START_HELP_ID = "vizworkbench_intro_startscreen";

    private static final String FRAME_ICON = "viz.gif";

    private final Graphboard graphboard;
    private WorkbenchTemplateBuilder templateBuilder;
    private StartPanel startPanel;
    /**
     * Filled by other code through getComponentVector; the first element is focused on the
     * window's first focus gain, so the vector is expected to hold at least one component by then.
     */
    private Vector<Component> componentVec = new Vector<Component>();

    private VizDesignerFrame(Graphboard graphboard, DesignerHelper helpHandler) {
        super(GraphboardInternationalization.getLocalizedMessage("title"));
        this.graphboard = graphboard;
        graphboard.setHelpHandler(helpHandler);
    }

    private void initialize() {
        try {
            // The default of 20000 applies when no preference is stored; a model exception here is
            // dropped and the model keeps its own value.
            graphboard.getModel().setRowReductionCount(
                    GraphboardPreferences.getInt("row-reduction-count", 20000));
        } catch (NviznModelException exc) {
            // ignore this
        }

        try {
            // On failure the error goes to the graphboard's error handler and the frame is still
            // built, with templateBuilder left unset.
            templateBuilder = new WorkbenchTemplateBuilder(graphboard);
        } catch (VisualizationException e) {
            graphboard.getErrorHandler().handleThrowable(e);
        }

        this.setLayout(new BorderLayout());

        startPanel = new StartPanel(graphboard, this);

        this.add(startPanel, BorderLayout.CENTER);

        GraphboardStatusBar statusBar = new GraphboardStatusBar(graphboard, this);
        this.add(statusBar, BorderLayout.SOUTH);

        // Add the menu bar
        JMenuBar bar = new JMenuBar();
        HelpUtil.addHelpKeyListenerRecursively(bar, graphboard.getHelpHander(), HELP_ID);

        bar.add(new FileMenu(graphboard, templateBuilder));
        bar.add(new EditMenu(graphboard, templateBuilder));

        bar.add(new ViewMenu(graphboard, templateBuilder));

        // The debug menu appears only when the "debug" preference is true, placed between View and
        // Add.
        if (GraphboardPreferences.getBoolean("debug", false)) {
            bar.add(new DebugMenu(graphboard, templateBuilder));
        }

        bar.add(new AddMenu(graphboard, templateBuilder));
        bar.add(new ToolsMenu(graphboard, templateBuilder));

        bar.add(new HelpMenu(graphboard, templateBuilder));

        this.setJMenuBar(bar);
        // Closing does nothing by itself; the listener below hands the event to the EXIT action,
        // which decides whether the window actually closes.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                ((ExitAction) ((VizDesignerFrame) e.getSource()).graphboard.getSwingActions().EXIT)
                        .exitWindow(e);
            }
        });

        // Restores the saved position and size under the "application" key, falling back to 10,10
        // with 640x480.
        GraphboardPreferences.persistLocation(this, "application", 10, 10, 640, 480);
        // Writes edit mode and row reduction count back to the same preference keys read at
        // startup, so the next run starts with the last values.
        graphboard.getModel().addListener(new NviznModelEventListener() {
            public void modelChanged(NviznModelEvent e) {
                if (e.getType() == NviznModelEvent.EDIT_MODE_CHANGED) {
                    GraphboardPreferences.setBoolean("workbench-edit-enabled",
                            graphboard.isEditEnabled());
                } else if (e.getType() == NviznModelEvent.SPECIFICATION_CHANGED) {
                    GraphboardPreferences.setInt("row-reduction-count", graphboard.getModel()
                            .getRowReductionCount());
                }
            }
        });

        // Runs after the listener is registered, so the restored edit mode goes through the same
        // model path as a user change.
        graphboard.setEditEnabled(GraphboardPreferences.getBoolean("workbench-edit-enabled", false));

        if (graphboard.getHelpHander() != null) {
            HelpUtil.addHelpKeyListener(this, graphboard.getHelpHander(), HELP_ID);
            HelpUtil.addHelpKeyListenerRecursively(statusBar, graphboard.getHelpHander(), HELP_ID);
            HelpUtil.addHelpKeyListenerRecursively(startPanel, graphboard.getHelpHander(),
                    START_HELP_ID);
        }

        this.setIconImage(GraphboardTool.makeImage(FRAME_ICON));

        PESBrowser.setCredentials((PESCredentials) graphboard.getCredentials());

        // give focus to the first registered component when the window first gains focus
        this.addWindowFocusListener(new WindowAdapter() {
                    // Per-listener flag so focus is moved only on the first focus gain, not each
                    // time the user returns to the window.
                    private boolean isInitial = true;

                    public void windowGainedFocus(WindowEvent e) {
                        if (isInitial) {
                            componentVec.get(0).requestFocusInWindow();
                            isInitial = false;
                        }
                    }
                });

        KeyStroke deleteKey = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        // For a JFrame the direct children are its root pane, so binding Delete with
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the key trigger DELETE_SELECTED wherever focus
        // sits inside the frame.
        for (Component component : this.getComponents()) {
            if (component instanceof JComponent) {
                ((JComponent) component).getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                        deleteKey, "DELETE");
                ((JComponent) component).getActionMap().put("DELETE",
                        graphboard.getSwingActions().DELETE_SELECTED);
            }
        }
    }

    public static VizDesignerFrame makeVizDesignerFrame(Graphboard graphboard, DesignerHelper helpHandler) {
        VizDesignerFrame vdf = new VizDesignerFrame(graphboard, helpHandler);
        vdf.initialize();
        return vdf;
    }

    public WorkbenchTemplateBuilder getTemplateBuilder() {
        return templateBuilder;
    }

    public void showGraphboard() {
        // Swaps the start panel for the graphboard in the centre region; validate is needed so the
        // layout picks up the change.
        this.remove(this.startPanel);
        this.add(graphboard, BorderLayout.CENTER);
        this.validate();

        // Focus goes to the visualization's component so keyboard input reaches it straight away.
        graphboard.getVisualizationComponent().getJComponent().requestFocusInWindow();
    }

    public Vector<Component> getComponentVector() {
        return componentVec;
    }
}
