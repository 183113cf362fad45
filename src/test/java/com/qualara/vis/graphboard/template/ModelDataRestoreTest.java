/*
 * Checks that reading a chart back through ModelData puts the very field object the chart labelled
 * with into its template's aesthetic map. A template is parsed from XML into a BuildableTemplate.
 * A chart that names that template is parsed into a VisualizationSpecification. Both go to
 * ModelData with a list of fields, and after reset the template's map must hold the field for
 * column n under "label".
 */
package com.qualara.vis.graphboard.template;

import static org.junit.Assert.assertSame;

import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.graphboard.zone.model.ZoneVariableV;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.template.TemplateFactory;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/**
 * A chart made from a template is read back into the template chooser with the options it was
 * made with.
 */
public class ModelDataRestoreTest {

	@Test
	public void labelOptionIsReadBackFromTheChart() throws Exception {
		String template = "<visualization version=\"2.7\"><extension>"
				+ "<template name=\"Bar\" description=\"bars\">"
				+ "<variable name=\"x\" type=\"categorical\"/><variable name=\"y\" type=\"continuous\"/>"
				+ "<aesthetics>Color;Label</aesthetics></template></extension>"
				+ "<graph><coordinates><dimension/><dimension/></coordinates>"
				+ "<interval><x variable=\"x\"/><y variable=\"y\"/></interval></graph></visualization>";
		// The template's aesthetics list includes Label, matching the labeling element in the
		// chart below.
		BuildableTemplate bar = BuildableTemplate.getBuildableTemplate(TemplateFactory.readTemplate(
				new ByteArrayInputStream(template.getBytes("utf-8"))), null, Locale.US);
		// The chart's extension names template Bar, and its labeling element uses source variable
		// lab, whose source column is n.
		String chart = "<visualization version=\"2.7\">"
				+ "<extension creator=\"vistemplate\" template=\"Bar\"/>"
				+ "<embeddedSource id=\"data\"><names>b;c;n</names><types>string;int;string</types>"
				+ "<row>Male;20;a</row></embeddedSource>"
				+ "<sourceVariable id=\"x\" source=\"data\" sourceName=\"b\" categorical=\"true\"/>"
				+ "<sourceVariable id=\"y\" source=\"data\" sourceName=\"c\" categorical=\"false\"/>"
				+ "<sourceVariable id=\"lab\" source=\"data\" sourceName=\"n\" categorical=\"true\"/>"
				+ "<graph><coordinates><dimension/><dimension/></coordinates>"
				+ "<interval><x variable=\"x\"/><y variable=\"y\"/><labeling variable=\"lab\"/></interval>"
				+ "</graph></visualization>";
		// This field is kept in its own variable because assertSame passes only if the map holds
		// this instance, not an equal copy.
		ZoneVariable name = field("n", VariableType.SET);
		List<ZoneVariable> fields = Arrays.asList(field("b", VariableType.SET),
				field("c", VariableType.NUMBER), name);

		ModelData data = ModelData.populateModelFromVisualizationSpecification(
				new VisualizationSpecification(new StringReader(chart)), fields,
				Collections.singletonList(bar), false);
		data.reset();

		assertSame(name, bar.getAestheticMap().get("label"));
	}

	/**
	 * Every field gets source "data", the id of the chart's embedded source, and all other
	 * arguments are null or false.
	 */
	private static ZoneVariable field(String name, VariableType type) {
		return new ZoneVariableV(name, "data", type, null, null, null, null, null, null, false, null);
	}
}
