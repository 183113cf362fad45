/*
 * Checks that RegexHelper escapes characters that are special in regex patterns and in replaceAll
 * replacement strings.
 */
package com.qualara.vis.support.util;

import java.util.regex.PatternSyntaxException;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Unit test for RegexHelper.java
 */
public class RegexHelperTest extends TestCase {
    public static TestSuite suite() {
        return new TestSuite(RegexHelperTest.class);
    }

    public static void main(String[] args) {
        TestRunner.run(suite());
    }

    public void testEscapeSpecialCharacters() {
        String test = "Foo\\[]^${}+*?()|Goo";
        String escapeMe = "\\[]^${}+*?()|";
        String replacement = "bar";
        String post = "FoobarGoo";
        // Used raw as a pattern, escapeMe either throws PatternSyntaxException, which is
        // swallowed, or must not give post.
        try {
            // this should throw an exception, causing us to not assert.
            assertFalse(post.equals(test.replaceAll(escapeMe, replacement)));
        }
        catch (PatternSyntaxException pse) {
        }

        // Once escaped, the pattern matches the run literally, so replacing it with bar gives
        // FoobarGoo.
        assertEquals(post, test.replaceAll(RegexHelper.escapeRegexSpecialCharacters(escapeMe),replacement));
    }

    public void testEscapeReaplcementSpecialCharacters() {
        // In a replaceAll replacement a bare $ refers to a group, so it gets a backslash.
        assertEquals("foo\\$bar", RegexHelper.escapeReplacementSpecialCharacters("foo$bar"));
    }
}
