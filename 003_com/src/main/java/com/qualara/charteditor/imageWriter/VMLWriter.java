/*
 * Writes a visualization as VML to the given stream by running a VMLProcessor on it, and returns
 * true only if that run throws nothing. If it fails, it builds a small graph XML document whose
 * single label holds the error text, makes a visualization of the same output size from it, and
 * runs the same processor on the same stream.
 */
package com.qualara.charteditor.imageWriter;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.processors.VMLProcessor;
import com.qualara.vis.specification.VisualizationSpecification;

import java.io.IOException;
import java.io.OutputStream;

public class VMLWriter extends BaseImageWriter {
    public boolean write(Visualization vis, OutputStream output) throws IOException {
        boolean bSuccess = false;
        boolean closeStream = false;
        boolean closeDom = false;
        String urlPrefix = "file://./patterns";
		Object lock = null;

		try 
		{ 
			vis.runProcessor(new VMLProcessor(output, closeStream, closeDom, urlPrefix));
			bSuccess = true;
		}
		catch (Exception e) 
		{
	       try	{
	        	// Create a dummy graph showing the error message
            	StringBuffer graphBuffer = new StringBuffer();
				graphBuffer.append("<?xml version=\"1.0\"?>");
            	graphBuffer.append("<graph>");
				graphBuffer.append("   <frame id=\"frameID\">");
            	graphBuffer.append("      <label style=\"errorStyle\">").append(getErrorMessage(e));
            	graphBuffer.append("     </label>");
				graphBuffer.append("   </frame> ");
            	graphBuffer.append("<style id=\"errorStyle\" value=\"font-family:Dialog;font-weight:normal;font-style:regular;font-size:10pt;stroke:#ff0000;label-location-x:negative;label-location-y:positive\"/>");
            	graphBuffer.append("</graph>");
            	
            	VisualizationSpecification vizSpec = getVisSpecificationForErrorMessage(graphBuffer.toString());
            	Visualization errorVisualization = VisualizationFactory.getInstance().makeVisualization(vizSpec);
            	// The error image takes the failed visualization's output width and height.
            	errorVisualization.setOutputSize(vis.getOutputWidth(), vis.getOutputHeight());	        
            	
	        	// The stream is not reset first, so anything the failed run already wrote stays
	        	// ahead of this output.
	        	errorVisualization.runProcessor(new VMLProcessor(output, closeStream, closeDom, urlPrefix));
			}
	        catch (Exception exp) 
	        {
	        }
		}
        
        // Stays false after the fallback, whether or not the error image was written, because
        // exceptions there are dropped.
        return bSuccess;
    }
}
