/*
 * Checks that retrieveObjectAsFilePath accepts the spsscr scheme in any letter case. A file stored
 * under a lowercase URI is fetched with SPSSCR in capitals from a repository in a temporary
 * folder.
 */
package com.qualara.pesworker;

import static org.junit.Assert.assertEquals;

import com.qualara.repository.client.application.Repository;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PESWorkerUriTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void createRepositoryWithOneUser() throws IOException {
		System.setProperty("qualara.repository.dir", folder.getRoot().getPath());
		write(new File(folder.getRoot(), "users.properties"), "alice=secret\n");
	}

	@After
	public void forgetRepository() {
		System.clearProperty("qualara.repository.dir");
	}

	@Test
	public void uppercaseSchemeIsRetrieved() throws Exception {
		File syntax = folder.newFile("report.sps");
		write(syntax, "FREQUENCIES x.\n");
		Repository repository = PESWorker.connectTo("localhost", 8080, "alice", "secret", "en_US", false);
		// Stored under a plain lowercase URI with no label, description or keyword parts.
		PESWorker.storeObject(repository, syntax.getPath(), SPSSRepositoryFileType.SYNTAX_TYPE,
				"spsscr://reports/report.sps", "UTF-8");

		File out = folder.newFolder("out");
		// The same path with the scheme in capitals. The result is the path of the file written
		// into out.
		String path = PESWorker.retrieveObjectAsFilePath(repository, "SPSSCR://reports/report.sps", out.getPath() + "/");
		// Reading the file back as UTF-8 shows the stored text came through unchanged.
		assertEquals("FREQUENCIES x.\n", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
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
