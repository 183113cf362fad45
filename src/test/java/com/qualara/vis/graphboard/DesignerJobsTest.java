/*
 * Drives the designer end to end through Swing, as a user would. Each test starts the app with
 * startDesigner and finds components with the recursive find, by type and predicate. Modal dialogs
 * are handled by queuing the click that opens them with invokeLater, polling for them with
 * waitForDialog from the test thread, and then acting on them inside invokeAndWait. Empty
 * invokeAndWait calls flush tasks the app has queued before anything is checked. Results are read
 * from the model's specification and from pixels that paint and count take from components.
 */
package com.qualara.vis.graphboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.qualara.vis.Visualization;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;
import com.qualara.vis.graphboard.actions.file.ChooseTemplateForSampleData;
import com.qualara.vis.graphboard.actions.file.OpenForDatabaseAction;
import com.qualara.vis.graphboard.actions.store.ExtractAsTemplateAction;
import com.qualara.vis.graphboard.menu.file.NewVisualizationMenu;
import com.qualara.vis.graphboard.paletteChoice.patternChoice.PatternChoiceWindow;
import com.qualara.vis.graphboard.styleSheet.component.StyleSheetPreviewPanel;
import com.qualara.vis.graphboard.template.TemplateButton;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.ElementSelectionLevel;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DatabaseSourceSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.function.IntPredicate;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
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
 * or from a database query and a template, export of the chart as an image, undo/redo of a palette
 * edit, and editing a title in place.
 */
public class DesignerJobsTest {

	/**
	 * Holds the exported images and written chart files, and JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * The main window of the designer the current test started; start sets it, and the lookups
	 * search its content pane.
	 */
	private VizDesignerFrame frame;

	@Before
	public void needsDisplay() {
		// Every test needs real windows, so all of them are skipped on a headless display.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
	}

