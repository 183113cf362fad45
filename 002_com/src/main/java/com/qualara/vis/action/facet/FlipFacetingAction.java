/*
 * Swaps the row and column facet dimensions of a single graph by replaying single-dimension moves
 * on the parent visualization specification. Counts are read from a FacetDimensionAssignment
 * first, then each row and each column is moved in turn from index 0 of its domain.
 */
package com.qualara.vis.action.facet;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.util.Copyright;

/**
 * An action that will swap rows and columns
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class FlipFacetingAction extends AbstractFacetVariableAction {

    public FlipFacetingAction() {
        super(ACTS_ON_SINGLE_GRAPH);
    }

    @Override
    public Specification modifyExpression(GraphSpecification spec) throws VisualizationException {
        FacetingSpecification facetingSpec = spec.getFacetingChild();

        // A graph without faceting has nothing to flip, so null is returned.
        if (facetingSpec == null) {
            return null;
        }

        FacetDimensionAssignment assignment = new FacetDimensionAssignment(facetingSpec);

        // Both counts are taken before any move, so each loop runs the original number of times
        // even though the first loop changes the domains; for example, 2 rows and 3 columns give
        // two row-to-column moves, then three column-to-row moves.
        int rowCount = assignment.getDimensionCount(FacetType.ROW);
        int columnCount = assignment.getDimensionCount(FacetType.COLUMN);

        for (int i = 0; i < rowCount; i++) {
            // Each move acts on the whole parent visualization, hence the cast of the graph's
            // parent.
            new MoveFacetDimensionAction(FacetType.ROW, 0, FacetType.COLUMN).modify((VisualizationSpecification) spec.getParent());
        }
        for (int i = 0; i < columnCount; i++) {
            new MoveFacetDimensionAction(FacetType.COLUMN, 0, FacetType.ROW).modify((VisualizationSpecification) spec.getParent());
        }

        return facetingSpec;
    }

}
