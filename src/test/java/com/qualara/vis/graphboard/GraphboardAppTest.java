/*
 * Starts the designer through the DesignerJobsTest helpers and inspects the frame it opens. It
 * checks the menu bar, the start panel, the action classes the menus reach, a chart loaded from
 * the command line, a style sheet passed with -s, the edit-mode preference, and the locale used
 * when connecting to the repository. Every test is skipped without a display, and the frame held
 * in the field is disposed on the event thread after each test. Colour checks paint the content
 * pane and count pixels of one exact RGB value.
 */
package com.qualara.vis.graphboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.qualara.pes.util.locale.UILocale;
import com.qualara.vis.graphboard.repository.RepositoryConnectAction;
import com.qualara.vis.graphboard.start.StartPanel;
import com.qualara.vis.graphboard.util.GraphboardPreferences;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The designer as GraphboardApp starts it: the main window with its menus, and a .viz file given
 * on the command line opened as the current chart.
 */
public class GraphboardAppTest {

	/**
	 * Each test sets this field so closeFrame can dispose it; it stays null when needsDisplay
	 * skips the test.
	 */
	private VizDesignerFrame frame;

	@Before
	public void needsDisplay() {
		// A Swing frame needs a display, so without one the test is skipped rather than failed.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
	}

	@After
	public void closeFrame() throws Exception {
		if (frame != null) {
			// The frame is disposed on the event dispatch thread, like any other change to Swing
			// state.
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	@Test
	public void startOpensFrameWithMenusAndStartPanelAndReachesTheActions() throws Exception {
		frame = DesignerJobsTest.startDesigner();

		JMenuBar menuBar = frame.getJMenuBar();
		List<String> menus = new ArrayList<String>();
		for (int i = 0; i < menuBar.getMenuCount(); i++) {
			menus.add(menuBar.getMenu(i).getText());
		}
		// The titles are compared as one list string, so both their order and their count matter.
		assertEquals("[File, Edit, View, Add, Tools, Help]", menus.toString());
		assertTrue(DesignerJobsTest.find(frame.getContentPane(), StartPanel.class, p -> true).isShowing());

		Set<String> actions = new TreeSet<String>();
		// collectActions fires menu listeners and walks Swing components, so it runs on the event
		// dispatch thread.
		SwingUtilities.invokeAndWait(() -> collectActions(menuBar, actions));
		String prefix = "com.qualara.vis.graphboard.actions.";
		for (String action : new String[] {"file.OpenAction", "file.SaveFileAction", "file.ExportAction",
				"print.PrintAction", "edit.UndoAction", "settings.SettingsAction", "help.HelpTopicAction",
				"file.RetrieveVisualizationAction", "program.ExitAction"}) {
			assertTrue(action, actions.contains(prefix + action));
		}
	}

	@Test
	public void vizFileOnTheCommandLineIsDrawnInTheFrame() throws Exception {
		frame = DesignerJobsTest.startDesigner(DesignerJobsTest.vizFile("bars.viz").getPath());

		Graphboard graphboard = DesignerJobsTest.find(frame.getContentPane(), Graphboard.class, g -> true);
		assertNotNull(graphboard.getModel().getVisualizationSpecification());
		// More than 500 pixels of pure red (0xff0000) count as the bars being drawn.
		int red = DesignerJobsTest.count(DesignerJobsTest.paint(frame.getContentPane()), rgb -> rgb == 0xff0000);
		assertTrue("the bars are drawn", red > 500);
	}

	@Test
	public void startsInEditModeWhenThePreferenceAsksForIt() throws Exception {
		// The preference is on only while the designer starts, and the finally block switches it
		// off even if start-up fails, so later tests are not affected.
		GraphboardPreferences.setBoolean("initial-edit-enabled", true);
		try {
			frame = DesignerJobsTest.startDesigner(DesignerJobsTest.vizFile("bars.viz").getPath());
		} finally {
			GraphboardPreferences.setBoolean("initial-edit-enabled", false);
		}
		assertTrue(DesignerJobsTest.find(frame.getContentPane(), Graphboard.class, g -> true).isEditEnabled());
	}

	@Test
	public void styleSheetGivenWithSIsAppliedAtStart() throws Exception {
		// as File > Make stylesheet writes it: comment lines and a "// description:" line
		File style = File.createTempFile("green", ".vizstyle");
		style.deleteOnExit();
		// The file holds a comment line, a rule that cycles the colour through pure green twice, a
		// blank line and a description line.
		Files.write(style.toPath(), "// green bars\ncycle color={#00ff00; #00ff00}\n\n// description: Green".getBytes("UTF-8"));
		// The -s option and its path come before the chart path on the command line.
		frame = DesignerJobsTest.startDesigner("-s", style.getPath(), DesignerJobsTest.vizFile("bars.viz").getPath());

		// Pure green pixels can only come from the style sheet's colour rule.
		int green = DesignerJobsTest.count(DesignerJobsTest.paint(frame.getContentPane()), rgb -> rgb == 0x00ff00);
		assertTrue("the bars take the style sheet's colour", green > 500);
	}

	@Test
	public void connectingToTheRepositoryOpensTheBrowserInTheDesignersLocale() throws Exception {
		frame = DesignerJobsTest.startDesigner(DesignerJobsTest.vizFile("bars.viz").getPath());
		Graphboard graphboard = DesignerJobsTest.find(frame.getContentPane(), Graphboard.class, g -> true);
		// The locale is set on the graphboard before connecting; the assertion below expects
		// UILocale to take this value.
		graphboard.setLocale(Locale.UK);
		// the login dialog is modal: connect on a thread of its own and close the dialog
		Thread connect = new Thread(() -> RepositoryConnectAction.connect(graphboard));
		connect.start();
		// Polls up to 200 times at 50 ms, about 10 seconds, for any window other than the frame to
		// show.
		for (int i = 0; i < 200 && !loginShown(); i++) {
			Thread.sleep(50);
		}
		// The locale is checked while the dialog is still open, once connect has had time to apply
		// it.
		assertEquals(Locale.UK, UILocale.getLocale());
		// Runs up to 100 rounds: each round disposes every other showing window on the event
		// thread and waits 50 ms for connect to end, so a dialog that follows the first is closed
		// as well.
		for (int i = 0; i < 100 && connect.isAlive(); i++) {
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w != frame && w.isShowing()) {
						w.dispose();
					}
				}
			});
			connect.join(50);
		}
	}

	/**
	 * Any showing window other than the frame is taken as the login dialog.
	 */
	private boolean loginShown() {
		for (Window w : Window.getWindows()) {
			if (w != frame && w.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Records the class name of each button's action, recursively. For a JMenu it first fires
	 * menuSelected on each listener, so items added when the menu opens are included, and only
	 * then visits its items. Every container's children are visited as well, so one component can
	 * be reached twice; the set holds duplicates only once.
	 */
	private static void collectActions(Component c, Set<String> actions) {
		if (c instanceof AbstractButton && ((AbstractButton) c).getAction() != null) {
			actions.add(((AbstractButton) c).getAction().getClass().getName());
		}
		if (c instanceof JMenu) {
			JMenu menu = (JMenu) c;
			for (MenuListener l : menu.getMenuListeners()) {
				l.menuSelected(new MenuEvent(menu));
			}
			for (Component item : menu.getMenuComponents()) {
				collectActions(item, actions);
			}
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collectActions(child, actions);
			}
		}
	}

}
