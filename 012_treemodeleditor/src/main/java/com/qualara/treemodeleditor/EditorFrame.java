/*
 * The main editor window. It builds a menu bar, a format toolbar in a north panel and a two-pane
 * status bar in a south panel, and keeps menu check and radio states in step with the matching
 * toolbar items. The constructor builds the menus from the editor's ActionMgr and action objects,
 * then builds the toolbar. It then registers the frame as a listener on the menu items and direct
 * toolbar buttons, so arming or hovering one shows its help text in the left status pane.
 * createMainPanel puts the north and south panels into a BorderLayout content pane, and
 * destroyMainPanel takes them out again. setMenuState copies a TreeDisplay's node view,
 * orientation and label options into the menus and the toolbar. The nested ThinBeveledBorder
 * paints the one-pixel bevels used by the status bar.
 */
package com.qualara.treemodeleditor;

import com.qualara.modelviewer.treeviewer.core.external.ITreeDisplaySettings;
import com.qualara.tree.treemodel.IVariable;
import com.qualara.treemodeleditor.actions.AccessibleWindowAction;
import com.qualara.treemodeleditor.actions.ActionMgr;
import com.qualara.treemodeleditor.actions.ControlBarAction;
import com.qualara.treemodeleditor.actions.ExportPmmlAction;
import com.qualara.treemodeleditor.actions.HighlightDominantAction;
import com.qualara.treemodeleditor.actions.LargeIconsAction;
import com.qualara.treemodeleditor.actions.ToggleLegendAction;
import com.qualara.treemodeleditor.actions.TreeHelpAction;
import com.qualara.treemodeleditor.actions.TreeLabelAction;
import com.qualara.treemodeleditor.actions.TreeRulesAction;
import com.qualara.treemodeleditor.actions.TreeZoomAction;
import com.qualara.treemodeleditor.display.TreeDisplay;
import com.qualara.treemodeleditor.res.TreeResUtil;
import com.qualara.treemodeleditor.toolbar.MyFlowLayout;
import com.qualara.treemodeleditor.toolbar.RaisedToolBarBorder;
import com.qualara.treemodeleditor.toolbar.TreeToolBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuDragMouseEvent;
import javax.swing.event.MenuDragMouseListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The frame is its own MenuListener, MenuDragMouseListener and ChangeListener, and all three kinds
 * of event end in updateStatusBarHelpText.
 */
public class EditorFrame extends JFrame implements TreeMenuConstants, MenuListener, MenuDragMouseListener, ChangeListener {

	/**
	 * Owning editor. It supplies the action manager, tree model, model renderer and palette, and
	 * it receives close and exit requests; it must be set before buildMenuBar runs.
	 */
	private TreeEditor mEditor = null;

	/**
	 * Null until createMainPanel runs and again after destroyMainPanel; toggleToolBarViewState
	 * compares the toolbar's content pane against it.
	 */
	private JPanel mMainPanel = null;

	private ImageIcon mWinIcon = null;

	/**
	 * North container that setupFormatToolbar fills with the format toolbar; it must exist before
	 * buildToolBar is called.
	 */
	private JPanel mTBPanelNorth = null;

	private TreeToolBar mTreeToolBar = null;
	// ============ STATUS BAR ====================================================
	private JPanel mSBPanelSouth = null;

	/**
	 * Help-text pane; it is given a single space instead of an empty string so the label keeps a
	 * line of text.
	 */
	private JLabel mLeftStatusPane = null;

	/**
	 * Right pane, seeded with a run of spaces so it reserves some width from the start.
	 */
	private JLabel mRightStatusPane = null;

	// ============ MENUS AND RELATED ITEMS==================================================
	// The menu bar
	private JMenuBar mMainMenuBar = null;

	// Individual menu items:
	// VIEW menu items
	private JCheckBoxMenuItem mToolBarItem = null;

	/**
	 * Kept in step with the status bar's visibility by toggleStatusBarViewState.
	 */
	private JCheckBoxMenuItem mViewStatusBarItem = null;


	// OPTIONS and VIEW menu items
	private JRadioButtonMenuItem mTableOnlyItem = null;

	private JRadioButtonMenuItem mGraphOnlyItem = null;

	private JRadioButtonMenuItem mTableGraphItem = null;

	private JRadioButtonMenuItem mTopDownItem = null;

	private JRadioButtonMenuItem mLeftRightItem = null;

	private JRadioButtonMenuItem mRightLeftItem = null;

	/**
	 * Each menu item from here to mPropWindowItem, except mAccessibleWindowItem, has a toolbar
	 * twin addressed by the same action key in the setXxxItemState methods.
	 */
	private JCheckBoxMenuItem mTreeMapItem = null;

	private JCheckBoxMenuItem mSummaryWindowItem = null;

	/**
	 * Unlike its neighbours, this item has no toolbar twin, so its setter updates the menu only.
	 */
	private JCheckBoxMenuItem mAccessibleWindowItem = null;

	private JCheckBoxMenuItem mPropWindowItem = null;

	private JCheckBoxMenuItem mLargeIconsItem = null;

