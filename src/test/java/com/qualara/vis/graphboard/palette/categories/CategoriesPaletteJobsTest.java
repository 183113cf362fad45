/*
 * Drives the categories palette inside a running designer, and checks its collapse panel on its
 * own. The first test writes a chart with two categorical variables, a mode summary and ticked
 * axes, starts the designer on it, finds the palette among the open windows, then selects and
 * double-clicks the second axis in edit mode. The second test switches a collapse panel to a
 * German locale and reads a fraction back. After each test every open window is disposed on the
 * event thread.
 */
package com.qualara.vis.graphboard.palette.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.DesignerJobsTest;
import com.qualara.vis.graphboard.VizDesignerFrame;
import com.qualara.vis.graphboard.vismodel.ElementSelectionLevel;
import com.qualara.vis.specification.axis.AxisSpecification;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The categories palette as the designer opens it: a double click on an axis of a categorical
 * variable.
 */
public class CategoriesPaletteJobsTest {

	/**
	 * Holds the chart file written by the first test; JUnit removes it after each test.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@After
	public void closeWindows() throws Exception {
		// Without a display there are no windows to close, so Swing is not touched.
		if (!GraphicsEnvironment.isHeadless()) {
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					w.dispose();
				}
			});
		}
	}

	/** In a normal chart without attach statistics, a summarised variable can still be sorted. */
	@Test
	public void summarisedCategoricalAxisCanBeSorted() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File viz = dir.newFile("mode.viz");
		// Four rows over two categorical variables, with a mode summary on the point and major
		// ticks on both axes.
		Files.write(viz.toPath(), ("<?xml version=\"1.0\"?><graphboard version=\"1.1\"><visualization version=\"2.2\">"
				+ "<embeddedSource id=\"data\"><names>a;b</names><types>string;string</types>"
				+ "<row>A;Male</row><row>A;Female</row><row>B;Male</row><row>B;Male</row></embeddedSource>"
				+ "<sourceVariable id=\"a\" source=\"data\" sourceName=\"a\" categorical=\"true\"/>"
				+ "<sourceVariable id=\"b\" source=\"data\" sourceName=\"b\" categorical=\"true\"/>"
				+ "<graph><coordinates><dimension><axis><majorTicks/></axis></dimension>"
				+ "<dimension><axis><majorTicks/></axis></dimension></coordinates>"
				+ "<point><summaryStatistic method=\"mode\"/><x variable=\"a\"/><y variable=\"b\"/></point></graph>"
				+ "</visualization><stylesheet></stylesheet></graphboard>").getBytes(StandardCharsets.UTF_8));
		VizDesignerFrame frame = DesignerJobsTest.startDesigner(viz.getPath());
		// All Swing work and all assertions run on the event thread; a Runnable cannot throw
		// checked exceptions, so any exception is rethrown as an AssertionError.
		SwingUtilities.invokeAndWait(() -> {
			try {
				CategoriesPalette palette = null;
				for (Window w : Window.getWindows()) {
					// The first palette found is kept, and later windows cannot replace it.
					palette = palette != null ? palette : DesignerJobsTest.find(w, CategoriesPalette.class, p -> true);
				}
				Graphboard graphboard = DesignerJobsTest.find(frame.getContentPane(), Graphboard.class, g -> true);
				assertNotNull(palette);
				HitInfo axis = HitInfo.makeSimple(graphboard.getModel().getVisualizationSpecification()
						.findDescendantsOfType(AxisSpecification.class)[1]);
				// Edit mode and an ALL-level selection of the axis are both set before the double
				// click.
				graphboard.setEditEnabled(true);
				graphboard.getModel().setHitInformation(axis, ElementSelectionLevel.ALL);
				palette.doubleClick(axis);
				assertTrue("sorting is offered", palette.isEnabled());
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	/** After a switch to a locale with a decimal comma, 12.5 percent is still read as 12.5 percent. */
	@Test
	public void collapsePercentKeepsItsValueInAGermanLocale() {
		CollapsePanel panel = new CollapsePanel(e -> { });
		// The locale changes before the value is set, so the value is shown with a decimal comma,
		// as 12,5.
		panel.localeChanges(Locale.GERMANY);
		// 0.125 is the fraction for 12.5 percent.
		panel.setValue(0.125, null, true);
		// The fraction read back must equal 0.125 within 1e-9, not a scaled value.
		assertEquals(0.125, panel.getFraction(), 1e-9);
	}
}
