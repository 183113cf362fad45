/*
 * Runs PESWorker against a repository whose directory property points at a temporary folder
 * holding one user, alice. One test stores a syntax file under an spsscr URI carrying label,
 * description and keyword parts. It then retrieves the file by label into a folder and reads the
 * stored metadata back. The other test shows that a wrong password fails to connect.
 */
package com.qualara.pesworker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.qualara.repository.client.application.Repository;
import com.qualara.repository.client.application.RepositoryFileObject;
import com.qualara.repository.client.application.RepositoryServerConnectionFailedException;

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

public class PESWorkerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void createRepositoryWithOneUser() throws IOException {
		System.setProperty("qualara.repository.dir", folder.getRoot().getPath());
		// users.properties lists alice with the same password the successful connectTo passes.
		write(new File(folder.getRoot(), "users.properties"), "alice=secret\n");
	}

	@After
	public void forgetRepository() {
		System.clearProperty("qualara.repository.dir");
	}

	@Test
	public void storedFileIsRetrievedWithItsDescriptionAndLabel() throws Exception {
		File syntax = folder.newFile("report.sps");
		write(syntax, "GET FILE='data.sav'.\n");
		Repository repository = PESWorker.connectTo("localhost", 8080, "alice", "secret", "en_US", false);
		// In this URI, #l. gives the label first, #d. the description and #k. the keywords. The
		// later asserts show the semicolon splits the keywords into two.
		PESWorker.storeObject(repository, syntax.getPath(), SPSSRepositoryFileType.SYNTAX_TYPE,
				"spsscr://reports/report.sps#l.first#d.Monthly report#k.sales;monthly", "UTF-8");

		File out = folder.newFolder("out");
		// The trailing slash makes out the target folder, and the file is written there under its
		// stored name, report.sps.
		String path = PESWorker.retrieveObjectAsFilePath(repository, "spsscr://reports/report.sps#l.first", out.getPath() + "/");
		assertEquals(new File(out, "report.sps").getPath(), path);
		assertEquals("GET FILE='data.sav'.\n", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));

		// The repository path is the URI without its spsscr: scheme: /reports/report.sps.
		RepositoryFileObject stored = repository.getFileObject("/reports/report.sps");
		assertEquals("Monthly report", stored.getDescription());
		assertEquals(2, stored.getKeywords().size());
		// SYNTAX_TYPE, given at store time, is what sets the syntax MIME type checked here.
		assertEquals(SPSSRepositoryFileType.SPSS_SYNTAX_MIME_TYPE, stored.getBaseMimeType());
	}

	@Test
	public void wrongPasswordIsRefused() {
		try {
			// Only a RepositoryServerConnectionFailedException, caught below with an empty body,
			// lets the test pass.
			PESWorker.connectTo("localhost", 8080, "alice", "wrong", "en_US", false);
			fail("connected with a wrong password");
		} catch (RepositoryServerConnectionFailedException expected) {
		}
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
