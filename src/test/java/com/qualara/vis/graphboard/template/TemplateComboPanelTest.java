/*
 * Checks that a template combo, built over an empty temporary directory with a fresh field-set
 * provider and the US locale, holds the localized "chooseTemplate" prompt at index 0.
 */
package com.qualara.vis.graphboard.template;

import static org.junit.Assert.assertEquals;

import com.qualara.vis.graphboard.map.MapFactory;
import com.qualara.vis.template.TemplateFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.JComboBox;

import org.junit.Test;

/**
 * The template drop-down of the template chooser.
 */
public class TemplateComboPanelTest {

	@Test
	public void withNoTemplateSelectedTheListStartsWithThePrompt() throws Exception {
		// The one new, empty directory backs both the template factory and the map factory, so the
		// model starts with no stored templates or maps.
		File dir = Files.createTempDirectory("templates").toFile();
		TemplateModel model = new TemplateModel(TemplateFactory.getLocalDirectoryInstance(dir),
				MapFactory.getLocalDirectoryInstance(dir), new FieldSetProviderImpl(), Locale.US);

		JComboBox combo = (JComboBox) new TemplateComboPanel(model).getTemplateCombo();

		assertEquals(TemplateInternationalization.getLocalizedString("chooseTemplate"), combo.getItemAt(0));
	}
}
