/*
 * Removes and attaches legend specifications in the visualization specification by running
 * prepared vis actions against it, and turns any VisualizationException into an
 * IllegalStateException.
 */
package com.qualara.gpl.hidden.translator.legendAdder;

import com.qualara.vis.action.general.RemoveTargetAction;
import com.qualara.vis.action.legend.AddPreparedLegendAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.legend.LegendSpecification;

import java.util.List;

public class LegendAdder {

    private final VisualizationSpecification visSpec;

    public LegendAdder(VisualizationSpecification visSpec) {
        this.visSpec = visSpec;
    }

    void attachLegends(GraphSpecification graphSpec,
                       List legendsForGraph)
    {
        // An empty list adds nothing, so the graph is left without a legend.
        if (legendsForGraph.size() == 0)
            return;

        // Every legend in the list is placed on the right side of the graph by one action.
        try {
            // legends are always placed on the right
            new AddPreparedLegendAction(graphSpec, legendsForGraph, LocationPartType.RIGHT).modify(visSpec);
        } catch (VisualizationException exceptionAttachingLegend) {
            throw new IllegalStateException("Action should never fail");
        }
    }

    void removeOldLegends(GraphSpecification[] newGraphSpecs) {
        try {
            // The search covers the whole visualization specification, so the newGraphSpecs
            // argument does not limit which legends are removed.
            Specification[] legends = visSpec.findDescendantsOfType(LegendSpecification.class);
            for (int nLegend = 0; nLegend < legends.length; nLegend++) {
                Specification legend = legends[nLegend];
                // Each legend is removed separately, so a failure partway through keeps the
                // earlier removals before the exception is thrown.
                new RemoveTargetAction(legend).modify( visSpec );
            }
        } catch (VisualizationException exceptionRemovingOldLegends) {
            throw new IllegalStateException("Action should never fail");
        }
    }
}
