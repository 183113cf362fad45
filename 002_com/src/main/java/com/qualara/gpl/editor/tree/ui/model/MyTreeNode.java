package com.qualara.gpl.editor.tree.ui.model;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Subclass of DefaultMutableTreeNode that assignes itself to the Editable in the constructor.
 */
public final class MyTreeNode extends DefaultMutableTreeNode {
    /**
     * Construct the tree node with the supplied user object
     * @param editable The editable user object
     */
    public MyTreeNode(Editable editable) {
        // The node is passed to the editable only after super has stored it as the user object.
        super(editable);
        editable.setTreeNode(this);
    }
}
