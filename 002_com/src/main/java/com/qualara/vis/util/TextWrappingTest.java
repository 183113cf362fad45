/*
 * Tests the wrapper end to end by building a TextContext from an Arial or Courier font, the US
 * locale and usually the shared render context, then constructing TextWrapping over a string or
 * attributed iterator with a width and a line cap. Each test checks the line strings from
 * getResult and the three break flags. Expected counts and splits depend on the real glyph widths
 * of the installed fonts and on the JDK line breaker. The static getBetterBreak heuristic is also
 * checked directly on plain strings, apart from any font.
 */
package com.qualara.vis.util;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.util.Locale;

import junit.framework.TestCase;

public class TextWrappingTest extends TestCase {

    /**
     * Assigned in setUp rather than at declaration, so they are null until JUnit has called setUp
     * for the current test.
     */
    private Font font10, font20;
    /**
     * Identity transform, anti-aliased, no fractional metrics; sharing one context keeps widths
     * the same across tests.
     */
    private final FontRenderContext FRC = new FontRenderContext(null, true, false);

    /**
     * Check strings are the same size.
     */
    public void testSizes() {
        // Unlike the other tests, this one does not pass the shared render context.
        TextContext context = new TextContext(new Font("Arial", Font.PLAIN, 12), Locale.US);
        TextWrapping wrapping = new TextWrapping("Jackdaws love my big sphinx of quartz", context, 20f, 100);
        String[] texts = wrapping.getResult();
        AttributedCharacterIterator[] acis = wrapping.getResultAsIterators();
        // Each entry from getResult is built from the iterator at the same index, so both forms
        // are measured and must agree within 0.1. Every line must also fit the width of 20, which
        // holds only while each single glyph is narrower than 20.
        for (int i = 0; i < texts.length; i++) {
            float textSize = context.measureWidth(texts[i]);
            float iterSize = context.measureWidth(acis[i]);
            assertEquals("Unequal: " + textSize + " and " + iterSize + " at " + i, textSize, iterSize, 0.1d);
            assertTrue("Bad value " + textSize + " at " + i, textSize <= 20f);
            assertTrue("Bad value " + iterSize + " at " + i, iterSize <= 20f);
        }
    }


    public void testTooMuchWrapping() {
        TextContext textContext = new TextContext(font10, Locale.US, FRC);
        TextWrapping wrapping = new TextWrapping("One Two Three Four Five Six Seven Eight Nine Ten", textContext, 20f, 100);
        String[] result = wrapping.getResult();
        // Ten words at width 20 produce 15 lines, so some words are split inside.
        assertEquals(15, result.length);
        // With a cap of 10, the loops stop as soon as 11 lines exist, and the last line is then
        // replaced by the ellipsis. That gives 11 entries: 10 lines of text plus the ellipsis.
        wrapping = new TextWrapping("One Two Three Four Five Six Seven Eight Nine Ten", textContext, 20f, 10);
        result = wrapping.getResult();
        assertEquals(11, result.length);
        // With a cap of 1, the same rule gives 2 entries: one line of text and the ellipsis.
        wrapping = new TextWrapping("One Two Three Four Five Six Seven Eight Nine Ten", textContext, 20f, 1);
        result = wrapping.getResult();
        assertEquals(2, result.length);
    }

    public void testWrappingAroundDot() {
        // The JDK line breaker already allows a break after the dot here, so the first nextOffset
        // call succeeds and no within-word flag is set.
        TextWrapping wrapping = new TextWrapping("Hello.World", new TextContext(font10, Locale.US, FRC), 40f, 100);
        String[] result = wrapping.getResult();
        assertEquals(2, result.length);
        assertTrue(wrapping.breaksAdded());
        assertFalse(wrapping.breaksAddedWithinWords());
        // The dot sits between digits, so the breaker offers no break and the within-word fallback
        // is taken.
        wrapping = new TextWrapping("12345.07890", new TextContext(font10, Locale.US, FRC), 40f, 100);
        result = wrapping.getResult();
        assertEquals(2, result.length);
        assertTrue(wrapping.breaksAdded());
        assertTrue(wrapping.breaksAddedWithinWords());
        // Three characters is at least 2, so the text is measured instead of being kept whole, and
        // a 10 pixel width forces a split.
        wrapping = new TextWrapping("1.0", new TextContext(font10, Locale.US, FRC), 10f, 100);
        result = wrapping.getResult();
        assertEquals(2, result.length);
        assertTrue(wrapping.breaksAdded());
        assertTrue(wrapping.breaksAddedWithinWords());
    }

