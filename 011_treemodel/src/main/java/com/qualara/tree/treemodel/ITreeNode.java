package com.qualara.tree.treemodel;

import com.qualara.util.expression.Node;

import java.util.Map;

/**
 * One node of a decision tree.
 */
public interface ITreeNode {

    /**
     * @return the node id; the root is 0
     */
    public int getId();

    /**
     * @return the parent node, or null for the root
     */
    public ITreeNode getParent();

    /**
     * 0 for a leaf.
     */
    public int getNumChildren();

    /**
     * index runs from 0 to getNumChildren() - 1.
     */
    public ITreeNode getChild(int index);

    /**
     * @return the number of records in the node
     */
    public double getRecordCount();

    /**
     * @return the predicted category of a classification node, or the score as text
     */
    public String getDominantCategory();

    /**
     * @return the prediction: the category (String) of a classification node, the predicted value
     *         (Double) of a regression node
     */
    public Object getPredicted();

    /**
     * @return the category distribution of the node
     */
    public IClsInfo getClsInfo();

    /**
     * @return the mean of the target in a regression node, NaN when unknown
     */
    public double getMean();

    /**
     * @return the standard deviation of the target in a regression node, NaN when unknown
     */
    public double getStdDev();

    /**
     * @return the condition a record meets to fall into this node (from its parent)
     */
    public Node getPredicate();

    /**
     * @return the statistics of the split of this node into its children, by statistic name
     *         (improvement, pValue, adjPValue, fStats, chiSquare, df1, df2, levenesF) in model order;
     *         empty when the model gives none
     */
    public Map getSplitStatistics();
}
