/*
 * Checks templates from TemplateFactory. Each standard template must turn a map of source
 * variables into a specification with one graph that uses the given data source. A template read
 * from VizML text must expose its variable slots with localized names and descriptions, and
 * writing it out and reading it again must keep its name and slot id. Standard templates must be
 * named in the locale passed to each getStandardInstance call, and lookup by name must give null
 * for an unknown name.
 */
package com.qualara.vis.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.support.xml.LocalizedString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

public class StandardTemplatesTest {

	@Test
	public void everyTemplateMakesAChartOfDelimitedData() throws Exception {
		Template[] templates = TemplateFactory.getInstance().getTemplates();
		assertTrue(templates.length > 0);
		for (Template template : templates) {
			// Each template gets a fresh data source, so the assertSame checks below pass only if
			// the template uses the source reached through the variables and does not make its
			// own.
			DelimitedFileSourceSpecification data = new DelimitedFileSourceSpecification("data.csv", ",", true);
			Map<String, SourceVariableSpecification> variables = new HashMap<String, SourceVariableSpecification>();
			for (TemplateVariable variable : template.getRequiredVariables()) {
				// The third argument is the negation of mayBeContinuous for the slot. The slot id
				// serves both as the map key and as the column name.
				variables.put(variable.getId(), new SourceVariableSpecification(variable.getId(), data, !variable.mayBeContinuous()));
			}
			VisualizationSpecification spec = template.makeSpecification(variables);

			GraphSpecification[] graphs = spec.getGraphSpecifications();
			// The template name is the failure message, so a failing template names itself.
			assertEquals(template.getName(), 1, graphs.length);
			// Only the first element is checked, and it must take the variable mapped to "x".
			// Every standard template therefore needs a slot with the id x, or getX() on the next
			// lines is null.
			ElementSpecification element = graphs[0].getElementSpecifications()[0];
			assertSame(variables.get("x"), element.getX());
			assertSame(data, element.getX().getSource());
			assertSame(data, spec.getDataSpecifications()[0]);
		}
	}

	@Test
	public void slotNamesAndDescriptionsAreReadInEachLanguage() throws Exception {
		// The slot's default name comes from its name attribute, the French name from the name
		// child with xml:lang fr, and the description from the description attribute.
		String xml = "<visualization version=\"2.7\"><extension>"
				+ "<template name=\"Pie\" description=\"Counts\">"
				+ "<variable name=\"x\" type=\"categorical\" description=\"The categories\">"
				+ "<name xml:lang=\"fr\">Categories</name></variable>"
				+ "</template></extension><graph><interval><x variable=\"x\"/></interval></graph></visualization>";
		// readTemplate takes a whole VizML document: the extension holds the template, and the
		// graph uses the slot id x as a variable.
		Template template = TemplateFactory.readTemplate(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		TemplateVariable slot = template.getRequiredVariables()[0];
		LocalizedString name = slot.getLocalizedName();
		assertEquals("x", name.getDefault());
		// Locale.FRENCH has no country, which matches the bare "fr" tag on the name child.
		name.setLocale(Locale.FRENCH);
		assertEquals("Categories", name.toString());
		assertEquals("The categories", slot.getDescription().toString());
	}

	@Test
	public void aWrittenTemplateReadsBack() throws Exception {
		String xml = "<visualization version=\"2.7\"><extension><template name=\"Pie\">"
				+ "<variable name=\"x\" type=\"categorical\"/></template></extension>"
				+ "<graph><interval><x variable=\"x\"/></interval></graph></visualization>";
		Template template = TemplateFactory.readTemplate(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The template is written to memory and read back from those bytes, so the copy depends
		// only on what writeTemplate emits.
		TemplateFactory.writeTemplate(template, out);

		Template copy = TemplateFactory.readTemplate(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("Pie", copy.getName());
		assertEquals("x", copy.getRequiredVariables()[0].getId());
	}

	@Test
	public void standardTemplatesAreNamedInTheLocaleOfEachCall() throws Exception {
		// Two calls with different locales are made in one run. The German call has to give German
		// names even though a French instance was made first.
		Template french = TemplateFactory.getStandardInstance("9.0", Locale.FRENCH).getTemplates()[0];
		Template german = TemplateFactory.getStandardInstance("9.0", Locale.GERMAN).getTemplates()[0];
		assertEquals("Secteurs", french.getLocalizedName().toString());
		assertEquals("Kreis", german.getLocalizedName().toString());
	}

	@Test
	public void templatesAreFoundByNameIgnoringCase() throws Exception {
		TemplateFactory factory = TemplateFactory.getInstance();
		assertNotNull(factory.getTemplate("scatterplot"));
		assertNull(factory.getTemplate("no such template"));
	}
}
