package com.qualara.modelviewer.treeviewer.core.external;

/**
 * The state of a tree in a view: its active node, the selected nodes and the collapsed nodes.
 * Views of the same tree may share one state.
 */
public interface ITreeStateInfo {

    /** @param id a node id, or -1 for none */
    public void setActiveNode(int id);

    /**
     * Returns -1 when no node is active.
     */
    public int getActiveNode();

    public void setNodeSelected(int id, boolean selected);

    /**
     * Applies the same flag to every id in the list.
     */
    public void setNodeListSelected(int[] ids, boolean selected);

    public boolean isNodeSelected(int id);

    /** @return the selected node ids, in ascending order */
    public int[] getSelectedNodeIds();

    public void unselectAllNodes();

    public void setNodeCollapsed(int id, boolean collapsed);

    /**
     * Applies the same flag to every id in the list.
     */
    public void setNodeListCollapsed(int[] ids, boolean collapsed);

    public boolean isNodeCollapsed(int id);

    /** @return the collapsed node ids, in ascending order */
    public int[] getCollapsedNodeIds();

    public void uncollapseAllNodes();
}
