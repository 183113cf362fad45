/*
 * Builds and drives a horizontal Swing toolbar that edits how a tree view is drawn. It holds
 * toggle buttons bound to editor actions, an editable zoom combo, font face and size combos, and
 * four drop-down color buttons. User edits flow from ComboItemListener or actionPerformed into the
 * apply methods. Those methods write the value into the renderer's ITreeDisplaySettings, redraw,
 * mark the editor for rerendering and tell the frame which attribute changed with a bit flag (1
 * node text color, 2 link text color, 4 node color, 8 fill, 16 face, 32 size). The reverse path
 * through setToolbarState, notifyAttrChange and setZoomValue copies settings back into the
 * controls with listeners detached, so programmatic selections do not fire the handlers again.
 * setupFormatToolbar must run before the other public methods, because it creates the color
 * buttons and the combo item listener.
 */
package com.qualara.treemodeleditor.toolbar;

import com.qualara.modelviewer.treeviewer.core.external.ITreeDisplaySettings;
import com.qualara.treemodeleditor.TreeEditor;
import com.qualara.treemodeleditor.TreeMenuConstants;
import com.qualara.treemodeleditor.TreeViewUtil;
import com.qualara.treemodeleditor.actions.ActionMgr;
import com.qualara.treemodeleditor.actions.TreeEditorAction;
import com.qualara.treemodeleditor.actions.TreeZoomAction;
import com.qualara.treemodeleditor.display.TreeDisplay;
import com.qualara.treemodeleditor.res.TreeResUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.FontUIResource;

