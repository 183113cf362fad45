/*
 * Tests the static Log methods by routing their records to a handler that collects them. The
 * handler is added before each test and removed after it, and the level and details settings are
 * saved and put back. One test checks that the entering, exiting, throwing and warning forms
 * record the calling class and method. The other checks that a logged-class filter passes only the
 * form whose class matches.
 */
package com.qualara.vis.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LogTest {

	private final List<LogRecord> records = new ArrayList<LogRecord>();
	private final Handler handler = new Handler() {
		public void publish(LogRecord record) {
			records.add(record);
		}
		public void flush() {
		}
		public void close() {
		}
	};
	private Level level;
	private Log.LogDetails details;

	@Before
	public void logEverything() {
		level = Log.getLevel();
		details = Log.getDetails();
		// Level.ALL lets the FINE and FINER calls of the second test through, so only the class
		// filter can drop them.
		Log.setLogging(Level.ALL, Log.NO_DETAILS);
		Log.getLogger().addHandler(handler);
	}

	@After
	public void restore() {
		Log.getLogger().removeHandler(handler);
		// Clearing the logged class keeps the second test's filter from carrying over into later
		// tests.
		Log.setLoggedClass(null);
		Log.setLogging(level, details);
	}

	@Test
	public void callerFormsNameTheCallingMethod() {
		IllegalStateException thrown = new IllegalStateException("x");
		Log.entering("a", 2);
		Log.exiting("r");
		Log.throwing(thrown);
		Log.warning("value ", 3);

		assertEquals(4, records.size());
		for (LogRecord r : records) {
			// The short class name is expected, not the package-qualified one.
			assertEquals("LogTest", r.getSourceClassName());
			assertEquals("callerFormsNameTheCallingMethod", r.getSourceMethodName());
		}
		assertEquals("ENTRY", records.get(0).getMessage());
		assertArrayEquals(new Object[] {"a", 2}, records.get(0).getParameters());
		assertEquals("RETURN", records.get(1).getMessage());
		assertArrayEquals(new Object[] {"r"}, records.get(1).getParameters());
		assertEquals("THROW", records.get(2).getMessage());
		assertArrayEquals(new Object[] {thrown}, records.get(2).getParameters());
		assertEquals(Level.WARNING, records.get(3).getLevel());
		// The warning arguments are joined into one message, so "value " and 3 give "value 3".
		assertEquals("value 3", records.get(3).getMessage());
	}

	@Test
	public void loggedClassFiltersNamedAndCallerForms() {
		// The named forms take class, method and message. Only the Scale call passes the filter
		// "scale", and the caller form is dropped because its class, LogTest, does not match.
		Log.setLoggedClass("scale");
		Log.fine("Scale", "ticks", "made");
		Log.info("Other", "ticks", "skipped");
		Log.finer("skipped, the caller is LogTest");

		assertEquals(1, records.size());
		assertEquals(Level.FINE, records.get(0).getLevel());
		assertEquals("Scale", records.get(0).getSourceClassName());
		assertEquals("ticks", records.get(0).getSourceMethodName());
		assertEquals("made", records.get(0).getMessage());
	}
}
