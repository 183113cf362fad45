/*
 * Produces a table test that renders a chart's data through DecoratedTextTableProcessor into a
 * ".txt" file, relying on TableTest for loading, data-path fixing and comparison.
 */
package com.qualara.vis.imagetester.tests;

import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.table.DecoratedTextTableProcessor;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

public class TableTextTest extends TableTest {
    public TableTextTest(File chartXMLFile, TestEnvironment env, XmlTest xmlTest) throws IOException {
        super(chartXMLFile.getName().substring(0, chartXMLFile.getName().length()-new String(".xml").length()) + "(text table)", chartXMLFile, env, ".txt", xmlTest);
    }

    protected void runTable(Visualization visualization, Writer output) throws VisualizationException, IOException {
        DecoratedTextTableProcessor processor = new DecoratedTextTableProcessor(new PrintWriter(output));                
        visualization.runProcessor(processor);
            
        // Closing here ends the test file before TableTest closes it again, and a second close on
        // the stream has no effect.
        output.close();
    }
}
