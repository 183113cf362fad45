/*
 * Shared JUnit fixture for dimension action tests. setUp builds one visualization with two graphs:
 * the first holds two points and the second holds one. All three points share the same x and y
 * variable objects. Each graph gets a two-dimension coordinates block, whose dimensions are stored
 * as dimNM, where N is the graph and M is the dimension's position in the block.
 */
package com.qualara.vis.action.dimension;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PointSpecification;

import junit.framework.TestCase;

abstract class AbstractDimensionActionTestCase extends TestCase {

    protected VisualizationSpecification visSpec;
    protected GraphSpecification graphSpec1;
    protected GraphSpecification graphSpec2;
    protected PointSpecification pointSpec1;
    protected PointSpecification pointSpec2;
    protected PointSpecification pointSpec3;

    protected VariableSpecification xVar;
    protected VariableSpecification yVar;

    protected DimensionSpecification dim11;
    protected DimensionSpecification dim21;
    protected DimensionSpecification dim12;
    protected DimensionSpecification dim22;

    @Override
    public void setUp() {

        // Both variables are built with null arguments, and the same two instances are given to
        // every point. A change made through one point's variable is therefore visible from all
        // three.
        xVar = new SourceVariableSpecification(null, null);
        yVar = new SourceVariableSpecification(null, null);

        visSpec = new VisualizationSpecification();
        graphSpec1 = new GraphSpecification();
        graphSpec2 = new GraphSpecification();

        visSpec.addFrame(graphSpec1);
        visSpec.addFrame(graphSpec2);

        pointSpec1 = new PointSpecification();
        pointSpec2 = new PointSpecification();
        pointSpec3 = new PointSpecification();

        // Points get their variables before they are added to graphs, so each element already has
        // x and y when its graph receives it.
        addXandY(pointSpec1);
        addXandY(pointSpec2);
        addXandY(pointSpec3);

        graphSpec1.addElement(pointSpec1);
        graphSpec1.addElement(pointSpec2);

        graphSpec2.addElement(pointSpec3);

        // This has to run after both graphs exist, because it adds coordinates to graphSpec1 and
        // graphSpec2; calling it earlier fails with a NullPointerException.
        add2dCoordinatesSpecs();
    }

    /**
     * This reads the xVar and yVar fields, so subclasses may call it for extra elements only after
     * setUp has assigned them.
     */
    protected void addXandY(ElementSpecification elementSpec) {
        elementSpec.setX(xVar);
        elementSpec.setY(yVar);
    }

    protected void add2dCoordinatesSpecs() {
        CoordinatesSpecification coords1 = new CoordinatesSpecification();
        graphSpec1.addCoordinates(coords1);
        CoordinatesSpecification coords2 = new CoordinatesSpecification();
        graphSpec2.addCoordinates(coords2);

        // In each block, the first dimension uses the no-argument constructor and the second
        // passes true. Tests can therefore act on one of each.
        dim11 = new DimensionSpecification();
        dim12 = new DimensionSpecification(true);

        dim21 = new DimensionSpecification();
        dim22 = new DimensionSpecification(true);

        coords1.addDimension(dim11);
        coords1.addDimension(dim12);

        coords2.addDimension(dim21);
        coords2.addDimension(dim22);
    }

}
