package com.qualara.gpl.editor.tree.ui.model;

import java.awt.Component;
import java.util.Set;

/**
 * Interface to be implented by node objects. Provides a set of actions that can be performed on the node, and
 * corresponding methods to be called to perform the actions.
 */
public interface Editable {
    /**
     * Allow the user to edit the node.
     * @param parent Component to act as parent of any popups
     */
    public void edit(Component parent);

    /**
     * Let the user remove the node.
     */
    public void remove();

    /**
     * Get whether the node can be removed. If this returns false, the remove menuitem will be disabled.
     * @return Whether the node can be removed
     */
    public boolean isRemoveable();

    /**
     * Display information about the node.
     * @param parent Component to act as parent of any popups
     */
    public void displayInformation(Component parent);

    /**
     * Get the set of supported actions.
     * @return The set of supported actions.
     */
    public Set getSupportedActions();

    /**
     * Tell this object what tree node it is. This is so that they can find its path when displaying popups
     * @param treeNode The treenode
     */
    public void setTreeNode(MyTreeNode treeNode);
}