	/**
	 * Enabled and checked from the display only when the target is not a scale variable; see
	 * setMenuState.
	 */
	private JCheckBoxMenuItem mHighlightItem = null;

	private JCheckBoxMenuItem mLegendItem = null;

	private JCheckBoxMenuItem mBranchStatItem = null;

	/**
	 * Starts selected, and setMenuState never changes it.
	 */
	private JCheckBoxMenuItem mBranchVarItem = null;

	private JCheckBoxMenuItem mPredRangesItem = null;

	private JCheckBoxMenuItem mTextRangesItem = null;


	// Control bar ids
	public static final int FORMAT_TOOLBAR = 1;

	/**
	 * Ids for toggleToolBarViewState, which handles only FORMAT_TOOLBAR; the status bar is toggled
	 * by toggleStatusBarViewState instead.
	 */
	public static final int STATUS_BAR = 2;

	/**
	 * The order of steps matters. mEditor is stored first because buildMenuBar and buildToolBar
	 * read from it, the north panel exists before buildToolBar fills it, and listeners are added
	 * only after the menus and toolbar hold their items.
	 */
	public EditorFrame(TreeEditor editor, String titleArg) throws HeadlessException {
		super(titleArg);

		mEditor = editor;

		// The frame icon is loaded through TreeResUtil from the named image resource.
		mWinIcon = new ImageIcon(TreeResUtil.getImageResource("spsstree.gif"));
		this.setIconImage(mWinIcon.getImage());

		mTBPanelNorth = new JPanel();

		// Left-aligned flow with zero horizontal and vertical gaps.
		mTBPanelNorth.setLayout(new MyFlowLayout(FlowLayout.LEFT, 0, 0, true));

		// Build the menu
		buildMenuBar();

		// Build the toolbar
		buildToolBar();

		// Put listeners on the items, so we can display help text in the status bar
		addMenuBarListeners(mMainMenuBar);
		// Only components present at this moment get the help-text listeners; anything added to
		// the menus or toolbar later gets none.
		addToolBarListeners(mTreeToolBar);

		mSBPanelSouth = new JPanel();

		// There are two panes in the status bar:
		// The left is a JLabel, for help text message from buttons and menu items
		// The right is a label for further status text.
		// And leave some room for right side text, too.
		mLeftStatusPane = new JLabel(" ");
		// Both labels must exist before setupStatusBar sets their borders and adds them to the
		// grid.
		mRightStatusPane = new JLabel("                ");

		// Set layout for the south-side status bar:
		mSBPanelSouth.setLayout(new GridBagLayout());

		setupStatusBar();

		// Queue up the shutdown
		this.addWindowListener(
				new WindowAdapter() {
					// Closing the window hands control to the editor rather than disposing the
					// frame here.
					public void windowClosing(WindowEvent we) {
						mEditor.performClose();
					};
				});

		// With HIDE_ON_CLOSE the frame is only hidden on close. This is also why the Exit menu
		// action calls performClose instead of performExit, unless the close operation is later
		// changed to EXIT_ON_CLOSE.
		this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	}

	/**
	 * Call this after construction. Each call builds a fresh BorderLayout panel, puts the toolbar
	 * panel north and the status panel south, and makes it the content pane.
	 */
	public void createMainPanel() {
		mMainPanel = new JPanel();

		mMainPanel.setLayout(new BorderLayout());

		// add tool bar on top
		mMainPanel.add(mTBPanelNorth, BorderLayout.NORTH);

		// add status bar at bottom
		mMainPanel.add(mSBPanelSouth, BorderLayout.SOUTH);

		// finally attach the main panel to our self
		setContentPane(mMainPanel);
	}

	/**
	 * Does nothing when there is no main panel, so a second call is harmless. An empty panel is
	 * swapped in as the content pane first, then the renderer and both bars are detached from the
	 * old panel so a later createMainPanel can add them again.
	 */
	public void destroyMainPanel() {
		if (mMainPanel != null) {
			setContentPane(new JPanel());

			// Container.remove does nothing when the renderer is not a child of this panel.
			mMainPanel.remove(mEditor.getModelRenderer());

			mMainPanel.remove(mTBPanelNorth);
			mMainPanel.remove(mSBPanelSouth);
			mMainPanel = null;
		}
	}

	/**
	 * Forwards to the toolbar, which owns its own colour items.
	 */
	public void setupToolbarColors() {
		mTreeToolBar.setToolItemColors();
	}

	/**
	 * validate makes the BorderLayout hand the freed or needed height back to the centre.
	 */
	public void showStatusBar(boolean visibleArg) {
		mSBPanelSouth.setVisible(visibleArg);
		this.getContentPane().validate();
	}

