/*
 * Builds a data specification from an inline visualization and gives it to a field-set provider
 * before the template model exists. It then checks that the model lists at least one template and
 * that each template returns that very specification instance.
 */
package com.qualara.vis.graphboard.template;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.qualara.vis.graphboard.map.MapFactory;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.template.TemplateFactory;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;

/**
 * The model behind the template chooser.
 */
public class TemplateModelTest {

	@Test
	public void templatesGetTheDataSpecificationTheProviderAlreadyHolds() throws Exception {
		// The embedded source has a string field "a", an int field "n" and one row; its first data
		// specification is the one handed on.
		DataSpecification data = new VisualizationSpecification(new StringReader(
				"<visualization version=\"2.7\"><embeddedSource id=\"data\"><names>a;n</names>"
				+ "<types>string;int</types><row>p;1</row></embeddedSource></visualization>"))
				.getDataSpecifications()[0];
		FieldSetProviderImpl provider = new FieldSetProviderImpl();
		// The source is set before the TemplateModel constructor runs, so the model has to take up
		// data the provider already holds.
		provider.setSource(null, data);
		File dir = Files.createTempDirectory("templates").toFile();

		TemplateModel model = new TemplateModel(TemplateFactory.getLocalDirectoryInstance(dir),
				MapFactory.getLocalDirectoryInstance(dir), provider, Locale.US);

		assertFalse(model.getTemplates().isEmpty());
		for (BuildableTemplate template : model.getTemplates()) {
			// assertSame checks identity, so a template holding a copy would fail.
			assertSame(data, template.getDataSpecification());
		}
	}
}
