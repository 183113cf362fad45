/*
 * Checks StringSnipper, which shortens strings to a maximum length and ends them with a postfix.
 * The tests cover the setters and constructors, strings already short enough, a postfix longer
 * than the limit, null input, and negative or zero lengths.
 */
package com.qualara.vis.support.util;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Unit test for StringSnipper
 */
public class StringSnipperTest extends TestCase {
    public StringSnipperTest(String aName) {
        super(aName);
    }

    public static TestSuite suite() {
        return new TestSuite(StringSnipperTest.class);
    }

    public static void main(String[] args) {
        TestRunner.run(suite());
    }

    public void testSimpleCase() {
        StringSnipper snipper = new StringSnipper();
        snipper.setPostfix("...");
        snipper.setMaxLength(4);

        // A limit of 4 minus the 3-character "..." leaves one character of FooBar, giving F....
        assertTrue("Snipper should be F... but is " + snipper.snip("FooBar") + " instead",  snipper.snip("FooBar").equals("F..."));
    }

    public void testConstructor() {
        StringSnipper snipper = new StringSnipper(4,"...");
        // The two-argument constructor must give the same F... as the setters.
        assertTrue("Snipper should be F... but is " + snipper.snip("FooBar") + " instead", snipper.snip("FooBar").equals("F..."));
    }

    public void testNonSnippingCase() {
        StringSnipper snipper = new StringSnipper();
        snipper.setMaxLength(20);

        // FooBar has 6 characters, under the limit of 20, so it comes back unchanged.
        assertTrue("Snipper should be FooBar but is " + snipper.snip("FooBar") + " instead", snipper.snip("FooBar").equals("FooBar"));
    }

    public void testLongerPostfix() {
        StringSnipper snipper = new StringSnipper();
        snipper.setPostfix("...............................");
        snipper.setMaxLength(4);

        // When the postfix alone exceeds the limit of 4, the result is the postfix cut to 4
        // characters, "....".
        assertTrue("Snipper should have been a shortened postfix .... but is instead " + snipper.snip("FooBar"), snipper.snip("FooBar").equals("...."));
    }

    public void testSnipNull() {
        assertTrue("Snipping null did not result in a null", new StringSnipper().snip(null) == null);
    }

    public void testNegativeLength() {
        try {
            // Negative lengths must be rejected with IllegalArgumentException, both in the
            // constructor and in setMaxLength.
            StringSnipper snipper = new StringSnipper(-4);
            fail("Should not hava successfully set a negative length");
        }
        catch (IllegalArgumentException iae) {} // good, do nothing

        try {
            StringSnipper snipper = new StringSnipper();
            snipper.setMaxLength(-10);
            fail("Should not have successfully set a negative length");
        }
        catch (IllegalArgumentException iae) {} // good, do nothing
    }

    public void testZeroLength() {
        // A limit of 0 leaves no room, so any input gives an empty string.
        assertTrue("Should have returned and emptry string!" ,new StringSnipper(0).snip("Foo").equals(""));
    }
}
