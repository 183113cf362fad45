package com.qualara.charteditor.template;

/**
 * One entry the template dialog lists for an item the chart has (a reference line "x=5"), in
 * its display order, with the id of its specification.
 */
public class StatusLabelData implements Comparable {

    private final String mLabel;
    private final int mOrder;
    private String mSpecId = null;
    /**
     * New entries start checked.
     */
    private boolean mSelected = true;

    public StatusLabelData(final String label, final int order) {
        mLabel = label;
        mOrder = order;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getOrder() {
        return mOrder;
    }

    public String getSpecId() {
        return mSpecId;
    }

    public void setSpecId(final String id) {
        mSpecId = id;
    }

    /** The check of the entry in the dialog's tree: 1 checked, 0 not. */
    public int getNodeStatus() {
        // Any status other than 0 counts as checked in setNodeStatus.
        return mSelected ? 1 : 0;
    }

    public void setNodeStatus(final int status) {
        mSelected = status != 0;
    }

    public int compareTo(final Object o) {
        // Sorts by ascending order, and equal orders compare as equal. Comparing with anything but
        // a StatusLabelData throws ClassCastException.
        return mOrder - ((StatusLabelData) o).mOrder;
    }

    public String toString() {
        return mLabel;
    }
}
