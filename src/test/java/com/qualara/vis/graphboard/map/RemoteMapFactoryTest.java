/*
 * Checks that a map factory opened on a repository with an initial file name still reports that
 * map as selected after its maps are read twice.
 */
package com.qualara.vis.graphboard.map;

import static org.junit.Assert.assertEquals;

import com.qualara.pes.util.VisualizationType;
import com.qualara.repository.client.application.Repository;
import com.qualara.vis.graphboard.styleSheet.StyleSheetTest;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RemoteMapFactoryTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theInitialFileNamesTheSelectedMapOnEveryRead() throws Exception {
		try {
			File us = new File(folder.getRoot(), "us.smz");
			// The bundled us.smz resource is copied into the temporary folder so the repository
			// can store it from a file.
			try (InputStream in = getClass().getResourceAsStream("/com/qualara/vis/model/statistics/resource/us.smz")) {
				Files.copy(in, us.toPath());
			}
			Repository repository = StyleSheetTest.repositoryHolding(folder.getRoot(), us, VisualizationType.MAP);

			// The last argument is the initial file; the selected name is expected without its
			// .smz extension.
			MapFactory factory = MapFactory.getRepositoryInstance(repository, "/", "", "us.smz");
			factory.getMaps();
			// The second read must not lose the selection made from the initial file name.
			factory.getMaps();
			assertEquals("us", factory.getSelectedMapName());
		} finally {
			// Clears the property that repositoryHolding sets, so later tests do not see it.
			System.clearProperty("qualara.repository.dir");
		}
	}
}
