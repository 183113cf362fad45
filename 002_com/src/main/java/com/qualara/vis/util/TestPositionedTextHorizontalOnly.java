/*
 * Exercises horizontal text layout through PositionedText.makeWithinShape: wrapping, alignment,
 * clipping with an ellipsis, and margin, border and padding offsets. setUp builds a fresh 12-point
 * Arial context for each test and records the font's maximum ascent and its point size, which the
 * assertions use as the baseline offset and the line spacing. The context is mutable, so the
 * alignment and decoration tests change it in place, and later calls in the same test see those
 * changes.
 */
package com.qualara.vis.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import junit.framework.TestCase;

public class TestPositionedTextHorizontalOnly extends TestCase
{
    private final String STRING = "Hello Everyone, ThisTextIsForYou";
    private TextContext context;
    private float fontHeight;
    private float ascent;

    protected void setUp() throws Exception {
        this.context = new TextContext(new Font("Arial", Font.PLAIN, 12), Locale.US);

        Rectangle2D bounds = context.getFont().getMaxCharBounds(context.getFontRenderContext());
        // The max-char bounds have a negative y above the baseline, so negating it gives the
        // ascent; a run at the top of a box at y 50 is expected at 50 + ascent.
        this.ascent = (float) -bounds.getY();
        // Line spacing is taken as the point size, 12, so the third wrapped line is expected 2 *
        // 12 = 24 below the first.
        this.fontHeight = context.getFont().getSize2D();
    }

    /**
     * Test that a string gets completely broken up.
     */
    public void testWrappingReportsCorrectCharacters() {
        // A 40-wide, 200-tall box forces wrapping, yet every character is still expected to count
        // as visible.
        PositionedText d = PositionedText.makeWithinShape(STRING, context, 0, new Double(0), new Rectangle(30, 50, 40, 200));
        assertEquals(STRING.length(), d.getVisibleCharacterCount());
    }

    /** Ensure that alignment works properly */
    public void testAlignment() {
        Rectangle r = new Rectangle(0, 0, 1000, 20);

        Map attrs = new HashMap();
        attrs.put(TextAttribute.FONT, context.getFont());
        AttributedString test = new AttributedString("test", attrs);

        // make sure that the boundaries got centered
        AttributedCharacterIterator s = test.getIterator();
        // Put after test was built, so only strings created afterwards from attrs, such as the
        // number below, carry DATE_OR_NUMBER.
        attrs.put(TextAlignment.DATE_OR_NUMBER, Boolean.TRUE);
        // With the context's initial alignment, the run is expected centred: centre x 500 in a
        // 1000-wide box, within one pixel.
        Rectangle b = PositionedText.makeWithinShape(s, context, 0, null, r)
                .getBoundary(BoundaryOption.UNTRANSFORMED).getBounds();
        assertEquals(500.0, b.getCenterX(), 1.0f);

        // check with left align
        context.setAlignment(TextAlignment.LEFT);
        b = PositionedText.makeWithinShape(s, context, 0, null, r).getBoundary(BoundaryOption.UNTRANSFORMED).getBounds();
        assertEquals(0.0, b.getMinX(), 1.0f);

        // check with right align
        context.setAlignment(TextAlignment.RIGHT);
        b = PositionedText.makeWithinShape(s, context, 0, null, r).getBoundary(BoundaryOption.UNTRANSFORMED).getBounds();
        assertEquals(1000.0, b.getMaxX(), 1.0f);

        // with mixed alignment, plain text left aligns and a number right aligns
        context.setAlignment(TextAlignment.MIXED);
        // Under MIXED, the plain "test" run is expected at the left edge, 0, and the "100" string
        // carrying DATE_OR_NUMBER at the right edge, 1000.
        b = PositionedText.makeWithinShape(s, context, 0, null, r).getBoundary(BoundaryOption.UNTRANSFORMED).getBounds();
        assertEquals(0.0f, b.getMinX(), 1.0f);
        AttributedString number = new AttributedString("100", attrs);
        b = PositionedText.makeWithinShape(number.getIterator(), context, 0, null, r)
                .getBoundary(BoundaryOption.UNTRANSFORMED).getBounds();
        assertEquals(1000.0f, b.getMaxX(), 1.0f);

    }

    public void testAtTopPlentyOfRoom() {
        PositionedText d = PositionedText.makeWithinShape(STRING, context, 0, new Double(0), new Rectangle(30, 50, 2000, 200));

        final PositionedText.TextRun[] subStrings = d.getRuns();

        assertEquals(1, subStrings.length);
        assertEquals(STRING, subStrings[0].getText());
        // A 2000-wide box fits the whole string on one run, with its baseline one ascent below the
        // top at y 50.
        assertEquals(50 + ascent, subStrings[0].getY(), 0.1f);

    }