public class TreeToolBar extends JToolBar implements
		TreeMenuConstants, ActionListener {

	/**
	 * Tags passed to applyFontAttribute and applyColorAttribute to say which attribute changed.
	 * applyFontAttribute compares them with ==, so callers must pass these exact objects; new
	 * Integer makes each one a distinct instance.
	 */
	protected static final Integer FACE_COMBO = new Integer(0),
			SIZE_COMBO = new Integer(1),
			NODE_TEXT_COLOR = new Integer(2),
			LINK_TEXT_COLOR = new Integer(3),
			NODE_COLOR = new Integer(4),
			FILL_COLOR = new Integer(5);

	/**
	 * Number of fixed zoom presets (25% to 200%) added in setupFormatToolbar. Index 5, just past
	 * them, is the single slot that addToZoomList uses for a custom value.
	 */
	protected static final int ZOOM_ITEM_COUNT = 5;
	/**
	 * Appended to every zoom entry and stripped off again by extractNumberPortion.
	 */
	protected static final String PCT_SUFFIX = "%";

	protected JComboBox mZoomCombo = null;
	protected JComboBox mFontFaceCombo = null;
	protected JComboBox mFontSizeCombo = null;

	/**
	 * Drawers that paint the faces of the four color buttons; showLargeButton also switches the
	 * font size of the two text drawers.
	 */
	protected TextButtonDrawer mNodeTextDrawer = new TextButtonDrawer(true);
	protected TextButtonDrawer mLinkTextDrawer = new TextButtonDrawer(false);
	protected FillButtonDrawer mFillDrawer = new FillButtonDrawer();
	protected NodeButtonDrawer mNodeDrawer = new NodeButtonDrawer();

	/**
	 * Created in setupFormatToolbar, so they are null until it has run. addListeners,
	 * removeListeners, notifyAttrChange and updateColorWellColor use them without a null check.
	 */
	protected DropButton mNodeTextColorButton = null;
	protected DropButton mLinkTextColorButton = null;
	protected DropButton mNodeColorButton = null;
	protected DropButton mFillColorButton = null;

	protected JButton mFitWindowButton = null;

	protected JToggleButton mTreeMapButton = null;
	protected JToggleButton mSummaryWindowButton = null;
	protected JToggleButton mPropWindowButton = null;
	protected JToggleButton mTopDownButton = null;
	protected JToggleButton mLeftRightButton = null;
	protected JToggleButton mRightLeftButton = null;

	protected JToggleButton mTableViewButton = null;
	protected JToggleButton mChartViewButton = null;
	protected JToggleButton mTableChartViewButton = null;

	/**
	 * mComboMouseAdapter is attached to each combo's editor component to feed the status bar;
	 * mComboItemListener stays null until setupFormatToolbar creates it.
	 */
	protected MouseAdapter mComboMouseAdapter = null;
	protected ComboItemListener mComboItemListener = null;

	protected TreeEditor mTreeEditor = null;

	/**
	 * Current face and size that regenerateFont combines into the next font. Each combo changes
	 * only one of them, so the other is kept here; setToolbarState and notifyAttrChange also
	 * refresh both from the settings.
	 */
	protected String mFaceName = "";
	protected Float mFontSize = new Float(10);
	/**
	 * Combo whose caret scrollComboToStart moves. It is static and read only when the queued task
	 * runs, so the latest call decides which combo is scrolled.
	 */
	protected static JComboBox scrollCombo = null;

	/**
	 * Creates the three combos up front so the state and listener methods can reach them, but
	 * leaves filling, sizing and adding them to setupFormatToolbar. The mouse adapter forwards
	 * only enter and exit events.
	 */
	public TreeToolBar(TreeEditor treeEditor) {
		super("", JToolBar.HORIZONTAL);
		mTreeEditor = treeEditor;
		mComboMouseAdapter = new MouseAdapter() {
			public void mouseEntered(MouseEvent mouseEvent) {
				processComboMouseEvent(mouseEvent);
			}

			public void mouseExited(MouseEvent mouseEvent) {
				processComboMouseEvent(mouseEvent);
			}
		};

		// Preset sizes as strings, matching the text that setToolbarState and notifyAttrChange
		// select; for example, size 12 selects "12".
		String fontSizeList[] = {"8","9","10","11","12","14","16",
								 "18","20","22","24","26","28","36","48","72" };
		
		mZoomCombo = new JComboBox();
		mFontFaceCombo = new JComboBox();
		mFontSizeCombo = new JComboBox(fontSizeList);
	}

	/**
	 * Loads one display's zoom, face and size into the combos. An empty face or a zero size means
	 * the display has none of its own, so the value comes from the settings' default font, which
	 * is fetched at most once. For example, face "" with size 12 selects that font's family and
	 * "12".
	 */
	public void setToolbarState(TreeDisplay treeDisplay) {
		Font font = null;
		ITreeDisplaySettings displaySettings =
			mTreeEditor.getModelRenderer().getTreeDisplaySettings();

		// Listeners are detached first because setSelectedItem fires item events, which would
		// otherwise write these values straight back into the settings.
		removeListeners();
		setZoom(treeDisplay.getZoomFactor());

		String face = treeDisplay.getFontFace();
		if (face == null || face.length() == 0) {
			font = displaySettings.getFont();
			face = font.getFamily();
		}
		mFaceName = face;
		mFontFaceCombo.setSelectedItem(face);
		
		int size = treeDisplay.getFontSize();
		if (size == 0) {
			if (font == null) {
				font = displaySettings.getFont();
			}
			size = font.getSize();
		}
		// Kept as the current size, so a later face change regenerates the font at this size.
		mFontSize = new Float(size);
		mFontSizeCombo.setSelectedItem(Integer.toString(size));
		
		addListeners();
	}

	/**
	 * Copies the settings named by the flag bits into the controls, using the same bit values the
	 * apply paths send to the frame. Several bits can be set at once; for example, 0x30 refreshes
	 * both face and size. A color is copied only when the stored paint is a Color, so any other
	 * paint leaves its button as it is.
	 */
	public void notifyAttrChange(int flags) {
		Font font;
		removeListeners();

		ITreeDisplaySettings displaySettings =
			mTreeEditor.getModelRenderer().getTreeDisplaySettings();

		if (displaySettings == null) {
			return;
		}
		
		if ((flags & 1) != 0) {
			Object obj = displaySettings.getInteriorNodeTextColor();
			if (obj instanceof Color) {
				mNodeTextColorButton.setSelectColor((Color)obj);
			}
		}
		if ((flags & 2) != 0) {
			Object obj = displaySettings.getExteriorNodeTextColor();
			if (obj instanceof Color) {
				mLinkTextColorButton.setSelectColor((Color)obj);
			}
		}
		if ((flags & 4) != 0) {
			Object obj = displaySettings.getNodeBkndPaint();
			if (obj instanceof Color) {
				mNodeColorButton.setSelectColor((Color)obj);
			}
		}
		if ((flags & 8) != 0) {
			Object obj = displaySettings.getTreeBkndPaint();
			if (obj instanceof Color) {
				mFillColorButton.setSelectColor((Color)obj);
			}
		}
		if ((flags & 0x10) != 0) {
			mFaceName = displaySettings.getFont().getFamily();
			mFontFaceCombo.setSelectedItem(mFaceName);
		}
		// A fractional size keeps its decimal text, so 10.5 selects "10.5". A whole size is shown
		// without ".0", so 12.0 selects "12" and matches the preset strings.
		if ((flags & 0x20) != 0) {
			font = displaySettings.getFont();
			mFontSize = new Float(font.getSize2D());
			int size = font.getSize();
			if (mFontSize.floatValue() != size) {
				mFontSizeCombo.setSelectedItem(mFontSize.toString());
			}
			else {
				mFontSizeCombo.setSelectedItem(String.valueOf(size));
			}
		}

		addListeners();
	}

    /**
     * Pushes one swatch slot's new color into all four color buttons so that their palettes stay
     * identical.
     */
    public void updateColorWellColor(int index, Color c) {
        mNodeTextColorButton.updateColorWellColor(index, c);
        mLinkTextColorButton.updateColorWellColor(index, c);
        mNodeColorButton.updateColorWellColor(index, c);
		mFillColorButton.updateColorWellColor(index, c);
	}

	/**
	 * Must be paired with removeListeners. Swing keeps duplicate listeners, so two calls in a row
	 * would make every event be handled twice.
	 */
	protected void addListeners() {
		mZoomCombo.getEditor().getEditorComponent()
			.addMouseListener(mComboMouseAdapter);
		mFontFaceCombo.getEditor().getEditorComponent()
			.addMouseListener(mComboMouseAdapter);
		mFontSizeCombo.getEditor().getEditorComponent()
			.addMouseListener(mComboMouseAdapter);

		mZoomCombo.addItemListener(mComboItemListener);
		mFontFaceCombo.addItemListener(mComboItemListener);
		mFontSizeCombo.addItemListener(mComboItemListener);
		mNodeTextColorButton.addActionListener(this);
		mLinkTextColorButton.addActionListener(this);
		mFillColorButton.addActionListener(this);
		mNodeColorButton.addActionListener(this);
	}

	protected void removeListeners() {
		mZoomCombo.getEditor().getEditorComponent()
			.removeMouseListener(mComboMouseAdapter);
		mFontFaceCombo.getEditor().getEditorComponent()
			.removeMouseListener(mComboMouseAdapter);
		mFontSizeCombo.getEditor().getEditorComponent()
			.removeMouseListener(mComboMouseAdapter);

		mZoomCombo.removeItemListener(mComboItemListener);
		mFontFaceCombo.removeItemListener(mComboItemListener);
		mFontSizeCombo.removeItemListener(mComboItemListener);
		mNodeTextColorButton.removeActionListener(this);
		mLinkTextColorButton.removeActionListener(this);
		mFillColorButton.removeActionListener(this);
		mNodeColorButton.removeActionListener(this);
	}

	// methods to update the states of bool items
	public void setItemState(String menuItemString, boolean state) {
		// Selects the toolbar button bound to the named action; keys with no button here are
		// ignored. The layout and view buttons sit in button groups, so selecting one deselects
		// the others in its group.
		if (menuItemString.equals("TreeMap_Menu_Item")) {
			mTreeMapButton.setSelected(state);
		}
		else if (menuItemString.equals("SummWin_Menu_Item")) {
			mSummaryWindowButton.setSelected(state);
		}
		else if (menuItemString.equals("PropWin_Menu_Item")) {
			mPropWindowButton.setSelected(state);
		}
		else if (menuItemString.equals("Top_Down_Menu_Item")) {
			mTopDownButton.setSelected(state);
		}
		else if (menuItemString.equals("Left_To_Right_Menu_Item")) {
			mLeftRightButton.setSelected(state);
		}
		else if (menuItemString.equals("Right_To_Left_Menu_Item")) {
			mRightLeftButton.setSelected(state);
		}
		else if (menuItemString.equals("Table_Only_Menu_Item")) {
			mTableViewButton.setSelected(state);
		}
		else if (menuItemString.equals("Chart_Only_Menu_Item")) {
			mChartViewButton.setSelected(state);
		}
		else if (menuItemString.equals("Table_And_Chart_Menu_Item")) {
			mTableChartViewButton.setSelected(state);
		}
	}

	// methods to update the zoom state
	public void setZoomValue(int zoomFactor) {
		// Only the item listener is detached. A zoom set from elsewhere then updates the combo
		// without calling zoomComboChanged and pushing the value back to the settings and frame.
		mZoomCombo.removeItemListener(mComboItemListener);
		setZoom(zoomFactor);
		mZoomCombo.addItemListener(mComboItemListener);
	}

	public void setToolItemColors() {
		// All four buttons get the same swatch palette from the editor's display data.
		Color[] swatchColors = mTreeEditor.getDisplayData().getColorVector("swatchColors");
		mNodeTextColorButton.setColors(swatchColors);
		mLinkTextColorButton.setColors(swatchColors);
		mNodeColorButton.setColors(swatchColors);
		mFillColorButton.setColors(swatchColors);
	}

	// methods used for setting up toolbar at startup
	public void setupFormatToolbar(JPanel panelToAttachTo) {
		TreeEditorAction treeMapAction = null,
						 summWinAction = null,
				 		 propWinAction = null,
				 		 topDownAction = null,
				 		 leftToRightAction = null,
						 rightToLeftAction = null,
						 tableOnlyAction = null,
						 chartOnlyAction = null,
						 tableAndChartAction = null;

		try {
			// If any lookup throws, the stack trace is printed and the method returns before
			// anything is built. The toolbar then stays empty and the button fields stay null.
			ActionMgr actionMgr = mTreeEditor.getActionMgr();
			treeMapAction = actionMgr.getAction("TreeMap_Menu_Item");
			summWinAction = actionMgr.getAction("SummWin_Menu_Item");
			propWinAction = actionMgr.getAction("PropWin_Menu_Item");
			topDownAction = actionMgr.getAction("Top_Down_Menu_Item");
			leftToRightAction = actionMgr.getAction("Left_To_Right_Menu_Item");
			rightToLeftAction = actionMgr.getAction("Right_To_Left_Menu_Item");
			tableOnlyAction = actionMgr.getAction("Table_Only_Menu_Item");
			chartOnlyAction = actionMgr.getAction("Chart_Only_Menu_Item");
			tableAndChartAction = actionMgr.getAction("Table_And_Chart_Menu_Item");
		}
		catch(Exception e) {
			e.printStackTrace();
			return;
		}
		
		// The color buttons are created here rather than in the constructor, and every later
		// method that touches them depends on this step.
		mNodeTextColorButton = new DropButton(mNodeTextDrawer);
		mLinkTextColorButton = new DropButton(mLinkTextDrawer);
		mFillColorButton = new DropButton(mFillDrawer);
		mNodeColorButton = new DropButton(mNodeDrawer);
		
		setUI(new MultiDockToolBarUI());
		setRollover(true);

		setMargin(new Insets(0, 4, 0, 4));

		Insets zeroInset = new Insets(0, 0, 0, 0);

		// Each toggle button is driven by its action. The icon replaces the action's look, and the
		// text is cleared so only the icon shows.
		mTreeMapButton = new JToggleButton(treeMapAction);
		mTreeMapButton.setIcon(new ImageIcon(TreeResUtil.getImageResource("treemap.gif")));
		mTreeMapButton.setText("");
		mTreeMapButton.setFocusable(false);
		mTreeMapButton.setMargin(zeroInset);
		add(mTreeMapButton);
		
		mSummaryWindowButton = new JToggleButton(summWinAction);
		mSummaryWindowButton.setIcon(new ImageIcon(TreeResUtil.getImageResource("sumwin.gif")));
		mSummaryWindowButton.setText("");
		mSummaryWindowButton.setFocusable(false);
		mSummaryWindowButton.setMargin(zeroInset);
		add(mSummaryWindowButton);
		
		mPropWindowButton = new JToggleButton(propWinAction);
		mPropWindowButton.setIcon(new ImageIcon(TreeResUtil.getImageResource("propwin.gif")));
		mPropWindowButton.setText("");
		mPropWindowButton.setFocusable(false);
		mPropWindowButton.setMargin(zeroInset);
		add(mPropWindowButton);

		addSeparator();

		// Top-down, left-to-right and right-to-left form one exclusive group, so at most one
		// layout button is selected.
		ButtonGroup radioGroup = new ButtonGroup();

		mTopDownButton = new JToggleButton(topDownAction);
		mTopDownButton.setIcon(new ImageIcon(TreeResUtil.getImageResource("topdown.gif")));
		mTopDownButton.setMargin(new Insets(0, 0, 0, 0));
		mTopDownButton.setText("");
		add(mTopDownButton);
		radioGroup.add(mTopDownButton);

		mLeftRightButton = new JToggleButton(leftToRightAction);
		mLeftRightButton.setIcon(new ImageIcon(TreeResUtil.getImageResource("leftright.gif")));
		mLeftRightButton.setMargin(new Insets(0, 0, 0, 0));
		mLeftRightButton.setText("");
		add(mLeftRightButton);
		radioGroup.add(mLeftRightButton);

		mRightLeftButton = new JToggleButton(rightToLeftAction);
		mRightLeftButton.setIcon(new ImageIcon(TreeResUtil.getImageResource("rightleft.gif")));
		mRightLeftButton.setMargin(new Insets(0, 0, 0, 0));
		mRightLeftButton.setText("");
		mRightLeftButton.setMnemonic('\0');
		add(mRightLeftButton);
		radioGroup.add(mRightLeftButton);

		addSeparator();

		// Table, chart, and table-plus-chart form a second exclusive group for the view mode.
		ButtonGroup viewRadioGroup = new ButtonGroup();

		mTableViewButton = new JToggleButton(tableOnlyAction);
		mTableViewButton.setIcon(new ImageIcon(TreeResUtil.getImageResource("table.gif")));
		mTableViewButton.setMargin(new Insets(0, 0, 0, 0));
		mTableViewButton.setText("");
		add(mTableViewButton);
		viewRadioGroup.add(mTableViewButton);

		mChartViewButton = new JToggleButton(chartOnlyAction);
		mChartViewButton.setIcon(new ImageIcon(TreeResUtil.getImageResource("chart.gif")));
		mChartViewButton.setMargin(new Insets(0, 0, 0, 0));
		mChartViewButton.setText("");
		add(mChartViewButton);
		viewRadioGroup.add(mChartViewButton);

		mTableChartViewButton = new JToggleButton(tableAndChartAction);
		mTableChartViewButton.setIcon(new ImageIcon(TreeResUtil.getImageResource("tablechart.gif")));
		mTableChartViewButton.setMargin(new Insets(0, 0, 0, 0));
		mTableChartViewButton.setText("");
		add(mTableChartViewButton);
		viewRadioGroup.add(mTableChartViewButton);
		
    	addSeparator();

      	// One white matte border shared by all three combos.
      	MatteBorder rightComboBorder = BorderFactory.createMatteBorder(1, 2, 1, 1, Color.WHITE);

      	// Created here; until this line it is null, and addListeners at the end attaches it.
      	mComboItemListener = new ComboItemListener();

		// Cleared before the presets are added. The five presets fill indexes 0 to 4, which is the
		// fixed range that addToZoomList scans.
		mZoomCombo.setSelectedIndex(-1);
		mZoomCombo.setPreferredSize(new Dimension(55,17));
      	mZoomCombo.setMaximumSize(new Dimension(55,17));
      	// Editable so a custom zoom can be typed in; zoomComboChanged parses and clamps the typed
      	// text.
      	mZoomCombo.setEditable(true);
      	mZoomCombo.setBorder(rightComboBorder);
      	setNullComboButtonBorder(mZoomCombo);

		mZoomCombo.addItem("25" + PCT_SUFFIX);
		mZoomCombo.addItem("50" + PCT_SUFFIX);
		mZoomCombo.addItem("100" + PCT_SUFFIX);
		mZoomCombo.addItem("150" + PCT_SUFFIX);
		mZoomCombo.addItem("200" + PCT_SUFFIX);

		add(mZoomCombo);

		// Fit-to-window is a plain button with its own zoom action, not one fetched from
		// ActionMgr, so setItemState does not cover it.
		mFitWindowButton = new JButton(new TreeZoomAction(mTreeEditor, "Fit_Window_Menu_Item"));
		mFitWindowButton.setIcon(new ImageIcon(TreeResUtil.getImageResource("fitwin.gif")));
		mFitWindowButton.setMargin(new Insets(0, 0, 0, 0));
		mFitWindowButton.setText("");
		mFitWindowButton.setMnemonic('\0');
		add(mFitWindowButton);

		addSeparator();

		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		// Families are listed for the editor's locale. The selection is cleared afterwards, so no
		// face shows until setToolbarState sets one.
		String[] fonts = env.getAvailableFontFamilyNames(TreeResUtil.getLocale());
		for (int i = 0; i < fonts.length; i++) {
			mFontFaceCombo.addItem(fonts[i]);
		}

		mFontFaceCombo.setSelectedIndex(-1);
      	mFontFaceCombo.setPreferredSize(new Dimension(120,17));
		mFontFaceCombo.setMaximumSize(new Dimension(120,17));
      	mFontFaceCombo.setEditable(true);
      	mFontFaceCombo.setBorder(rightComboBorder);
      	setNullComboButtonBorder(mFontFaceCombo);

		add(mFontFaceCombo);

		addSeparator();

		// Clears the first size, "8", which the constructor's list had made selected.
		mFontSizeCombo.setSelectedIndex(-1);
		mFontSizeCombo.setPreferredSize(new Dimension(40,17));
		mFontSizeCombo.setMaximumSize(new Dimension(40,17));
		mFontSizeCombo.setEditable(true);
      	mFontSizeCombo.setBorder(rightComboBorder);
      	setNullComboButtonBorder(mFontSizeCombo);

		add(mFontSizeCombo);

		addSeparator();

		mNodeTextColorButton.setToolTipText(TreeResUtil.getString("NodeTextColor"));
		mNodeTextColorButton.setPreferredSize(new Dimension(35, 35));
		mNodeTextColorButton.setMinimumSize(new Dimension(35, 35));
		mNodeTextColorButton.setMaximumSize(new Dimension(35, 35));
		add(mNodeTextColorButton);

		mLinkTextColorButton.setToolTipText(TreeResUtil.getString("LinkTextColor"));
		mLinkTextColorButton.setPreferredSize(new Dimension(35, 35));
		mLinkTextColorButton.setMinimumSize(new Dimension(35, 35));
		mLinkTextColorButton.setMaximumSize(new Dimension(35, 35));
		add(mLinkTextColorButton);

		mNodeColorButton.setToolTipText(TreeResUtil.getString("Toolbar_Format_Node_Color"));
		mNodeColorButton.setPreferredSize(new Dimension(35, 35));
		mNodeColorButton.setMinimumSize(new Dimension(35, 35));
		mNodeColorButton.setMaximumSize(new Dimension(35, 35));
		add(mNodeColorButton);
		// The node and fill buttons start with white as their chosen color.
		mNodeColorButton.setUserSelectedColor(Color.WHITE);

		mFillColorButton.setToolTipText(TreeResUtil.getString("Toolbar_Format_Fill_Color"));
		mFillColorButton.setPreferredSize(new Dimension(35, 35));
		mFillColorButton.setMinimumSize(new Dimension(35, 35));
		mFillColorButton.setMaximumSize(new Dimension(35, 35));
		add(mFillColorButton);
		mFillColorButton.setUserSelectedColor(Color.WHITE);

		// Not focusable, so clicking a color button leaves keyboard focus where it was.
		mNodeTextColorButton.setFocusable(false);
		mLinkTextColorButton.setFocusable(false);
		mFillColorButton.setFocusable(false);
		mNodeColorButton.setFocusable(false);

		panelToAttachTo.add(this);
		// Listeners are attached last so that the selections made while filling the combos above
		// fire no handlers and write nothing into the settings.
		addListeners();
	} 

	/**
	 * Both overrides only delegate to JToolBar.
	 */
	public void setBounds(int x, int y, int w, int h){
		super.setBounds(x, y, w, h);
	}
	 
	public void setVisible(boolean b){
		super.setVisible(b);
	}

	/**
	 * Acts only on DropApplyEvent instances, matched by source to one of the four color buttons.
	 * Any other action event, and any event while the toolbar is hidden, is ignored.
	 */
	public void actionPerformed(ActionEvent event) {
		if (!isVisible()) {
			return;
		}
		if( event instanceof DropApplyEvent ) {
			if (event.getSource() == mNodeTextColorButton) {
				newNodeTextColor();
			}
			else if (event.getSource() == mLinkTextColorButton) {
				newLinkTextColor();
			}
			else if (event.getSource() == mFillColorButton) {
				newFillColor();
			}
			else if (event.getSource() == mNodeColorButton) {
				newNodeColor();
			}
		}
	}

	/**
	 * True for the toolbar itself, the three combos, and the node text, link text and fill
	 * buttons; the node color button is not in the list.
	 */
	protected boolean oneOfOurs(Object comp) {
		boolean mine = false;
		if (comp == this || comp == mFontFaceCombo || comp == mZoomCombo
			|| comp == mFontSizeCombo || comp == mNodeTextColorButton
			|| comp == mLinkTextColorButton || comp == mFillColorButton) {
			mine = true;
		}
		return mine;
	}

	/**
	 * Sets the editor caret to 0 after pending events have run, so a long entry shows its start
	 * rather than its end after a selection.
	 */
	protected void scrollComboToStart(JComboBox combo) {
		scrollCombo = combo;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Component comp = scrollCombo.getEditor().getEditorComponent();
				if (comp instanceof JTextField) {
					((JTextField)comp).setCaretPosition(0);
				}
			}
		});
	}

	/**
	 * Applies the zoom typed or picked in the combo. The number is taken from the text, truncated
	 * to a whole number and clamped to 10..200, so "12.7%" gives 12, "5" gives 10 and "300%" gives
	 * 200. The value goes to the settings, the tooltip, the custom list slot and the frame before
	 * the tree is redrawn. Text without a trailing number, or any exception on the way, shows a
	 * warning and selects the editor text for retyping.
	 */
	protected void zoomComboChanged() {
		// zoom list comprises the following selections: 25%,50%,100%,150%,200% and custom
		// zoom range (10% - 200%)

		if (mTreeEditor==null || mTreeEditor.getModelRenderer() == null || mTreeEditor.getModelRenderer().getTreeDisplaySettings() == null){
			return;
		}

		String curValueString = (String)mZoomCombo.getSelectedItem();
		if (curValueString != null && curValueString.length() > 0) {
			ITreeDisplaySettings displaySettings =
				mTreeEditor.getModelRenderer().getTreeDisplaySettings();
			try {
				// Menu item: strip the % sign
				String numberPortion = extractNumberPortion(curValueString);
				// No number: the current zoom is shown again, then the throw routes control to the
				// warning in the catch block.
				if (numberPortion.length() == 0) {
					//parse the current value
					int currentZoomFactor = displaySettings.getZoomFactor();
					// update combo's display
					curValueString = Integer.toString(currentZoomFactor) + PCT_SUFFIX;
					mZoomCombo.setSelectedItem(curValueString);
					// A value that is not in the list leaves no selected index, so its text is
					// stored as the editor component's name.
					if (mZoomCombo.getSelectedIndex() == -1) {
						String fittedString = Integer.toString(currentZoomFactor) + PCT_SUFFIX;
						mZoomCombo.getEditor().getEditorComponent().setName(fittedString);
					}
					throw new NumberFormatException();
				}

				// parseFloat rejects text that still ends in a digit but is not a number, such as
				// "1a2", which also lands in the catch block.
				float fZoomAmount = Float.parseFloat(numberPortion);
		    	//truncate to int portion
		    	int zoomAmount = (int)fZoomAmount;
		    		    
		    	// Range check
		    	if (zoomAmount < 10) {
		    		zoomAmount = 10;
		    	}
		    	else if (zoomAmount > 200) {
		    		zoomAmount = 200;
		    	}

		    	// Set the given zoom factor
				displaySettings.setZoomFactor(zoomAmount);
				String sDealtWithString = String.valueOf(zoomAmount) + PCT_SUFFIX;
				// update tooltip
				String customTip = TreeResUtil.getString("ToolBar_Format_Zoom_Factor")
					+ ": " + sDealtWithString;
				mZoomCombo.setToolTipText(customTip);
				//add it to the list if it isn't there already
				addToZoomList(sDealtWithString);
				// numberPortion always ends in a digit here, so this branch runs on every valid
				// entry. It rewrites the text as the clamped whole number with the suffix; for
				// example, "75" becomes "75%".
				if (fZoomAmount != zoomAmount || !numberPortion.endsWith(PCT_SUFFIX)) {
					// update combo's display
					curValueString = Integer.toString(zoomAmount) + PCT_SUFFIX;
					mZoomCombo.setSelectedItem(curValueString);
				} 
				// notify frame of the changes
				mTreeEditor.getFrame().setZoomState(this, zoomAmount);
				mTreeEditor.getModelRenderer().redraw();
				mTreeEditor.setNeedsRerendering(true);
			}
			catch (Exception nfe) {
				JOptionPane.showMessageDialog(this,
					TreeResUtil.getString("Invalid_Custom_Scale"),
					TreeResUtil.getString("Enter_Scale_Title"),
					JOptionPane.WARNING_MESSAGE);
				// The dialog is modal, so this runs after it closes; select-all is queued so that
				// it takes effect once the editor has focus.
				mZoomCombo.getEditor().getEditorComponent().requestFocus();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						mZoomCombo.getEditor().selectAll();
					}
				});
			}
		}
		// Runs whether or not the entry was valid, and also for an empty entry.
		scrollComboToStart(mZoomCombo);

	}

	/**
	 * Applies the chosen face, shows it as the tooltip and reports bit 16 to the frame; an empty
	 * or null selection only scrolls the editor back to its start.
	 */
	protected void faceComboChanged() {
		String value = (String)mFontFaceCombo.getSelectedItem();
		if (value != null && value.length() > 0) {
			applyFontAttribute(FACE_COMBO,value);
			mFontFaceCombo.setToolTipText(value);
			mTreeEditor.getFrame().notifyAttrChange(16, false);
		}
		scrollComboToStart(mFontFaceCombo);
	}

	/**
	 * Entering a combo or its editor puts that component's tooltip in the status bar; a click,
	 * release or exit clears it. The adapter forwards only enter and exit events.
	 */
	protected void processComboMouseEvent(MouseEvent me) {
		switch (me.getID()) {
			case MouseEvent.MOUSE_CLICKED:
			case MouseEvent.MOUSE_RELEASED:
			case MouseEvent.MOUSE_EXITED:
				mTreeEditor.getFrame().updateStatusBarHelpText((String)null); //clear it
				break;
			case MouseEvent.MOUSE_ENTERED:
			{
				String statusText = null;
				Component c = me.getComponent();
				if (c instanceof JComboBox) {
					statusText = ((JComboBox)c).getToolTipText();
				}
				else if (c instanceof JTextField) {
					statusText = ((JTextField)c).getToolTipText();
				}
				mTreeEditor.getFrame().updateStatusBarHelpText(statusText);
				break;
			}
		}
	}

	/**
	 * Same flow as the face path, but reports bit 32. The tooltip adds "pt", so a value of "12"
	 * gives a tooltip ending in ": 12pt".
	 */
	protected void sizeComboChanged() {
		String value = (String)mFontSizeCombo.getSelectedItem();
		if (value != null && value.length() > 0) {
			applyFontAttribute(SIZE_COMBO,value);
			value = value + "pt";
			String customFontTip = TreeResUtil.getString("ToolBar_Format_Font_Size") + ": " + value;
			mFontSizeCombo.setToolTipText(customFontTip);
			mTreeEditor.getFrame().notifyAttrChange(32, false);
		}
		scrollComboToStart(mFontSizeCombo);
	}

	/**
	 * Each of the four color handlers reads the button's chosen color, applies it under its tag
	 * and reports its bit to the frame: 1 node text, 2 link text, 8 fill, 4 node.
	 */
	protected void newNodeTextColor() {
		Color userSelectedColor = mNodeTextColorButton.getUserSelectedColor();
		applyColorAttribute(NODE_TEXT_COLOR, userSelectedColor);
		mTreeEditor.getFrame().notifyAttrChange(1, false);
	}

	protected void newLinkTextColor() {
		Color userSelectedColor = mLinkTextColorButton.getUserSelectedColor();
		applyColorAttribute(LINK_TEXT_COLOR, userSelectedColor);
		mTreeEditor.getFrame().notifyAttrChange(2, false);
	}

	protected void newFillColor() {
		Color userSelectedColor = mFillColorButton.getUserSelectedColor(); 
		applyColorAttribute(FILL_COLOR, userSelectedColor);
		mTreeEditor.getFrame().notifyAttrChange(8, false);
	}

	protected void newNodeColor() {
		Color userSelectedColor = mNodeColorButton.getUserSelectedColor();
		applyColorAttribute(NODE_COLOR, userSelectedColor);
		mTreeEditor.getFrame().notifyAttrChange(4, false);
	}

	/**
	 * Builds '#' followed by TreeViewUtil.hex of alpha, red, green and blue, in that order, with
	 * alpha first.
	 */
	protected String getColorString(Color color) {
		return "#" + TreeViewUtil.hex(color.getAlpha())
			 + TreeViewUtil.hex(color.getRed())
			 + TreeViewUtil.hex(color.getGreen())
			 + TreeViewUtil.hex(color.getBlue());
	}

	/**
	 * Stores the face or size named by the tag, then rebuilds the whole font from both values.
	 * Tags are compared by identity, so only FACE_COMBO and SIZE_COMBO themselves match; any other
	 * tag just regenerates the font with the stored values.
	 */
	protected void applyFontAttribute(Integer flag, String value) {
		if (flag == FACE_COMBO) {
			mFaceName = value;
		}
		else if (flag == SIZE_COMBO) {
			try {
				mFontSize = Float.valueOf(value);
			} catch (NumberFormatException nfe) {
				// Text that is not a number, such as "12pt", keeps the current font size.
			}
		}
		
		regenerateFont();
	}

	/**
	 * Builds the next font from mFaceName and mFontSize while keeping the current font's posture
	 * and weight, so a bold italic font stays bold italic after a face change. The plain size-1
	 * font only supplies an attribute map with the family set, and the SIZE entry then replaces
	 * the 1.
	 */
	protected void regenerateFont() {
		Font newFont = new FontUIResource(mFaceName, Font.PLAIN, 1);
		Font oldFont = mTreeEditor.getModelRenderer().getTreeDisplaySettings().getFont();
		Map attrMap = newFont.getAttributes();
		Map oldAttrMap = oldFont.getAttributes();
		
		// get the posture from the old font
    	Float nFloat = (Float)oldAttrMap.get(TextAttribute.POSTURE);
		attrMap.put(TextAttribute.POSTURE, nFloat);

		// get the weight from the old font
    	nFloat = (Float)oldAttrMap.get(TextAttribute.WEIGHT);
		attrMap.put(TextAttribute.WEIGHT, nFloat);
		
		// set the new font size
		attrMap.put(TextAttribute.SIZE, mFontSize);

		// change the font
		newFont = new Font(attrMap);

		ITreeDisplaySettings displaySettings =
			mTreeEditor.getModelRenderer().getTreeDisplaySettings();
		if (displaySettings != null) {
			// The same font goes to the main and the legend settings, so they never differ after a
			// toolbar change.
			displaySettings.setFont(newFont);
		
			// legend font should be formatted as well.
			displaySettings.setLegendFont(newFont);
		
			mTreeEditor.getModelRenderer().redraw();
			mTreeEditor.setNeedsRerendering(true);
		}
	}

	/**
	 * Writes the color into the settings field named by the tag, compared with equals: node text
	 * sets the interior node text color, and link text sets the exterior one. An unknown tag
	 * returns before redrawing.
	 */
	protected void applyColorAttribute(Integer flag, Color color) {
		if (flag.equals(NODE_TEXT_COLOR)) {
			mTreeEditor.getModelRenderer().getTreeDisplaySettings().setInteriorNodeTextColor(color);
		}
		else if (flag.equals(LINK_TEXT_COLOR)) {
			mTreeEditor.getModelRenderer().getTreeDisplaySettings().setExteriorNodeTextColor(color);
		}
		else if (flag.equals(FILL_COLOR)) {
			mTreeEditor.getModelRenderer().getTreeDisplaySettings().setTreeBkndPaint(color);
		}
		else if (flag.equals(NODE_COLOR)) {
			mTreeEditor.getModelRenderer().getTreeDisplaySettings().setNodeBkndPaint(color);
		}
		else {
			return;
		}
		
		mTreeEditor.getModelRenderer().redraw();
		mTreeEditor.setNeedsRerendering(true);
	}

	/**
	 * Acts only on SELECTED events. A change also fires DESELECTED for the old item, which would
	 * otherwise run the handler a second time.
	 */
	class ComboItemListener implements ItemListener {
		public void itemStateChanged(ItemEvent ie) {
			if (ie.getStateChange() == ItemEvent.SELECTED) {
		    	Object source = ie.getSource();
				if (source == mFontFaceCombo) {
					faceComboChanged();
				}
				else if (source == mFontSizeCombo) {
					sizeComboChanged();
				}
				else if (source == mZoomCombo) {
					zoomComboChanged();
				}
			}
		}
	}

	/**
	 * A combo with no JButton child is left unchanged; only one button's border is ever cleared.
	 */
	private void setNullComboButtonBorder(JComboBox CBox)
	{
		int compCount = CBox.getComponentCount();
		for(int x = 0; x < compCount; x++)
			// clear the border of the first button found (the combo's arrow button)
			if(CBox.getComponent(x) instanceof JButton)
			{
				((JButton) CBox.getComponent(x)).setBorder(null);
				break;
			}
	}

	/**
	 * Clamps to the same 10..200 range that zoomComboChanged accepts, so 5 shows "10%". It then
	 * selects that text and records a non-preset value in the custom slot. It fires item events
	 * unless the caller has detached the listener, as setToolbarState and setZoomValue do.
	 */
	protected void setZoom(int zoomAmount) {

		if (zoomAmount < 10) {
			zoomAmount = 10;
		}
		else if (zoomAmount > 200) {
			zoomAmount = 200;
		}

		String zoomString = Integer.toString(zoomAmount) + PCT_SUFFIX;
		mZoomCombo.setSelectedItem(zoomString);
		if (mZoomCombo.getSelectedIndex() == -1) {
			mZoomCombo.getEditor().getEditorComponent().setName(zoomString);
		}
		addToZoomList(zoomString);
	}

	/**
	 * Keeps at most one custom entry, at index 5 after the five presets, which must already be in
	 * the list. Any old custom entry is removed first, and the new value is added only if no
	 * preset equals it. For example, "75%" is inserted at index 5, a later "120%" replaces it, and
	 * "100%" removes the custom entry and adds nothing.
	 */
	protected void addToZoomList(String stringToAdd) {
		String numericalPortion = extractNumberPortion(stringToAdd); //take away %, and _any_ trailing text
		if (numericalPortion.length() == 0) {
			return;
		}
		if (mZoomCombo.getItemCount() > ZOOM_ITEM_COUNT) {
			mZoomCombo.removeItemAt(ZOOM_ITEM_COUNT);
		}
		// Integer.parseInt needs a whole number, so the text must have no decimal part;
		// zoomComboChanged and setZoom pass only whole values.
		int valueToAdd = Integer.parseInt(numericalPortion);
		for (int i = 0; i < ZOOM_ITEM_COUNT; i++) {
			String currentItem = (String)mZoomCombo.getItemAt(i);
			currentItem = extractNumberPortion(currentItem); 
			if (valueToAdd == Integer.parseInt(currentItem)) {
				return;	//we found it
			}
		}
		
		// add it to the combo box
		mZoomCombo.insertItemAt(numericalPortion + PCT_SUFFIX,ZOOM_ITEM_COUNT);
	}

	/**
	 * Removes trailing characters that are not ASCII digits and returns the rest: "150%" gives
	 * "150", "12.5%" gives "12.5", and "abc" gives "". Only the end is trimmed, so "1a2%" gives
	 * "1a2". The string must be non-empty, because the first charAt reads its last character.
	 */
	protected String extractNumberPortion(String valueString) {
		int i = valueString.length() - 1;
		char c = valueString.charAt(i);	//% is at end
		while ((i >= 0) && ((c < '0') || (c > '9'))) { 
			valueString = valueString.substring(0,i--);
			if (i > -1) {
				c = valueString.charAt(i);
			}
		}
		return valueString;
	}
	
	// toggles the state of the buttons (large and small icons)
	public void showLargeButton(boolean state) {
		
		// Large mode swaps in the large icons and 16-point text on the two text color buttons;
		// small mode restores the standard icons and 11 points. Both branches replace every icon,
		// including the fit-to-window one.
		if (state) {
			mTreeMapButton.setIcon(new ImageIcon(TreeResUtil.getLargeImageURL("TreeMap_Menu_Item")));
			mSummaryWindowButton.setIcon(new ImageIcon(TreeResUtil.getLargeImageURL("SummWin_Menu_Item")));
			mPropWindowButton.setIcon(new ImageIcon(TreeResUtil.getLargeImageURL("PropWin_Menu_Item")));
			mTopDownButton.setIcon(new ImageIcon(TreeResUtil.getLargeImageURL("Top_Down_Menu_Item")));
			mLeftRightButton.setIcon(new ImageIcon(TreeResUtil.getLargeImageURL("Left_To_Right_Menu_Item")));
			mRightLeftButton.setIcon(new ImageIcon(TreeResUtil.getLargeImageURL("Right_To_Left_Menu_Item")));
			mTableViewButton.setIcon(new ImageIcon(TreeResUtil.getLargeImageURL("Table_Only_Menu_Item")));
			mChartViewButton.setIcon(new ImageIcon(TreeResUtil.getLargeImageURL("Chart_Only_Menu_Item")));
			mTableChartViewButton.setIcon(new ImageIcon(TreeResUtil.getLargeImageURL("Table_And_Chart_Menu_Item")));
			mFitWindowButton.setIcon(new ImageIcon(TreeResUtil.getImageResource("fitwin32.gif")));
			mNodeTextDrawer.setFontSize(16);
			mLinkTextDrawer.setFontSize(16);
		} else {
			mTreeMapButton.setIcon(new ImageIcon(TreeResUtil.getImageURL("TreeMap_Menu_Item")));
			mSummaryWindowButton.setIcon(new ImageIcon(TreeResUtil.getImageURL("SummWin_Menu_Item")));
			mPropWindowButton.setIcon(new ImageIcon(TreeResUtil.getImageURL("PropWin_Menu_Item")));
			mTopDownButton.setIcon(new ImageIcon(TreeResUtil.getImageURL("Top_Down_Menu_Item")));
			mLeftRightButton.setIcon(new ImageIcon(TreeResUtil.getImageURL("Left_To_Right_Menu_Item")));
			mRightLeftButton.setIcon(new ImageIcon(TreeResUtil.getImageURL("Right_To_Left_Menu_Item")));
			mTableViewButton.setIcon(new ImageIcon(TreeResUtil.getImageURL("Table_Only_Menu_Item")));
			mChartViewButton.setIcon(new ImageIcon(TreeResUtil.getImageURL("Chart_Only_Menu_Item")));
			mTableChartViewButton.setIcon(new ImageIcon(TreeResUtil.getImageURL("Table_And_Chart_Menu_Item")));
   			mFitWindowButton.setIcon(new ImageIcon(TreeResUtil.getImageResource("fitwin.gif")));
			mNodeTextDrawer.setFontSize(11);
			mLinkTextDrawer.setFontSize(11);
		}
		
		// reset the disabled icon so it is derived from the new icon
		mPropWindowButton.setDisabledIcon(null);		
	}

}
