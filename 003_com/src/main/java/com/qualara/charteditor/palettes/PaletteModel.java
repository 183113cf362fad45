package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.VisualizationSpecification;

/**
 * The data of a palette: the attributes of the selected items, and what applying writes.
 */
public abstract class PaletteModel {

    /**
     * Cleared before each fill, so it holds only the current selection's items.
     */
    protected AttributeHolder attributeHolder = new AttributeHolder();

    /**
     * Separate from the view's modified state, which is what the palette window follows.
     */
    private boolean mModified = false;

    /** Adds the attributes of one selected item to the attribute holder. */
    abstract void fillAttributeHolder(ISelectedItem selItem, AbstractSpecification spec);

    /** Reads the model's values from the attribute holder. */
    abstract void loadData();

    /** Lets go of what the model holds of the chart. */
    public void release() {
        // The model can be filled again afterwards.
        attributeHolder.clear();
    }

    public AttributeHolder getAttributeHolder() {
        return attributeHolder;
    }

    public boolean isModified() {
        return mModified;
    }

    public void setModified(final boolean modified) {
        mModified = modified;
    }

    /** The chart specification of the editor. */
    protected VisualizationSpecification getVisSpec(final EditorInfo info) {
        return info.getVisualizationSpecification();
    }
}
