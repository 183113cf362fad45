/*
 * Sets the selected category on layer specifications across the whole visualization. Column ids
 * and categories are paired by index. The action gathers every layer once, then finds the layer
 * for each id by a linear search on the layer variable's id.
 */
package com.qualara.vis.action.facet;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.util.Copyright;

/**
 * A {@link SpecificationAction} that sets the selected values for the layers.
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class LayerAction extends SpecificationAction {

    /**
     * Layer variable ids, matched by index with categories.
     */
    private final String[] columns;

    private final String[] categories;

    /**
     * Constructor.
     *
     * @param columns nesting columns identifiers
     * @param categories selected categories
     *
     */
    public LayerAction(String[] columns, String[] categories) {
        super(ACTS_ON_WHOLE);
        this.columns = columns;
        this.categories = categories;

        // Rejects null arrays or unequal lengths, for example two columns with one category. Empty
        // arrays of equal length pass, and modifyWhole then sets no values.
        if (columns == null || categories == null || columns.length != categories.length) {
            throw new IllegalArgumentException("columns and categories may not be null and must be the same length: "
                    + this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Specification modifyWhole(VisualizationSpecification vizSpec) throws VisualizationException {

        // The layers are collected once and reused for every column lookup.
        LayerSpecification[] layerSpecifications = vizSpec.findDescendantsOfType(LayerSpecification.class);
        for (int i = 0; i < this.columns.length; ++i) {
            LayerSpecification layerSpecification = findMatchingLayer(this.columns[i], layerSpecifications);
            layerSpecification.setValue(this.categories[i]);
        }

        // Reports the first layer found as the modified specification, or null when the
        // visualization holds no layers.
        return layerSpecifications.length > 0 ? layerSpecifications[0] : null;
    }

    /**
     * Returns the first layer whose variable id equals id, or null when none does. When two layers
     * share an id, the earlier one in the array is the one updated.
     */
    private LayerSpecification findMatchingLayer(String id, LayerSpecification[] layerSpecifications) {

        for (LayerSpecification layerSpecification : layerSpecifications) {
            if (layerSpecification.getVariable().getId().equals(id)) {
                return layerSpecification;
            }
        }
        return null;
    }

}