    public void testJustEmbeddedBreaks() {
        TextWrapping wrapping = new TextWrapping("One", new TextContext(font10, Locale.US, FRC), 50f, 100);
        String[] result = wrapping.getResult();
        assertEquals(1, result.length);
        // Splitting on the newline keeps the newline at the end of the first paragraph, which
        // gives "1\n" and "2".
        wrapping = new TextWrapping("1\n2", new TextContext(font10, Locale.US, FRC), 50f, 100);
        result = wrapping.getResult();
        assertEquals(2, result.length);
        assertEquals("1\n", result[0]);
        assertEquals("2", result[1]);
        TextContext textContext = new TextContext(font10, Locale.US, FRC);
        // With newlines ignored, the whole text is one paragraph and fits within 50.
        textContext.setIgnoreNewLines(true);
        wrapping = new TextWrapping("1\n2", textContext, 50f, 100);
        result = wrapping.getResult();
        assertEquals(1, result.length);

    }

    public void testBreaking() {
        // The text splits into "A\n", "\n" and "B"; the middle paragraph is shorter than 2
        // characters, so it is added as one line without measuring.
        AString str = new AString("A\n\nB");
        str.setFont(font10);
        // The constructor asserts that non-empty text carries a FONT attribute, so the font is set
        // on the string before its iterator is taken.
        TextWrapping wrapping = new TextWrapping(str.getIterator(), new TextContext(font10, Locale.US, FRC), 60, 100);
        assertEquals(3, wrapping.getResult().length);
        // No empty paragraph follows the final newline, because a tail is added only when the last
        // split point is before the end, so one line results.
        str = new AString("A\n");
        str.setFont(font10);
        wrapping = new TextWrapping(str.getIterator(), new TextContext(font10, Locale.US, FRC), 60, 100);
        assertEquals(1, wrapping.getResult().length);
    }

    public void testSimpleWrapping() {
        TextWrapping wrapping = new TextWrapping("One", new TextContext(font10, Locale.US, FRC), 60f, 100);
        String[] result = wrapping.getResult();
        assertEquals(1, result.length);
        wrapping = new TextWrapping("One Two Three Four Five", new TextContext(font10, Locale.US, FRC), 60f, 100);
        result = wrapping.getResult();
        assertEquals(3, result.length);
        // The line keeps its trailing space, as the measurer ends lines after whitespace.
        assertEquals("One Two ", result[0]);
        assertEquals("Three Four ", result[1]);
        assertEquals("Five", result[2]);
        // At twice the font size, each word needs its own line within 60.
        wrapping = new TextWrapping("One Two Three Four Five", new TextContext(font20, Locale.US, FRC), 60f, 100);
        result = wrapping.getResult();
        assertEquals(5, result.length);
        assertEquals("One ", result[0]);
        assertEquals("Two ", result[1]);
        assertEquals("Three ", result[2]);
        assertEquals("Four ", result[3]);
        assertEquals("Five", result[4]);
    }

    public void testAttributedWrapping() {
        TextWrapping wrapping = new TextWrapping("One Two Three Four Five", new TextContext(font10, Locale.US, FRC), 55f, 100);
        String[] result1 = wrapping.getResult();
        final AString text = new AString("One Two Three Four Five");
        // The first 20 characters get the larger font, so the measurer, which reads the iterator's
        // own attributes, needs more lines than with the all-small text at the same width.
        text.addAttribute(TextAttribute.FONT, font20, 0, 20);
        wrapping = new TextWrapping(text.getIterator(),  new TextContext(font10, Locale.US, FRC), 55f, 100);
        String[] result2 = wrapping.getResult();
        assertTrue(result1.length < result2.length);
    }

