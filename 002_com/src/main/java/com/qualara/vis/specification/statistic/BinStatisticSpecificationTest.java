/*
 * Tests BinStatisticSpecification's setters and getters and its XML round trip. checkSpec places
 * the statistic on a point element in a graph, writes and validates the XML, parses it back and
 * checks equivalence. It then returns the parsed copy so a test can inspect the values after
 * serialization.
 */
package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.DataValueType;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.StringReader;
import java.io.StringWriter;

import junit.framework.TestCase;

/**
 * Tests the serialization compliance and construction methods.
 */
public class BinStatisticSpecificationTest extends TestCase
{
    private XmlSerialization xmlSerialization;

    @Override
    public void setUp()
    {
        xmlSerialization = new XmlSerialization();
    }

    public void testSettingOperation() throws Exception
    {
        BinStatisticSpecification spec = new BinStatisticSpecification();

        //test bin count
        spec.setBinCount(new int[]{10, 15});
        assertEquals(10, spec.getBinCount()[0]);
        assertEquals(15, spec.getBinCount()[1]);

        //test bin width
        spec.setBinWidth(new DataValue[]{new DataValue(3d, DataValueType.DAYS),
                                         new DataValue(2d, DataValueType.SECONDS)});
        // The expected values carry no unit, while the units given above are checked after the
        // round trip by toString: 3 days gives "3.0d" and 2 seconds gives "2.0s".
        assertEquals(new DataValue(3d),spec.getBinWidth()[0]);
        assertEquals(new DataValue(2d),spec.getBinWidth()[1]);

        //test start
        spec.setBinStart(new DataValue[]{new DataValue(7d), new DataValue(3d)});
        assertEquals(7d, spec.getBinStart()[0].toDouble(), 0d);
        assertEquals(3d, spec.getBinStart()[1].toDouble(), 0d);

        // The returned statistic comes from the parsed XML, so the width strings checked next show
        // that units survived serialization.
        BinStatisticSpecification roundTripStat = checkSpec(spec);
        DataValue[] binWidth = roundTripStat.getBinWidth();
        assertEquals("3.0d",binWidth[0].toString());
        assertEquals("2.0s",binWidth[1].toString());
    }

    public void testDimensionsOperation() throws Exception
    {
        // The GridType constructor stores the grid type as an attribute, so it reads back at once.
        BinStatisticSpecification spec = new BinStatisticSpecification(GridType.HEX);
        assertEquals(GridType.HEX, spec.getGridType());

        //test dim set
        spec.setDimensions(new int[]{3,7});
        assertEquals(3, spec.getDimensions()[0]);
        assertEquals(7, spec.getDimensions()[1]);

        checkSpec(spec);
    }

    private BinStatisticSpecification checkSpec(BinStatisticSpecification spec) throws Exception
    {
        VisualizationSpecification visSpec = new VisualizationSpecification();
        GraphSpecification graphSpec = new GraphSpecification();
        visSpec.addFrame(graphSpec);

        PointSpecification pointSpec = new PointSpecification();
        graphSpec.addElement(pointSpec);
        pointSpec.addStatistic(spec);

        StringWriter writer = new StringWriter();
        xmlSerialization.write(visSpec, writer);
        String xml = writer.getBuffer().toString();
        xmlSerialization.validate(xml);

        VisualizationSpecification visSpec2 =
            new VisualizationSpecification(new StringReader(xml));
        assertTrue(visSpec2.equivalent(visSpec));
        // Only one BinStatisticSpecification was added to the tree, so the first descendant found
        // is the parsed copy of spec.
        return visSpec2.findDescendantsOfType(BinStatisticSpecification.class)[0];
    }
}
