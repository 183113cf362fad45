/*
 * Applies two SetMapAction calls to one visualization that has a map guide. It then checks that
 * the guide keeps a single layer, the one belonging to the second map.
 */
package com.qualara.vis.action;

import static org.junit.Assert.assertEquals;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.guide.MapGuideLayerSpecification;
import com.qualara.vis.specification.guide.MapGuideSpecification;

import org.junit.Test;

/**
 * Choosing a map for a visualization that has a map guide.
 */
public class SetMapActionTest {

    @Test
    public void anotherMapReplacesTheLayerOfTheEarlierOne() throws Exception {
        final VisualizationSpecification visSpec = new VisualizationSpecification();
        final GraphSpecification graph = new GraphSpecification();
        final MapGuideSpecification guide = new MapGuideSpecification();
        graph.addGuide(guide);
        visSpec.addFrame(graph);

        // The second action must replace the layer the first one made, not add another layer
        // beside it.
        new SetMapAction("us.smz", "states", "name").modify(visSpec);
        new SetMapAction("world.smz", "countries", "name").modify(visSpec);

        // Layers are counted anywhere below the guide, so a leftover layer at any depth would fail
        // the count.
        final MapGuideLayerSpecification[] layers = guide.findDescendantsOfType(MapGuideLayerSpecification.class);
        assertEquals(1, layers.length);
        assertEquals("countries", layers[0].getIdType());
    }
}
