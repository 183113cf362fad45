package com.qualara.gpl.editor.tree.gpl.model;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * A specific {@link javax.swing.tree.DefaultTreeModel} for this application.
 */
public final class MyTreeModel extends DefaultTreeModel {
    /**
     * Package-private, so models are only created inside this package, by GplBuilder.
     */
    MyTreeModel(TreeNode treeNode) {
        super(treeNode);
    }
}