	@After
	public void closeWindows() throws Exception {
		// Disposes every window on the event thread. waitForDialog takes the first showing dialog
		// it sees, so a dialog left over from one test would otherwise be picked up by the next.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	@Test
	public void sampleDataAndATemplateMakeANewChart() throws Exception {
		start();
		// The sample-data button is found by the type of its action, not by its label.
		AbstractButton sampleData = find(frame.getContentPane(), AbstractButton.class,
				b -> b.getAction() instanceof ChooseTemplateForSampleData);
		// the template chooser is modal: click on the event thread and drive the dialog from here
		SwingUtilities.invokeLater(sampleData::doClick);
		// Waits on the test thread for the modal chooser that the queued click opens.
		JDialog dialog = waitForDialog();
		SwingUtilities.invokeAndWait(() -> {
			// The list of data fields is told apart from other lists by having more than three
			// entries.
			JList<?> fields = find(dialog.getContentPane(), JList.class, l -> l.getModel().getSize() > 3);
			// Selects the Category and Price fields by name, wherever they sit in the list.
			fields.setSelectedIndices(new int[] {indexOf(fields, "Category"), indexOf(fields, "Price")});
			find(dialog.getContentPane(), TemplateButton.class, b -> b.getText().contains("Scatterplot")).doClick();
			// OK is the dialog's enabled default button.
			find(dialog.getContentPane(), AbstractButton.class, b -> b.isEnabled()
					&& b == dialog.getRootPane().getDefaultButton()).doClick();
		});
		// An empty task flushes the event queue, so the chooser has closed and the chart has been
		// built before the checks run.
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse("OK closes the chooser", dialog.isShowing());

		Graphboard graphboard = find(frame.getContentPane(), Graphboard.class, g -> true);
		VisualizationSpecification spec = graphboard.getModel().getVisualizationSpecification();
		assertNotNull(spec);
		// The new chart reads the sample data file DefaultData.csv.
		assertEquals("DefaultData.csv", new File(
				((DelimitedFileSourceSpecification) spec.getDataSpecifications()[0]).getFilePath()).getName());
		assertTrue(spec.toXml().contains("template=\"Scatterplot\""));
		// Counts dark pixels: masking with 0xc0c0c0 leaves 0 only when every channel is below
		// 0x40, so 0x3f3f3f counts and 0x404040 does not.
		assertTrue("the points are drawn", count(paint(graphboard), rgb -> (rgb & 0xc0c0c0) == 0) > 3000);
	}

	/** Skipped, like DatabaseSourceTest, when no database server answers. */
	@Test
	public void databaseQueryAndATemplateMakeANewChart() throws Exception {
		// The database comes from system properties, with a local default for each.
		String url = System.getProperty("qualara.test.jdbc.url", "jdbc:postgresql://localhost:55432/qualara");
		String user = System.getProperty("qualara.test.jdbc.user", "postgres");
		String password = System.getProperty("qualara.test.jdbc.password", "");
		Connection connection = null;
		try {
			connection = DriverManager.getConnection(url, user, password);
		} catch (SQLException e) {
			// When no connection can be made, the test is skipped rather than failed.
			Assume.assumeNoException("no database server at " + url, e);
		}
		try {
			// The table is created only if absent, and its old rows are deleted, so every run
			// starts from the same rows.
			connection.createStatement().execute("CREATE TABLE IF NOT EXISTS qualara_test_regions (region text, amount int)");
			connection.createStatement().execute("DELETE FROM qualara_test_regions");
			PreparedStatement insert = connection.prepareStatement("INSERT INTO qualara_test_regions VALUES (?, ?)");
			for (String region : new String[] {"North", "South", "East", "West"}) {
				insert.setString(1, region);
				// The amount is 10 plus the length of the name: North and South get 15, East and
				// West get 14.
				insert.setInt(2, 10 + region.length());
				insert.executeUpdate();
			}
			// A fifth row repeats North with a NULL amount.
			insert.setString(1, "North");
			insert.setNull(2, Types.INTEGER);
			insert.executeUpdate();
		} finally {
			// Closes the setup connection before the designer opens its own.
			connection.close();
		}
		start();
		AbstractButton database = find(frame.getContentPane(), AbstractButton.class,
				b -> b.getAction() instanceof OpenForDatabaseAction);
		// The database action opens a modal login dialog, so the click runs as a queued task.
		SwingUtilities.invokeLater(database::doClick);
		JDialog login = waitForDialog();
		SwingUtilities.invokeAndWait(() -> {
			// Each field is found through the label that names it.
			textField(login, "URL").setText(url);
			textField(login, "User").setText(user);
			textField(login, "Password").setText(password);
			// The dialog's only text area takes the query.
			find(login.getContentPane(), JTextArea.class, a -> true).setText("SELECT region, amount FROM qualara_test_regions");
			login.getRootPane().getDefaultButton().doClick();
		});
		// the tested query leads on to the template chooser
		JDialog dialog = waitForDialog();
		SwingUtilities.invokeAndWait(() -> {
			// The field list is the one holding exactly the two query columns, and both are
			// selected.
			find(dialog.getContentPane(), JList.class, l -> l.getModel().getSize() == 2).setSelectedIndices(new int[] {0, 1});
			find(dialog.getContentPane(), TemplateButton.class, b -> b.getText().contains("Bar")).doClick();
			dialog.getRootPane().getDefaultButton().doClick();
		});
		// Lets the chart finish building before it is inspected.
		SwingUtilities.invokeAndWait(() -> { });

		Graphboard graphboard = find(frame.getContentPane(), Graphboard.class, g -> true);
		VisualizationSpecification spec = graphboard.getModel().getVisualizationSpecification();
		// The chart's data source keeps the URL that was typed into the login.
		assertEquals(url, ((DatabaseSourceSpecification) spec.getDataSpecifications()[0]).getUrl());
		// Every region name must appear among the chart's hit items, so the axis shows all four.
		assertTrue("the axis names the table's regions", graphboard.getVisualizationComponent().getHitDetector()
				.getItems().stream().map(HitInfo::getTextContent).collect(Collectors.toList())
				.containsAll(Arrays.asList("North", "South", "East", "West")));
		// North and South give 15 and East and West give 14. Leaving the NULL row out keeps North
		// at 15, so only two distinct heights appear.
		assertEquals("North's NULL is missing, not 0: two bar lengths, 15 and 14", 2, graphboard.getVisualizationComponent()
				.getHitDetector().getItems().stream().filter(HitInfo::isElement)
				.map(h -> h.getShapes()[0].getBounds().height).distinct().count());
	}

	/** A database chart is saved without its login; reopened, it asks for it once and draws. */
	@Test
	public void savedDatabaseChartAsksOnceForTheLoginAndDraws() throws Exception {
		String url = System.getProperty("qualara.test.jdbc.url", "jdbc:postgresql://localhost:55432/qualara");
		String user = System.getProperty("qualara.test.jdbc.user", "postgres");
		String password = System.getProperty("qualara.test.jdbc.password", "");
		try {
			// Only probes the server and closes at once; the chart below opens its own connection.
			DriverManager.getConnection(url, user, password).close();
		} catch (SQLException e) {
			Assume.assumeNoException("no database server at " + url, e);
		}
		File viz = new File(dir.getRoot(), "regions.viz");
		// The chart carries the URL and a one-row query but no user or password, so opening it
		// must ask for a login.
		Files.write(viz.toPath(), ("<graphboard version=\"1.1\"><visualization version=\"2.2\">"
				+ "<databaseSource id=\"db\" url=\"" + url + "\" query=\"SELECT 'North' AS region, 15 AS amount\"/>"
				+ "<sourceVariable id=\"x\" source=\"db\" sourceName=\"region\" categorical=\"true\"/>"
				+ "<sourceVariable id=\"y\" source=\"db\" sourceName=\"amount\" categorical=\"false\"/>"
				+ "<graph><coordinates><dimension><axis><majorTicks/></axis></dimension><dimension><axis/></dimension></coordinates>"
				+ "<interval><x variable=\"x\"/><y variable=\"y\"/></interval></graph></visualization><stylesheet/></graphboard>")
				.getBytes("UTF-8"));
		// Opens the file as a command-line argument would.
		start(viz.getPath());
		JDialog prompt = waitForDialog();
		assertNotNull("the login is asked for", find(prompt.getContentPane(), JPasswordField.class, f -> true));
		Graphboard graphboard = find(frame.getContentPane(), Graphboard.class, g -> true);
		// the chart is built and painted again while the prompt is up
		SwingUtilities.invokeAndWait(() -> graphboard.getVisualizationComponent().refresh());
		// Painting while the prompt is open must not raise a second prompt.
		paint(graphboard);
		SwingUtilities.invokeAndWait(() -> { });
		// Exactly one dialog shows, which means the pending prompt is kept rather than asked for
		// again.
		assertEquals("one prompt", 1, Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing()).count());
		// a login the server refuses (an unknown user) is shown as an error and asked for at the next build
		logIn(prompt, "qualara_no_such_user", password);
		// The paint after the refused login brings up the error dialog.
		paint(graphboard);
		JDialog error = waitForDialog();
		// A further paint while the error shows must not add a login prompt.
		paint(graphboard);
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("the error, no prompt", 1, Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing()).count());
		// Dismisses the error with its default button.
		SwingUtilities.invokeAndWait(() -> error.getRootPane().getDefaultButton().doClick());
		// The refresh starts the next build, which must ask for the login again.
		SwingUtilities.invokeAndWait(() -> graphboard.getVisualizationComponent().refresh());
		paint(graphboard);
		JDialog again = waitForDialog();
		assertNotNull("the login is asked for again", find(again.getContentPane(), JPasswordField.class, f -> true));
		// This time logs in as the configured user.
		logIn(again, user, password);
		paint(graphboard);
		// The North label among the hit items shows that the chart was drawn.
		assertTrue("the chart is drawn", graphboard.getVisualizationComponent().getHitDetector().getItems().stream()
				.map(HitInfo::getTextContent).anyMatch("North"::equals));
	}

	@Test
	public void exportWritesTheChartAsPngAndJpeg() throws Exception {
		// bars.viz is a chart resource copied to a temporary file.
		start(vizFile("bars.viz").getPath());
		Graphboard graphboard = find(frame.getContentPane(), Graphboard.class, g -> true);
		Visualization chart = graphboard.getVisualizationComponent().getVisualization();
		// An identity transform with anti-aliasing and no fractional metrics; the chart's output
		// size under it must match the exported image.
		FontRenderContext frc = new FontRenderContext(null, true, false);
		// The expected size as WIDTHxHEIGHT, for example 640x480.
		String size = chart.getOutputWidth(frc) + "x" + chart.getOutputHeight(frc);
		for (String type : new String[] {"PNG", "JPEG"}) {
			// The name has no extension, because the export adds .png or .jpg, as the read below
			// expects.
			File file = new File(dir.getRoot(), type);
			// the file chooser is modal: start the export on the event thread and answer it from here
			SwingUtilities.invokeLater(() -> graphboard.getSwingActions().EXPORT_IMAGE.actionPerformed(null));
			// The chooser sits inside the dialog that the export action opened.
			JFileChooser chooser = find(waitForDialog(), JFileChooser.class, c -> true);
			SwingUtilities.invokeAndWait(() -> {
				// Picks the filter whose description is the format name, which decides the type of
				// the written file.
				for (FileFilter filter : chooser.getChoosableFileFilters()) {
					if (filter.getDescription().equals(type)) {
						chooser.setFileFilter(filter);
					}
				}
				chooser.setSelectedFile(file);
				// approveSelection acts as if Save had been pressed.
				chooser.approveSelection();
			});
			// Lets the export finish on the event thread before the file is read.
			SwingUtilities.invokeAndWait(() -> { });
			// The extension follows the chosen type: .png for PNG and .jpg for JPEG.
			BufferedImage image = ImageIO.read(new File(file.getPath() + (type.equals("PNG") ? ".png" : ".jpg")));
			assertEquals(type, size, image.getWidth() + "x" + image.getHeight());
			// the bars: red and blue (jpeg colours are near, not exact)
			assertTrue(type, count(image, rgb -> (rgb & 0xc0c0c0) == 0xc00000) > 5000);
			// Blue means the blue channel is at 0xc0 or above and the others are below 0x40.
			assertTrue(type, count(image, rgb -> (rgb & 0xc0c0c0) == 0x0000c0) > 1000);
		}
	}

	@Test
	public void switchStylesheetPreviewsTheDemoChartsAndRestylesTheChart() throws Exception {
		start(vizFile("bars.viz").getPath());
		Graphboard graphboard = find(frame.getContentPane(), Graphboard.class, g -> true);
		// Only exact pure blue matches; the green and orange style sheet set below paints none.
		IntPredicate blue = rgb -> rgb == 0x0000ff;
		SwingUtilities.invokeAndWait(() -> {
			try {
				// Starts from a style sheet cycling green and orange, so no pure blue pixel is
				// painted yet.
				graphboard.getModel().setBaseStyleSheet("cycle color={green; orange}", true);
			} catch (Exception e) {
				// Checked exceptions inside the lambda are rethrown as errors, so the test fails
				// on them.
				throw new AssertionError(e);
			}
		});
		assertEquals(0, count(paint(graphboard), blue));
		// Edit > Switch stylesheet is modal: open it on the event thread and drive it from here
		SwingUtilities.invokeLater(() -> graphboard.getSwingActions().SWITCH_STYLESHEET.actionPerformed(null));
		JDialog dialog = waitForDialog();
		// row 0 is the built-in "Default" (blue, red, ...); choosing it previews it on the demo charts
		SwingUtilities.invokeAndWait(() -> find(dialog.getContentPane(), JTable.class, t -> true).setRowSelectionInterval(0, 0));
		// Lets the selection's preview finish before the panel is painted.
		SwingUtilities.invokeAndWait(() -> { });
		// The dialog's preview panel draws the demo charts in the selected style sheet.
		assertTrue("the demo charts are drawn", count(paint(
				find(dialog.getContentPane(), StyleSheetPreviewPanel.class, p -> true)), blue) > 1000);
		SwingUtilities.invokeAndWait(() -> dialog.getRootPane().getDefaultButton().doClick());
		assertFalse("OK closes the dialog", dialog.isShowing());
		// After OK, the chart itself is painted with the chosen style sheet's blue.
		assertTrue("the chart takes the style sheet", count(paint(graphboard), blue) > 1000);
	}

	@Test
	public void paletteColourIsUndoneAndRedone() throws Exception {
		start(vizFile("plainbars.viz").getPath());
		Graphboard graphboard = find(frame.getContentPane(), Graphboard.class, g -> true);
		GraphboardSwingActions actions = graphboard.getSwingActions();
		// Only exact pure green matches, the colour that is set below.
		IntPredicate green = rgb -> rgb == 0x00ff00;
		SwingUtilities.invokeAndWait(() -> {
			// edits are undone in edit mode (View > Edit mode), whatever mode the preferences hold
			graphboard.setEditEnabled(true);
			try {
				// The first element specification in the chart is the bars.
				Specification bars = graphboard.getModel().getVisualizationSpecification()
						.findDescendantsOfType(ElementSpecification.class)[0];
				// Selecting the whole element makes all of the bars the target of the colour
				// action.
				graphboard.getModel().setHitInformation(HitInfo.makeSimple(bars), ElementSelectionLevel.ALL);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			// The action command carries the new colour as a hex string.
			actions.SET_MAIN_COLOR.actionPerformed(new ActionEvent(graphboard, 0, "#00ff00"));
		});
		// The count is kept so that redo can be checked against exactly the same picture.
		int greenPixels = count(paint(graphboard), green);
		assertTrue("the bars turn green", greenPixels > 5000);
		// The colour edit must leave an undo step behind.
		assertTrue(actions.UNDO.isEnabled());
		SwingUtilities.invokeAndWait(() -> actions.UNDO.actionPerformed(null));
		assertEquals("undo", 0, count(paint(graphboard), green));
		assertTrue(actions.REDO.isEnabled());
		SwingUtilities.invokeAndWait(() -> actions.REDO.actionPerformed(null));
		assertEquals("redo", greenPixels, count(paint(graphboard), green));
	}

	@Test
	public void titleJustAddedIsEditedInPlace() throws Exception {
		start(vizFile("plainbars.viz").getPath());
		Graphboard graphboard = find(frame.getContentPane(), Graphboard.class, g -> true);
		VisualizationComponent chart = graphboard.getVisualizationComponent();
		SwingUtilities.invokeAndWait(() -> {
			// Edit mode comes first; Add > Graph title then adds a title and leaves it selected.
			graphboard.setEditEnabled(true);
			graphboard.getSwingActions().ADD_GRAPH_TITLE.actionPerformed(null);
		});
		// Lets the added title be laid out and hit-tested before it is located.
		SwingUtilities.invokeAndWait(() -> { });
		// a double click on the new title, which Add > Graph title left selected
		Rectangle title = chart.getHitDetector().searchForClosestMatch(graphboard.getModel().getHitItem()).getShapes()[0]
				.getBounds();
		// The hit shape is in chart coordinates; fromVisToScreen maps its centre to the component
		// coordinates that the mouse events use.
		Point at = chart.getNavigation().fromVisToScreen(new Point((int) title.getCenterX(), (int) title.getCenterY()));
		SwingUtilities.invokeAndWait(() -> {
			// Two rounds of press, release and click; the second round carries click count 2,
			// which makes it a double click.
			for (int clicks = 1; clicks <= 2; clicks++) {
				for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
					chart.getJComponent().dispatchEvent(new MouseEvent(chart.getJComponent(), id, 0, 0, at.x, at.y,
							clicks, false, MouseEvent.BUTTON1));
				}
			}
		});
		// The in-place editor is a text area placed inside the chart component.
		JTextArea editor = find(chart.getJComponent(), JTextArea.class, a -> true);
		// A freshly added title holds the text Title string.
		assertEquals("the editor holds the title", "Title string", editor.getText());
		SwingUtilities.invokeAndWait(() -> {
			editor.setText("Sales by sex");
			// Enter commits the edited text to the specification.
			editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		});
		assertTrue(graphboard.getModel().getVisualizationSpecification().toXml().contains("Sales by sex"));
	}

	@Test
	public void hiddenBarIsNoLongerDrawnAndUndoBringsItBack() throws Exception {
		start(vizFile("bars.viz").getPath());
		Graphboard graphboard = find(frame.getContentPane(), Graphboard.class, g -> true);
		VisualizationComponent chart = graphboard.getVisualizationComponent();
		SwingUtilities.invokeAndWait(() -> graphboard.setEditEnabled(true));
		// The centre of the first drawn element, which is a bar.
		Rectangle bar = chart.getHitDetector().getItems().stream().filter(HitInfo::isElement).findFirst().get()
				.getShapes()[0].getBounds();
		Point at = chart.getNavigation().fromVisToScreen(new Point((int) bar.getCenterX(), (int) bar.getCenterY()));
		// three clicks select all bars, then the bar's colour group, then the bar itself
		SwingUtilities.invokeAndWait(() -> {
			// Unlike the title test, every click carries click count 1, so these are three single
			// clicks that step the selection down.
			for (int clicks = 1; clicks <= 3; clicks++) {
				for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
					chart.getJComponent().dispatchEvent(new MouseEvent(chart.getJComponent(), id, 0, 0, at.x, at.y,
							1, false, MouseEvent.BUTTON1));
				}
			}
		});
		// After the third click only the single bar is selected.
		assertEquals(ElementSelectionLevel.INDIVIDUAL, graphboard.getModel().getElementSelectionLevel());
		// The colour of the bar's centre pixel before it is hidden.
		int barColour = paint(chart.getJComponent()).getRGB(at.x, at.y);
		SwingUtilities.invokeAndWait(() -> graphboard.getSwingActions().HIDE_TARGET.actionPerformed(null));
		// Once hidden, the bar no longer covers that pixel, so it shows a different colour.
		assertTrue("Edit > Hide removes the bar", barColour != paint(chart.getJComponent()).getRGB(at.x, at.y));
		SwingUtilities.invokeAndWait(() -> graphboard.getSwingActions().UNDO.actionPerformed(null));
		// Undo restores exactly the colour the pixel had before.
		assertEquals("undo brings it back", barColour, paint(chart.getJComponent()).getRGB(at.x, at.y));
	}

	@Test
	public void untouchedFileFromTheCommandLineGoesToNewWithoutTheSavePrompt() throws Exception {
		start(vizFile("bars.viz").getPath());
		Graphboard graphboard = find(frame.getContentPane(), Graphboard.class, g -> true);
		// The title of the save prompt as the designer localizes it.
		String savePrompt = ActionInternationalization.getLocalizedMessage("saveTitle");
		// File > New Visualization > Open for sample data
		SwingUtilities.invokeLater(newForSampleData()::doClick);
		JDialog chooser = waitForDialog();
		// A file opened from the command line and left unchanged goes straight to the template
		// chooser.
		assertFalse("untouched", savePrompt.equals(chooser.getTitle()));
		SwingUtilities.invokeAndWait(chooser::dispose);
		SwingUtilities.invokeAndWait(() -> {
			// Adding a title changes the chart, so the next New must ask whether to save.
			graphboard.setEditEnabled(true);
			graphboard.getSwingActions().ADD_GRAPH_TITLE.actionPerformed(null);
		});
		SwingUtilities.invokeLater(newForSampleData()::doClick);
		assertEquals("edited", savePrompt, waitForDialog().getTitle());
	}

	@Test
	public void extractedTemplateMakesANewChart() throws Exception {
		start(vizFile("bars.viz").getPath());
		Graphboard graphboard = find(frame.getContentPane(), Graphboard.class, g -> true);
		// The name of the extracted template, used again later to find its button.
		String name = "Extracted";
		// Add > Legends titles the colour legend "a"
		SwingUtilities.invokeAndWait(() -> graphboard.getSwingActions().ADD_LEGENDS.actionPerformed(null));
		// Edit > Extract template names the template; its variables keep their labels X, Y and Color
		SwingUtilities.invokeLater(() -> graphboard.getSwingActions().EXTRACT_TEMPLATE.actionPerformed(null));
		JDialog extractor = waitForDialog();
		SwingUtilities.invokeAndWait(() -> {
			// The dialog's only text field takes the name; Enter and then OK confirm it.
			JTextField field = find(extractor.getContentPane(), JTextField.class, f -> true);
			field.setText(name);
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
			find(extractor.getContentPane(), AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
		});
		// An information dialog follows unless the preference turns it off, and true is the
		// default.
		if (GraphboardPreferences.getBoolean("showInfoForExtractingTemplate", true)) {
			JDialog info = waitForDialog();
			SwingUtilities.invokeAndWait(info::dispose);
		}
		// The file that the last extraction wrote the template to.
		File template = ExtractAsTemplateAction.getLastFile();
		assertTrue(template.getName().startsWith(name));
		// The finally block deletes the template file, so it does not remain among the templates
		// for later runs.
		try {
			SwingUtilities.invokeLater(newForSampleData()::doClick);
			// the legend changed the chart: No to the save prompt
			JDialog prompt = waitForDialog();
			SwingUtilities.invokeAndWait(() -> find(prompt.getContentPane(), AbstractButton.class,
					b -> "No".equals(b.getText())).doClick());
			JDialog chooser = waitForDialog();
			SwingUtilities.invokeAndWait(() -> {
				JList<?> fields = find(chooser.getContentPane(), JList.class, l -> l.getModel().getSize() > 3);
				// The three fields fill the template's X, Y and Color variables: Category, Price
				// and Store.
				fields.setSelectedIndices(new int[] {indexOf(fields, "Category"), indexOf(fields, "Price"),
						indexOf(fields, "Store")});
				// The new template's button shows exactly the extracted name.
				find(chooser.getContentPane(), TemplateButton.class, b -> b.getText().equals(name)).doClick();
				chooser.getRootPane().getDefaultButton().doClick();
			});
			SwingUtilities.invokeAndWait(() -> { });
			VisualizationSpecification spec = graphboard.getModel().getVisualizationSpecification();
			assertTrue(spec.toXml().contains("template=\"" + name + "\""));
			LegendSpecification legend = spec.findDescendantsOfType(LegendSpecification.class)[0];
			// The legend title follows the field now placed on colour, not the a that the original
			// legend had.
			assertEquals("the legend names the new colour variable", "Store",
					legend.getTitleChild().getTextSpecifications()[0].getText());
			// Pure blue bars show that the stacked chart was drawn.
			assertTrue("the stacked bars are drawn", count(paint(graphboard), rgb -> rgb == 0x0000ff) > 1000);
		} finally {
			template.delete();
		}
	}

	@Test
	public void everyPatternHasAButton() throws Exception {
		start(vizFile("bars.viz").getPath());
		Graphboard graphboard = find(frame.getContentPane(), Graphboard.class, g -> true);
		SwingUtilities.invokeAndWait(() -> {
			// the pattern chooser of the colour palette, five patterns to a row
			int buttons = 0;
			// getButtons returns the buttons row by row, so summing the row lengths counts all of
			// them.
			for (JButton[] row : new PatternChoiceWindow(graphboard).getButtons()) {
				buttons += row.length;
			}
			assertEquals("a button for each of the 31 patterns", 31, buttons);
		});
	}

	/**
	 * Looks the item up afresh each time: File is the first menu, and its New Visualization
	 * submenu holds the sample-data item.
	 */
	private AbstractButton newForSampleData() {
		JMenu newMenu = find(frame.getJMenuBar().getMenu(0).getPopupMenu(), NewVisualizationMenu.class, m -> true);
		return find(newMenu.getPopupMenu(), AbstractButton.class, b -> b.getAction() instanceof ChooseTemplateForSampleData);
	}

	/**
	 * Finds the label whose text starts with the given prefix and returns the component it labels,
	 * cast to a text field.
	 */
	private static JTextField textField(JDialog dialog, String label) {
		return (JTextField) find(dialog.getContentPane(), JLabel.class, l -> l.getText().startsWith(label)).getLabelFor();
	}

	/**
	 * Finds a field's position by its ZoneVariable name; a name that is absent fails the test with
	 * that name.
	 */
	private static int indexOf(JList<?> list, String name) {
		for (int i = 0; i < list.getModel().getSize(); i++) {
			if (name.equals(((ZoneVariable) list.getModel().getElementAt(i)).getName())) {
				return i;
			}
		}
		throw new AssertionError(name);
	}

	/**
	 * JPasswordField extends JTextField, so the user field is taken to be the text field that is
	 * not the password field.
	 */
	private static void logIn(JDialog prompt, String user, String password) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JPasswordField passwordField = find(prompt.getContentPane(), JPasswordField.class, f -> true);
			find(prompt.getContentPane(), JTextField.class, f -> f != passwordField).setText(user);
			passwordField.setText(password);
			prompt.getRootPane().getDefaultButton().doClick();
		});
		// Flushes the tasks queued by OK before the caller goes on.
		SwingUtilities.invokeAndWait(() -> { });
	}

	/**
	 * Paints the component on the event thread into an opaque RGB image of its current size. A
	 * component with zero width or height makes the image constructor throw.
	 */
	public static BufferedImage paint(Component c) throws Exception {
		BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> c.paint(image.getGraphics()));
		return image;
	}

	/**
	 * Alpha is masked off, so predicates see 0xRRGGBB values; for example, opaque blue 0xff0000ff
	 * becomes 0x0000ff.
	 */
	public static int count(BufferedImage image, IntPredicate rgb) {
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

	/**
	 * Polls up to 200 times at 50 ms intervals, about 10 seconds in all, and returns the first
	 * showing JDialog in the order Window.getWindows lists them.
	 */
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

	/** Opening the tree of the chart's parts (F2) again does not add one more mark to the title frame. */
	@Test
	public void reopeningThePartsTreeMarksTheTitleFrameOnce() throws Exception {
		start(vizFile("plainbars.viz").getPath());
		Graphboard graphboard = find(frame.getContentPane(), Graphboard.class, g -> true);
		SwingUtilities.invokeAndWait(() -> {
			graphboard.setEditEnabled(true);
			graphboard.getSwingActions().ADD_GRAPH_TITLE.actionPerformed(null);
		});
		// Opens the parts tree twice through the popup entry of the graphboard's action map.
		for (int i = 0; i < 2; i++) {
			SwingUtilities.invokeAndWait(() -> graphboard.getActionMap().get("popup").actionPerformed(null));
		}

		LabelFrameSpecification title = (LabelFrameSpecification) graphboard.getModel().getVisualizationSpecification()
				.findDescendantsOfType(LabelFrameSpecification.class)[0];
		// The title frame has one extension specification no matter how often the tree is opened.
		assertEquals(1, title.getExtensionSpecifications().length);
	}

	/**
	 * Copies a chart resource from this test's package into a temporary file that is deleted when
	 * the JVM exits.
	 */
	static File vizFile(String name) throws Exception {
		File viz = File.createTempFile("chart", ".viz");
		viz.deleteOnExit();
		try (InputStream in = DesignerJobsTest.class.getResourceAsStream(name)) {
			// REPLACE_EXISTING is needed because createTempFile has already created the target
			// file.
			Files.copy(in, viz.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return viz;
	}

	private void start(String... args) throws Exception {
		// Keeps the started window in frame for the test's lookups.
		frame = startDesigner(args);
	}

	/** Starts the designer as GraphboardApp.main does and returns its main window. */
	public static VizDesignerFrame startDesigner(String... args) throws Exception {
		// GraphboardApp runs on the event thread with options parsed from the arguments, such as a
		// chart file to open.
		SwingUtilities.invokeAndWait(new GraphboardApp(new VizDesignerOptions(args)));
		// Flushes the tasks that start-up queued, such as showing the window.
		SwingUtilities.invokeAndWait(() -> { });
		VizDesignerFrame shown = null;
		// Windows disposed by earlier tests remain in Frame.getFrames, so only a visible
		// VizDesignerFrame counts, and the last one found is kept.
		for (Frame f : Frame.getFrames()) {
			if (f instanceof VizDesignerFrame && f.isVisible()) {
				shown = (VizDesignerFrame) f;
			}
		}
		assertNotNull("the main window is shown", shown);
		return shown;
	}

	/**
	 * Pre-order depth-first search: the component is tested before its children, so the outermost
	 * match in child order wins, and null comes back when nothing matches.
	 */
	public static <T> T find(Component c, Class<T> type, Predicate<T> test) {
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
