/*
 * Makes sure a graph has a facet layout holding one facet level, each with an axis, for every
 * level number from 1 to a count derived from its faceting. modifyGraph delegates to
 * ensureFacetLayout, which creates the layout if it is absent, counts references under the
 * faceting child and hands the count to enhanceLayout to fill the gaps.
 */
package com.qualara.vis.action.dimension;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;

public class AddPanelLabelAction extends SpecificationAction
{

    public AddPanelLabelAction()
    {
        super(ACTS_ON_SINGLE_GRAPH);
    }

    /* (non-Javadoc)
     * @see com.qualara.vis.action.SpecificationAction#modifyGraph(com.qualara.vis.specification.GraphSpecification, com.qualara.vis.specification.VisualizationSpecification)
     */
    public Specification modifyGraph(GraphSpecification graph, VisualizationSpecification visSpec)
            throws VisualizationException
    {
        ensureFacetLayout(graph);
        return graph.getFacetLayoutChild();
    }

    /**
     * Ensure that we have a FacetLayoutSpecification and that it has
     * panel labels defined for all variable references used in the facet.
     * @param targetGraph
     */
    public static void ensureFacetLayout(GraphSpecification targetGraph)
    {
        if (targetGraph.getFacetLayoutChild() == null)
        {
            targetGraph.setFacetLayoutChild(new FacetLayoutSpecification());
        }

        // Make sure FacetLayoutSpecification has all the facet levels
        int N = 2;
        if (targetGraph.getFacetingChild() != null)
        {
            Specification[] refSpecs = targetGraph.getFacetingChild().findDescendantsOfType(
                    ReferenceSpecification.class);
            N += refSpecs.length;
        }
        enhanceLayout(N, targetGraph.getFacetLayoutChild());
    }

    private static void enhanceLayout(int n, FacetLayoutSpecification result)
    {
        boolean found[] = new boolean[n];
        FacetLevelSpecification facetLevels[] = result.getFacetLevels();
        for (int i = 0; i < facetLevels.length; i++)
        {
            FacetLevelSpecification facetLevel = facetLevels[i];
            // Level numbers are 1-based, so level k marks slot k - 1; levels above n stay in the
            // layout but are not counted, and a repeated level just sets the same slot again.
            if (facetLevel.getLevel() != null && facetLevel.getLevel().intValue() <= n)
            {
                found[facetLevel.getLevel().intValue() - 1] = true;
            }
        }
        // Adds a level with an axis for every number from 1 to n that is not yet present; with n =
        // 4 and existing levels 1 and 3, levels 2 and 4 are added.
        for (int i = 0; i < n; i++)
        {
            if (!found[i])
            {
                FacetLevelSpecification facetLevel = new FacetLevelSpecification(new Integer(
                        i + 1));
                facetLevel.addAxis(new AxisSpecification(true));
                result.addFacetLevel(facetLevel);
            }
        }
    }

}
