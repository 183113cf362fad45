package com.qualara.shared.ui.tree;

import java.util.Enumeration;

/**
 * A node of a tree that can be shown in a tree view: it knows its parent and its children.
 */
public interface ViewableTreeNode
{
    /**
     * @return the parent of this node, or null for the root.
     */
    public ViewableTreeNode getParent();

    /**
     * @return the index of the given child among the children of this node, or -1.
     */
    public int getIndex(ViewableTreeNode node);

    /**
     * @return whether this node may have children.
     */
    public boolean getAllowsChildren();

    /**
     * @return whether this node is a leaf.
     */
    public boolean isLeaf();

    /**
     * @return the children of this node.
     */
    public Enumeration children();

    /**
     * @return the child at the given index.
     */
    public ViewableTreeNode getChildAt(int childIndex);

    /**
     * @return the number of children of this node.
     */
    public int getChildCount();
}