	/**
	 * Each group sets only the item that matches the display's value. Because those items sit in
	 * ButtonGroups, selecting one deselects its siblings; an unrecognised value leaves the earlier
	 * choice in place.
	 */
	public void setMenuState(TreeDisplay displayArg) {
		byte nodeView;

		// The node view and orientation are bytes compared against the ITreeDisplaySettings
		// constants.
		nodeView = displayArg.getNodeView();
		// update the state in the node content menu
		if (nodeView == ITreeDisplaySettings.VIEW_TABLE) {
			setTableOnlyItemState(true);
		} else if (nodeView == ITreeDisplaySettings.VIEW_CHART) {
			setChartOnlyItemState(true);
		} else if (nodeView == ITreeDisplaySettings.VIEW_TABLE_AND_CHART) {
			setTableChartItemState(true);
		}

		byte orient;
		orient = displayArg.getTreeOrientation();

		if (orient == ITreeDisplaySettings.ORIENTATION_TOP_DOWN) {
			this.setTopDownItemState(true);
		} else if (orient == ITreeDisplaySettings.ORIENTATION_LEFT_TO_RIGHT) {
			this.setLeftRightItemState(true);
		} else if (orient == ITreeDisplaySettings.ORIENTATION_RIGHT_TO_LEFT) {
			this.setRightLeftItemState(true);
		}

		// Highlight and legend depend on the target's measurement level
		if (mEditor.getTreeModel().getMetadata().getTarget().getMeasurementLevel() != IVariable.MEASUREMENT_SCALE) {
			// For example, with a scale target both items are first unchecked and then disabled,
			// so no stale checkmark is left on a greyed item. Any other measurement level enables
			// both and copies the display's flags.
			mLegendItem.setEnabled(true);
			mLegendItem.setSelected(displayArg.getShowLegend());
			mHighlightItem.setEnabled(true);
			mHighlightItem.setSelected(displayArg.getShowHilitePredicted());
		} else {
			mLegendItem.setSelected(false);
			mLegendItem.setEnabled(false);
			mHighlightItem.setSelected(false);
			mHighlightItem.setEnabled(false);
		}
		// The three label options are copied straight from the display; the branch-variable item
		// is not synchronised here.
		mBranchStatItem.setSelected(displayArg.getShowBranchStatistics());
		mPredRangesItem.setSelected(displayArg.getShowPredictorRanges());
		mTextRangesItem.setSelected(displayArg.getShowTextRanges());

		// Check for toolbar
		mTreeToolBar.setToolbarState(displayArg);
	}

	/**
	 * Sets the menu item and the toolbar item stored under the same key, so the two controls never
	 * disagree after this call.
	 */
	public void setTreeMapItemState(boolean stateArg) {
		mTreeMapItem.setSelected(stateArg);
		mTreeToolBar.setItemState("TreeMap_Menu_Item", stateArg);
	}

	public void setSummaryWindowItemState(boolean stateArg) {
		mSummaryWindowItem.setSelected(stateArg);
		mTreeToolBar.setItemState("SummWin_Menu_Item", stateArg);
	}

	/**
	 * Menu only, because this item has no toolbar counterpart.
	 */
	public void setAccessibleWindowItemState(boolean stateArg) {
		mAccessibleWindowItem.setSelected(stateArg);
	}

	public void setPropWindowItemState(boolean stateArg) {
		mPropWindowItem.setSelected(stateArg);
		mTreeToolBar.setItemState("PropWin_Menu_Item", stateArg);
	}

	public void setTopDownItemState(boolean stateArg) {
		mTopDownItem.setSelected(stateArg);
		mTreeToolBar.setItemState("Top_Down_Menu_Item", stateArg);
	}

	public void setLeftRightItemState(boolean stateArg) {
		mLeftRightItem.setSelected(stateArg);
		mTreeToolBar.setItemState("Left_To_Right_Menu_Item", stateArg);
	}

	public void setRightLeftItemState(boolean stateArg) {
		mRightLeftItem.setSelected(stateArg);
		mTreeToolBar.setItemState("Right_To_Left_Menu_Item", stateArg);
	}

	public void setTableOnlyItemState(boolean stateArg) {
		mTableOnlyItem.setSelected(stateArg);
		mTreeToolBar.setItemState("Table_Only_Menu_Item", stateArg);
	}

	public void setChartOnlyItemState(boolean stateArg) {
		mGraphOnlyItem.setSelected(stateArg);
		mTreeToolBar.setItemState("Chart_Only_Menu_Item", stateArg);
	}

	/**
	 * Only events relayed by TreeZoomAction or ScaleDialog.TreeScaleAction update the toolbar's
	 * zoom box; from any other source the call does nothing.
	 */
	public void setZoomState(Object sourceArg, int valueArg) 
	{
		if(sourceArg instanceof TreeZoomAction || sourceArg instanceof ScaleDialog.TreeScaleAction)
		{
		    // if it was used to relay info about a menu zoom event,
		    // update the zoom box in the format toolbar
			mTreeToolBar.setZoomValue(valueArg);
		}
	}

	public void setTableChartItemState(boolean stateArg) {
		mTableGraphItem.setSelected(stateArg);
		mTreeToolBar.setItemState("Table_And_Chart_Menu_Item", stateArg);
	}

