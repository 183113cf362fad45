package com.qualara.gpl.hidden.translator;

import com.qualara.vis.action.legend.AbstractLegendAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Adds a single legend with targets corresponding to all applicable aesthetics specifications of the
 * specified graph.
 *
 * There is only one legend for each graph will have one legend (with all its targets) attached to it
 */
final class AddSingleLegendForAestheticAction extends AbstractLegendAction {

    private final Map<GraphSpecification, LegendSpecification> singleLegends = new HashMap<GraphSpecification, LegendSpecification>(5);

    AddSingleLegendForAestheticAction(final LocationPartType position) {
        super(ACTS_ON_MULTIPLE_ELEMENTS, null, position);
    }
    @Override
    public LegendSpecification modifyGraph(final GraphSpecification graph, final VisualizationSpecification top) throws VisualizationException {
        assert graph != null;
        assert top != null;
        assert graph.getTop().equals(top);
        // The map is reset on every call so a legend created for an earlier run is never reused;
        // within one run each graph gets exactly one shared legend.
        singleLegends.clear();
        // Existing legends are collected once up front, so aesthetics targeted by any legend
        // already in the tree are skipped rather than given a second legend.
        final LegendSpecification[] legends = top.findDescendantsOfType(LegendSpecification.class);
        LegendSpecification lastLegend = null;
        for (final AestheticSpecification aesthetic : getLegendableAesthetics(graph)) {
            if (!isLegended(aesthetic, legends)) {
                lastLegend = addAestheticToSharedLegend(aesthetic, graph);
            }
        }
        // Null when every legendable aesthetic was already legended or the graph has none;
        // otherwise the single shared legend, since all additions go to the same one.
        return lastLegend;
    }

    private LegendSpecification addAestheticToSharedLegend(final AestheticSpecification aesthetic, final GraphSpecification graph) {
        assert aesthetic != null;
        assert graph != null;
        final LegendSpecification sharedLegend = getSharedLegend(graph);
        final LegendTargetSpecification target = new LegendTargetSpecification();
        target.setTarget(aesthetic);
        sharedLegend.addLegendTarget(target);
        return sharedLegend;
    }

    /**
     * Creates the legend lazily on the first unlegended aesthetic, so a graph whose aesthetics are
     * all legended gets no empty legend added to its container.
     */
    private LegendSpecification getSharedLegend(final GraphSpecification graph) {
        assert graph != null;
        if (singleLegends.containsKey(graph)) {
            return singleLegends.get(graph);
        }

        final ContainerFrameSpecification containerAttachedToGraph = getContainerAttachedToGraph(graph, graph.getTop());
        assert containerAttachedToGraph != null;
        final LegendSpecification legend = addLegendToContainer(containerAttachedToGraph);
        singleLegends.put(graph, legend);
        return legend;
    }

    /**
     * Returns an ordered set of all aesthetic specifications contained in the specified graph which can have legend targets.
     * Aesthetics are ordered in no particular way.
     *
     * @param graph the graph specification
     * @return the aesthetics
     */
    private static Set<AestheticSpecification> getLegendableAesthetics(final GraphSpecification graph) {
        assert graph != null;
        final AestheticSpecification[] aesthetics = graph.findDescendantsOfType(AestheticSpecification.class);
        // A LinkedHashSet drops duplicate aesthetics so none gets two targets, and keeps the order
        // returned by the descendant search.
        final Set<AestheticSpecification> legendableAesthetics = new LinkedHashSet<AestheticSpecification>(aesthetics.length);
        for (final AestheticSpecification aesthetic : aesthetics) {
            if (isLegendable(aesthetic)) {
                legendableAesthetics.add(aesthetic);
            }
        }
        return legendableAesthetics;
    }

    /**
     * An aesthetic can have a legend target when it maps a variable; labels are drawn on the
     * elements themselves and get none.
     */
    private static boolean isLegendable(final AestheticSpecification aesthetic) {
        return aesthetic.getVariable() != null && !(aesthetic instanceof LabelingSpecification);
    }

}
