/*
 * Produces a table test that wraps a chart's HTMLTableProcessor output in a minimal HTML page
 * saved with a ".html" extension.
 */
package com.qualara.vis.imagetester.tests;

import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.html.HTMLTableProcessor;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

public class TableHtmlTest extends TableTest {
    public TableHtmlTest(File chartXMLFile, TestEnvironment env, XmlTest xmlTest) throws IOException {
        super(chartXMLFile.getName().substring(0, chartXMLFile.getName().length()-new String(".xml").length()) + "(html table)", chartXMLFile, env, ".html", xmlTest);
    }

    protected void runTable(Visualization visualization, Writer output) throws VisualizationException, IOException {
        // The page header is written before the processor runs so the table lands after it; the
        // closing tags follow the table and the writer is closed here.
        output.write("<html>\n<body>\n");
        
        output.write("HTML Table:<P>");
        
        HTMLTableProcessor processor = new HTMLTableProcessor(output);                
        visualization.runProcessor(processor);
            
        output.write("</html>\n</body>\n");

        output.close();
    }
}