    public void testAtTopClipped() {
        // A box of 40 by 20 at 12-point size leaves room for one line, so the text is cut short
        // and ends with the context's ellipsis.
        PositionedText d = PositionedText.makeWithinShape(STRING, context, 0, new Double(0), new Rectangle(30, 50, 40, 20));

        final PositionedText.TextRun[] subStrings = d.getRuns();

        assertEquals(1, subStrings.length);
        final String sub1 = subStrings[0].getText();
        assertTrue(sub1.length() < 10);
        assertTrue(sub1.endsWith(context.getEllipsis()));
        assertEquals(50 + ascent, subStrings[0].getY(), 0.1f);

    }

    public void testMarginsAndPadding() {
        final BoxDecoration decoration = new BoxDecoration();
        // A margin of 5 insets the box on every side: 50 - 5 - 5 = 40 usable width, with text
        // expected at x 35 and baseline 55 + ascent.
        decoration.setMargin(5);

        context.setDecoration(decoration);

        PositionedText d = PositionedText.makeWithinShape(STRING, context, 0, PositionedText.PLACE_NW, new Rectangle(30, 50, 50, 30));

        PositionedText.TextRun[] subStrings = d.getRuns();

        assertEquals(1, subStrings.length);
        assertTrue(subStrings[0].getText(), subStrings[0].getText().length() < 10);
        assertTrue(subStrings[0].getText().endsWith(context.getEllipsis()));
        assertEquals(50 + ascent + 5, subStrings[0].getY(), 0.1f);
        assertTrue(context.measureWidth(subStrings[0].getText()) <= (50 - 5 - 5));
        // The lower bound, 30 - 5 - 5 = 20, checks that the truncated run still uses more than 20
        // of the 40 available pixels.
        assertTrue(context.measureWidth(subStrings[0].getText()) > (30 - 5 - 5));
        assertEquals(30 + 5, subStrings[0].getX(), 0.1f);

        // Margin 10 in a 50 by 20 box leaves a usable width of 30 and shifts both x and the
        // baseline by 10.
        decoration.setMargin(10);
        d = PositionedText.makeWithinShape(STRING, context, 0, PositionedText.PLACE_NW, new Rectangle(30, 50, 50, 20));
        subStrings = d.getRuns();

        assertEquals(1, subStrings.length);
        assertTrue(subStrings[0].getText(), subStrings[0].getText().length() < 10);
        assertTrue(subStrings[0].getText().endsWith(context.getEllipsis()));
        assertEquals(50 + ascent + 10, subStrings[0].getY(), 0.1f);
        assertTrue(context.measureWidth(subStrings[0].getText()) <= (50 - 10 - 10));
        assertTrue(context.measureWidth(subStrings[0].getText()) > (30 - 10 - 10));
        assertEquals(30 + 10, subStrings[0].getX(), 0.1f);

        int padding = 3;
        // Margin is reset to 0 while a 4-pixel border and padding of 3 are added; the expected x
        // of 33 and baseline of 53 + ascent count only the padding.
        decoration.setMargin(0);
        decoration.setBorderStroke(new BasicStroke(4));
        decoration.setBorderColor(Color.green);
        decoration.setFillPaint(Color.yellow);
        decoration.setPadding(padding);

        d = PositionedText.makeWithinShape(STRING, context, 0, PositionedText.PLACE_NW, new Rectangle(30, 50, 50, 28));
        subStrings = d.getRuns();

        assertEquals(1, subStrings.length);
        assertTrue(subStrings[0].getText(), subStrings[0].getText().length() < 10);
        assertTrue(subStrings[0].getText().endsWith(context.getEllipsis()));
        assertEquals(50 + ascent + padding, subStrings[0].getY(), 0.1f);
        // The width bounds here are looser: at most 48 and more than 20.
        assertTrue(context.measureWidth(subStrings[0].getText()) <= (50 - 2));
        assertTrue(context.measureWidth(subStrings[0].getText()) > (30 - 10));
        assertEquals(30 + padding, subStrings[0].getX(), 0.1f);
    }

    public void testAtTopWordWrapped() {
        PositionedText d = PositionedText.makeWithinShape(STRING, context, 0, new Double(0), new Rectangle(30, 50, 40, 200));

        final PositionedText.TextRun[] subStrings = d.getRuns();

        assertTrue(subStrings.length > 3);

        for (int i = 0 ; i < subStrings.length; i++) {
            PositionedText.TextRun subText = subStrings[i];
            assertTrue(subText.getText(), subText.getText().length() < 10);
            // Lines start one ascent below the top, and each sits one font height below the
            // previous one.
            assertEquals(50 + ascent + i * fontHeight, subText.getY(), 0.1f);

            float w = context.measureWidth(subText.getText());
            assertTrue(w < 40);
            // Each line is expected centred in the 40-wide box: a run 30 wide gives x = 30 + (40 -
            // 30) / 2 = 35.
            assertEquals(30 + (40 - w) / 2, subText.getX(), 0.1f);
        }

    }
}
