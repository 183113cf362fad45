package com.qualara.tree.treemodel;

/**
 * The distribution of the target categories in one node of a classification tree.
 */
public interface IClsInfo {

    /**
     * @param category a target category value
     * @return the number of records of that category in the node (0 when it has none)
     */
    public double getCategoryCount(String category);

    /**
     * @param category a target category value
     * @return the percent (0 to 100) of the node's records in that category
     */
    public Double getCategoryPercent(String category);
}