    public void testMixedEmbeddedAndForced() {
        // The forced break comes first, then the rest of the paragraph wraps at 60 on word
        // boundaries.
        TextWrapping wrapping = new TextWrapping("One\nTwo Three Four Five", new TextContext(font10, Locale.US, FRC), 60f, 100);
        String[] result = wrapping.getResult();
        assertEquals(3, result.length);
        assertEquals("One\n", result[0]);
        assertEquals("Two Three ", result[1]);
        assertEquals("Four Five", result[2]);
    }

    public void testUnicodeBreaks() {
        // The line breaker allows breaks between the Katakana characters, so the Latin run "ABC"
        // gets its own line at width 24.
        TextWrapping wrapping = new TextWrapping("0\u30A1ABC\u30A1\u30A2\u30A3\u30A4", new TextContext(font10, Locale.US, FRC), 24f, 100);
        String[] result = wrapping.getResult();
        assertEquals(4, result.length);
        assertEquals("0\u30A1", result[0]);
        assertEquals("ABC", result[1]);
        assertEquals("\u30A1\u30A2\u30A3", result[2]);
        assertEquals("\u30A4", result[3]);
    }

    public void testDegenerateSizes() {
        // Widths of 0 and -10 are clamped to 1 before rounding up, so all three cases behave alike
        // and the first line is the single character "A".
        TextWrapping wrapping = new TextWrapping("Anything", new TextContext(font10, Locale.US, FRC), 1f, 100);
        String[] result = wrapping.getResult();
        assertTrue(result.length > 0);
        assertEquals("A", result[0]);
        wrapping = new TextWrapping("Anything", new TextContext(font10, Locale.US, FRC), 0f, 100);
        result = wrapping.getResult();
        assertTrue(result.length > 0);
        assertEquals("A", result[0]);
        wrapping = new TextWrapping("Anything", new TextContext(font10, Locale.US, FRC), -10f, 100);
        result = wrapping.getResult();
        assertTrue(result.length > 0);
        assertEquals("A", result[0]);
        // Again with spaces
        wrapping = new TextWrapping("                         Anything", new TextContext(font10, Locale.US, FRC), 1f, 100);
        result = wrapping.getResult();
        assertTrue(result.length > 0);
        assertEquals("                         ", result[0]);
        assertEquals("A", result[1]);
        wrapping = new TextWrapping("                         Anything", new TextContext(font10, Locale.US, FRC), 0f, 100);
        result = wrapping.getResult();
        assertTrue(result.length > 0);
        assertEquals("                         ", result[0]);
        assertEquals("A", result[1]);
        wrapping = new TextWrapping("                         Anything", new TextContext(font10, Locale.US, FRC), -10f, 100);
        result = wrapping.getResult();
        assertTrue(result.length > 0);
        assertEquals("                         ", result[0]);
        assertEquals("A", result[1]);
    }

