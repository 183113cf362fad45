/*
 * A single shared factory that creates visualizations from a specification, or from a template and
 * a variable map. It renders them by handing a processor to runProcessor or by delegating to the
 * visualization's own image and component methods. The text and HTML helpers collect their output
 * in a StringWriter and return null on failure, while VML is written to the caller's writer and
 * lets errors propagate.
 */
package com.qualara.vis;

import com.qualara.vis.component.ComponentBuildMethod;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.processors.VMLProcessor;
import com.qualara.vis.processors.html.HTMLTableProcessor;
import com.qualara.vis.processors.table.DecoratedTextTableProcessor;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.template.Template;

import java.awt.Image;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;

public class VisualizationFactory {

	/**
	 * Created eagerly and reachable only through getInstance, because the constructor is private;
	 * the factory holds no state.
	 */
	private final static VisualizationFactory SINGLETON = new VisualizationFactory();
	
	private VisualizationFactory() {
	}

	public static VisualizationFactory getInstance() {
		return SINGLETON;
	}

	public Visualization makeVisualization(VisualizationSpecification visSpec) {
		// The specification's references are checked before anything is built, so a broken
		// specification fails here. A null specification gives an empty visualization, to be set
		// later.
		if (visSpec != null)
			visSpec.checkReferentialIntegrity();
		return new VisualizationImplementation(visSpec);
	}

	/**
	 * The template builds the specification from variableMap, and it then goes through the same
	 * integrity check as a direct specification.
	 */
	public Visualization makeVisualization(Template template, DataSpecification specification, Map variableMap) throws VisualizationException {
		return makeVisualization(makeVisualizationSpecification(template, specification, variableMap));
	}
	
	public void makeVML(Visualization vis, Writer out) throws VisualizationException {
		// Output goes straight into the caller's writer, and this method neither flushes nor
		// closes it.
		ResultsProcessor processor = new VMLProcessor(new PrintWriter(out), false, false, null);
		vis.runProcessor(processor);
	}
	
	/**
	 * The table as plain text with drawn borders, or null when processing fails.
	 */
	public String makeTextTable(Visualization vis) {
		// The PrintWriter writes directly into the StringWriter, so toString holds everything
		// written. On failure, any partial text is discarded.
		StringWriter out = new StringWriter();
		try {
			vis.runProcessor(new DecoratedTextTableProcessor(new PrintWriter(out)));
		} catch (VisualizationException e) {
			return null;
		}
		return out.toString();
	}

	/**
	 * The table as an HTML TABLE, or null when processing fails.
	 */
	public String makeHTMLTable(Visualization vis) {
		// Same pattern as makeTextTable: collect the processor's output in memory, or return null
		// if processing throws.
		StringWriter out = new StringWriter();
		try {
			vis.runProcessor(new HTMLTableProcessor(out));
		} catch (VisualizationException e) {
			return null;
		}
		return out.toString();
	}

	/**
	 * Delegates to the visualization's makeImage with no arguments.
	 */
	public Image makeImage(Visualization vis) throws VisualizationException {
		return vis.makeImage();
	}
	
	public VisualizationComponent makeComponent(Visualization vis,
			ComponentBuildMethod buildMethod) throws VisualizationException {
		
		return vis.makeComponent(buildMethod);
		
	}
	
	public VisualizationSpecification makeVisualizationSpecification(Template template, DataSpecification specification, Map variableMap) throws VisualizationException {
		return template.makeSpecification(variableMap);
	}
	
	/**
	 * When no build method is given, the component is built with ComponentBuildMethod.LAZY.
	 */
	public VisualizationComponent makeComponent(Visualization visualization) throws VisualizationException {
		return makeComponent(visualization, ComponentBuildMethod.LAZY);
	}

}
