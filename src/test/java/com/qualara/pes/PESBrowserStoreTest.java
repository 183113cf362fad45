/*
 * Stores a syntax file through PESBrowser's store dialog against a repository in a temporary
 * folder. The blocking store call runs on its own thread while the test finds the showing
 * StoreDialog, presses Store on the Swing thread, and checks the result the call hands back. After
 * each test every window is hidden and the designated file types and repository directory property
 * are reset, so the next test sees none of this one's windows or settings.
 */
package com.qualara.pes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.qualara.pes.ui.dialog.StoreDialog;
import com.qualara.pes.util.SPSSRepositoryFileType;
import com.qualara.repository.client.application.Repository;
import com.qualara.repository.client.application.RepositoryConnectionDescriptor;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PESBrowserStoreTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void connect() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		System.setProperty("qualara.repository.dir", folder.getRoot().getPath());
		write(new File(folder.getRoot(), "users.properties"), "alice=secret\n");
		PESBrowser.setRepository(new Repository(new RepositoryConnectionDescriptor("localhost", 8080, "alice", "", "secret", false)));
		PESBrowser.incrementLoginCount();
	}

	@After
	public void closeWindows() throws Exception {
		// Windows are hidden on the Swing thread, so a dialog left open by a failed test does not
		// stay up.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (Window window : Window.getWindows()) {
					window.setVisible(false);
				}
			}
		});
		PESBrowser.setDesignatedFileTypes(null);
		System.clearProperty("qualara.repository.dir");
	}

	/** A syntax file is stored by the host from the pasted syntax, so the dialog closes without an error. */
	@Test
	public void storeOfSyntaxHandsBackItsSyntax() throws Exception {
		final File syntax = folder.newFile("report.sps");
		write(syntax, "FREQUENCIES x.\n");
		PESBrowser.saveRecentPathSession("/");

		final ResultObjectInfo[] result = new ResultObjectInfo[1];
		// doStoreSPSSObject waits on the dialog, so it runs off the test thread and writes its
		// result into a one-element array.
		Thread storing = new Thread(new Runnable() {
			public void run() {
				result[0] = PESBrowser.doStoreSPSSObject(syntax.getPath(), "report.sps",
						SPSSRepositoryFileType.SYNTAX_TYPE, "UTF-8", false);
			}
		});
		storing.start();
		final StoreDialog dialog = waitForDialog();
		assertNotNull("no store dialog", dialog);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// onStore is called on the Swing thread, the same way the dialog's own button
				// would call it.
				dialog.onStore();
			}
		});
		storing.join(5000);
		// The limit is five seconds. A thread still alive after that means the store call never
		// returned.
		assertFalse("the store did not return", storing.isAlive());
		assertEquals(ResultObjectInfo.STORE_DLG, result[0].getWhichOK());
		// The syntax handed back equals the dialog's generateSyntax output; per the test's
		// description, the host stores the file from this pasted syntax.
		assertEquals(dialog.generateSyntax(), result[0].getPastedSyntax());
	}

	/**
	 * Polls for a showing StoreDialog up to 100 times, 100 ms apart, and returns null if none
	 * appears within about ten seconds.
	 */
	private static StoreDialog waitForDialog() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof StoreDialog && window.isShowing()) {
					return (StoreDialog) window;
				}
			}
			Thread.sleep(100);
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
