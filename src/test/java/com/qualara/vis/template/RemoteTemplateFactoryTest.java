/*
 * Checks that a template factory over a repository keeps its selected template after reading the
 * same unchanged folder twice. A one-template file is written into a temporary folder, a
 * repository over that folder is built by a StyleSheetTest helper, and the selected name is
 * compared after two reads.
 */
package com.qualara.vis.template;

import static org.junit.Assert.assertEquals;

import com.qualara.pes.util.VisualizationType;
import com.qualara.repository.client.application.Repository;
import com.qualara.vis.graphboard.styleSheet.StyleSheetTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RemoteTemplateFactoryTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void repositoryTemplateStaysSelectedWhenTheUnchangedFolderIsReadAgain() throws Exception {
		try {
			File pie = folder.newFile("pie.viztemplate");
			Files.write(pie.toPath(), ("<visualization version=\"2.7\"><extension><template name=\"Pie\"/></extension>"
					+ "<graph><interval><x variable=\"x\"/></interval></graph></visualization>").getBytes("UTF-8"));
			// The helper is given the folder, the template file and the TEMPLATE type.
			Repository repository = StyleSheetTest.repositoryHolding(folder.getRoot(), pie, VisualizationType.TEMPLATE);

			TemplateFactory factory = TemplateFactory.getRepositoryInstance(repository, "/", "", "pie.viztemplate");
			factory.getTemplates();
			// The second read sees the same folder contents; the selection made on the first read
			// must survive it.
			factory.getTemplates();
			assertEquals("Pie", factory.getSelectedTemplateName());
		} finally {
			// System properties are shared across the whole JVM, so this one is cleared whether or
			// not the test passes, keeping it out of later tests.
			System.clearProperty("qualara.repository.dir");
		}
	}
}
