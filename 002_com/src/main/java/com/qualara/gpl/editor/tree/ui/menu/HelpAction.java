/*
 * Menu entry that asks the node's Editable to show its information, using the invoking tree as
 * parent.
 */
package com.qualara.gpl.editor.tree.ui.menu;

import com.qualara.gpl.editor.tree.ui.model.Editable;

import java.awt.event.ActionEvent;

import javax.swing.tree.DefaultMutableTreeNode;

public final class HelpAction extends TreeAction {

    private final DefaultMutableTreeNode node;

    HelpAction(final DefaultMutableTreeNode node0) {

        super("Help");

        this.node = node0;

    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        final Editable editable = (Editable)node.getUserObject();
        editable.displayInformation(getInvoker(e));

    }

}
