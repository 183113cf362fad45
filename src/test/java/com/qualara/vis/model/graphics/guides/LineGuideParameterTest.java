package com.qualara.vis.model.graphics.guides;

import static org.junit.Assert.fail;

import com.qualara.vis.SimpleIdentifier;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.util.AString;

import org.junit.Test;

public class LineGuideParameterTest {

	/**
	 * "x" and "y" together would make a point, not a line, so the second is refused; a value given
	 * again under the same name replaces the first.
	 */
	@Test
	public void xAndYExcludeEachOtherButEachMayBeSetAgain() throws Exception {
		LineGuide guide = new LineGuide(new SimpleIdentifier("line"), new AString("line"), false);
		guide.setParameter("x", "3");
		// Setting x again must replace the value, not count as a second coordinate.
		guide.setParameter("x", "4");
		try {
			// With x already set, y must be refused with BadParameterException.
			guide.setParameter("y", "3");
			fail("x and y were both accepted");
		} catch (BadParameterException expected) {
			// refused
		}
	}
}