	/**
	 * formatBarArg chooses where the attribute change goes: true sends it to the format toolbar,
	 * false to the editor's tree palette.
	 */
	public void notifyAttrChange(int whichWellArg, boolean formatBarArg) {
		if (formatBarArg)
			mTreeToolBar.notifyAttrChange(whichWellArg);
		else
			mEditor.getTreePalette().notifyAttrChange(whichWellArg);
	}

	/**
	 * Colour wells live in the toolbar, so this simply forwards the type and the new colour.
	 */
	public void updateColorWellColor(int colorTypeArg, Color newColorArg) {
		mTreeToolBar.updateColorWellColor(colorTypeArg, newColorArg);
	}

	/**
	 * Any exception is caught and printed. Menus and fields after the failing step are then never
	 * created, and they stay null.
	 */
	private void buildMenuBar() {
		try
		{
			// Get the action manager from the editor
			ActionMgr actionMgrT = mEditor.getActionMgr();

			// Create a menubar and add menus to it
			mMainMenuBar = new JMenuBar();

			// The bar is attached to the frame before it is filled; the menus added later still
			// show because Swing repaints the bar.
			this.setJMenuBar(mMainMenuBar);

			UIDefaults defaults = UIManager.getLookAndFeelDefaults();

			// The border colour comes from the current look and feel's MenuBar.shadow entry.
			ThinMenuBarBorder menuBarBorder = new ThinMenuBarBorder(defaults.getColor("MenuBar.shadow"));

			mMainMenuBar.setBorder(menuBarBorder);

			// Following are all of the menus for the menu bar, in order going left to right
			JMenu fileMenu = new JMenu(TreeResUtil.getString("File_Menu"));
			// Menus go in left to right as File, View, Rules, Options, Help. Each label and
			// mnemonic is looked up in the resources under the same key.
			fileMenu.setMnemonic(TreeResUtil.getAccessKey("File_Menu").intValue());
			mMainMenuBar.add(fileMenu);

			JMenu viewMenu = new JMenu(TreeResUtil.getString("View_Menu"));
			viewMenu.setMnemonic(TreeResUtil.getAccessKey("View_Menu").intValue());
			mMainMenuBar.add(viewMenu);

			JMenu rulesMenu = new JMenu(TreeResUtil.getString("Rules_Menu"));
			rulesMenu.setMnemonic(TreeResUtil.getAccessKey("Rules_Menu").intValue());
			mMainMenuBar.add(rulesMenu);

			JMenu optionsMenu = new JMenu(TreeResUtil.getString("Options_Menu"));
			optionsMenu.setMnemonic(TreeResUtil.getAccessKey("Options_Menu").intValue());
			mMainMenuBar.add(optionsMenu);

			JMenu helpMenu = new JMenu(TreeResUtil.getString("Help_Menu"));
			helpMenu.setMnemonic(TreeResUtil.getAccessKey("Help_Menu").intValue());
			mMainMenuBar.add(helpMenu);

			// Now the menu items for each menu
			// Items for the file menu
			JMenuItem menuSource = null;
			menuSource = new JMenuItem(new ExportPmmlAction(mEditor, "Export_Pmml_Menu_Item"));
			fileMenu.add(menuSource);

			fileMenu.addSeparator();

			// Chooses exit or close from the frame's current default close operation rather than
			// from a stored flag.
			AbstractAction actionQuit =
				new AbstractAction(TreeResUtil.getString("Exit_Menu_Item")) {
				public void actionPerformed(ActionEvent anEvent) {
					if (EditorFrame.this.getDefaultCloseOperation() == JFrame.EXIT_ON_CLOSE) {
						mEditor.performExit(0);
					} else {
						mEditor.performClose();
					}
				}
			};
			menuSource = new JMenuItem(actionQuit);
			fileMenu.add(menuSource);
			menuSource.setMnemonic(TreeResUtil.getAccessKey("Exit_Menu_Item").intValue());

			// Items for the view menu
			mTreeMapItem =
				new JCheckBoxMenuItem(
						actionMgrT.getAction("TreeMap_Menu_Item"));
			
			// These actions come from the shared ActionMgr by key, and the same keys name the
			// toolbar items in the state setters.
			viewMenu.add(mTreeMapItem);

			mSummaryWindowItem =
				new JCheckBoxMenuItem(
						actionMgrT.getAction("SummWin_Menu_Item"));
			viewMenu.add(mSummaryWindowItem);
			// Both window items are set not to take keyboard focus.
			mSummaryWindowItem.setFocusable(false);

			mPropWindowItem =
				new JCheckBoxMenuItem(
						actionMgrT.getAction("PropWin_Menu_Item"));
			viewMenu.add(mPropWindowItem);
			mPropWindowItem.setFocusable(false);

			viewMenu.addSeparator();

			menuSource = new JMenuItem(new TreeZoomAction(mEditor, "Zoom_Menu_Item"));
			viewMenu.add(menuSource);

			viewMenu.addSeparator();

			// Both control-bar items use ControlBarAction and start checked, because the toolbar
			// and status bar start visible; the toggle methods then flip item and bar together.
			mToolBarItem = new JCheckBoxMenuItem(new ControlBarAction(mEditor, "Toolbar_Menu_Item"));
			viewMenu.add(mToolBarItem);
			mToolBarItem.setState(true);

			mViewStatusBarItem = new JCheckBoxMenuItem(new ControlBarAction(mEditor, "Status_Bar_Menu_Item"));
			viewMenu.add(mViewStatusBarItem);
			mViewStatusBarItem.setState(true);

			viewMenu.addSeparator();
			mLargeIconsItem = new JCheckBoxMenuItem(new LargeIconsAction(mEditor, "LargeIcon_Menu_Item"));
			viewMenu.add(mLargeIconsItem);

			mAccessibleWindowItem = new JCheckBoxMenuItem(new AccessibleWindowAction(mEditor, "Accessible_Menu_Item"));
			viewMenu.add(mAccessibleWindowItem);


			// Items for the rules menu
			rulesMenu.add(new JMenuItem(new TreeRulesAction(mEditor, "Apply_Rules_Menu_Item")));

			rulesMenu.add(new JMenuItem(new TreeRulesAction(mEditor, "Export_Rules_Menu_Item")));

			// Their enabled state is decided later by setMenuState from the target's measurement
			// level.
			mHighlightItem = new JCheckBoxMenuItem(new HighlightDominantAction(mEditor, "Hilite_Predicted_Menu_Item"));
			optionsMenu.add(mHighlightItem);

			mLegendItem = new JCheckBoxMenuItem(new ToggleLegendAction(mEditor, "Show_Legend_Menu_Item"));
			optionsMenu.add(mLegendItem);

			optionsMenu.addSeparator();

			// Submenu for tree alignment orientation
			JMenu sub_menu = new JMenu(TreeResUtil.getString("Orientation_Menu"));
			sub_menu.setMnemonic(TreeResUtil.getAccessKey("Orientation_Menu").intValue());
			optionsMenu.add(sub_menu);

			// The group makes the three orientation items mutually exclusive, which the
			// single-item setters rely on.
			ButtonGroup menuAlignGroup;
			menuAlignGroup = new ButtonGroup();

			mTopDownItem =
				new JRadioButtonMenuItem(
						actionMgrT.getAction("Top_Down_Menu_Item"));
			mLeftRightItem =
				new JRadioButtonMenuItem(
						actionMgrT.getAction("Left_To_Right_Menu_Item"));
			mRightLeftItem =
				new JRadioButtonMenuItem(
						actionMgrT.getAction("Right_To_Left_Menu_Item"));

			menuAlignGroup.add(mTopDownItem);
			sub_menu.add(mTopDownItem);
			menuAlignGroup.add(mLeftRightItem);
			sub_menu.add(mLeftRightItem);
			menuAlignGroup.add(mRightLeftItem);
			sub_menu.add(mRightLeftItem);

			// Submenu for node contents
			sub_menu = new JMenu(TreeResUtil.getString("Node_Contents_Menu"));
			// The node-contents submenu repeats the orientation pattern, with its own ButtonGroup
			// over table, chart and table-and-chart.
			sub_menu.setMnemonic(TreeResUtil.getAccessKey("Node_Contents_Menu").intValue());
			optionsMenu.add(sub_menu);

			ButtonGroup menuNodeContentGroup;
			menuNodeContentGroup = new ButtonGroup();

			mTableOnlyItem =
				new JRadioButtonMenuItem(
						actionMgrT.getAction("Table_Only_Menu_Item"));
			mGraphOnlyItem =
				new JRadioButtonMenuItem(
						actionMgrT.getAction("Chart_Only_Menu_Item"));
			mTableGraphItem =
				new JRadioButtonMenuItem(
						actionMgrT.getAction("Table_And_Chart_Menu_Item"));

			menuNodeContentGroup.add(mTableOnlyItem);
			sub_menu.add(mTableOnlyItem);
			menuNodeContentGroup.add(mGraphOnlyItem);
			sub_menu.add(mGraphOnlyItem);
			menuNodeContentGroup.add(mTableGraphItem);
			sub_menu.add(mTableGraphItem);

			// rest of options menu
			mBranchVarItem = new JCheckBoxMenuItem(new TreeLabelAction(mEditor, "Branch_Variable_Menu_Item"));
			// Initial label settings are branch variable, branch statistics and predictor ranges
			// on, and text ranges off. setMenuState later overwrites all of them except the
			// branch-variable item.
			optionsMenu.add(mBranchVarItem);
			mBranchVarItem.setSelected(true);

			mBranchStatItem = new JCheckBoxMenuItem(new TreeLabelAction(mEditor, "Branch_Stats_Menu_Item"));
			optionsMenu.add(mBranchStatItem);
			mBranchStatItem.setSelected(true);

			mTextRangesItem = new JCheckBoxMenuItem(new TreeLabelAction(mEditor, "Text_Ranges_Menu_Item"));
			optionsMenu.add(mTextRangesItem);
			mTextRangesItem.setSelected(false);

			mPredRangesItem = new JCheckBoxMenuItem(new TreeLabelAction(mEditor, "Pred_Ranges_Menu_Item"));
			optionsMenu.add(mPredRangesItem);
			mPredRangesItem.setSelected(true);

			helpMenu.add(new JMenuItem(new TreeHelpAction(mEditor, "Help_Topics_Menu_Item")));
		} catch (Exception ex) {
			// If there's a problem, report it.  This won't happen normally.
			System.out.println("Can't create menus!");
			// Only a console message and stack trace are produced; the frame is still built
			// without the missing menus.
			ex.printStackTrace();
		}
	}

