/*
 * Sets the label of every axis on one named dimension (x, y or z), across all coordinate systems
 * of all graphs in a visualization specification. The constructor turns the name into an index
 * once. modify then walks graphs, then their coordinate specifications, then their dimensions, and
 * relabels the matching dimension's axes.
 */
package com.qualara.vis.action;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;

public class TitleAxisAction extends SpecificationAction {

	private final int dimension;
	private final String title;

	public TitleAxisAction(String dimensionName, String title) {
		// The name is resolved at construction, so an unknown name fails here rather than when the
		// action is applied.
		dimension = getDimension(dimensionName);
		this.title = title;
	}

	private int getDimension(String name) {
		if ( name.equalsIgnoreCase("x")) {
			return 0;
		} else if (name.equalsIgnoreCase("y")) {
			return 1;
		} else if (name.equalsIgnoreCase("z")) {
			return 2;
		} else {
			throw new IllegalArgumentException("Unknown dimension '"+name+"'");
	    }
	}
	
	public SpecificationActionResult modify( VisualizationSpecification specification) {
		DimensionSpecification result = null;
		GraphSpecification[] graphSpecs = specification.getGraphSpecifications();
		for (int i = 0; i < graphSpecs.length; i++) {
			CoordinatesSpecification[] coordSpecs = graphSpecs[i].getCoordinatesSpecifications();
			for (int j = 0; j < coordSpecs.length; j++) {
				DimensionSpecification[] dimensionSpecs = coordSpecs[j].getDimensionSpecifications();
				// Coordinate systems with too few dimensions are skipped; for "z" (index 2), a
				// two-dimensional system is left unchanged.
				if ( dimensionSpecs.length > dimension) {
					if ( result == null ) {
						result = dimensionSpecs[dimension];
					}
					modifyAxis( dimensionSpecs[dimension]);
				}
			}
			
		}
		// The result carries the first dimension that was relabeled, or null if no coordinate
		// system had that dimension.
		return new SpecificationActionResult(result);
	}

	private void modifyAxis(DimensionSpecification spec) {
		AxisSpecification[] axises = spec.getAxisSpecifications();
		for (int i = 0; i < axises.length; i++) {
			axises[i].setLabel(title);
		}
	}

}
