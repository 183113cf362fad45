/*
 * Produces a table test whose output is the chart's table written by DelimitedTableProcessor with
 * an explicit comma delimiter, saved with a ".txt" extension.
 */
package com.qualara.vis.imagetester.tests;

import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.table.DelimitedTableProcessor;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

public class TableTabbedTest extends TableTest {
    public TableTabbedTest(File chartXMLFile, TestEnvironment env, XmlTest xmlTest) throws IOException {
        // The label is the file name less its last four characters plus "(csv table)", so "a.xml"
        // gives "a(csv table)".
        super(chartXMLFile.getName().substring(0, chartXMLFile.getName().length()-new String(".xml").length()) + "(csv table)", chartXMLFile, env, ".txt", xmlTest);
    }

    protected void runTable(Visualization visualization, Writer output) throws VisualizationException, IOException {        
        visualization.runProcessor(new DelimitedTableProcessor(new PrintWriter(output), ","));
        
        output.close();
    }
}
