/*
 * Opens the internationalization dialog on the event thread with an English name and one English
 * variable. It sets German in the table's first row, adds a German name, then starts that row's
 * editor again with German. It checks that the editor value, the cell value and the German name
 * all survive that second edit. The test is skipped when headless, because it builds real dialogs.
 */
package com.qualara.vis.graphboard.template.templateExtractor;

import static org.junit.Assert.assertEquals;

import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.support.xml.Language;
import com.qualara.vis.support.xml.LocalizedString;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class TemplateInternationalizationDialogTest {

	@Test
	public void editingALanguageRowKeepsItsLanguageAndOverrides() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Language english = Language.getLanguage("en");
		Language german = Language.getLanguage("de");
		LocalizedString names = new LocalizedString();
		names.add("Bars", "en");
		SourceVariableSpecification x = new SourceVariableSpecification("x", null);
		new VisualizationSpecification().addVariable(x);
		SwingUtilities.invokeAndWait(() -> {
			JDialog parent = new JDialog();
			TemplateInternationalizationDialog dialog = new TemplateInternationalizationDialog(parent, null, names,
					new LocalizedString(), new LocalizedVariable[] {new LocalizedVariable(x, english)}, english);
			// The table is looked up through the component tree because the test has no direct
			// handle on it.
			JTable table = find(dialog.getContentPane());
			// German in the add row, with an override name
			table.setValueAt(german, 0, 0);
			names.add("Balken", "de");
			// then its row is edited again
			table.changeSelection(0, 0, false, false);
			// Asking for the editor component with German as the value starts the edit the way
			// Swing does; the asserts then require it to leave the language and its override
			// alone.
			table.getCellEditor(0, 0).getTableCellEditorComponent(table, german, true, 0, 0);
			assertEquals(german, table.getCellEditor(0, 0).getCellEditorValue());
			assertEquals(german, table.getValueAt(0, 0));
			assertEquals("Balken", names.getString(german));
			dialog.dispose();
			parent.dispose();
		});
	}

	/**
	 * Searches depth first, descending into each child container in order, and returns the first
	 * JTable found, or null when there is none.
	 */
	private static JTable find(Container container) {
		for (Component c : container.getComponents()) {
			JTable table = c instanceof JTable ? (JTable) c : c instanceof Container ? find((Container) c) : null;
			if (table != null) {
				return table;
			}
		}
		return null;
	}
}
