package com.qualara.vis.processors;

import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.test.ChartXMLFactory;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import junit.framework.TestCase;

/**
 * Runs a scatter chart through the EMF processor end to end.
 */
public class EMFProcessorTest extends TestCase {
	
	/**
	 * Output raw binary to ByteArrayOutputStream, then verify that it is large
	 * enough to contain a meaningful EMF document.
	 */
    public void testBasic()  throws Exception {
    	String XML = ChartXMLFactory.scatterXML();

    	VisualizationSpecification vspec = new VisualizationSpecification(new StringReader(XML));
    	
    	ByteArrayOutputStream out =new ByteArrayOutputStream();
    	EMFProcessor proc = new EMFProcessor(out, false);

        VisualizationFactory visualizationFactory = VisualizationFactory.getInstance();
        visualizationFactory.makeVisualization(vspec).runProcessor(proc);

    	// Closing a ByteArrayOutputStream has no effect; the size is final once the processor's
    	// finish has run.
    	out.close();
    	
    	// Only size is checked; 1000 bytes is taken as the lower bound for a real EMF document
    	// with header, records and trailer.
    	assertTrue(out.size() > 1000);

    }
}
