/*
 * Menu entry labelled "Remove" that works through the node's Editable. The entry is enabled only
 * when that Editable says it can be removed, and choosing it calls the Editable's remove.
 */
package com.qualara.gpl.editor.tree.ui.menu;

import com.qualara.gpl.editor.tree.ui.model.Editable;
import com.qualara.gpl.editor.tree.ui.model.MyTreeNode;

import java.awt.event.ActionEvent;

import javax.swing.tree.MutableTreeNode;

public final class RemoveFromParentAction extends TreeAction {

    private final MutableTreeNode node;

    RemoveFromParentAction(final MutableTreeNode node0) {
        super("Remove");
        this.node = node0;
    }

    @Override
    public boolean isEnabled() {
        if (!(node instanceof MyTreeNode)) {
            return false;
        }
        final MyTreeNode myTreeNode = (MyTreeNode)node;
        final Object object = myTreeNode.getUserObject();
        final Editable editable = (Editable)object;
        return editable.isRemoveable();
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final MyTreeNode myTreeNode = (MyTreeNode)node;
        final Editable editable = (Editable)myTreeNode.getUserObject();
        // The removal is left to the Editable; this action makes no tree model call.
        editable.remove();
    }

}
