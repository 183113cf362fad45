/*
 * Tests that MiniChartProcessor rejects an output location that is not an existing directory, and
 * that running it over a visualization faceted on two categories writes two files. setUp creates a
 * scratch file and an empty directory for each test, and tearDown removes both, so every test
 * starts with an empty directory.
 */
package com.qualara.vis.processors;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.VisualizationIOException;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.Dimension;
import java.io.File;
import java.io.StringReader;

import junit.framework.TestCase;

public class MiniChartProcessorTest extends TestCase {
    private File dir;
    private File file;

    /**
     * Both names carry the current time in milliseconds so each run works on fresh paths; the file
     * is created empty so that a non-directory exists for testNeedsValidDir.
     */
    protected void setUp() throws Exception {
        dir = new File("./tmp_" + System.currentTimeMillis());
        file = new File("./tmpfile_"  + System.currentTimeMillis());
        file.createNewFile();
        dir.mkdir();
    }

    /**
     * The directory's entries are deleted first because File.delete does not remove a directory
     * that still holds files.
     */
    protected void tearDown() throws Exception {
        file.delete();
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
        dir.delete();
    }

    /**
     * A path that does not exist and a path to a plain file must each make the constructor throw
     * VisualizationIOException; reaching fail means no exception was raised.
     */
    public void testNeedsValidDir() {
        try {
            new MiniChartProcessor(new File("sdsdsdsdsds[][p[sdskfk"), new Dimension(1000,1000));
            fail("not a valid dir");
        } catch (VisualizationIOException e) {
            // carry on
        }
        try {
            new MiniChartProcessor(file, new Dimension(1000,1000));
            fail("not a directory");
        } catch (VisualizationIOException e) {
            // carry on
        }
    }

    public void testOnTwoFacets() throws Exception {
        String xml = getXML();
        VisualizationSpecification spec = new VisualizationSpecification(new StringReader(xml));
        Visualization vis = VisualizationFactory.getInstance().makeVisualization(spec);
        // The processor is sized to the visualization's own output width and height.
        vis.runProcessor(new MiniChartProcessor(dir, new Dimension(vis.getOutputWidth(), vis.getOutputHeight())));
        // Column a holds two distinct values, A and B, and the graph facets on it, so exactly two
        // output files are expected.
        File[] files = dir.listFiles();
        assertEquals(2, files.length);
    }

    /**
     * Four rows over two categorical columns and one numeric column; the interval stacks c over b
     * on x, colored and faceted by a.
     */
    private String getXML() {
        return "<?xml version=\"1.0\"?>\n" +
                "<visualization version=\"2.2\">\n" +
                "    <embeddedSource id=\"data\">\n" +
                "        <names>a;b;c</names>\n" +
                "        <types>string;string;int</types>\n" +
                "        <row>A;Male;5</row>\n" +
                "        <row>A;Female;2</row>\n" +
                "        <row>B;Male;15</row>\n" +
                "        <row>B;Female;12</row>\n" +
                "    </embeddedSource>\n" +
                "    <sourceVariable id=\"a\" source=\"data\" sourceName=\"a\" categorical=\"true\"/>\n" +
                "    <sourceVariable id=\"b\" source=\"data\" sourceName=\"b\" categorical=\"true\"/>\n" +
                "    <sourceVariable id=\"c\" source=\"data\" sourceName=\"c\" categorical=\"false\"/>\n" +
                "    <graph>\n" +
                "        <coordinates>\n" +
                "            <dimension> <axis> <majorTicks/> </axis> </dimension>\n" +
                "            <dimension> <axis> <majorTicks/> </axis> </dimension>\n" +
                "        </coordinates>\n" +
                "        <faceting> <variableReference ref=\"a\"/> </faceting>\n" +
                "        <interval positionModifier=\"stack\">\n" +
                "            <color variable=\"a\"/> <x variable=\"b\"/> <y variable=\"c\"/>\n" +
                "        </interval>\n" +
                "    </graph>\n" +
                "</visualization>";
    }
}
