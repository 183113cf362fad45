/*
 * Wraps the tree in a scroll pane that fills the panel. The panel is at least 600 pixels wide by
 * preference.
 */
package com.qualara.gpl.editor.tree.ui;

import com.qualara.gpl.editor.tree.gpl.model.MyTreeModel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** A widget showing a tree representation of a userland GPL syntax model.
 */
public final class TreePanel extends JPanel {

    private final MyTree tree;

    public TreePanel(final MyTreeModel treeModel, final TreeConfiguration treeConfiguration) {

        super(new BorderLayout());

        tree = new MyTree(treeModel, treeConfiguration);

        final JScrollPane scrollPane = new JScrollPane(tree);
        add(scrollPane, BorderLayout.CENTER);

        final Dimension dim = scrollPane.getPreferredSize();
        // The width is raised to 600 when smaller, so a preferred width of 200 becomes 600. A
        // larger width is kept.
        dim.width = Math.max(dim.width, 600);
        setPreferredSize(dim);

    }

    /**
     * Starts with no model; call setModel before the tree has anything to show.
     */
    public TreePanel(final TreeConfiguration treeConfiguration) {
        this(null, treeConfiguration);
    }

    public void setModel(final MyTreeModel treeModel) {
        tree.setModel(treeModel);
    }

}