	/**
	 * Must run after mTBPanelNorth exists, because the toolbar is handed that panel in
	 * setupFormatToolbar.
	 */
	private void buildToolBar() {
		// Create a toolbar
		UIDefaults defaults = UIManager.getLookAndFeelDefaults();
		// The raised border takes its shadow and highlight colours from the look and feel's
		// ToolBar entries.
		RaisedToolBarBorder toolBarBorder = new RaisedToolBarBorder(defaults.getColor("ToolBar.shadow"),
				defaults.getColor("ToolBar.highlight"));
		
		mTreeToolBar = new TreeToolBar(mEditor);

		mTreeToolBar.setBorder(toolBarBorder);
		mTreeToolBar.setupFormatToolbar(mTBPanelNorth);
	}

	/**
	 * Both panes share one lowered border, and the panel gets a raised one, so the panes look sunk
	 * into the bar.
	 */
	private void setupStatusBar() {
		UIDefaults defaults = UIManager.getLookAndFeelDefaults();
		ThinBeveledBorder loweredBeveledBorder = new ThinBeveledBorder(defaults.getColor("ToolBar.highlight"), 
				defaults.getColor("ToolBar.shadow"), 
				ThinBeveledBorder.LOWERED);

		// Set a beveled border in the status bar labels
		mLeftStatusPane.setBorder(loweredBeveledBorder);
		mRightStatusPane.setBorder(loweredBeveledBorder);

		mSBPanelSouth.setBorder(new ThinBeveledBorder(defaults.getColor("ToolBar.highlight"),
				defaults.getColor("ToolBar.shadow"), 
				ThinBeveledBorder.RAISED));

		// Column weights split spare width about 100 to 1. With 101 extra pixels, roughly 100 go
		// to the left pane (weight 1.0) and 1 to the right (weight 0.01).
		GridBagConstraints gbcon = new GridBagConstraints();

		gbcon.gridx = 0;
		gbcon.gridy = 0;
		gbcon.gridwidth = 3;
		gbcon.gridheight = 1;
		gbcon.weightx = 1.0;
		// There is a single row, so any positive weighty lets it take the panel's extra height,
		// which fill BOTH passes to the left label.
		gbcon.weighty = 0.99;
		gbcon.fill = GridBagConstraints.BOTH;
		gbcon.anchor = GridBagConstraints.LINE_START;
		gbcon.insets = new Insets(2, 2, 2, 2);

		// Add the left pane label
		mSBPanelSouth.add(mLeftStatusPane, gbcon);

		// The constraints object is reused, so gridy, gridheight, weighty and insets carry over
		// from the left pane; only column, width, weight, fill and anchor change.
		gbcon.gridx = 3;
		gbcon.gridwidth = 1;
		gbcon.weightx = 0.01;
		gbcon.fill = GridBagConstraints.HORIZONTAL;
		gbcon.anchor = GridBagConstraints.LINE_END;
		mSBPanelSouth.add(mRightStatusPane, gbcon);
	}

