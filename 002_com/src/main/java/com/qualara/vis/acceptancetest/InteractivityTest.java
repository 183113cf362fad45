/*
 * Prepares a scatterplot from a template, built over a comma-delimited iris data file, before each
 * test. x, y and group are mapped by name into the template's argument map.
 */
package com.qualara.vis.acceptancetest;

import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateFactory;
import com.qualara.vis.util.Log;

import java.util.HashMap;

public class InteractivityTest extends AcceptanceTestCase {
    
    private VisualizationImplementation visualization;
    private SourceVariableSpecification x, y, group;
    private VisualizationFactory visFactory;
    
    protected void setUp() throws Exception {
        Log.info("InteractivityTest", "setUp", "starting");
        
        visFactory = VisualizationFactory.getInstance();

        // Get some data.
        String type = "scatterplot";
        Template template = TemplateFactory.getInstance().getTemplate(type);
        // Comma-delimited file read relative to the working directory, with the flag set to true.
        DelimitedFileSourceSpecification spec = new DelimitedFileSourceSpecification("../data/iris.txt", ",", true);
        x = new SourceVariableSpecification("SEPALLEN", spec);
        y = new SourceVariableSpecification("SEPALWID", spec);
        group = new SourceVariableSpecification("SPECIES", spec);
        HashMap arguments = new HashMap();
        arguments.put("x", x);
        arguments.put("y", y);
        arguments.put("group", group);
        
        // The cast assumes the factory returns a VisualizationImplementation; anything else throws
        // ClassCastException here.
        visualization = (VisualizationImplementation)visFactory.makeVisualization(template, spec, arguments);
    }
    

    /**
     * Counts matches of find in s. Each search restarts one character past the last match, so
     * overlaps count: "aaa" with "aa" gives 2. An empty s with a non-empty find gives 0.
     */
    private int count(String s, String find) {
        int count = 0;
        for (int pos = s.indexOf(find);
                pos >= 0;
                pos = s.indexOf(find, pos + 1)) {
            count++;
        }
        return count;
    }
    
    public void testVMLPopup() {
    }
}
