/*
 * Lets the user pick a node colour for each valid category of the tree model's target variable, or
 * one graph colour when the target is a scale variable. refresh fills the category list and resets
 * mNewColors, a pending colour per list row. Selecting a row loads that row's colour into the
 * shared colour-well panel, and picking a swatch records it into mNewColors. apply later pushes
 * the non-null entries into the renderer's display settings. The mInUpdate and mListenersAdded
 * flags keep programmatic swatch changes and repeated listener registration from being recorded as
 * user edits.
 */
package com.qualara.treemodeleditor.palette;

import com.qualara.modelviewer.treeviewer.core.external.ITreeDisplaySettings;
import com.qualara.tree.treemodel.IValue;
import com.qualara.tree.treemodel.IVariable;
import com.qualara.treemodeleditor.AccessibilityUtil;
import com.qualara.treemodeleditor.TreeEditor;
import com.qualara.treemodeleditor.TreeViewUtil;
import com.qualara.treemodeleditor.res.TreeResUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Essentially a panel placed in a tabbed pane.
 * Displays colors as they correspond to categories.
 */
public class NodesTab extends JPanel implements ListSelectionListener,
ChangeListener, PropertyChangeListener {

	private TreeEditor mEditor = null;

	private ColorWellPanel mColorWellPanel = null;
	private JPanel mCenterPanel = new JPanel();
	private JList mCatList = new JList();
	/**
	 * Pending colours indexed by list row; a null entry means that row has no unapplied change.
	 */
	private Color[] mNewColors = null;
	/**
	 * Set while syncColorWellSeln moves the swatch selection, so stateChanged ignores it.
	 */
	private boolean mInUpdate = false;
	private boolean mListenersAdded = false;

	public NodesTab(TreeEditor editor, ColorWellPanel panel) {
		super();
		mEditor = editor;
		mColorWellPanel = panel;

		// ------------------ layout
		JPanel mainPanel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		mainPanel.setLayout(gbl);

		buildCenterPanel();

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		TreeViewUtil.addUsingGBL(mainPanel, mCenterPanel, gbc, 0, 0, 1, 1,
				GridBagConstraints.NORTHWEST, null);

		add(mainPanel);
		initColorWellPanel();
		// Listeners are attached last so the initial sync in initColorWellPanel is not recorded as
		// an edit.
		addListeners();
	}

	/**
	 * Listeners are detached during the rebuild so that replacing the model and selecting row 0 do
	 * not fire into the handlers. They are then restored only if they were attached before.
	 */
	public void refresh() {
		boolean wasListening = mListenersAdded;
		if (wasListening) {
			removeListeners();
		}

		mCatList.removeAll();

		DefaultListModel model = new DefaultListModel();
		IVariable target = mEditor.getTreeModel().getMetadata().getTarget();
		// measurement level 2 is a scale target: a single "average" entry
		if (target.getMeasurementLevel() != IVariable.MEASUREMENT_SCALE) {
			// Only valid categories become rows. For categories A (valid), B (invalid) and C
			// (valid), the list is [A, C] and mNewColors gets length 2.
			List catList = target.getCategories();
			for (int i = 0; i < catList.size(); i++) {
				IValue iv = (IValue) catList.get(i);
				if (iv.getProperty() == IValue.PROPERTY_VALID) {
					String str = iv.getLabel();
					if (str == null || str.length() == 0) {
						str = iv.getStringValue();
					}
					model.addElement(str);
				}
			}
		} else {
			model.addElement(TreeResUtil.getString("NodesTabAverage"));
		}
		// Rebuilding discards every pending colour.
		mNewColors = new Color[model.size()];
		mCatList.setModel(model);
		mCatList.setSelectedIndex(0);

		if (wasListening) {
			addListeners();
		}
	}

	/**
	 * Row i of mNewColors is paired with valueNames[i], so the list order must match
	 * getValidValueNames. Needs an enclosing TreePalette, found through getPalette.
	 */
	public void apply() {
		TreePalette pal = getPalette();
		IVariable target = pal.mEditor.getTreeModel().getMetadata()
				.getTarget();
		String[] valueNames = target.getValidValueNames();
		ITreeDisplaySettings settings = pal.mEditor.getModelRenderer()
				.getTreeDisplaySettings();
		// With no display settings, nothing is applied and no redraw happens.
		if (settings != null && mNewColors != null) {
			for (int i = 0; i < mNewColors.length; i++) {
				// A null entry fails instanceof, so only rows the user changed are written.
				if (mNewColors[i] instanceof Paint) {
					if (valueNames != null) {
						// value is a category
						settings.setCatPaint(valueNames[i], mNewColors[i]);
					} else {
						// scale target
						settings.setGraphPaint(mNewColors[i]);
					}
				}
			}
			mEditor.getModelRenderer().redraw();
			mEditor.setNeedsRerendering(true);
		}
	}

	private void setModified() {
		TreePalette pal = getPalette();
		if (pal != null) {
			pal.setModified(true);
		}
	}

	/**
	 * Passing false clears all pending colours, which makes isModified return false; passing true
	 * leaves them as they are.
	 */
	public void setModifiedFlag(boolean b) {
		if (!b && mNewColors != null) {
			for (int i = 0; i < mNewColors.length; i++) {
				mNewColors[i] = null;
			}
		}
	}

	/**
	 * Reports true as soon as any row holds a pending colour.
	 */
	public boolean isModified() {
		boolean rc = false;
		if (mNewColors != null) {
			for (int i = 0; i < mNewColors.length; i++) {
				if (mNewColors[i] != null) {
					rc = true;
					break;
				}
			}
		}
		return rc;
	}

	/**
	 * An AWT component has only one parent, so adding the colour-well panel here moves it out of
	 * whatever container held it before. The panel is then resynced to this tab's selected row.
	 */
	public void reAcquireColorWells() {
		GridBagConstraints gbc = new GridBagConstraints();
		TreeViewUtil.addUsingGBL(mCenterPanel, mColorWellPanel, gbc, 1, 0, 1, 1,
				GridBagConstraints.NORTHWEST, new Insets(20, 10, 10, 10));
		// remove the current attached swatch button if any.
		mColorWellPanel.attachTargetSwatchButton(null);
		initColorWellPanel();
	}

	private void buildCenterPanel() {
		GridBagConstraints gbc = new GridBagConstraints();
		mCenterPanel.setLayout(new GridBagLayout());

		JPanel catPanel = new JPanel();
		catPanel.setLayout(new GridBagLayout());
		Border border = BorderFactory.createLoweredBevelBorder();
		mCatList.setBorder(border);
		mCatList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		JScrollPane jsp1 = new JScrollPane(mCatList);
		jsp1.setPreferredSize(new Dimension(140, 120));
		jsp1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		jsp1.setBorder(null);
		jsp1.getVerticalScrollBar().setFocusable(false);
		jsp1.getHorizontalScrollBar().setFocusable(false);

		JLabel label = new JLabel(TreeResUtil.getString("NodesTabCatLabel"));
		TreeViewUtil.addUsingGBL(catPanel, label, gbc, 0, 0, 1, 1,
				GridBagConstraints.NORTHWEST, new java.awt.Insets(4, 2, 2, 10));
		TreeViewUtil.addUsingGBL(catPanel, jsp1, gbc, 0, 1, 1, 1,
				GridBagConstraints.NORTHWEST, new java.awt.Insets(2, 2, 10, 10));

		TreeViewUtil.addUsingGBL(mCenterPanel, catPanel, gbc, 0, 0, 1, 1,
				GridBagConstraints.NORTHWEST, new java.awt.Insets(10, 10, 10, 2));
		TreeViewUtil.addUsingGBL(mCenterPanel, mColorWellPanel, gbc, 1, 0, 1,
				1, GridBagConstraints.NORTHWEST, new java.awt.Insets(20, 10, 10, 10));
		AccessibilityUtil.makeComponentAccessible(mCatList, label,
				"NodesTabCatLabel");

	}

	/**
	 * Focus-on-select is turned off around the programmatic selection so the sync does not move
	 * keyboard focus. It is turned back on afterwards.
	 */
	private void initColorWellPanel() {
		mColorWellPanel.turnOffFocusOnSelect();
		int index = mCatList.getMinSelectionIndex();
		if (index > -1) {
			syncColorWellSeln(index);
		}
		mColorWellPanel.turnOnFocusOnSelect();
	}

	/**
	 * The flag prevents registering this tab twice on the list and buttons. Only buttons past
	 * index 2 also report background changes to propertyChange.
	 */
	void addListeners() {
		if (!mListenersAdded) {
			mListenersAdded = true;
			mCatList.addListSelectionListener(this);

			JRadioButton[] buttons = mColorWellPanel.getColorWellButtons();
			for (int i = 0; i < buttons.length; i++) {
				buttons[i]
				          .addChangeListener((javax.swing.event.ChangeListener) this);
				if (i > 2) {
					buttons[i].addPropertyChangeListener("background", this);
				}
			}
		}
	}

	void removeListeners() {
		if (mListenersAdded) {
			mListenersAdded = false;
			mCatList.removeListSelectionListener(this);
			JRadioButton[] buttons = mColorWellPanel.getColorWellButtons();
			for (int i = 0; i < buttons.length; i++) {
				buttons[i]
				          .removeChangeListener((javax.swing.event.ChangeListener) this);
				buttons[i].removePropertyChangeListener("background", this);
			}
		}
	}

	/**
	 * Colour lookup order: the row's pending colour first. If there is none, the current category
	 * paint for that row is used. If the row has no matching value name, the graph paint is used.
	 */
	private void syncColorWellSeln(int index) {
		Paint initColor = null;
		if (mNewColors != null) {
			if (mNewColors.length > index) {
				if (mNewColors[index] != null) {
					initColor = mNewColors[index];
				}
			}
		}
		if (initColor == null) {
			TreePalette pal = getPalette();
			IVariable target = pal.mEditor.getTreeModel().getMetadata()
					.getTarget();
			String[] valueNames = target.getValidValueNames();
			ITreeDisplaySettings settings = pal.mEditor.getModelRenderer()
					.getTreeDisplaySettings();
			if (settings != null) {
				if (valueNames != null && valueNames.length > index) {
					// value is a category
					initColor = settings.getCatPaint(valueNames[index]);
				} else {
					initColor = settings.getGraphPaint();
				}
			}
		}
		// Only a Color can be shown in the well. mInUpdate is raised so the button's change event
		// is not taken as a user pick.
		if (initColor instanceof Color) {
			mInUpdate = true;
			mColorWellPanel.setSelected((Color) initColor);
			mInUpdate = false;
		}
	}

	/**
	 * Walks up the container chain and returns the first TreePalette, or null when the tab is not
	 * inside one.
	 */
	private TreePalette getPalette() {
		TreePalette pal = null;
		Container con = getParent();
		while (con != null) {
			if (con instanceof TreePalette) {
				break;
			}
			con = con.getParent();
		}

		if (con != null) {
			pal = (TreePalette) con;
		}
		return pal;
	}

	public void stateChanged(javax.swing.event.ChangeEvent cEvent) {
		Object obj = cEvent.getSource();
		// Reacts only to a user selecting a colour button while the tab is visible, and only when
		// a row is selected.
		if (!mInUpdate && isVisible() && (obj instanceof ColorRadioButton)) {
			ColorRadioButton btn = (ColorRadioButton) cEvent.getSource();
			if (btn.isSelected()) {
				int index = mCatList.getMinSelectionIndex();
				if (index > -1) {
					btn.getBackground();
					// A type-2 button stores fully transparent white (alpha 0) rather than its
					// background colour.
					if (btn.getType() == 2) {
						// set to transparent (leave on white background)
						mNewColors[index] = new Color(255, 255, 255, 0);
					} else {
						mNewColors[index] = btn.getBackground();
					}
					setModified();
				}
			}
		}
	}

	/**
	 * The event gives the changed range, not the new selection. Moving from row 3 to row 1 gives
	 * first=1 and last=3, and row 1, being selected, is the one synced.
	 */
	public void valueChanged(javax.swing.event.ListSelectionEvent lse) {
		// should only be a single selection mode
		int begin = lse.getFirstIndex();
		int end = lse.getLastIndex();
		if (mCatList.isSelectedIndex(begin)) {
			syncColorWellSeln(begin);
		} else if (mCatList.isSelectedIndex(end)) {
			syncColorWellSeln(end);
		}
	}

	/**
	 * A background change on a listened button is stored for the selected row whether or not that
	 * button is selected.
	 */
	public void propertyChange(java.beans.PropertyChangeEvent pce) {
		Object obj = pce.getSource();
		int index = mCatList.getMinSelectionIndex();
		if (obj instanceof ColorRadioButton && index > -1) {
			ColorRadioButton btn = (ColorRadioButton) pce.getSource();
			mNewColors[index] = btn.getBackground();
			setModified();
		}
	}

}