    public void testDiagnostics() {
        // A forced newline does not count as an added break, because isBreaking is set only when a
        // wrapped line ends before its paragraph ends.
        TextWrapping wrapping = new TextWrapping("Look at a\nVeryLongName", new TextContext(font10, Locale.US, FRC), 80f, 100);
        String[] result = wrapping.getResult();
        assertEquals(2, result.length);
        assertEquals("Look at a\n", result[0]);
        assertEquals("VeryLongName", result[1]);
        assertFalse(wrapping.breaksAdded());
        assertFalse(wrapping.breaksAddedWithinWords());
        assertFalse(wrapping.badBreaksAddedWithinWords());
        // "VeryLongName" fits within 80 on its own line, so this is a plain word break.
        wrapping = new TextWrapping("Look at a VeryLongName", new TextContext(font10, Locale.US, FRC), 80f, 100);
        result = wrapping.getResult();
        assertEquals(2, result.length);
        assertEquals("Look at a ", result[0]);
        assertEquals("VeryLongName", result[1]);
        assertTrue(wrapping.breaksAdded());
        assertFalse(wrapping.breaksAddedWithinWords());
        assertFalse(wrapping.badBreaksAddedWithinWords());
        // At 60 the name does not fit, and getBetterBreak scans back from the measurer's end to
        // the last lowercase-to-uppercase boundary. This gives "VeryLong" and sets no bad-break
        // flag.
        wrapping = new TextWrapping("Look at a VeryLongName", new TextContext(font10, Locale.US, FRC), 60f, 100);
        result = wrapping.getResult();
        assertEquals(3, result.length);
        assertEquals("Look at a ", result[0]);
        assertEquals("VeryLong", result[1]);
        assertEquals("Name", result[2]);
        assertTrue(wrapping.breaksAdded());
        assertTrue(wrapping.breaksAddedWithinWords());
        assertFalse(wrapping.badBreaksAddedWithinWords());
        // Two digits have no case boundary and no separator, so getBetterBreak returns -1 and the
        // bad-break flag is set.
        wrapping = new TextWrapping("12", new TextContext(font10, Locale.US, FRC), 6f, 100);
        result = wrapping.getResult();
        assertEquals(2, result.length);
        assertEquals("1", result[0]);
        assertEquals("2", result[1]);

        assertTrue(wrapping.breaksAdded());
        assertTrue(wrapping.breaksAddedWithinWords());
        assertTrue(wrapping.badBreaksAddedWithinWords());
        wrapping = new TextWrapping("-1", new TextContext(font10, Locale.US, FRC), 6f, 100);
        result = wrapping.getResult();
        assertEquals(2, result.length);
        assertEquals("-", result[0]);
        assertEquals("1", result[1]);
        assertTrue(wrapping.breaksAdded());
        assertTrue(wrapping.breaksAddedWithinWords());
        assertTrue(wrapping.badBreaksAddedWithinWords());
        // Here the dot lies between digits on both sides, so getBetterBreak rejects it and the
        // measurer's own offset after the dot is kept, which still counts as bad.
        wrapping = new TextWrapping("12.0", new TextContext(font10, Locale.US, FRC), 18f, 100);
        result = wrapping.getResult();
        assertEquals(2, result.length);
        assertEquals("12.", result[0]);
        assertEquals("0", result[1]);
        assertTrue(wrapping.breaksAdded());
        assertTrue(wrapping.breaksAddedWithinWords());
        assertTrue(wrapping.badBreaksAddedWithinWords());
    }

    public void testMixedCase() {
        TextWrapping wrapping = new TextWrapping("Look at a WayLongishName", new TextContext(font10, Locale.US, FRC), 70f, 100);
        String[] result = wrapping.getResult();
        assertEquals(3, result.length);
        assertEquals("Look at a ", result[0]);
        assertEquals("WayLongish", result[1]);
        assertEquals("Name", result[2]);
        assertTrue(wrapping.breaksAdded());
        assertTrue(wrapping.breaksAddedWithinWords());
        assertFalse(wrapping.badBreaksAddedWithinWords());

        //Check break at (<foo> + _ ) doesn't translate into (<foo>) and cause an unnecessary break
        wrapping = new TextWrapping("Look at a WayLongishName", new TextContext(font10, Locale.US, FRC), 65f, 100);
        result = wrapping.getResult();
        assertEquals(3, result.length);
        assertEquals("Look at a ", result[0]);
        assertEquals("WayLongish", result[1]);
        assertEquals("Name", result[2]);
        assertTrue(wrapping.breaksAdded());
        assertTrue(wrapping.breaksAddedWithinWords());
        assertFalse(wrapping.badBreaksAddedWithinWords());

        wrapping = new TextWrapping("Look at a WayLongishName", new TextContext(font10, Locale.US, FRC), 60f, 100);
        result = wrapping.getResult();
        assertEquals(3, result.length);
        assertEquals("Look at a ", result[0]);
        assertEquals("WayLongish", result[1]);
        assertEquals("Name", result[2]);
        assertTrue(wrapping.breaksAdded());
        assertTrue(wrapping.breaksAddedWithinWords());
        assertFalse(wrapping.badBreaksAddedWithinWords());

        // At 42 "a Way" ends at the latest case boundary before the measurer's end, and later
        // lines split at the next boundary.
        wrapping = new TextWrapping("Look at a WayLongishName", new TextContext(font10, Locale.US, FRC), 42f, 100);
        result = wrapping.getResult();
        assertEquals(4, result.length);
        assertEquals("Look at ", result[0]);
        assertEquals("a Way", result[1]);
        assertEquals("Longish", result[2]);
        assertEquals("Name", result[3]);
        assertTrue(wrapping.breaksAdded());
        assertTrue(wrapping.breaksAddedWithinWords());
        assertFalse(wrapping.badBreaksAddedWithinWords());
    }

