/*
 * Turns each graph's coordinates specifications into ScaleSystemManager objects and stores them in
 * the shared Pool under the coordinates id. build() walks the frame tree: it recurses into
 * container frames and handles graph frames, and ignores any other frame type. resolve() runs in a
 * separate step and calls build() on every ScaleSystemManager found in the pool's GENERAL section.
 * Because resolve() reads the pool, it only sees the managers that were added before it is called.
 * Each manager holds one ScaleModel per dimension, followed by extra NICE-mapped scales for
 * clustered dimensions.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.ScaleModel;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class CoordinateSystemBuilder {
    /**
     * Makes the ScaleModel for each primary dimension and is built on the same pool this builder
     * writes to.
     */
    private final ScaleSpecificationBuilder builder;
    private final Pool pool;

    CoordinateSystemBuilder(final Pool pool) {
        this.pool = pool;
        builder = new ScaleSpecificationBuilder(pool);
    }

    /**
     * Recurses depth-first through nested container frames, so graphs at any depth get their
     * managers; a frame that is neither a container nor a graph adds nothing.
     */
    public void build(final FrameSpecification frame, final FormatBuilder formatBuilder)
            throws VisualizationException {
        Log.finer("FrameBuilder", "build", "Building coordinate systems");
        if (frame instanceof ContainerFrameSpecification) {
            final ContainerFrameSpecification container = (ContainerFrameSpecification) frame;
            final FrameSpecification[] frameSpecifications = container.getFrameSpecifications();
            for (int i = 0; i < frameSpecifications.length; i++) {
                build(frameSpecifications[i], formatBuilder);
            }
        }
        else if (frame instanceof GraphSpecification) {
            final GraphSpecification graph = (GraphSpecification) frame;
            buildSingleFrame(graph,formatBuilder);
        }
    }

    /**
     * Builds every ScaleSystemManager present in the GENERAL section, including those added by
     * earlier build() calls; with none in the pool it does nothing.
     */
    public void resolve() throws VisualizationException  {
        Log.finer("CoordinateSystemBuilder", "resolve", "Resolving Coordinate Systems");
        final Iterator it = pool.classIterator(Pool.GENERAL, ScaleSystemManager.class);
        while (it.hasNext()) {
            final ScaleSystemManager scaleSystemBuilder = (ScaleSystemManager) it.next();
            scaleSystemBuilder.build();
        }
    }

    /**
     * Add a ScaleSystemManager object to the Pool for each coordinates specification of the graph.
     * @param graph
     * @param formatBuilder
     * @throws VisualizationException
     */
    private void buildSingleFrame(final GraphSpecification graph, final FormatBuilder formatBuilder)
            throws VisualizationException {
        // A graph with no coordinates specifications adds nothing to the pool.
        final CoordinatesSpecification[] coordinatesSpec = graph.getCoordinatesSpecifications();
        for (int i = 0; i < coordinatesSpec.length; i++) {
            final ScaleSystemManager manager =
                makeScaleSystemManager(coordinatesSpec[i], formatBuilder);
            pool.put(Pool.GENERAL,
                     coordinatesSpec[i].getId(),
                     manager);
        }
    }

    /**
     * Return a new ScaleSystemManager.
     * @param coordinatesSpec
     * @param formatBuilder
     * @throws VisualizationException
     */
    private ScaleSystemManager makeScaleSystemManager(
            final CoordinatesSpecification coordinatesSpec, final FormatBuilder formatBuilder)
            throws VisualizationException {
        // Holds the primary scales first, in dimension order, followed by the cluster scales, so
        // the index of each primary scale matches its dimension index.
        final List scaleSpecs = new ArrayList();
        final DimensionSpecification[] dimensionSpecifications = coordinatesSpec.getDimensionSpecifications();

        // First add all the primary dimensions
        for (int i = 0; i < dimensionSpecifications.length; i++) {
            final DimensionSpecification dimensionSpecification = dimensionSpecifications[i];
            scaleSpecs.add(builder.makeScaleModel(dimensionSpecification, false, formatBuilder));
        }
        int numClusters = 0;

        // Then add the cluster dimensions
        for (int i = 0; i < dimensionSpecifications.length; i++) {
            final DimensionSpecification dimensionSpecification = dimensionSpecifications[i];
            final VariableSpecification clusterVariable =
                dimensionSpecification.getClusterVariable();
            // Each dimension that has a cluster variable adds one extra NICE scale after all the
            // primary scales.
            if (clusterVariable != null) {
                // insert artificial dimension if needed
                if (scaleSpecs.size() == 1) {
                    scaleSpecs.add(buildNiceScale());
                }

                final ScaleModel scaleModel = buildNiceScale();
                scaleSpecs.add(scaleModel);
                numClusters++;
            }
        }
        final ScaleModel[] scaleSpecsArray =
            (ScaleModel[]) scaleSpecs.toArray(new ScaleModel[scaleSpecs.size()]);
        // set clustered flags; after the first one, skip over index 1
        for (int i = 0; i < numClusters; i++) {
            final int index;
            if (i > 0) {
                index = i + 1;
            }
            else {
                index = i;
            }
            scaleSpecsArray[index].setClustered(true);
        }
        final ScaleSystemManager scaleSystemManager = new ScaleSystemManager(scaleSpecsArray);
        scaleSystemManager.setIdentifier(coordinatesSpec);
        return scaleSystemManager;
    }

    /**
     * Both ends use NiceRange.NICE, so these added scales take no bounds from any dimension.
     */
    private ScaleModel buildNiceScale() {
        final ScaleModel scaleModel = new ScaleModel();
        scaleModel.setLowerMapping(NiceRange.NICE);
        scaleModel.setUpperMapping(NiceRange.NICE);
        return scaleModel;
    }
}
