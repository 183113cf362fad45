/*
 * Tests reading, serializing and version-checking style sheets, closing the style switch dialog,
 * and keeping a repository sheet selected across reads. repositoryHolding is a shared helper that
 * the map factory test also uses to put a single file into a repository.
 */
package com.qualara.vis.graphboard.styleSheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.qualara.pes.PESBrowser;
import com.qualara.pes.util.VisualizationType;
import com.qualara.pesworker.PESWorker;
import com.qualara.repository.client.application.Repository;
import com.qualara.vis.graphboard.Graphboard;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Style sheets as the designer reads them.
 */
public class StyleSheetTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void oldSheetGetsTheVersionInsideItsVisualizationSection() {
		// The visualization section has no trailing ';' and no version.
		StyleSheet sheet = new StyleSheet("old", "\nvisualization {\n    a: b\n    }\n* {font-family:SansSerif}");

		// Serializing adds ';' after "a: b", appends "version:3.0", puts the closing brace at
		// column zero, and leaves a blank line before the next rule.
		assertEquals("\nvisualization {\n    a: b;\n    version:3.0\n}\n\n* {font-family:SansSerif}", sheet.serialize());
	}

	@Test
	public void sheetWhoseVersionIsNoNumberIsNotTooNew() {
		// A version of "x.y" is not a number, and isTooNew returns false for it instead of
		// failing.
		assertFalse(new StyleSheet("odd", "\nvisualization {\n    version:x.y;\n}").isTooNew());
	}

	@Test(timeout = 60000)
	public void closingTheSwitchDialogByItsWindowDisposesIt() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Graphboard graphboard = new Graphboard();
		// invokeLater keeps the test thread off the dialog's constructor; the loop polls every 100
		// ms until a showing ChangeStyleDialog appears, and the 60 s timeout bounds the wait.
		SwingUtilities.invokeLater(() -> new ChangeStyleDialog(graphboard));
		Window dialog = null;
		while (dialog == null) {
			Thread.sleep(100);
			for (Window window : Window.getWindows())
				if (window instanceof ChangeStyleDialog && window.isShowing())
					dialog = window;
		}
		// Effectively final copy, so the lambda below can use it.
		Window shown = dialog;
		// Sends WINDOW_CLOSING on the event thread, as the window's close button would.
		SwingUtilities.invokeAndWait(() -> shown.dispatchEvent(new WindowEvent(shown, WindowEvent.WINDOW_CLOSING)));

		// Not displayable means the dialog was disposed, not merely hidden.
		assertFalse(shown.isDisplayable());
	}

	@Test
	public void repositorySheetStaysSelectedWhenTheUnchangedFolderIsReadAgain() throws Exception {
		try {
			File dark = folder.newFile("dark.vizstyle");
			Files.write(dark.toPath(), "* {font-family:SansSerif}".getBytes("UTF-8"));
			Repository repository = repositoryHolding(folder.getRoot(), dark, VisualizationType.STYLE);

			StyleSheetFactory factory = StyleSheetFactory.getRepositoryInstance(repository, "/", "", "dark.vizstyle");
			factory.getStyleSheets();
			// A second read of the unchanged folder must keep the sheet that the initial file name
			// selected.
			factory.getStyleSheets();
			assertNotNull(factory.getSelectedStyleSheet());
			assertEquals("dark", factory.getSelectedStyleSheet().getName());
		} finally {
			System.clearProperty("qualara.repository.dir");
		}
	}

	/**
	 * A stand-in repository in the folder, for user alice, holding the file at its root. The caller
	 * clears the "qualara.repository.dir" property.
	 */
	public static Repository repositoryHolding(File root, File file, VisualizationType type) throws Exception {
		// The repository directory must be set before connecting.
		System.setProperty("qualara.repository.dir", root.getPath());
		// The entry matches the user and password passed to connectTo on the next line.
		Files.write(new File(root, "users.properties").toPath(), "alice=secret\n".getBytes("UTF-8"));
		Repository repository = PESWorker.connectTo("localhost", 8080, "alice", "secret", "en_US", false);
		PESBrowser.setRepository(repository);
		// Stores the file at the root path "/", which the factory tests then open.
		PESBrowser.doStoreObject("/", file, type, "");
		return repository;
	}
}
