/*
 * Keeps a window that lists the items of the current selection in a combo box and shows the chosen
 * item's details as a tree backed by an InfoTreeModel. Each setSelection call first records which
 * top-level tree nodes are expanded. It then rebuilds the combo from wrapped items, points the
 * tree model at one item and re-expands the nodes it recorded. The openItems set is shared by
 * storeCurrentStatus and applyStatus, so a node stays expanded from one selection to the next when
 * an equal child object appears again.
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
 * A window showing the current selection as a tree.
 */
class SelectionView {
  private final JFrame frame;
  private final InfoTreeModel infoTreeModel = new InfoTreeModel();
  private final JTree tree;
  private final JComboBox infoCombo;
  /**
   * Holds the top-level child nodes last seen expanded. Lookups use the children's equals and
   * hashCode, so a child from a new selection counts as open only if it equals one stored earlier.
   */
  private final Collection openItems = new HashSet();
  private int infoIndex;
  private ItemListener infoListener;

  SelectionView() {
    frame = new JFrame("Selection Information");
    GraphboardPreferences.persistLocation(frame, "experimental-info-window", 20, 20, 200, 200);
    // Hiding rather than disposing keeps the same frame usable through getFrame after the user
    // closes it.
    frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
    tree = new JTree(infoTreeModel);
    tree.setCellRenderer(makeCellRenderer());
    tree.setRootVisible(false);
    tree.setEditable(false);
    // A single click opens or closes a node.
    tree.setToggleClickCount(1);
    tree.setOpaque(false);
    infoCombo = new JComboBox();
    JScrollPane scroll = new JScrollPane(tree);
    frame.getContentPane().add(infoCombo, BorderLayout.NORTH);
    frame.getContentPane().add(scroll, BorderLayout.CENTER);
  }

  private DefaultTreeCellRenderer makeCellRenderer() {
    DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
    renderer.setOpenIcon(new WindowsTreeUI.ExpandedIcon());
    renderer.setClosedIcon(new WindowsTreeUI.CollapsedIcon());
    renderer.setLeafIcon(null);
    // Fully transparent backgrounds in both states, with black text either way, make a selected
    // row look the same as any other.
    renderer.setBackgroundSelectionColor(new Color(0, 0, 0, 0));
    renderer.setBackgroundNonSelectionColor(new Color(0, 0, 0, 0));
    renderer.setTextNonSelectionColor(Color.black);
    renderer.setTextSelectionColor(Color.black);
    return renderer;
  }

  public JFrame getFrame() {
    return frame;
  }

  public void setSelection(ItemInfo[] infos) {
    // Expansion must be read before the model changes, because afterwards the tree holds the new
    // item's nodes.
    storeCurrentStatus();
    // An empty array puts any index out of range, so it falls back to 0, and the empty branch
    // below never reads it.
    if(infoIndex >= infos.length)
      infoIndex = 0;
    Vector infovec = new Vector();
    for(int i = 0; i < infos.length; i++) {
      ItemInfo info = infos[i];
      infovec.add(new ItemInfoWrapper(info));
    }

    infoCombo.setModel(new DefaultComboBoxModel(infovec));
    // The listener from the previous call is removed before a new one is added, so one combo
    // change runs a single listener.
    if(infoListener != null)
      infoCombo.removeItemListener(infoListener);
    infoListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // Reads the combo's current item rather than the event, so the deselect and select events
        // of one change both set the same item and title.
        ItemInfoWrapper iiw = (ItemInfoWrapper) infoCombo.getSelectedItem();
        ItemInfo info = iiw.getInfo();
        infoTreeModel.setInfo(info);
        frame.setTitle(iiw.toString());
      }
    };
    infoCombo.addItemListener(infoListener);
    if(infovec.size() > 0) {
      frame.setTitle(infovec.get(0).toString());
      infoTreeModel.setInfo(infos[infoIndex]);
    }
    else {
      frame.setTitle(PaletteInternationalization.getLocalizedMessage("noItems"));
      infoTreeModel.setInfo(null);
    }
    applyStatus();
  }

  private void applyStatus() {
    Object root = infoTreeModel.getRoot();
    if(root == null)
      return;
    for(int i = 0; i < infoTreeModel.getChildCount(root); i++) {
      Object child = infoTreeModel.getChild(root, i);
      // Only paths one level below the hidden root are restored; deeper expansion is not tracked.
      TreePath path = new TreePath(new Object[] {root, child});
      if(openItems.contains(child))
        tree.expandPath(path);
    }
  }

  private void storeCurrentStatus() {
    Object root = infoTreeModel.getRoot();
    if(root == null)
      return;
    for(int i = 0; i < infoTreeModel.getChildCount(root); i++) {
      Object child = infoTreeModel.getChild(root, i);
      TreePath path = new TreePath(new Object[] {root, child});
      // A child that is not collapsed is stored as open, and a collapsed one is dropped so that a
      // later selection does not reopen it.
      if(tree.isCollapsed(path))
        openItems.remove(child);
      else
        openItems.add(child);
    }
  }


  private static class ItemInfoWrapper {
    ItemInfo info;
    ItemInfoWrapper(ItemInfo info) {
      this.info = info;
    }

    public ItemInfo getInfo() {
      return info;
    }

    public String toString() {
      // Builds the combo label; for example, id 7 with id type "node" shows as "7 (node)".
      return info.getId() + " (" + info.getIdentifier().getIdType() + ")";
    }
  }

}
