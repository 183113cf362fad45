/*
 * Tests LegendSpecification through its setters and getters and through an XML round trip of a
 * whole visualization. setUp builds a fresh tree for each test: a delimited data source, a graph
 * holding one point element, and a legend that targets that element. The row and column tests
 * check that the two preferred-size settings exclude each other, so setting one leaves the other
 * null. The serialization test writes the visualization, reads it back and checks equivalence
 * after each change to the legend.
 */
package com.qualara.vis.specification.legend;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationTestUtilities;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;

import junit.framework.TestCase;

/**
 * Tests the compliance with the specification & XML Serialization
 */
public class LegendSpecificationTest extends TestCase
{
    /**
     * Root of the tree that gets serialized; legendSpec is attached to it, so changes made to
     * legendSpec show up in the XML written from visSpec.
     */
    private VisualizationSpecification visSpec;
    private LegendSpecification legendSpec;


    @Override
    public void setUp()
    {
        visSpec = new VisualizationSpecification();

        final DelimitedFileSourceSpecification dataSpec =
            new DelimitedFileSourceSpecification("../data/spss/allSPSSData.csv",
                                                 ",",
                                                 true);
        visSpec.addData(dataSpec);

        final GraphSpecification graph = new GraphSpecification();
        visSpec.addFrame(graph);

        final ElementSpecification elementSpec = new PointSpecification();
        graph.addElement(elementSpec);

        legendSpec = new LegendSpecification();
        // Wraps the point element in a LegendTargetSpecification child, so the serialized legend
        // carries a target that must survive the round trip.
        legendSpec.addLegendTarget(elementSpec);
        visSpec.addLegend(legendSpec);
    }


    public void testPreferredNumberOfRows()
    {
        //set it
        legendSpec.setPreferredNumberOfRows(new Integer(2));
        assertEquals(2,legendSpec.getPreferredNumberOfRows().intValue());
    }


    public void testPreferredNumberOfColumns()
    {
        //set it
        legendSpec.setPreferredNumberOfColumns(new Integer(3));
        assertEquals(3,legendSpec.getPreferredNumberOfColumuns().intValue());
    }


    /**
     * setPreferredNumberOfRows first sets numberOfColumns to null, so the earlier column value of
     * 3 must read back as null afterwards.
     */
    public void testOverrideRowsAfterColumns()
    {
        //set it
        legendSpec.setPreferredNumberOfColumns(new Integer(3));
        assertEquals(3,legendSpec.getPreferredNumberOfColumuns().intValue());

        //now set rows and make sure this also removed any previous cols
        legendSpec.setPreferredNumberOfRows(new Integer(2));
        assertEquals(2,legendSpec.getPreferredNumberOfRows().intValue());
        // The getter is named getPreferredNumberOfColumuns in LegendSpecification and is called by
        // that name.
        assertNull(legendSpec.getPreferredNumberOfColumuns());
    }

    /**
     * setPreferredNumberOfColumns clears numberOfRows first, so the row value of 2 set here must
     * read back as null once columns are set to 3.
     */
    public void testOverrideColumnsAfterRows()
    {
        //set it
        legendSpec.setPreferredNumberOfRows(new Integer(2));
        assertEquals(2,legendSpec.getPreferredNumberOfRows().intValue());

        //now set cols and make sure this also removed any previous rows
        legendSpec.setPreferredNumberOfColumns(new Integer(3));
        assertEquals(3,legendSpec.getPreferredNumberOfColumuns().intValue());
        assertNull(legendSpec.getPreferredNumberOfRows());
    }

    public void testVerticalFlow()
    {
        legendSpec.setVerticalFlow(Boolean.TRUE);
        assertTrue(legendSpec.getVerticalFlow().booleanValue());
    }

    /**
     * The first round trip uses the legend with no attributes set; later steps add an explicit
     * verticalFlow of false and then three rows, re-serializing after each.
     */
    public void testSerialization() throws Exception
    {
        String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);
        VisualizationSpecification readSpec =
            new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(readSpec.equivalent(visSpec));

        //set the vertical flow attribute explicitly
        legendSpec.setVerticalFlow(Boolean.FALSE);
        visSpec.checkValid();
        xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);
        new XmlSerialization().validate(xml);
        readSpec =
            new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(readSpec.equivalent(visSpec));

        //now set number of rows
        legendSpec.setPreferredNumberOfRows(new Integer(3));
        visSpec.checkValid();
        xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);
        readSpec =
            new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(readSpec.equivalent(visSpec));
    }
}
