package com.qualara.gpl.editor.tree.ui.menu;

import com.qualara.gpl.editor.tree.ui.TreeConfiguration;
import com.qualara.gpl.editor.tree.ui.model.Editable;
import com.qualara.gpl.editor.tree.ui.model.MyTreeNode;

import java.awt.event.ActionEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

/**
 * Menu entry for adding a child; the configuration's factory makes the child, with the invoking
 * tree as parent of any popups, and the child is appended to the node.
 */
public final class AddChildAction extends TreeAction {

    private final DefaultTreeModel model;
    private final MutableTreeNode node;
    private final TreeConfiguration configuration;

    AddChildAction(final DefaultTreeModel model0, final MutableTreeNode node0, final TreeConfiguration configuration0) {

        super("Add Child");

        assert model0 != null;
        assert node0 != null;
        assert configuration0 != null;

        this.model = model0;
        this.node = node0;
        this.configuration = configuration0;

    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        final JTree tree = getInvoker(e);
        // The configuration's factory makes the child; it returns null when it makes none.
        final Editable editable = configuration.getEditableFactory().createEditable(tree);
        if (editable != null) {
            model.insertNodeInto(new MyTreeNode(editable), node, node.getChildCount());
        }

    }

}