	@Override
	protected void finalize() throws Throwable {
		// Removes the listeners that the constructor registered on the menus and toolbar.
		removeMenuBarListeners(mMainMenuBar);
		removeToolBarListeners(mTreeToolBar);
		super.finalize();
	}

	/**
	 * A null bar is ignored; each top-level menu is walked recursively.
	 */
	private void addMenuBarListeners(JMenuBar mbarArg) {
		if (mbarArg == null)
			return;
		JMenu menu;
		for (int i = 0; i < mbarArg.getMenuCount(); i++) {
			menu = mbarArg.getMenu(i);
			addMenuListeners(menu);
		}
	}

	/**
	 * JMenu is itself a JMenuItem, so the JMenu test must come first. Otherwise a submenu would be
	 * treated as a leaf and its children would never get listeners. Every menu and submenu also
	 * gets the MenuListener.
	 */
	private void addMenuListeners(JMenu menuArg) {
		if (menuArg == null)
			return;
		Component menuComp;
		int numComps = menuArg.getMenuComponentCount();
		for (int i = 0; i < numComps; i++) {
			// Separators are neither JMenu nor JMenuItem and are skipped.
			menuComp = menuArg.getMenuComponent(i);
			if (menuComp instanceof JMenu) {
				addMenuListeners((JMenu) menuComp);
			} else if (menuComp instanceof JMenuItem) {
				((JMenuItem) menuComp).addMenuDragMouseListener(this);
				((JMenuItem) menuComp).addChangeListener(this);
			}
		}
		menuArg.addMenuListener(this);
	}

