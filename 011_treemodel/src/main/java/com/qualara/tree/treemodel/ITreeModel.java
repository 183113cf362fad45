package com.qualara.tree.treemodel;

/**
 * A decision tree read from a PMML TreeModel.
 */
public interface ITreeModel {

    /**
     * @return the model name, or an empty string
     */
    public String getTreeModelName();

    /**
     * @return the variables of the model
     */
    public IMetadata getMetadata();

    /**
     * @return the root node
     */
    public ITreeNode getRoot();

    /**
     * @param id a node id
     * @return the node with that id, or null
     */
    public ITreeNode getTreeNode(int id);
}
