package com.qualara.vis.graphboard.jdbc;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.specification.data.DatabaseSourceSpecification;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class DatabaseDialogCredentialsTest {

	/**
	 * An empty password field reads as null; the tested source is kept and its login stored, as
	 * the OK button hands them on.
	 */
	@Test
	public void emptyPasswordKeepsTheTestedSource() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		final Graphboard[] graphboard = new Graphboard[1];
		// Graphboard is built on the event thread. The one-slot array carries it out of the
		// lambda, which can capture only effectively final locals.
		SwingUtilities.invokeAndWait(() -> graphboard[0] = new Graphboard());
		DatabaseSourceBuilder builder = new DatabaseSourceBuilder(graphboard[0]);
		DatabaseSourceSpecification spec = new DatabaseSourceSpecification();
		spec.setUrl("jdbc:postgresql://localhost:55432/qualara");

		// A null password stands for an empty password field.
		builder.setDbSpec(spec, "postgres", null);

		assertSame(spec, builder.getDbSpec());
		// The login is stored under the source's id, and with an empty field no password is stored
		// there.
		assertNull(graphboard[0].getCredentials().getPasswordFor(spec.getId()));
	}
}
