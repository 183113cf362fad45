/*
 * Builds and wires the application's main window. The factory makes the frame and then runs
 * initialize, which reads saved preferences and builds one template builder that every menu
 * shares. It then lays out a start panel and a status bar, and sets up close, help, focus and
 * Delete-key handling. The window first shows the start panel, and showGraphboard later puts the
 * graphboard in that same center slot. A model listener writes the edit mode and row reduction
 * count back to preferences, so they are restored on the next start.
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
import javax.swing.WindowConstants;

public final class VizDesignerFrame extends JFrame {

	private static final String HELP_ID = "visworkbench_intro";
	private static final String START_HELP_ID = "vizworkbench_intro_startscreen";
	private static final String FRAME_ICON = "viz.gif";

	private final Graphboard graphboard;
	private StartPanel startPanel;
	private WorkbenchTemplateBuilder templateBuilder;

	/**
	 * Callers fill this through getComponentVector; the first-focus listener below calls get(0),
	 * so it must hold at least one component before the window first gains focus.
	 */
	private Vector<Component> componentVec = new Vector<Component>();

	/**
	 * Private so that every instance comes from makeVizDesignerFrame, which runs initialize only
	 * after construction has finished.
	 */
	private VizDesignerFrame(final Graphboard graphboard, final DesignerHelper helper) {
		super(GraphboardInternationalization.getLocalizedMessage("title"));
		this.graphboard = graphboard;
		graphboard.setHelpHandler(helper);
	}

	private void initialize() {

		try {
			// Reads the saved row count, 20000 if none is stored; a model exception is swallowed
			// so startup goes on and the model keeps whatever count it already had.
			graphboard.getModel().setRowReductionCount(GraphboardPreferences.getInt("row-reduction-count", 20000));
		} catch (NviznModelException e3) {
			// ignored
		}


		try {
			// If building fails, the error is reported and templateBuilder stays null, and that
			// null is what the menus below and getTemplateBuilder receive.
			templateBuilder = new WorkbenchTemplateBuilder(graphboard);
		} catch (VisualizationException e2) {
			graphboard.getErrorHandler().handleThrowable(e2);
		}

		setLayout(new BorderLayout());

		startPanel = new StartPanel(graphboard, this);
		
		add(startPanel, BorderLayout.CENTER);

		
		final GraphboardStatusBar statusBar = new GraphboardStatusBar(graphboard, this);
		
		
		add(statusBar, BorderLayout.SOUTH);

		final JMenuBar menuBar = new JMenuBar();
		HelpUtil.addHelpKeyListenerRecursively(menuBar, graphboard.getHelpHander(), HELP_ID);
		menuBar.add(new FileMenu(graphboard, templateBuilder));
		menuBar.add(new EditMenu(graphboard, templateBuilder));
		menuBar.add(new ViewMenu(graphboard, templateBuilder));
		// The Debug menu appears only when the "debug" preference is true; menu order follows the
		// order of the add calls.
		if (GraphboardPreferences.getBoolean("debug", false)) {
			menuBar.add(new DebugMenu(graphboard, templateBuilder));
		}
		menuBar.add(new AddMenu(graphboard, templateBuilder));
		menuBar.add(new ToolsMenu(graphboard, templateBuilder));
		menuBar.add(new HelpMenu(graphboard, templateBuilder));
		
		setJMenuBar(menuBar);

		// Exit
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// The event source is this frame, so the cast reaches its graphboard; the shared
				// EXIT action is cast to ExitAction to reach exitWindow, and with
				// DO_NOTHING_ON_CLOSE set above, closing is left entirely to it.
				ExitAction ea = (ExitAction)((VizDesignerFrame)e.getSource()).graphboard.getSwingActions().EXIT;
				ea.exitWindow(e);
			}
		});
		
		GraphboardPreferences.persistLocation(this, "application", 10, 10, 640, 480);

		// persist design/preview edit mode
		graphboard.getModel().addListener(new NviznModelEventListener() {

			public void modelChanged(NviznModelEvent e) {
				if (e.getType() == NviznModelEvent.EDIT_MODE_CHANGED) {
					// Edit-mode changes and specification changes are saved as they happen, under
					// the same keys that startup reads.
					GraphboardPreferences.setBoolean("workbench-edit-enabled", graphboard.isEditEnabled());
				} else if (e.getType() == NviznModelEvent.SPECIFICATION_CHANGED) {
					GraphboardPreferences.setInt("row-reduction-count", graphboard.getModel().getRowReductionCount());
				}
			}
		});
		
		// Restores the last saved edit mode, with false when nothing is stored.
		graphboard.setEditEnabled(GraphboardPreferences.getBoolean("workbench-edit-enabled", false));

		// The frame, status bar and start panel get help keys only when a help handler exists; the
		// start panel uses its own help ID.
		if (graphboard.getHelpHander() != null) {
			HelpUtil.addHelpKeyListener(this, graphboard.getHelpHander(), HELP_ID);
			HelpUtil.addHelpKeyListenerRecursively(statusBar, graphboard.getHelpHander(), HELP_ID);
			HelpUtil.addHelpKeyListenerRecursively(startPanel, graphboard.getHelpHander(), START_HELP_ID);
		}

		//Set the ICON
		setIconImage(GraphboardTool.makeImage(FRAME_ICON));

		PESBrowser.setCredentials((PESCredentials)graphboard.getCredentials());

		// Make focus to the top panel in order for using key bindings
		addWindowFocusListener(new WindowAdapter() {

			// Lets the focus request fire on the first focus gain only, so later returns to the
			// window do not move focus.
			private boolean isInitial = true;

			@Override
			public void windowGainedFocus(WindowEvent e) {
				if (isInitial) {
					componentVec.get(0).requestFocusInWindow();
					isInitial = false;
				}
			}
		});

		// Make deleting available by pressing Delete key
		KeyStroke deleteStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		// A JFrame's direct child is its JRootPane, so the binding lands there; because it is
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, Delete runs DELETE_SELECTED whenever any component
		// in the window has focus.
		Component[] components = getComponents();
		for (Component c : components) {
			if (c instanceof JComponent) {
				((JComponent)c).getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(deleteStroke, "DELETE");
				((JComponent)c).getActionMap().put("DELETE", graphboard.getSwingActions().DELETE_SELECTED);
			}
		}
	}

	// factory method
	public static VizDesignerFrame makeVizDesignerFrame(final Graphboard graphboard, final DesignerHelper helper) {
		final VizDesignerFrame result = new VizDesignerFrame(graphboard, helper);
		result.initialize();
		return result;

	}

	/**
	 * Null when the builder could not be created in initialize.
	 */
	public WorkbenchTemplateBuilder getTemplateBuilder() {
		return templateBuilder;
	}

	public void showGraphboard() {
		// change to workbench
		remove(startPanel);
		add(graphboard, BorderLayout.CENTER);
		// validate lays out the new center component before its visualization component asks for
		// focus, so key bindings reach it.
		validate();
		JComponent jc = graphboard.getVisualizationComponent().getJComponent();
		jc.requestFocusInWindow();
	}

	public Vector<Component> getComponentVector() {
		return componentVec;
	}
}
