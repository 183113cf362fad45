/*
 * Zone whose model is a ZoneFacetModel built from the target variable reference spec, the graph
 * spec and the controller; the base constructor receives the given bounds and 0.
 */
package com.qualara.vis.graphboard.zone.view;

import com.qualara.vis.graphboard.zone.model.ZoneFacetModel;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;

import java.awt.geom.Rectangle2D;

final class ZoneFacet extends Zone<ZoneFacetModel> {

	ZoneFacet(Rectangle2D zoneBounds, 
			   VariableReferenceSpecification targetSpec,
			   GraphSpecification graphSpec,
			   ZoneController zoneController) {
	    super(zoneBounds, 0d, new ZoneFacetModel(targetSpec, graphSpec, zoneController));
	}
}
