package com.qualara.vis.graphboard.palette;

import static org.junit.Assert.assertEquals;

import com.qualara.vis.graphboard.DesignerJobsTest;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.specification.LabelFrameSpecification;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The tree of a chart's parts that the designer's info palette opens (F2 on the chart).
 */
public class PaletteInfoItemTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@After
	public void closeWindows() throws Exception {
		if (!GraphicsEnvironment.isHeadless()) {
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					w.dispose();
				}
			});
		}
	}

	/** Opening the tree again does not add one more mark to the chart's title frame. */
	@Test
	public void reopeningTheTreeMarksTheTitleFrameOnce() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File viz = dir.newFile("plainbars.viz");
		try (InputStream in = Graphboard.class.getResourceAsStream("plainbars.viz")) {
			Files.copy(in, viz.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Graphboard graphboard = DesignerJobsTest.find(DesignerJobsTest.startDesigner(viz.getPath()).getContentPane(),
				Graphboard.class, g -> true);
		SwingUtilities.invokeAndWait(() -> {
			graphboard.setEditEnabled(true);
			graphboard.getSwingActions().ADD_GRAPH_TITLE.actionPerformed(null);
		});
		for (int i = 0; i < 2; i++) {
			SwingUtilities.invokeAndWait(() -> graphboard.getActionMap().get("popup").actionPerformed(null));
		}

		LabelFrameSpecification title = (LabelFrameSpecification) graphboard.getModel().getVisualizationSpecification()
				.findDescendantsOfType(LabelFrameSpecification.class)[0];
		assertEquals(1, title.getExtensionSpecifications().length);
	}
}
