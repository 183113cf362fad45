/*
 * Builds a scatter chart from XML, renders it through an EMFProcessor into a temporary file, and
 * checks the file size.
 */
package com.qualara.vis.processors;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.test.ChartXMLFactory;

import java.awt.Rectangle;
import java.io.File;
import java.io.StringReader;

import junit.framework.TestCase;

public class EMFProcessorTest extends TestCase {
	
	/**
	 * Output raw binary to a temporary file, then verify that it is large
	 * enough to contain a meaningful EMF document.
	 */
    public void testBasic()  throws Exception {
    	String XML = ChartXMLFactory.scatterXML();

    	VisualizationSpecification vspec = new VisualizationSpecification(new StringReader(XML));
    	
    	File out = File.createTempFile("scatter", ".emf");
    	out.deleteOnExit();

        VisualizationFactory visualizationFactory = VisualizationFactory.getInstance();
        Visualization vis = visualizationFactory.makeVisualization(vspec);
    	// The processor is sized to the visualization's output width and height and writes to the
    	// temporary file's path.
    	EMFProcessor proc = new EMFProcessor(new Rectangle(vis.getOutputWidth(), vis.getOutputHeight()), out.getAbsolutePath(), false);
        vis.runProcessor(proc);

    	// Size is the only check: output of 1000 bytes or less fails the test.
    	assertTrue(out.length() > 1000);

    }
}
