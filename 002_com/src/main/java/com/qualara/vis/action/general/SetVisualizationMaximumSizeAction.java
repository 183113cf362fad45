/*
 * Caps the visualization's size by setting a maximum on its width and height locations, adding a
 * size-to-content location for any dimension that has none, and returns the same visualization,
 * changed in place.
 */
package com.qualara.vis.action.general;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.util.Copyright;

/**
 * This action sets the maximum width and height of the visualization.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Products: Visualization Platform\r\n\r\n(C) Copyright Northwind Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Corp.\r\n\r\n")
public class SetVisualizationMaximumSizeAction extends SpecificationAction {

    /**
     * The caps are stored as given; the constructor does no null check, so whatever is passed goes
     * straight to setMax.
     */
    private final Length width;
    private final Length height;

    /**
     * @param width <p>
     * The [maximum] width of the visualization
     * </p>
     * @param height <p>
     * The [maximum] height of the visualization
     * </p>
     */
    public SetVisualizationMaximumSizeAction(final Length width, final Length height) {
        super(ACTS_ON_WHOLE);
        this.width = width;
        this.height = height;
    }

    // doc inherited from the parent
    @Override
    public Specification modifyWhole(final VisualizationSpecification visualization) {
        LocationSpecification[] locations = visualization.getLocations();
        boolean hasHeight = false;
        boolean hasWidth = false;
        // Every WIDTH location gets the width cap and every HEIGHT location the height cap, so
        // duplicates are all capped; locations for other parts are left untouched.
        for (LocationSpecification location: locations) {
            if (location.getPart().equals(LocationPartType.WIDTH)) {
                location.setMax(this.width);
                hasWidth = true;
            } else if (location.getPart().equals(LocationPartType.HEIGHT)) {
                location.setMax(this.height);
                hasHeight = true;
            }
        }
        // Without an existing WIDTH location, a new one sizes to its content but no larger than
        // the width cap, so an explicit size is never invented.
        if (!hasWidth)
        {
            LocationSpecification newLocation = new LocationSpecification(LocationPartType.WIDTH);
            newLocation.setSizeToContent();
            newLocation.setMax(this.width);
            visualization.addLocation(newLocation);
        }
        // Same rule for height, checked independently, so a visualization with only a WIDTH
        // location gains just one HEIGHT location.
        if (!hasHeight)
        {
            LocationSpecification newLocation = new LocationSpecification(LocationPartType.HEIGHT);
            newLocation.setSizeToContent();
            newLocation.setMax(this.height);
            visualization.addLocation(newLocation);
        }
        return visualization;
    }
}