    public void testBreakSpecialCases() {
        // Scanning back from 2 compares only "xx" and "xa", which are all lowercase, so no
        // boundary is found.
        assertEquals(-1, TextWrapping.getBetterBreak("xxaBcyyy", 0, 2));
        // At i = 3 the previous character 'a' is lowercase and 'B' is uppercase, so 3 is returned;
        // the scan starts at 6 and passes no later boundary.
        assertEquals(3, TextWrapping.getBetterBreak("xxaBcyyy", 2, 6));
        assertEquals(3, TextWrapping.getBetterBreak("xxaBcyyy", 2, 3));
        // At i = 2 the previous character is the dot, and the character two back is not a digit,
        // so the break goes just after the dot.
        assertEquals(2, TextWrapping.getBetterBreak("x.xxxx", 0, 5));
        // At i = 5 the previous character is a letter; at i = 4 it is the underscore with a letter
        // two back, so 4 is returned.
        assertEquals(4, TextWrapping.getBetterBreak("xxx_xx", 0, 5));
    }

    /**
     * This is pretty much the degenerate case of the method below. Multiple spaces mess up the internal
     * logic in LineBreakMeasurer.
     */
    public void testWithSmallWrappingAndLeadingSpaces() {
        Font courier10 = new Font("Courier", Font.PLAIN, 10);
        // A width of 4 is narrower than any Courier glyph at size 10, so most lines come from the
        // within-word fallback.
        TextWrapping wrapping = new TextWrapping("        One      ", new TextContext(courier10, Locale.US, FRC), 4f, 100);
        String[] result = wrapping.getResult();
        assertTrue(result.length > 3);
        for (int i = 0; i < result.length; i++) {
            assertTrue(result.length > 0);
        }
    }

    public void testNoTrimWhitespaceAtBreakPoint() {
        Font courier10 = new Font("Courier", Font.PLAIN, 10);
        TextContext textContext = new TextContext(courier10, Locale.US, FRC);
        textContext.setMeasureWhitespace(true);
        String inputText = "        One  One 2    ";
        // Each line starts where the previous one ended, because the measurer position is set to
        // each end, and a merged line restarts at the earlier start. So joining the lines must
        // give back the input exactly, whitespace included.
        TextWrapping wrapping = new TextWrapping(inputText, textContext, 25f, 100);
        StringBuilder s = new StringBuilder();
        String[] result = wrapping.getResult();
        // At least three lines ensure that some break points fall inside or next to the runs of
        // spaces.
        assertTrue("Not a very good test unless this is true.", result.length >= 3);
        for (int i = 0; i < result.length; i++) {
            s.append(result[i]);
        }
        assertEquals(inputText, s.toString());
    }


    /**
     * JUnit runs this before every test, so each test gets fresh fonts.
     */
    @Override
    public void setUp() {
        font10 = new Font("Arial", Font.PLAIN, 10);
        font20 = new Font("Arial", Font.PLAIN, 20);
    }
}
