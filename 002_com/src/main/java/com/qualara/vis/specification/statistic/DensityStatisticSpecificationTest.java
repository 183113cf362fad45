/*
 * JUnit 3 tests for the density statistic specifications. One method checks that each
 * range-checked setter rejects a negative value. Two round-trip methods each build a fixed-window
 * or nearest-neighbor density spec and attach it to a point element inside a graph with
 * coordinates. They then write the whole visualization to XML, validate it, parse it back and
 * check that every attribute set before writing returns with the same value. The tree must be
 * complete, frame holding coordinates and an element holding the statistic, before it is converted
 * to a string.
 */
package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationTestUtilities;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;

import junit.framework.TestCase;

public class DensityStatisticSpecificationTest extends TestCase {

    /**
     * Each try block expects an IllegalArgumentException. If the setter returns normally, fail()
     * throws an AssertionFailedError, which the IllegalArgumentException handler does not catch,
     * so the test fails.
     */
    public void testExceptions() {
        try {
            DensityStatisticSpecification spec = new FixedWindowDensityStatisticSpecification();
            // -2 fails the segments check in DensityStatisticSpecification, which rejects any
            // non-null value of 0 or below; null would be accepted.
            spec.setSegments(new Integer(-2));
            fail("Should have had an exception");
        } catch (IllegalArgumentException e) {}

        try {
            FixedWindowDensityStatisticSpecification spec = new FixedWindowDensityStatisticSpecification();
            // -0.2 falls outside the inclusive range 0 to 1 checked by setProportion; 0 and 1
            // themselves would pass.
            spec.setProportion(new Double(-0.2));
            fail("Should have had an exception");
        } catch (IllegalArgumentException e) {}

        try {
            NearestNeighborDensityStatisticSpecification spec = new NearestNeighborDensityStatisticSpecification();
            // A negative neighbor count is expected to be rejected in the same way.
            spec.setNeighbors(new Integer(-2));
            fail("Should have had an exception");
        } catch (IllegalArgumentException e) {}
    }

    public void testFixedWindowSerialization() throws Exception {
        FixedWindowDensityStatisticSpecification spec = new FixedWindowDensityStatisticSpecification();
        spec.setBounded(Boolean.TRUE);
        spec.setKernel(KernelType.GAUSSIAN);
        spec.setMarron(Boolean.FALSE);
        spec.setSegments(new Integer(20));
        spec.setProportion(new Double(0.2));
        // The statistic is placed under a point element in a graph within a frame, so the written
        // XML holds the full nesting that is read back below.
        VisualizationSpecification vs = new VisualizationSpecification();
        GraphSpecification graph = new GraphSpecification();
        vs.addFrame(graph);
        graph.addCoordinates(new CoordinatesSpecification(2));
        ElementSpecification elementSpec = new PointSpecification();
        graph.addElement(elementSpec);
        elementSpec.addStatistic(spec);
        String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(vs);
        // Any exception from validation propagates through the declared throws Exception and fails
        // the test.
        new XmlSerialization().validate(xml);
        // Parses the XML back into a new tree, and equivalent compares that whole tree against the
        // original.
        VisualizationSpecification readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(readSpec.equivalent(vs));

        // Takes the first statistic of this class in the re-read tree; only one was added, so
        // index 0 is it, and an empty result would throw ArrayIndexOutOfBoundsException.
        FixedWindowDensityStatisticSpecification spec2 = readSpec.findDescendantsOfType(FixedWindowDensityStatisticSpecification.class)[0];
        assertEquals(Boolean.TRUE, spec2.getBounded());
        assertEquals(KernelType.GAUSSIAN, spec2.getKernel());
        assertEquals(Boolean.FALSE, spec2.getMarron());
        // assertEquals compares boxed values with equals, so new Integer(20) matches the re-read
        // value by value, not by reference.
        assertEquals(new Integer(20), spec2.getSegments());
        assertEquals(new Double(0.2), spec2.getProportion());
    }

    /**
     * Same round trip as the fixed-window test, but for the nearest-neighbor subclass, checking
     * neighbors in place of proportion.
     */
    public void testKNNSerialization() throws Exception {
        NearestNeighborDensityStatisticSpecification spec = new NearestNeighborDensityStatisticSpecification();
        spec.setBounded(Boolean.TRUE);
        spec.setKernel(KernelType.GAUSSIAN);
        spec.setMarron(Boolean.FALSE);
        spec.setSegments(new Integer(20));
        spec.setNeighbors(new Integer(30));
        VisualizationSpecification vs = new VisualizationSpecification();
        GraphSpecification graph = new GraphSpecification();
        vs.addFrame(graph);
        graph.addCoordinates(new CoordinatesSpecification(2));
        ElementSpecification elementSpec = new PointSpecification();
        graph.addElement(elementSpec);
        elementSpec.addStatistic(spec);
        String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(vs);
        new XmlSerialization().validate(xml);
        VisualizationSpecification readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(readSpec.equivalent(vs));

        NearestNeighborDensityStatisticSpecification spec2 = readSpec.findDescendantsOfType(NearestNeighborDensityStatisticSpecification.class)[0];
        assertEquals(Boolean.TRUE, spec2.getBounded());
        assertEquals(KernelType.GAUSSIAN, spec2.getKernel());
        assertEquals(Boolean.FALSE, spec2.getMarron());
        assertEquals(new Integer(20), spec2.getSegments());
        assertEquals(new Integer(30), spec2.getNeighbors());
    }

}
