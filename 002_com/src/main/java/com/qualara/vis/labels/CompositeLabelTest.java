/*
 * Unit tests that build labels through the CompositeLabel calls and compare the trimmed toString
 * output. Each test starts from a fresh label made in setUp, then associates a mock describable
 * that returns the same text for every reference and item, so the output depends only on the label
 * structure and the item count.
 */
package com.qualara.vis.labels;

import com.qualara.vis.util.AString;
import com.qualara.vis.util.format.Format;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import junit.framework.TestCase;

public class CompositeLabelTest extends TestCase {
	protected void setUp() throws Exception {
		label = new CompositeLabel();
	}

	public void testSimpleLabel() {
		label.addString("Foobar");
		assertEquals("Foobar", label.toString());
	}

    public void testTwoTextLabels() throws Exception {
        label.addString("Foo");
        label.addString("bar");
        assertEquals("Foobar", label.toString());
    }

    /**
     * A conditional is shown while no reference set is given, hidden by an empty set, and shown
     * again once the set holds its reference name.
     */
    public void testConditionalTextLabels() throws Exception {
        label.addString("Foo");
        label.addConditional(new AString("bar"), "ref");
        assertEquals("Foobar", label.toString());
        HashSet hashSet = new HashSet();
        label.setConditionalReferences(hashSet);
        assertEquals("Foo", label.toString());
        hashSet.add("ref");
        label.setConditionalReferences(hashSet);
        assertEquals("Foobar", label.toString());
    }

	/**
	 * A group of only static text is still repeated once per item: with two items and an empty
	 * separator it yields " A A".
	 */
	public void testDescribableWithJustString() {
		label.addString("Foo");
		label.beginGroup("group", "");
		label.addString(" A");
        label.endGroup();
        label.addString(" bar");

		label.associate("group", new MockDescribable("X", 2));
		assertEquals("Foo A A bar", label.toString());
    }

	public void testSimpleDescribable() {
		label.addString("Foo");
        label.beginGroup("group", "");
        label.addReference("X", null);
        label.endGroup();
        label.addString(" bar");

		label.associate("group", new MockDescribable(" A", 2));
		assertEquals("Foo A A bar", label.toString());
    }

	/**
	 * Trace: "Foo", then item one gives " ", "A", "=", "A", then the newline separator, then item
	 * two repeats the members, giving "Foo A=A" newline " A=A"; the group id becomes the only
	 * required target.
	 */
	public void testComplexDescribable() {
		label.addString("Foo");
		label.beginGroup("group", "\n");
		label.addString(" ");
		label.addReference("X", null);
		label.addString("=");
		label.addReference("X", null);
		label.endGroup();

		label.associate("group", new MockDescribable("A", 2));
		assertEquals("Foo A=A\n A=A", label.toString());
        Collection list = label.getRequiredTargets();
        assertEquals (Collections.singleton("group"), list);
	}

	private CompositeLabel label;

	/**
	 * Ignores the reference name, index and format, returning the same text on each call.
	 */
	private class MockDescribable implements Describable {
		private MockDescribable(String s, int c) {
			this.string = s;
			this.count = c;
		}

        public AString describe(String string, int iteration,
                                               Format formatSpec) {
            return new AString(this.string);
		}

		public int getItemCount() {
			return count;
		}

		private final String string;
		private final int count;
    }

}
