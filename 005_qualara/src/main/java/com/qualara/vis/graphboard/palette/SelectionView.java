/*
 * Builds a frame that shows details of the selected items: a combo box has one entry per item, and
 * a tree below shows the chosen item's information through InfoTreeModel. Closing the frame only
 * hides it. Each setSelection call rebuilds the combo model and its listener, then swaps the tree
 * content. Before the swap it records which top-level nodes are expanded in openItems, and
 * afterwards it re-expands the children that compare equal to recorded ones, so expansion carries
 * over from one selection to the next.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.sun.java.swing.plaf.windows.WindowsTreeUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * This class provides a frame that displays information about the items
 * selected in the GraphBoard
 */
class SelectionView {
	private final JFrame frame;

	private final InfoTreeModel infoTreeModel = new InfoTreeModel();

	private final JTree tree;

	private final JComboBox infoCombo;

	/**
	 * Root children last seen expanded, matched by equals and hashCode; entries for children
	 * absent from the current tree stay in the set.
	 */
	private final Collection openItems = new HashSet();
	/**
	 * Index into the infos array of the item put in the tree; reset to 0 when it no longer fits
	 * the new array.
	 */
	private int infoIndex;
	/**
	 * Kept so the next setSelection can remove it before adding a new one.
	 */
	private ItemListener infoListener;

	SelectionView() {
		frame = new JFrame("Selection Information");
		GraphboardPreferences.persistLocation(frame,
				"experimental-info-window", 20, 20, 200, 200);
		frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

		tree = new JTree(infoTreeModel);
		tree.setCellRenderer(makeCellRenderer());
		tree.setRootVisible(false);
		tree.setEditable(false);
		// A single click expands or collapses a node.
		tree.setToggleClickCount(1);
		tree.setOpaque(false);
		
		// Only this combo's model is replaced later, so the component added to the frame stays the
		// same.
		infoCombo = new JComboBox(); // this will be replaced later - no data
										// available now
		JScrollPane pane = new JScrollPane(tree);
		frame.getContentPane().add(infoCombo, BorderLayout.NORTH);
		frame.getContentPane().add(pane, BorderLayout.CENTER);
	}

	private DefaultTreeCellRenderer makeCellRenderer() {
		final DefaultTreeCellRenderer rend = new DefaultTreeCellRenderer();

		rend.setOpenIcon(new WindowsTreeUI.ExpandedIcon());
		rend.setClosedIcon(new WindowsTreeUI.CollapsedIcon());
		rend.setLeafIcon(null);

		// Fully transparent colours plus black text in both states mean a selected row looks the
		// same as an unselected one.
		rend.setBackgroundSelectionColor(new Color(0, 0, 0, 0));
		rend.setBackgroundNonSelectionColor(new Color(0, 0, 0, 0));
		rend.setTextNonSelectionColor(Color.black);
		rend.setTextSelectionColor(Color.black);
		return rend;
	}

	public JFrame getFrame() {
		return frame;
	}

	public void setSelection(ItemInfo[] infos) {
		// Must run before the model gets new info, because it reads root and children from the
		// content currently shown.
		storeCurrentStatus();

		// A shorter selection falls back to the first item, e.g. infoIndex 2 with two infos
		// becomes 0.
		if (infoIndex >= infos.length)
			infoIndex = 0;

		// Update combo to match selection:
		Vector vec = new Vector();
		for (int i = 0; i < infos.length; i++) {
			ItemInfo info = infos[i];
			ItemInfoWrapper wrapper = new ItemInfoWrapper(info);
			vec.add(wrapper);
		}
		infoCombo.setModel(new DefaultComboBoxModel(vec));

		// The listener from the previous call is removed before a new one is added, so a
		// selection change sets the tree info and title once.
		if (infoListener != null)
			infoCombo.removeItemListener(infoListener);
		infoListener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Reads the combo's current selection, not the event's item.
				ItemInfoWrapper showing = (ItemInfoWrapper) infoCombo.getSelectedItem();
				ItemInfo info = showing.getInfo();
				infoTreeModel.setInfo(info);
				frame.setTitle(showing.toString());
			}
		};
		infoCombo.addItemListener(infoListener);

		// An empty selection takes its title from the bundle's noItems text and clears the tree.
		if (vec.size() > 0) {
			frame.setTitle(vec.get(0).toString());
			infoTreeModel.setInfo(infos[infoIndex]);
		} else {
			frame.setTitle(PaletteInternationalization.UiBundle
					.getString("noItems"));
			infoTreeModel.setInfo(null);

		}

		// Runs after the new info is in place, so it walks the new children.
		applyStatus();
	}

	private void applyStatus() {
		Object root = infoTreeModel.getRoot();
		if (root == null)
			return;

		for (int i = 0; i < infoTreeModel.getChildCount(root); i++) {
			Object child = infoTreeModel.getChild(root, i);
			TreePath tp = new TreePath(new Object[] { root, child });
			if (openItems.contains(child)) {
				tree.expandPath(tp);
			}
		}

	}

	/**
	 * Only direct children of the root are checked; expansion deeper down is not recorded.
	 */
	private void storeCurrentStatus() {
		Object root = infoTreeModel.getRoot();
		if (root == null)
			return;
		for (int i = 0; i < infoTreeModel.getChildCount(root); i++) {
			Object child = infoTreeModel.getChild(root, i);
			TreePath tp = new TreePath(new Object[] { root, child });
			if (tree.isCollapsed(tp)) {
				openItems.remove(child);
			} else {
				openItems.add(child);
			}
		}
	}

	/**
	 * Gives the combo a display string of id and id type, e.g. id A7 of type X shows as "A7 (X)".
	 */
	private static class ItemInfoWrapper {
		ItemInfo info;

		ItemInfoWrapper(ItemInfo info) {
			this.info = info;
		}

		public ItemInfo getInfo() {
			return info;
		}

		public String toString() {
			return info.getId() + " (" + info.getIdentifier().getIdType() + ")";
		}
	}
}
