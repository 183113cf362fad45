/*
 * Stores what the reader finds for one node: tree links, record count, score, per-category counts,
 * regression mean and spread, predicate and split statistics. The node also serves as its own
 * category distribution, so getClsInfo returns itself and the percent and dominant-category
 * queries read the same count map.
 */
package com.qualara.tree.treemodel.internal;

import com.qualara.tree.treemodel.IClsInfo;
import com.qualara.tree.treemodel.ITreeNode;
import com.qualara.util.expression.Node;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of a tree model with its record counts, prediction and predicate.
 */
public class TreeNode implements ITreeNode, IClsInfo {

    private int mId;
    private TreeNode mParent = null;
    private final List mChildren = new ArrayList();
    private double mRecordCount = 0;
    private String mScore = null;
    private Object mPredicted = null;
    /**
     * Insertion ordered, so ties and iteration follow the order categories were first set; setting
     * a category again replaces its count in place.
     */
    private final Map mCategoryCounts = new LinkedHashMap();
    private double mMean = Double.NaN;
    private double mStdDev = Double.NaN;
    /**
     * A node whose element has no predicate keeps this always-true condition.
     */
    private Node mPredicate = new Node(Node.TRUE);
    private final Map mSplitStatistics = new LinkedHashMap();

    public TreeNode(int id) {
        mId = id;
    }

    /**
     * Links both ways: the child learns its parent here, which getParent relies on.
     */
    public void addChild(TreeNode child) {
        child.mParent = this;
        mChildren.add(child);
    }

    public void setRecordCount(double count) {
        mRecordCount = count;
    }

    public void setScore(String score, Object predicted) {
        mScore = score;
        mPredicted = predicted;
    }

    public void setCategoryCount(String category, double count) {
        mCategoryCounts.put(category, new Double(count));
    }

    public void setMean(double mean) {
        mMean = mean;
    }

    public void setStdDev(double stdDev) {
        mStdDev = stdDev;
    }

    public void setPredicate(Node predicate) {
        mPredicate = predicate;
    }

    public void setSplitStatistic(String name, double value) {
        mSplitStatistics.put(name, new Double(value));
    }

    public int getId() {
        return mId;
    }

    public ITreeNode getParent() {
        return mParent;
    }

    public int getNumChildren() {
        return mChildren.size();
    }

    public ITreeNode getChild(int index) {
        return (ITreeNode) mChildren.get(index);
    }

    public double getRecordCount() {
        return mRecordCount;
    }

    /**
     * A set score wins; otherwise the highest count is chosen, with ties going to the first
     * category in map order because the test is strictly greater. Example: counts a=3, b=5, c=5
     * give b. Starting below zero lets a category with count 0 still be picked; an empty map gives
     * an empty string.
     */
    public String getDominantCategory() {
        if (mScore != null) {
            return mScore;
        }
        // without a score the most frequent category is the prediction
        String best = null;
        double bestCount = -1;
        for (java.util.Iterator it = mCategoryCounts.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            double count = ((Double) entry.getValue()).doubleValue();
            if (count > bestCount) {
                bestCount = count;
                best = (String) entry.getKey();
            }
        }
        return best != null ? best : "";
    }

    /**
     * Falls back to the dominant category, so a node without a score yields a String even in a
     * regression tree.
     */
    public Object getPredicted() {
        return mPredicted != null ? mPredicted : getDominantCategory();
    }

    public IClsInfo getClsInfo() {
        return this;
    }

    public double getMean() {
        return mMean;
    }

    public double getStdDev() {
        return mStdDev;
    }

    public Node getPredicate() {
        return mPredicate;
    }

    public Map getSplitStatistics() {
        return mSplitStatistics;
    }

    public double getCategoryCount(String category) {
        Double count = (Double) mCategoryCounts.get(category);
        return count != null ? count.doubleValue() : 0;
    }

    /**
     * Percent of the sum of all stored counts, not of the record count; example: a=1, b=3 gives 25
     * for a. A zero total returns 0 instead of dividing by zero.
     */
    public Double getCategoryPercent(String category) {
        double total = 0;
        for (java.util.Iterator it = mCategoryCounts.values().iterator(); it.hasNext();) {
            total += ((Double) it.next()).doubleValue();
        }
        if (total <= 0) {
            return new Double(0);
        }
        return new Double(100.0 * getCategoryCount(category) / total);
    }

    public String toString() {
        return String.valueOf(mId);
    }
}
