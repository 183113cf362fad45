/*
 * Produces a table test whose output is the DelimitedTableProcessor's default-delimited rendering
 * of a chart, written to a ".csv" file, while TableTest does the chart loading and comparison.
 */
package com.qualara.vis.imagetester.tests;

import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.table.DelimitedTableProcessor;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

public class TableCsvTest extends TableTest {
    public TableCsvTest(File chartXMLFile, TestEnvironment env, XmlTest xmlTest) throws IOException {
        // The label drops the last four characters of the XML file name and appends a suffix, so
        // "sales.xml" becomes "sales(tabbed table)".
        super(chartXMLFile.getName().substring(0, chartXMLFile.getName().length()-new String(".xml").length()) + "(tabbed table)", chartXMLFile, env, ".csv", xmlTest);
    }

    protected void runTable(Visualization visualization, Writer output) throws VisualizationException, IOException {        
            DelimitedTableProcessor processor = new DelimitedTableProcessor(new PrintWriter(output));                
            visualization.runProcessor(processor);
        
        output.close();
    }    
    
}
