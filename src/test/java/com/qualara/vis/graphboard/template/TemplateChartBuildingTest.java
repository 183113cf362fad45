/*
 * Builds charts from small templates through BuildableTemplate and inspects the specification or
 * tooltip it returns. The template helper joins a description, variable declarations and graph
 * elements into template XML and parses it. It then attaches the data specification parsed from
 * DATA. Each test then sets the required fields, and in one case a summary, before asking for the
 * chart.
 */
package com.qualara.vis.graphboard.template;

import static org.junit.Assert.assertEquals;

import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.graphboard.zone.model.ZoneVariableV;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.MultipleResponseVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.template.TemplateFactory;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/**
 * Charts built by the template chooser from a template and the chosen fields.
 */
public class TemplateChartBuildingTest {

	/**
	 * Five columns named a, b, c, d and n with one row; n is the only int column, which matches
	 * field giving only the name n the NUMBER type.
	 */
	private static final String DATA = "<visualization version=\"2.7\"><embeddedSource id=\"data\">"
			+ "<names>a;b;c;d;n</names><types>string;string;string;string;int</types>"
			+ "<row>p;q;r;s;1</row></embeddedSource></visualization>";

	@Test
	public void summaryIsSetOnEveryElementOfATemplateWithTwoElements() throws Exception {
		// A point and a line share the x and y variables, so the summary has to reach both
		// elements, not just the first.
		BuildableTemplate template = template("",
				"<variable name=\"x\" type=\"categorical\"/><variable name=\"y\" type=\"continuous\"/>",
				"<point><x variable=\"x\"/><y variable=\"y\"/></point><line><x variable=\"x\"/><y variable=\"y\"/></line>");
		// Field a is set for the categorical x and the numeric field n for the continuous y; the
		// LinkedHashSet keeps that order.
		List<ZoneVariable> fields = Arrays.asList(field("a", null), field("n", null));
		template.setRequiredVariables(new LinkedHashSet<ZoneVariable>(fields));
		template.setSelectedSummary(SummaryType.get("mean"));

		// Every element found must carry exactly one summary with method mean, so a summary that
		// is missing on any element, or added twice, fails the loop.
		VisualizationSpecification chart = template.getVisualizationSpecificaton(fields);

		for (ElementSpecification element : chart.findDescendantsOfType(ElementSpecification.class)) {
			SummaryStatisticSpecification[] summaries = element.findDescendantsOfType(SummaryStatisticSpecification.class);
			assertEquals(1, summaries.length);
			assertEquals(SummaryType.get("mean"), summaries[0].getMethod());
		}
	}

	@Test
	public void eachMultipleResponseFieldHoldsOnlyItsOwnParts() throws Exception {
		// Both variables are categorical, so a multiple-response field can fill each of them.
		BuildableTemplate template = template("",
				"<variable name=\"x\" type=\"categorical\"/><variable name=\"y\" type=\"categorical\"/>",
				"<point><x variable=\"x\"/><y variable=\"y\"/></point>");
		// m1 groups columns a and b, and m2 groups c and d; the check below fails if a part of one
		// appears under the other.
		ZoneVariable first = field("m1", new String[] {"a", "b"});
		ZoneVariable second = field("m2", new String[] {"c", "d"});
		template.setRequiredVariables(new LinkedHashSet<ZoneVariable>(Arrays.asList(first, second)));

		// The field list holds the four part columns as well as the two groupings made from them.
		VisualizationSpecification chart = template.getVisualizationSpecificaton(Arrays.asList(
				field("a", null), field("b", null), field("c", null), field("d", null), first, second));

		MultipleResponseVariableSpecification[] mr = chart.findDescendantsOfType(MultipleResponseVariableSpecification.class);
		assertEquals(2, mr.length);
		for (MultipleResponseVariableSpecification variable : mr) {
			// The short label picks the expected parts, for example m1 gives "[a, b]".
			String expected = variable.getShortLabel().equals("m1") ? "[a, b]" : "[c, d]";
			StringBuilder parts = new StringBuilder();
			for (SourceVariableSpecification part : variable.getResponses()) {
				// The first part is prefixed with "[" and each later one with ", ", giving "[a,
				// b"; the closing "]" is added in the assertion.
				parts.append(parts.length() == 0 ? "[" : ", ").append(part.getSourceName());
			}
			assertEquals(variable.getShortLabel(), expected, parts + "]");
		}
	}

	@Test
	public void templateTooltipIsTheDescription() throws Exception {
		// The template also has the attribute description "d", but the tooltip expected for
		// Locale.US is the text of the en description element.
		BuildableTemplate template = template("<description xml:lang=\"en\">One point for each case</description>",
				"<variable name=\"x\"/>", "<point><x variable=\"x\"/></point>");

		assertEquals("One point for each case", template.getTooltip(Locale.US));
	}

	/**
	 * An empty description string leaves the template element with only its variables.
	 */
	private static BuildableTemplate template(String description, String variables, String elements) throws Exception {
		String xml = "<visualization version=\"2.7\"><extension><template name=\"T\" description=\"d\">"
				+ description + variables + "</template></extension>"
				+ "<graph><coordinates><dimension/><dimension/></coordinates>" + elements + "</graph></visualization>";
		BuildableTemplate template = BuildableTemplate.getBuildableTemplate(TemplateFactory.readTemplate(
				new ByteArrayInputStream(xml.getBytes("utf-8"))), null, Locale.US);
		// Attaches the first data specification found in DATA to the template.
		template.setDataSpecification(new VisualizationSpecification(new StringReader(DATA)).getDataSpecifications()[0]);
		return template;
	}

	/**
	 * parts is null for plain columns. Only the name n becomes NUMBER; every other name, including
	 * m1 and m2, is SET.
	 */
	private static ZoneVariable field(String name, String[] parts) {
		return new ZoneVariableV(name, "data", name.equals("n") ? VariableType.NUMBER : VariableType.SET,
				null, null, null, parts, null, null, false, null);
	}
}
