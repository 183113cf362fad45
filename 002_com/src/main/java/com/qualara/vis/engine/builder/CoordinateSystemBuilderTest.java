/*
 * JUnit tests for CoordinateSystemBuilder.build(). Each test places coordinates specifications in
 * a graph nested inside a container frame, then checks that a ScaleSystemManager appears in the
 * pool under each coordinates id. resolve() is not called, so only the registration step is
 * tested, not the building of the managers.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.util.ExtendedTestCase;

import java.util.Locale;

public class CoordinateSystemBuilderTest extends ExtendedTestCase {

    private Pool pool;
    private CoordinateSystemBuilder builder;
    private VisualizationSpecification rootSpec;
    private GraphSpecification graph;
    private FormatBuilder formatBuilder;

    /**
     * Builds root -> container frame -> graph with one point element, so build() has to recurse
     * through the container to reach the graph.
     */
    protected void setUp() throws Exception {
        super.setUp();
        formatBuilder = new FormatBuilder( Locale.US );

        // Uses a fresh pool for each test, so the counts checked below only include managers made
        // in that test.
        pool = new Pool();
        builder = new CoordinateSystemBuilder( pool );
        rootSpec = new VisualizationSpecification();
        final ContainerFrameSpecification outerFrame = new ContainerFrameSpecification();
        rootSpec.addFrame(outerFrame);

        graph = new GraphSpecification();
        outerFrame.addFrame(graph);

        final ElementSpecification element = new PointSpecification();
        graph.addElement(element);


    }

    /**
     * Three plain dimensions and no cluster variables give one manager that has three scales and
     * no extra NICE scales.
     */
    public void testOneCoordinateSystem() throws VisualizationException {
        final String id = "A";

        final CoordinatesSpecification coords = new CoordinatesSpecification();
        SpecificationConverter.setId(coords, id);

        final DimensionSpecification dimension1 = new DimensionSpecification();
        coords.addDimension(dimension1);
        final DimensionSpecification dimension2 = new DimensionSpecification();
        coords.addDimension(dimension2);
        final DimensionSpecification dimension3 = new DimensionSpecification();
        coords.addDimension(dimension3);

        graph.addCoordinates(coords);

        builder.build(rootSpec, formatBuilder);

        // Exactly one manager is expected, because the graph holds one coordinates specification.
        assertEquals(1, pool.getCount(Pool.GENERAL, ScaleSystemManager.class));
        final ScaleSystemManager scaleSystemBuilder = (ScaleSystemManager) pool.get(Pool.GENERAL, id);
        assertNotNull(scaleSystemBuilder);
    }

    /**
     * Two coordinates specifications in the same graph should be stored under their own ids, "A"
     * and "B".
     */
    public void testTwoCoordinateSystem() throws VisualizationException {
        final String[] id = {"A", "B"};

        for (int i = 0; i < id.length; i++) {
            final CoordinatesSpecification coords = new CoordinatesSpecification();
            SpecificationConverter.setId(coords, id[i]);

            final DimensionSpecification dimension1 = new DimensionSpecification();
            coords.addDimension(dimension1);
            final DimensionSpecification dimension2 = new DimensionSpecification();
            coords.addDimension(dimension2);
            final DimensionSpecification dimension3 = new DimensionSpecification();
            coords.addDimension(dimension3);

            graph.addCoordinates(coords);
        }

        builder.build(rootSpec, formatBuilder);

        // Checks each id separately, so a manager stored under the wrong key would fail.
        for (int i = 0; i < id.length; i++) {
            final ScaleSystemManager scaleSystemBuilder = (ScaleSystemManager) pool.get(Pool.GENERAL, id[i]);

            assertNotNull(scaleSystemBuilder);
        }

    }
}
