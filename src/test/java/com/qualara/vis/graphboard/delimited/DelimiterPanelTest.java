/*
 * Checks that ticking the Other delimiter and typing ';' keeps the comma, which a new file shows
 * ticked, in effect for a file with mixed separators. The test builds a Graphboard, binds a
 * builder to a spec for a temporary file, attaches the panel's listener, drives the controls in
 * the panel's first child, and reads the variables back through Sources.makeFile.
 */
package com.qualara.vis.graphboard.delimited;

import static org.junit.Assert.assertArrayEquals;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.model.data.source.Sources;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DelimiterPanelTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** For a new file Comma shows ticked; with Other ';' beside it, lines of either kind split. */
	@Test
	public void commaShownForANewFileStaysBesideOther() throws Exception {
		// Skipped on a headless JVM, since Graphboard and the Swing controls need a display.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File csv = folder.newFile("mixed.csv");
		// The header and first row split on commas, the last row on a semicolon.
		Files.write(csv.toPath(), "shop,price\nA,10\nB;20\n".getBytes("UTF-8"));
		final Graphboard[] graphboard = new Graphboard[1];
		// Graphboard is created on the event dispatch thread; the one-element array lets the
		// lambda hand it back.
		SwingUtilities.invokeAndWait(() -> graphboard[0] = new Graphboard());
		DelimiterBuilder builder = new DelimiterBuilder(graphboard[0]);
		builder.setDelimitedSpec(new DelimitedFileSourceSpecification(csv.getPath()));
		DelimiterPanel panel = new DelimiterPanel(builder);
		panel.addListener();

		// tick Other, then type ';' into its field
		for (Component c : ((JPanel) panel.getComponent(0)).getComponents()) {
			// The checkbox is matched by its localized label, so the test follows the current
			// locale; every text field in the first child panel gets ';'.
			if (c instanceof JCheckBox
					&& ((JCheckBox) c).getText().equals(DelimiterInternationalization.getLocalizedMessage("Other"))) {
				((JCheckBox) c).doClick();
			} else if (c instanceof JTextField) {
				((JTextField) c).setText(";");
			}
		}
		// The header holds no ';', so only a comma that is still active splits it into two
		// variables; with ';' alone it would remain the single field "shop,price".
		assertArrayEquals(new String[] {"shop", "price"}, Sources.makeFile(builder.getDelimitedSpec()).getVariables());
	}
}
