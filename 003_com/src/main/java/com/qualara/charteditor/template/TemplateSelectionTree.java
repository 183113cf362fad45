package com.qualara.charteditor.template;

import com.qualara.charteditor.UILocale;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * The bundles of a chart template as a tree of check boxes, grouped by the first word of their
 * names (Layout, Text, Axes, ...). Editable, a click checks or unchecks a bundle or a group;
 * else it only shows which bundles a template holds.
 */
public class TemplateSelectionTree extends JTree {

    /** Separates the bundles in a selection path. */
    public static final String kSeparator = ",";

    /**
     * Group order sets the order of groups in the tree and in getSelection; groupOf checks this
     * list from the end, so a bundle whose name begins with two group names goes to the later one.
     */
    private static final String[] kGroups = { "Layout", "Text", "Axes", "Category", "ValueLabel", "Optional",
        "Legends", "Panel", "Styles", "Scatterplot", "Charts" };

    private final boolean mEditable;
    private final DefaultMutableTreeNode mRoot = new DefaultMutableTreeNode(new Entry("TMPAll", null));
    private final List mAvailable = new ArrayList();

    public TemplateSelectionTree(final boolean editable) {
        mEditable = editable;
        setModel(new DefaultTreeModel(mRoot));
        setCellRenderer(new CheckRenderer());
        setRootVisible(true);
        setAvailable(null);
        if (editable) {
            addMouseListener(new MouseAdapter() {
                public void mouseClicked(final MouseEvent e) {
                    final TreePath path = getPathForLocation(e.getX(), e.getY());
                    if (path != null) {
                        final DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                        // Sets the clicked node and its whole subtree to the opposite of the
                        // node's own check; a group's check is not recomputed when single bundles
                        // change.
                        check(node, !((Entry) node.getUserObject()).mChecked);
                        repaint();
                    }
                }
            });
        }
    }

    /** Lists the bundles the info says the chart has; all bundles with no info. */
    public void setAvailable(final TemplateInfo info) {
        mAvailable.clear();
        for (int i = 0; i < TemplateInfo.kBundles.length; i++) {
            if (info == null || info.isHas(TemplateInfo.kBundles[i])) {
                mAvailable.add(TemplateInfo.kBundles[i]);
            }
        }
        updateTree();
    }

    /** Builds the tree again from the bundles available. */
    public void updateTree() {
        // New entries start unchecked, so a rebuild drops every check; call setSelection again
        // afterwards.
        mRoot.removeAllChildren();
        for (int g = 0; g < kGroups.length; g++) {
            DefaultMutableTreeNode group = null;
            for (int i = 0; i < mAvailable.size(); i++) {
                final String bundle = (String) mAvailable.get(i);
                // A bundle matching no group gets "" from groupOf and is left out of the tree.
                if (groupOf(bundle).equals(kGroups[g])) {
                    // A group node is made only on its first bundle, so groups with no available
                    // bundle never appear.
                    if (group == null) {
                        group = new DefaultMutableTreeNode(new Entry("TMPGroup" + kGroups[g], null));
                        mRoot.add(group);
                    }
                    group.add(new DefaultMutableTreeNode(new Entry("TMP" + bundle, bundle)));
                }
            }
        }
        ((DefaultTreeModel) getModel()).reload();
        // getRowCount grows as each row expands, so this loop also reaches the rows it uncovers.
        for (int i = 0; i < getRowCount(); i++) {
            expandRow(i);
        }
    }

    private static String groupOf(final String bundle) {
        for (int g = kGroups.length - 1; g >= 0; g--) {
            if (bundle.startsWith(kGroups[g])) {
                return kGroups[g];
            }
        }
        return "";
    }

    private void check(final DefaultMutableTreeNode node, final boolean checked) {
        ((Entry) node.getUserObject()).mChecked = checked;
        for (final Enumeration e = node.children(); e.hasMoreElements();) {
            check((DefaultMutableTreeNode) e.nextElement(), checked);
        }
    }

    /** Checks the bundles the path lists and unchecks the others. */
    public void setSelection(final String selectPath) {
        final List chosen = new ArrayList();
        if (selectPath != null) {
            // StringTokenizer skips empty tokens, so a null, empty or ",," path checks nothing;
            // spaces around names are trimmed.
            for (final StringTokenizer st = new StringTokenizer(selectPath, kSeparator); st.hasMoreTokens();) {
                chosen.add(st.nextToken().trim());
            }
        }
        for (final Enumeration e = mRoot.depthFirstEnumeration(); e.hasMoreElements();) {
            final Entry entry = (Entry) ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
            // Only bundle leaves can end up checked; groups and the root are always cleared, and
            // names not in the tree are ignored.
            entry.mChecked = entry.mBundle != null && chosen.contains(entry.mBundle);
        }
        repaint();
    }

    /** The bundles checked, as a selection path. */
    public String getSelection() {
        final StringBuffer sb = new StringBuffer();
        // Post-order walk, so bundles come out grouped in kGroups order and joined by "," with no
        // spaces; "B, A" may come back as "A,B".
        for (final Enumeration e = mRoot.depthFirstEnumeration(); e.hasMoreElements();) {
            final Entry entry = (Entry) ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
            if (entry.mBundle != null && entry.mChecked) {
                if (sb.length() > 0) {
                    sb.append(kSeparator);
                }
                sb.append(entry.mBundle);
            }
        }
        return sb.toString();
    }

    public boolean isEditable() {
        return mEditable;
    }

    /** Labels come from the locale and are never edited; only checks change. */
    public boolean isPathEditable(final TreePath path) {
        return false;
    }

    /** A node: its label key, the bundle it stands for (none for a group) and its check. */
    private static class Entry {
        final String mKey;
        final String mBundle;
        boolean mChecked = false;

        Entry(final String key, final String bundle) {
            mKey = key;
            mBundle = bundle;
        }

        public String toString() {
            return UILocale.getLabel(mKey);
        }
    }

    private static class CheckRenderer extends JCheckBox implements TreeCellRenderer {
        public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean selected,
                final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
            final Entry entry = (Entry) ((DefaultMutableTreeNode) value).getUserObject();
            setText(entry.toString());
            setSelected(entry.mChecked);
            // One component paints every row, so every property is set on each call.
            setOpaque(false);
            setEnabled(tree.isEnabled());
            return this;
        }
    }
}
