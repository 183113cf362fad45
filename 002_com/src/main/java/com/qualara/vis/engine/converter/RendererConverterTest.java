/*
 * Checks that color children of an element item become ColorAestheticSpecification objects in
 * child order, each with the expected affect, bounds and variable. createSpecification builds a
 * visualization holding variables "v" and "v2" and a point element inside a graph frame. The color
 * items reference these variables by id.
 */
package com.qualara.vis.engine.converter;

import com.qualara.vis.engine.converter.parser.ChartItem;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.ColorNaming;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PointSpecification;

import junit.framework.TestCase;

/**
 * Tests internal class for converting Renderer specifications.
 */
public class RendererConverterTest extends TestCase {
	
	/**
	 * The four items cover a missing affects attribute, "fill", "stroke" with the second variable,
	 * and "both".
	 */
	public void testColor() throws VisualizationException {
		final ElementSpecification element = createSpecification();
		final ChartItem elementItem = new ChartItem("element", null);
		// This item sets only a variable, so it exercises the defaults: affect FILL, no cycle and
		// no bounds.
		final ChartItem colorItem1 = elementItem.addChild("color");
		colorItem1.setAttribute("variable", "v");
		final ChartItem colorItem2 = elementItem.addChild("color");
		colorItem2.setAttribute("variable", "v");
		colorItem2.setAttribute("low", "red");
		colorItem2.setAttribute("high", "green");
		colorItem2.setAttribute("affects", "fill");
		final ChartItem colorItem3 = elementItem.addChild("color");
		colorItem3.setAttribute("variable", "v2");
		colorItem3.setAttribute("low", "blue");
		colorItem3.setAttribute("high", "yellow");
		colorItem3.setAttribute("affects", "stroke");
		final ChartItem colorItem4 = elementItem.addChild("color");
		colorItem4.setAttribute("variable", "v");
		colorItem4.setAttribute("low", "red");
		colorItem4.setAttribute("high", "green");
		colorItem4.setAttribute("affects", "both");
		
		final RendererConverter converter = new RendererConverter();
		converter.convertAestheticSpecifications(elementItem, element);
		final AestheticSpecification[] aesthetics = element.getAestheticSpecifications();
		// One aesthetic per color child, since none of them has a statistic child that could drop
		// it.
		assertEquals(4, aesthetics.length);
		// Index 0 is the first color child, showing that insertion follows child order.
		ColorAestheticSpecification colorAesthetic = (ColorAestheticSpecification)aesthetics[0];
		assertEquals(ColorAffectType.FILL, colorAesthetic.getAffect());
		// A plain color aesthetic gets no cycle from the converter.
		assertNull(colorAesthetic.getCycle());
		assertEquals("v", colorAesthetic.getVariable().getId());
		colorAesthetic = (ColorAestheticSpecification)aesthetics[1];
		assertEquals(ColorAffectType.FILL, colorAesthetic.getAffect());
		assertEquals(ColorNaming.toColor("red"), colorAesthetic.getLow());
		assertEquals(ColorNaming.toColor("green"), colorAesthetic.getHigh());
		assertEquals("v", colorAesthetic.getVariable().getId());
		colorAesthetic = (ColorAestheticSpecification)aesthetics[2];
		// "stroke" maps to STROKE, and "v2" resolves to the second variable.
		assertEquals(ColorAffectType.STROKE, colorAesthetic.getAffect());
		assertNull(colorAesthetic.getCycle());
		assertEquals(ColorNaming.toColor("blue"), colorAesthetic.getLow());
		assertEquals(ColorNaming.toColor("yellow"), colorAesthetic.getHigh());
		assertEquals("v2", colorAesthetic.getVariable().getId());
		colorAesthetic = (ColorAestheticSpecification)aesthetics[3];
		assertEquals(ColorAffectType.BOTH, colorAesthetic.getAffect());
		assertEquals(ColorNaming.toColor("red"), colorAesthetic.getLow());
		assertEquals(ColorNaming.toColor("green"), colorAesthetic.getHigh());
		assertEquals("v", colorAesthetic.getVariable().getId());
	}
	
	/**
	 * Builds the minimal specification tree the converter needs: a visualization with two
	 * variables, a graph frame and a point element. Returns the element as the conversion target.
	 */
	private ElementSpecification createSpecification() {
		final VisualizationSpecification visualization = new VisualizationSpecification();
        // Column-major data matching the names array: one column named "1" with the rows "foo" and
        // "bar".
        final Object[] data = {
            new String[] {"foo", "bar"}
        };
        final EmbeddedSourceSpecification source = new EmbeddedSourceSpecification(new String[] {"1"}, data);
        // Both variables read the same column "1" of the embedded source; only their ids "v" and
        // "v2" tell them apart.
        final SourceVariableSpecification v = new SourceVariableSpecification("1", source);
        visualization.addVariable(v);
        final SourceVariableSpecification v2 = new SourceVariableSpecification("1", source);
        visualization.addVariable(v2);
        SpecificationConverter.setId(v, "v");
        SpecificationConverter.setId(v2, "v2");
        // Links element, graph and visualization so the element belongs to the visualization that
        // holds the variables.
        final GraphSpecification spec = new GraphSpecification();
        visualization.addFrame(spec);
        final ElementSpecification element = new PointSpecification();
        spec.addElement(element);
        return element;
	}
}
