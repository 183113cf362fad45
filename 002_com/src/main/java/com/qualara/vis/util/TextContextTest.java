/*
 * Tests TextContext width measurement, rotation checks and measuring up to the decimal point.
 * setUp builds a new context with a plain 20-point Arial font and the US locale before each test,
 * so whitespace settings changed in one test never carry into another.
 */
package com.qualara.vis.util;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.util.Locale;

import junit.framework.TestCase;

/**
 * Simple tester for TextContext.
 */
public class TextContextTest extends TestCase {

    private TextContext context;

    /**
     * See measureWhitespace requirement.
     */
    public void testUseWhitespaceWithString() {
        context.setMeasureWhitespace(false);
        // With measureWhitespace false the trailing spaces are trimmed and only "ABC" is measured,
        // which stays under 45. With it true the spaces are included and the width passes 65.
        float v = context.measureWidth("ABC      ");
        assertTrue(v < 45);

        context.setMeasureWhitespace(true);
        v = context.measureWidth("ABC      ");
        assertTrue(v > 65);
    }

    /**
     * See measureWhitespace requirement.
     */
    public void testUseWhitespaceWithCharacterIterator() {
        context.setMeasureWhitespace(false);
        AString aString = new AString("ABC      ");
        aString.addAttribute(TextAttribute.FONT, context.getFont());
        AttributedCharacterIterator iterator = aString.getIterator();
        // The same iterator is measured twice, which works because the range overload positions it
        // with setIndex instead of relying on its current index.
        float v = context.measureWidth(iterator);
        assertTrue(v < 45);

        context.setMeasureWhitespace(true);
        v = context.measureWidth(iterator);
        assertTrue(v > 65);
    }

    /**
     * Make sure we test for rotatability correctly.
     */
    public void testCanRotate() {
        // Latin text and the U+212B character can be rotated simply. Any CJK ideograph makes the
        // string not rotatable, even when Latin text comes before it.
        assertFalse(context.cannotRotateSimply("abc"));
        assertFalse(context.cannotRotateSimply("abc = 4"));
        assertFalse(context.cannotRotateSimply("\u212b is OK"));
        assertTrue(context.cannotRotateSimply("\u932c is not OK"));
        assertTrue(context.cannotRotateSimply("\u4e00"));
        assertTrue(context.cannotRotateSimply("bad \u4e00"));
    }

    /**
     * Make sure the test to see if we have a decimal happens.
     */
    public void testMeasureWidthToDecimal() {
        String withoutDecimal = "13456";
        // With no decimal separator, measureWidthToDecimal reads until the iterator is done, so it
        // must match the full width within 1.
        assertEquals(context.measureWidth(withoutDecimal), context.measureWidthToDecimal(
                context.getAttributeIterator(withoutDecimal)), 1f);
        String decimal = "13.456";
        float width = context.measureWidth(decimal);
        // The US locale uses '.' as the separator, so only "13" is measured; a tolerance of 2
        // allows for rounding between the two measuring paths.
        float measuredDecimal = context.measureWidthToDecimal(context.getAttributeIterator(decimal));
        assertTrue(width > measuredDecimal);
        // measure to the decimal point works
        assertEquals(context.measureWidth("13"), measuredDecimal, 2f);
    }

    /**
     * Set up the instance of this test.
     */
    protected void setUp() throws Exception {
        context = new TextContext(new Font("Arial", Font.PLAIN, 20), Locale.US);
    }
}
