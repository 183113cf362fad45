/*
 * Replaces the size of the top-level visualization: it clears all of its location entries, then
 * adds width and height entries for whichever of the two lengths are non-null.
 */
package com.qualara.vis.action.general;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;

/**
 * Action to set the size of the top level VisualizationSpecification.
 */
public class SetVisualizationSizeAction extends SpecificationAction {

    private final Length width;
    private final Length height;

    public SetVisualizationSizeAction(Length width, Length height) {
        super(ACTS_ON_WHOLE);
        this.width = width;
        this.height = height;
    }

    @Override
    public Specification modifyWhole(VisualizationSpecification target) {
        // Remove all LocationSpecifications child of this visualization
        final LocationSpecification[] locations = target.getLocations();
        // Clearing first means a repeated action replaces the earlier size instead of adding to
        // it; the loop runs over the array fetched once, before any removal.
        for (int i = 0; i < locations.length; i++) {
            target.remove(locations[i]);
        }

        // Add any LocationSpecification defined with this action
        if (width != null) {
            target.addLocation(new LocationSpecification(LocationPartType.WIDTH, width));
        }
        if (height != null) {
            target.addLocation(new LocationSpecification(LocationPartType.HEIGHT, height));
        }
        // Returns the first location now reported, so a width-only or height-only action returns
        // that single entry; with both lengths null no location exists and the visualization
        // itself is returned.
        LocationSpecification added[] = target.getLocations();
        if (added.length > 0) {
            return added[0];
        }
        return target;
    }
}
