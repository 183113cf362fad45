/*
 * Checks that a position returns the same source variable it was given. It also checks that a
 * point element carrying that position survives a full serialization round trip.
 */
package com.qualara.vis.specification.element;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationTestUtilities;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;

import junit.framework.TestCase;

public class PositionVariableSpecificationTest extends TestCase {
    private SourceVariableSpecification s;
    private PositionSpecification position;


    /**
     * JUnit runs this before each test, so every test gets a new position already linked to a new
     * source variable.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        position = new PositionSpecification();
        s = new SourceVariableSpecification();
        position.setVariable(s);
    }


    public void testVariable() {
        assertEquals(s, position.getVariable());
    }


    public void testRoundTrip() throws Exception {
        VisualizationSpecification visSpec = new VisualizationSpecification();

        GraphSpecification graph = new GraphSpecification();
        visSpec.addFrame(graph);

        PointSpecification point = new PointSpecification();
        // The shared position from setUp is attached to the point, so the round trip serializes
        // the variable link as well.
        point.addPosition(position);
        graph.addElement(point);
        SpecificationTestUtilities.roundTriptest(visSpec);
    }
}