	/**
	 * Mirrors addMenuBarListeners, walking the same tree to remove exactly what was added.
	 */
	private void removeMenuBarListeners(JMenuBar mbarArg) {
		if (mbarArg == null)
			return;
		JMenu menu;
		for (int i = 0; i < mbarArg.getMenuCount(); i++) {
			menu = mbarArg.getMenu(i);
			removeMenuListeners(menu);
		}
	}

	private void removeMenuListeners(JMenu menuArg) {
		if (menuArg == null)
			return;
		Component menuComp;
		int numComps = menuArg.getMenuComponentCount();
		for (int i = 0; i < numComps; i++) {
			menuComp = menuArg.getMenuComponent(i);
			if (menuComp instanceof JMenu) {
				removeMenuListeners((JMenu) menuComp);
			} else if (menuComp instanceof JMenuItem) {
				((JMenuItem) menuComp).removeMenuDragMouseListener(this);
				((JMenuItem) menuComp).removeChangeListener(this);
			}
		}
		menuArg.removeMenuListener(this);
	}

	/**
	 * toolbarArg must not be null. Only direct children that are AbstractButtons get the
	 * ChangeListener, so buttons nested in inner containers are not reached.
	 */
	private void addToolBarListeners(JToolBar toolbarArg) {
		Component toolComp;
		int numComps = toolbarArg.getComponentCount();
		for (int i = 0; i < numComps; i++) {
			toolComp = toolbarArg.getComponent(i);
			if (toolComp instanceof AbstractButton) {
				((AbstractButton) toolComp).addChangeListener(this);
			}
		}
	}

	/**
	 * Mirrors addToolBarListeners over the toolbar's direct children.
	 */
	private void removeToolBarListeners(JToolBar toolbarArg) {
		Component toolComp;
		int numComps = toolbarArg.getComponentCount();
		for (int i = 0; i < numComps; i++) {
			toolComp = toolbarArg.getComponent(i);
			if (toolComp instanceof AbstractButton) {
				((AbstractButton) toolComp).removeChangeListener(this);
			}
		}
	}

	/**
	 * Null becomes a single space so the pane keeps a text line.
	 */
	public void updateStatusBarHelpText(String sbHelpArg) {
		mLeftStatusPane.setText(sbHelpArg != null ? sbHelpArg : " ");
	}

	/**
	 * The tooltip wins over the button text. A null button, or one with neither, leaves text null,
	 * which clears the pane.
	 */
	public void updateStatusBarHelpText(AbstractButton aButton) {
		String text = null;
		if (aButton != null) {
			// First try to get the tooltip text:
			text =
				aButton.getToolTipText() != null
				? aButton.getToolTipText()
						: aButton.getText();
		}
		updateStatusBarHelpText(text);
	}

	/**
	 * Drag movement inside an item needs no status update.
	 */
	public void menuDragMouseDragged(MenuDragMouseEvent e) {
	}

	/**
	 * The source is the JMenu being opened, so its tooltip or label becomes the help text.
	 */
	public void menuSelected(MenuEvent e) {
		updateStatusBarHelpText((JMenuItem) e.getSource());
	}

	/**
	 * Releasing, exiting, deselecting or cancelling each clears the help text.
	 */
	public void menuDragMouseReleased(MenuDragMouseEvent e) {
		updateStatusBarHelpText((String) null);
	}

	public void menuDragMouseExited(MenuDragMouseEvent e) {
		updateStatusBarHelpText((String) null);
	}

	public void menuDeselected(MenuEvent e) {
		updateStatusBarHelpText((String) null);
	}

	/**
	 * Fires on any button-model change. A menu item shows help only while armed, and a toolbar
	 * button only while rolled over. For example, hovering a button shows its tooltip, and leaving
	 * it fires again with rollover false, which clears the pane.
	 */
	public void stateChanged(ChangeEvent e) {
		Component source = (Component) e.getSource();
		// JMenuItem is tested first because it is also an AbstractButton and must use armed rather
		// than rollover.
		if (source instanceof JMenuItem) {
			updateStatusBarHelpText(((JMenuItem) source).isArmed() ? (JMenuItem) source : null);
		} else if (source instanceof AbstractButton) {
			updateStatusBarHelpText(((AbstractButton) source).getModel().isRollover() ? (AbstractButton) source : null);
		} else {
			updateStatusBarHelpText((String) null);
		}
	}

	/**
	 * A drag entering an item shows its help text, as arming does.
	 */
	public void menuDragMouseEntered(MenuDragMouseEvent e) {
		updateStatusBarHelpText((JMenuItem) e.getSource());
	}

	public void menuCanceled(MenuEvent e) {
		updateStatusBarHelpText((String) null);
	}

	/**
	 * Reads the check item after its action has toggled it, so the toolbar follows the menu.
	 */
	public void toggleLargeToolbarIcons() {
		boolean useBig = mLargeIconsItem.getState();
		mTreeToolBar.showLargeButton(useBig);
	}

