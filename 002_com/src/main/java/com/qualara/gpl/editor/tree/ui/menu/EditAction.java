/*
 * Menu entry that runs the node's Editable edit against the invoking tree and then tells the model
 * the node changed.
 */
package com.qualara.gpl.editor.tree.ui.menu;

import com.qualara.gpl.editor.tree.ui.model.Editable;

import java.awt.event.ActionEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public final class EditAction extends TreeAction {

    private final DefaultMutableTreeNode node;
    private final DefaultTreeModel model;

    EditAction(final DefaultTreeModel model0, final DefaultMutableTreeNode node0) {

        super("Edit");

        this.model = model0;
        this.node = node0;

    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        final JTree tree = getInvoker(e);
        // Assumes the node's user object is an Editable.
        final Editable editable = (Editable)node.getUserObject();
        editable.edit(tree);
        // Tells the model the node changed, so the tree redraws its row after the edit.
        model.nodeChanged(node);

    }

}
