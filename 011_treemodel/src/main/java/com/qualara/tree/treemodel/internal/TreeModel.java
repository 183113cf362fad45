/*
 * Keeps a model's name, metadata and root, and builds an id-to-node map once in the constructor so
 * getTreeNode needs no tree walk.
 */
package com.qualara.tree.treemodel.internal;

import com.qualara.tree.treemodel.IMetadata;
import com.qualara.tree.treemodel.ITreeModel;
import com.qualara.tree.treemodel.ITreeNode;

import java.util.HashMap;
import java.util.Map;

/**
 * A tree model: its name, variables and nodes by id.
 */
public class TreeModel implements ITreeModel {

    private final String mName;
    private final IMetadata mMetadata;
    private final ITreeNode mRoot;
    private final Map mNodes = new HashMap();

    public TreeModel(String name, IMetadata metadata, ITreeNode root) {
        mName = name != null ? name : "";
        mMetadata = metadata;
        mRoot = root;
        // The map is filled only here, so nodes attached to the tree afterwards cannot be found by
        // id.
        index(root);
    }

    /**
     * Depth first, parent before children; when two nodes share an id the one visited later
     * replaces the earlier in the map.
     */
    private void index(ITreeNode node) {
        mNodes.put(new Integer(node.getId()), node);
        for (int i = 0; i < node.getNumChildren(); i++) {
            index(node.getChild(i));
        }
    }

    public String getTreeModelName() {
        return mName;
    }

    public IMetadata getMetadata() {
        return mMetadata;
    }

    public ITreeNode getRoot() {
        return mRoot;
    }

    public ITreeNode getTreeNode(int id) {
        return (ITreeNode) mNodes.get(new Integer(id));
    }
}
