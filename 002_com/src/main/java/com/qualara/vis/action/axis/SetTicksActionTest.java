/*
 * Builds a shared fixture for the tick action tests: one visualization with two graphs, three
 * point elements sharing the same X and Y variables, and a two-dimension coordinates specification
 * per graph. Subclasses call super.setUp and then work on axis11, the axis of the first dimension
 * of the first graph, which starts with a major ticks child and no minor one; axis22 sits on the
 * second dimension of the second graph without ticks.
 */
package com.qualara.vis.action.axis;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PointSpecification;

import junit.framework.TestCase;

public class SetTicksActionTest extends TestCase {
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
    protected AxisSpecification axis11;
    protected AxisSpecification axis22;
    protected MajorTicksSpecification majorTicks;
    protected MinorTicksSpecification minorTicks;

    public void setUp() {
        // All three point elements are given these same two variable objects as their X and Y.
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
        addXandY(pointSpec1);
        addXandY(pointSpec2);
        addXandY(pointSpec3);
        // graph1 holds two points and graph2 one, so the graphs differ in element count.
        graphSpec1.addElement(pointSpec1);
        graphSpec1.addElement(pointSpec2);
        graphSpec2.addElement(pointSpec3);

        // Must run after the frames exist, since it attaches a coordinates specification to each
        // graph.
        add2dCoordinatesSpecs();
    }

    /**
     * Empty test that passes whenever setUp completes.
     */
    public void testD() {}

    protected void addXandY(ElementSpecification elementSpec) {
        elementSpec.setX(xVar);
        elementSpec.setY(yVar);
    }

    protected void add2dCoordinatesSpecs() {
        CoordinatesSpecification coords1 = new CoordinatesSpecification();
        graphSpec1.addCoordinates(coords1);
        CoordinatesSpecification coords2 = new CoordinatesSpecification();
        graphSpec2.addCoordinates(coords2);

        dim11 = new DimensionSpecification();
        // The second dimension of each graph is built with the true flag, the first with the
        // no-argument constructor.
        dim12 = new DimensionSpecification(true);
        dim21 = new DimensionSpecification();
        dim22 = new DimensionSpecification(true);
        coords1.addDimension(dim11);
        coords1.addDimension(dim12);
        coords2.addDimension(dim21);
        coords2.addDimension(dim22);

        axis11 = new AxisSpecification();
        dim11.addAxis(axis11);
        majorTicks = new MajorTicksSpecification(true);
        // minorTicks is created but never attached, so axis11 has no minor ticks child when a test
        // starts.
        minorTicks = new MinorTicksSpecification();
        axis11.setMajorTickChild(majorTicks);

        axis22 = new AxisSpecification();
        dim22.addAxis(axis22);
    }
}
