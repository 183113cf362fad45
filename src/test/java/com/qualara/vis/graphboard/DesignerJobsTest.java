package com.qualara.vis.graphboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.qualara.vis.Visualization;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;
import com.qualara.vis.graphboard.actions.file.ChooseTemplateForSampleData;
import com.qualara.vis.graphboard.template.TemplateButton;
import com.qualara.vis.graphboard.vismodel.ElementSelectionLevel;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The designer's main jobs as a user runs them: a new chart from the sample data and a template,
 * export of the chart as an image, and undo/redo of a palette edit.
 */
public class DesignerJobsTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private VizDesignerFrame frame;

	@Before
	public void needsDisplay() {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
	}

	@After
	public void closeWindows() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	@Test
	public void sampleDataAndATemplateMakeANewChart() throws Exception {
		start();
		AbstractButton sampleData = find(frame.getContentPane(), AbstractButton.class,
				b -> b.getAction() instanceof ChooseTemplateForSampleData);
		// the template chooser is modal: click on the event thread and drive the dialog from here
		SwingUtilities.invokeLater(sampleData::doClick);
		JDialog dialog = waitForDialog();
		SwingUtilities.invokeAndWait(() -> {
			JList<?> fields = find(dialog.getContentPane(), JList.class, l -> l.getModel().getSize() > 3);
			fields.setSelectedIndices(new int[] {indexOf(fields, "Category"), indexOf(fields, "Price")});
			find(dialog.getContentPane(), TemplateButton.class, b -> b.getText().contains("Scatterplot")).doClick();
			find(dialog.getContentPane(), AbstractButton.class, b -> b.isEnabled()
					&& b == dialog.getRootPane().getDefaultButton()).doClick();
		});
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse("OK closes the chooser", dialog.isShowing());

		Graphboard graphboard = find(frame.getContentPane(), Graphboard.class, g -> true);
		VisualizationSpecification spec = graphboard.getModel().getVisualizationSpecification();
		assertNotNull(spec);
		assertEquals("DefaultData.csv", new File(
				((DelimitedFileSourceSpecification) spec.getDataSpecifications()[0]).getFilePath()).getName());
		assertTrue(spec.toXml().contains("template=\"Scatterplot\""));
		assertTrue("the points are drawn", count(paint(graphboard), rgb -> (rgb & 0xc0c0c0) == 0) > 3000);
	}

	@Test
	public void exportWritesTheChartAsPngAndJpeg() throws Exception {
		start(vizFile("bars.viz").getPath());
		Graphboard graphboard = find(frame.getContentPane(), Graphboard.class, g -> true);
		Visualization chart = graphboard.getVisualizationComponent().getVisualization();
		FontRenderContext frc = new FontRenderContext(null, true, false);
		String size = chart.getOutputWidth(frc) + "x" + chart.getOutputHeight(frc);
		for (String type : new String[] {"PNG", "JPEG"}) {
			File file = new File(dir.getRoot(), type);
			// the file chooser is modal: start the export on the event thread and answer it from here
			SwingUtilities.invokeLater(() -> graphboard.getSwingActions().EXPORT_IMAGE.actionPerformed(null));
			JFileChooser chooser = find(waitForDialog(), JFileChooser.class, c -> true);
			SwingUtilities.invokeAndWait(() -> {
				for (FileFilter filter : chooser.getChoosableFileFilters()) {
					if (filter.getDescription().equals(type)) {
						chooser.setFileFilter(filter);
					}
				}
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			});
			SwingUtilities.invokeAndWait(() -> { });
			BufferedImage image = ImageIO.read(new File(file.getPath() + (type.equals("PNG") ? ".png" : ".jpg")));
			assertEquals(type, size, image.getWidth() + "x" + image.getHeight());
			// the bars: red and blue (jpeg colours are near, not exact)
			assertTrue(type, count(image, rgb -> (rgb & 0xc0c0c0) == 0xc00000) > 5000);
			assertTrue(type, count(image, rgb -> (rgb & 0xc0c0c0) == 0x0000c0) > 1000);
		}
	}

	@Test
	public void paletteColourIsUndoneAndRedone() throws Exception {
		start(vizFile("plainbars.viz").getPath());
		Graphboard graphboard = find(frame.getContentPane(), Graphboard.class, g -> true);
		GraphboardSwingActions actions = graphboard.getSwingActions();
		IntPredicate green = rgb -> rgb == 0x00ff00;
		SwingUtilities.invokeAndWait(() -> {
			// edits are undone in edit mode (View > Edit mode), whatever mode the preferences hold
			graphboard.setEditEnabled(true);
			try {
				Specification bars = graphboard.getModel().getVisualizationSpecification()
						.findDescendantsOfType(ElementSpecification.class)[0];
				graphboard.getModel().setHitInformation(HitInfo.makeSimple(bars), ElementSelectionLevel.ALL);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			actions.SET_MAIN_COLOR.actionPerformed(new ActionEvent(graphboard, 0, "#00ff00"));
		});
		int greenPixels = count(paint(graphboard), green);
		assertTrue("the bars turn green", greenPixels > 5000);
		assertTrue(actions.UNDO.isEnabled());
		SwingUtilities.invokeAndWait(() -> actions.UNDO.actionPerformed(null));
		assertEquals("undo", 0, count(paint(graphboard), green));
		assertTrue(actions.REDO.isEnabled());
		SwingUtilities.invokeAndWait(() -> actions.REDO.actionPerformed(null));
		assertEquals("redo", greenPixels, count(paint(graphboard), green));
	}

	private static int indexOf(JList<?> list, String name) {
		for (int i = 0; i < list.getModel().getSize(); i++) {
			if (name.equals(((ZoneVariable) list.getModel().getElementAt(i)).getName())) {
				return i;
			}
		}
		throw new AssertionError(name);
	}

	static BufferedImage paint(Component c) throws Exception {
		BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> c.paint(image.getGraphics()));
		return image;
	}

	static int count(BufferedImage image, IntPredicate rgb) {
		int n = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				if (rgb.test(image.getRGB(x, y) & 0xffffff)) {
					n++;
				}
			}
		}
		return n;
	}

	private JDialog waitForDialog() throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					return (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog shown");
	}

	static File vizFile(String name) throws Exception {
		File viz = File.createTempFile("chart", ".viz");
		viz.deleteOnExit();
		try (InputStream in = DesignerJobsTest.class.getResourceAsStream(name)) {
			Files.copy(in, viz.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return viz;
	}

	private void start(String... args) throws Exception {
		frame = startDesigner(args);
	}

	/** Starts the designer as GraphboardApp.main does and returns its main window. */
	static VizDesignerFrame startDesigner(String... args) throws Exception {
		SwingUtilities.invokeAndWait(new GraphboardApp(new VizDesignerOptions(args)));
		SwingUtilities.invokeAndWait(() -> { });
		VizDesignerFrame shown = null;
		for (Frame f : Frame.getFrames()) {
			if (f instanceof VizDesignerFrame && f.isVisible()) {
				shown = (VizDesignerFrame) f;
			}
		}
		assertNotNull("the main window is shown", shown);
		return shown;
	}

	static <T> T find(Component c, Class<T> type, Predicate<T> test) {
		if (type.isInstance(c) && test.test(type.cast(c))) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
