/*
 * Drives PESBrowser's retrieve dialog against a repository kept in a temporary folder. Setup
 * points the repository directory property at the folder, writes one user and registers a
 * repository for that user. The test stores a file, then starts the blocking retrieve call on its
 * own thread. It polls for the dialog and its list, reading components on the Swing thread, then
 * cancels and checks the result.
 */
package com.qualara.pes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.qualara.pes.ui.dialog.RetrieveDialog;
import com.qualara.pes.util.VisualizationType;
import com.qualara.repository.client.application.Repository;
import com.qualara.repository.client.application.RepositoryConnectionDescriptor;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PESBrowserRetrieveTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void connect() throws Exception {
		// Skips the test on a headless machine, since it opens real windows.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// This property is set before the Repository is built and is cleared again after each
		// test.
		System.setProperty("qualara.repository.dir", folder.getRoot().getPath());
		write(new File(folder.getRoot(), "users.properties"), "alice=secret\n");
		PESBrowser.setRepository(new Repository(new RepositoryConnectionDescriptor("localhost", 8080, "alice", "", "secret", false)));
		PESBrowser.incrementLoginCount();
	}

	@After
	public void forgetRepository() {
		System.clearProperty("qualara.repository.dir");
	}

	@Test
	public void retrieveDialogListsTheStoredFile() throws Exception {
		File viz = folder.newFile("sales.viz");
		write(viz, "<visualization/>");
		PESBrowser.doStoreObject("/", viz, VisualizationType.SPECIFICATION, "Sales");
		PESBrowser.saveRecentPathSession("/");

		final ResultObjectInfo[] result = new ResultObjectInfo[1];
		// doRetrieveObjectAsInputStream blocks while the dialog is open, so it runs off the test
		// thread. It leaves its result in a one-element array the anonymous class can write to.
		Thread browsing = new Thread(new Runnable() {
			public void run() {
				result[0] = PESBrowser.doRetrieveObjectAsInputStream(VisualizationType.SPECIFICATION,
						true, true, false, false, null, null);
			}
		});
		browsing.start();
		final RetrieveDialog dialog = waitForDialog();
		assertNotNull("no retrieve dialog", dialog);
		final JList[] list = new JList[1];
		// Polls up to 50 times, 100 ms apart (about five seconds), until the list exists and is no
		// longer empty. Each lookup runs on the Swing thread.
		for (int i = 0; i < 50 && (list[0] == null || list[0].getModel().getSize() == 0); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					list[0] = findList(dialog);
				}
			});
		}
		// The first entry shows the stored file's name, sales.viz, rather than the label Sales.
		assertEquals("sales.viz", list[0].getModel().getElementAt(0).toString());

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				dialog.onCancel();
			}
		});
		// Waits up to ten seconds for the browsing thread to return after the cancel.
		browsing.join(10000);
		// A cancelled retrieve returns a result with no remote resource name.
		assertNull(result[0].getRemoteResourceName());
	}

	/**
	 * Looks for a showing RetrieveDialog up to 100 times, 100 ms apart, and returns null after
	 * about ten seconds.
	 */
	private static RetrieveDialog waitForDialog() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof RetrieveDialog && window.isShowing()) {
					return (RetrieveDialog) window;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/**
	 * Depth-first search of the component tree that returns the first JList found, or null.
	 */
	private static JList findList(Container container) {
		for (Component child : container.getComponents()) {
			if (child instanceof JList) {
				return (JList) child;
			}
			if (child instanceof Container) {
				JList found = findList((Container) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void write(File file, String text) throws IOException {
		Writer out = new FileWriter(file);
		try {
			out.write(text);
		} finally {
			out.close();
		}
	}
}
