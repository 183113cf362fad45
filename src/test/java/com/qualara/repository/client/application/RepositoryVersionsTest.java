/*
 * Runs a Repository against a temporary directory named by the qualara.repository.dir system
 * property, with one user listed in users.properties. The tests create folders and versioned files
 * and fetch versions through spsscr URIs by label, by version marker or as the latest. They also
 * check duplicate folder names, an unreadable folder entry, root-level local objects and
 * permission copies.
 */
package com.qualara.repository.client.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualara.security.schema.PrincipalInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RepositoryVersionsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Repository repository;

	@Before
	public void connect() throws Exception {
		// The property must be set before the Repository is built; forgetRepository clears it so
		// later tests don't inherit this folder.
		System.setProperty("qualara.repository.dir", folder.getRoot().getPath());
		// The single user bob with password pw matches the login passed to the descriptor below.
		write(new File(folder.getRoot(), "users.properties"), "bob=pw\n");
		repository = new Repository(new RepositoryConnectionDescriptor("localhost", 8080, "bob", "", "pw", false));
	}

	@After
	public void forgetRepository() {
		System.clearProperty("qualara.repository.dir");
	}

	@Test
	public void versionsAreFoundByMarkerAndByLabel() throws Exception {
		RepositoryFolder charts = repository.createFolder("charts", repository.getRootFolder());
		File content = folder.newFile("bar.viz");
		write(content, "one");
		// The local object only describes the file; createFileObject below stores it together with
		// the content and the label draft.
		RepositoryFileObject local = repository.createLocalFileObject(charts, "bar.viz", "text/xml", "bob", null,
				Collections.EMPTY_LIST, Collections.EMPTY_LIST, charts.getObjectPermissions());
		RepositoryFileObject stored = repository.createFileObject(local, content, "draft");
		// The same file now holds two, and it is stored as the second version under the label
		// final.
		write(content, "two");
		RepositoryFileVersion second = stored.createNewVersion("final", content);

		assertEquals(2, stored.getVersions().size());
		assertTrue(repository.isLatestVersion(second));
		// #l.draft selects by label, #m.<number> by version marker, and a URI without a fragment
		// selects the latest version.
		assertEquals("one", read(repository.getFileVersion(new URI("spsscr:///charts/bar.viz#l.draft"))));
		assertEquals("two", read(repository.getFileVersion(new URI("spsscr:///charts/bar.viz#m." + second.getVersion()))));
		assertEquals("two", read(repository.getFileVersion(new URI("spsscr:///charts/bar.viz"))));
		assertTrue(repository.getAllLabels().containsAll(java.util.Arrays.asList("draft", "final")));

		// a renamed file reports its new path
		((DefaultResource) stored).setName("pie.viz");
		assertEquals("/charts/pie.viz", stored.getFullPathName());
	}

	@Test(expected = RepositoryServerDuplicateObjectNameException.class)
	public void folderNameIsTakenOnlyOnce() throws Exception {
		repository.createFolder("charts", repository.getRootFolder());
		repository.createFolder("charts", repository.getRootFolder());
	}

	@Test(expected = RepositoryServerErrorException.class)
	public void serverErrorOnFetchIsNotReportedAsMissing() throws Exception {
		// The folder exists on disk, but its .folder entry has created=yesterday, and the fetch
		// must then fail with a server error rather than report the folder as missing.
		File charts = new File(folder.getRoot(), "folder/charts");
		charts.mkdirs();
		write(new File(charts, ".folder"), "created=yesterday\n");
		repository.getFolder("/charts");
	}

	@Test
	public void localFileObjectAtTheRootIsMadeFromItsPath() throws Exception {
		RepositoryFileObject local = repository.createLocalFileObject("/bar.viz", "text/xml", null);
		assertEquals("/bar.viz", local.getFullPathName());
		assertEquals("/bar.viz", local.getIdentifier().getIdentifier());
	}

	@Test
	public void permissionCopiesKeepTheCascadeMode() {
		PrincipalInfo info = new PrincipalInfo();
		info.setID("bob");
		RepositoryPrincipal bob = new DefaultPrincipal(info);
		RepositoryObjectPermissions permissions = new DefaultObjectPermissions("poe", bob);
		permissions.setCascadeMode(0);
		// modifyCanRead returns a permissions object, which must keep cascade mode 0 from the
		// original.
		assertEquals(0, permissions.modifyCanRead(bob, Boolean.TRUE).getCascadeMode());
	}

	private String read(RepositoryFileVersion version) throws Exception {
		// Writes the version's content into a fresh temporary file and reads it back as UTF-8.
		return new String(Files.readAllBytes(version.getContentAsFile(folder.newFile()).toPath()), "UTF-8");
	}

	private static void write(File file, String text) throws IOException {
		// The finally block closes the writer even when the write throws.
		Writer out = new FileWriter(file);
		try {
			out.write(text);
		} finally {
			out.close();
		}
	}
}
