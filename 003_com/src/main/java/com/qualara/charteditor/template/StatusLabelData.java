package com.qualara.charteditor.template;

/**
 * One entry the template dialog lists for an item the chart has (a reference line "x=5"), in
 * its display order, with the id of its specification.
 */
public class StatusLabelData implements Comparable {

    private final String mLabel;
    private final int mOrder;
    private String mSpecId = null;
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

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(final boolean selected) {
        mSelected = selected;
    }

    public int compareTo(final Object o) {
        return mOrder - ((StatusLabelData) o).mOrder;
    }

    public String toString() {
        return mLabel;
    }
}
