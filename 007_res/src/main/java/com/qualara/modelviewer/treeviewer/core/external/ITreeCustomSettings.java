package com.qualara.modelviewer.treeviewer.core.external;

/**
 * What the tree shows besides the nodes: labels on the branches, the legend, the statistics of
 * regression nodes, and how labels wrap.
 */
public interface ITreeCustomSettings {

    /** Sort orders of the target categories in the nodes. */
    public static final short SORT_NONE = 0;
    /**
     * Value sorts compare numeric values when both categories have one, otherwise their string
     * values. Descending is the reverse of ascending.
     */
    public static final short SORT_BY_VALUE_ASCENDING = 1;
    public static final short SORT_BY_VALUE_DESCENDING = 2;
    /**
     * Label sorts use the label, or the value when there is no label, compared with
     * String.compareTo. This makes them case sensitive.
     */
    public static final short SORT_BY_LABEL_ASCENDING = 3;
    public static final short SORT_BY_LABEL_DESCENDING = 4;

    /** Shows the legend of the target categories. */
    public void showLegendTable(boolean show);

    public boolean getLegendTableDisplayState();

    /** Shows the condition of each node above it (the node definitions). */
    public void showUpperLabel(boolean show);

    public boolean getUpperLabelDisplayState();

    /** Shows the name of the split variable below each split node. */
    public void showLowerLabel(boolean show);

    public boolean getLowerLabelDisplayState();

    /** Shows the split statistics below each split node. */
    public void showBranchStatisticsLabel(boolean show);

    /**
     * Reads the state set by showBranchStatisticsLabel.
     */
    public boolean getShowPredictorStatistics();

    /** Writes ranges as text ("10 or less") rather than as intervals ("<= 10"). */
    public void showFriendlierRangeDisplay(boolean show);

    public boolean getFriendlierRangeDisplay();

    /** Shows the mean in the nodes of a regression tree. */
    public void showMean(boolean show);

    public boolean getMeanDisplayState();

    /** Shows the standard deviation in the nodes of a regression tree. */
    public void showStdDev(boolean show);

    public boolean getStdDevDisplayState();

    /** Wraps the node conditions to a width of the factor times the node width. */
    public void setUpperLabelWrapping(boolean wrap);

    public boolean getUpperLabelWrapping();

    public void setUpperLabelWrappingFactor(float factor);

    /**
     * A factor of 1.5 on a node 120 pixels wide wraps at 180 pixels.
     */
    public float getUpperLabelWrappingFactor();

    /** Wraps the split labels to a width of the factor times the node width. */
    public void setLowerLabelWrapping(boolean wrap);

    public boolean getLowerLabelWrapping();

    public void setLowerLabelWrappingFactor(float factor);

    public float getLowerLabelWrappingFactor();

    /** Wraps the category labels in the nodes to a width in pixels. */
    public void setCategoryLabelWrapping(boolean wrap);

    public boolean getCategoryLabelWrapping();

    public void setCategoryLabelWrappingMaxWidth(int width);

    /**
     * The width is in pixels, unlike the wrapping factors.
     */
    public int getCategoryLabelWrappingMaxWidth();

    /** @param order one of the SORT_ constants */
    public void setSortOrderTargetCategories(short order);

    /**
     * Returns one of the SORT_ constants.
     */
    public short getSortOrderTargetCategories();
}
