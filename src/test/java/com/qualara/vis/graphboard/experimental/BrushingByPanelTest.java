/*
 * Reads a stacked-bar chart from a classpath resource, applies brushing by panel to its first
 * element, builds the visualization and renders it with the HTML table processor. The rendered
 * table must contain the text unselected.
 */
package com.qualara.vis.graphboard.experimental;

import static org.junit.Assert.assertTrue;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.processors.html.HTMLTableProcessor;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

import java.io.InputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class BrushingByPanelTest {

	/** Brushing by panel splits the chart on the #LINK variable, which the brushing source answers. */
	@Test
	public void theChartIsPanelledBySelection() throws Exception {
		VisualizationSpecification spec;
		// Try-with-resources closes the resource stream once the specification has been read from
		// it.
		try (InputStream in = getClass().getResourceAsStream("/com/qualara/charteditor/stackedBars.xml")) {
			spec = new VisualizationSpecification(in);
		}
		GraphSpecification graph = spec.getGraphSpecifications()[0];
		ElementSpecification element = graph.getElementSpecifications()[0];
		// Only the first element of the first graph is modified.
		new AddBrushingByPanelAction().modifyElement(element, graph, spec);

		Visualization vis = VisualizationFactory.getInstance().makeVisualization(spec);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		vis.runProcessor(new HTMLTableProcessor(out));
		// The whole output is also the assertion message, so a failure shows the table that was
		// rendered.
		assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("unselected"));
	}
}