	/**
	 * Only FORMAT_TOOLBAR is mapped. Any other id prints a message and leaves toolbar and menuItem
	 * null.
	 */
	public void toggleToolBarViewState(int whichBarArg) {
		JToolBar toolbar = null;
		JCheckBoxMenuItem menuItem = null;

		switch (whichBarArg) {
		case FORMAT_TOOLBAR:
			toolbar = mTreeToolBar;
			menuItem = mToolBarItem;
			break;
		default:
			System.out.println("Bad toolbar id in toggleToolBarViewState()");
			break;
		}

		boolean isVis;

		isVis = toolbar.isVisible();

		// When the toolbar's content pane is not the main panel, the toolbar sits in another
		// window. The loop climbs to the first Window ancestor and shows or hides that window
		// along with the toolbar.
		Container parent = mMainPanel;
		Container itermediateParent = toolbar.getRootPane().getContentPane();
		if (itermediateParent != parent) {
			// The toolbar is not in the main panel; find its enclosing window
			// (there may be intermediate containers) and toggle that too.

			parent = itermediateParent;

			while (parent != null && !(parent instanceof Window))
				parent = parent.getParent();

			if (parent != null)
				parent.setVisible(!isVis);
		}
		// Toolbar visibility and the menu check are flipped from the same isVis, so they stay in
		// step.
		toolbar.setVisible(!isVis);
		menuItem.setState(!isVis);

		// Relayout first, then redraw the renderer into the resized area.
		this.getContentPane().validate();

		mEditor.getModelRenderer().redraw();
	}

	/**
	 * Same pattern as the toolbar toggle, but the status bar always lives in the main frame.
	 */
	public void toggleStatusBarViewState() {
		boolean isVis;

		isVis = mSBPanelSouth.isVisible();

		mSBPanelSouth.setVisible(!isVis);
		mViewStatusBarItem.setState(!isVis);

		this.getContentPane().validate();

		mEditor.getModelRenderer().redraw();
	}

	/**
	 * Extends ButtonGroup so the selection can be cleared.
	 */
	class ButtonGroupEx extends ButtonGroup {
		/**
		 * Sets the selected state of the specified button.  
		 * ButtonGroupEx.setSelected(null, false) clears the selection.
		 * @param aModel the button to select (or deselect) 
		 * @param isSelected true if the button is selected, otherwise false
		 */
		public void setSelected(ButtonModel aModel, boolean isSelected) {
			// Only the pair (null, false) is handled here. The selected model is briefly detached
			// from the group, unselected, then reattached; every other call goes to
			// ButtonGroup.setSelected.
			if (aModel == null && isSelected == false) {
				ButtonModel oldSelection = getSelection();
				if (oldSelection != null) {
					oldSelection.setGroup(null);
					oldSelection.setSelected(false);
					oldSelection.setGroup(this);
				}
			} else {
				super.setSelected(aModel, isSelected);
			}
		}
	}

	/**
	 * One-pixel bevel. RAISED paints the top and left in highlight and the bottom and right in
	 * shadow; LOWERED swaps the two colours.
	 */
	public static class ThinBeveledBorder extends AbstractBorder {
		public static final int RAISED = 0;

		public static final int LOWERED = 1;

		private Color highlight;

		private Color shadow;

		/**
		 * Only compared against LOWERED, so any other value paints as raised.
		 */
		private int type;

		public ThinBeveledBorder(Color highlightParamArg, Color shadowParamArg, int typeParamArg)
		{
			highlight = highlightParamArg;
			shadow = shadowParamArg;
			type = typeParamArg;
		}

		/** paintBorder
		 * Paints the border for the specified component with the 
		 * specified position and size.
		 * @param c the component for which this border is being painted
		 * @param g the paint graphics
		 * @param x the x position of the painted border
		 * @param y the y position of the painted border
		 * @param width the width of the painted border
		 * @param height the height of the painted border
		 */
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			// The first colour draws the left edge, then the top.
			g.setColor(type == LOWERED ? shadow : highlight);
			// Draw an outline around this beveled border
			g.drawLine(x, y + height - 1, x, y);
			g.drawLine(x, y, x + width - 1, y);
			// The second colour draws the bottom edge, then the right, ending where the first pass
			// began.
			g.setColor(type == LOWERED ? highlight : shadow);
			g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
			g.drawLine(x + width - 1, y + height - 1, x + width - 1, y);
		}

		/**
		 * Returns the insets of this border. 
		 * @param c the component for which this border insets value applies
		 */
		public Insets getBorderInsets(Component c) {
			// A new Insets is allocated on each call and filled by the two-argument overload.
			return getBorderInsets(c, new Insets(1, 1, 1, 1));
		}

		/**
		 * Reinitialize the insets parameter with this Border's current Insets. 
		 * @param c the component for which this border insets value applies
		 * @param insets the object to be reinitialized
		 */
		public Insets getBorderInsets(Component c, Insets insets) {
			// Just make the border take up one space
			insets.top = 1;
			// The one-pixel insets on every side match the single line painted per edge.
			insets.left = 1;
			insets.bottom = 1;
			insets.right = 1;
			return insets;
		}
	}

}
