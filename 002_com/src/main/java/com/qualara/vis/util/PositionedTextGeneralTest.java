/*
 * Checks how PositionedText.makeWithinShape sizes, aligns and rotates text inside a rectangle,
 * using one Arial 12 context in the US locale. The tests compare the VISIBLE boundary with
 * TextContext.measureWidth, so results depend on the fonts installed where they run. A main method
 * gives a rough timing of repeated layout.
 */
package com.qualara.vis.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.util.Locale;

import junit.framework.TestCase;

public class PositionedTextGeneralTest extends TestCase
{
	private final String STRING = "Hello Everyone, ThisTextIsForYou";
	/**
	 * JUnit 3 builds a new test instance for each test method, so the decoration changes made in
	 * testSizes do not carry into the other tests.
	 */
	private final TextContext context = new TextContext(new Font("Arial", Font.PLAIN, 12), Locale.US);


	public void testWhenNotFitting()
	{
		// The 10-unit height is expected to be too short for one line of the 12-point font, so no
		// characters are shown and no line breaking is reported.
		Rectangle r = new Rectangle (0,0, 4000, 10);
		PositionedText t = PositionedText.makeWithinShape(STRING, context, 0, null, r);
		assertFalse(t.isBreaking());
		assertFalse(t.isBadBreakingWithinWords());
		assertEquals(0, t.getVisibleCharacterCount());
	}

	/**
	 * Test that padding and borders are allowed for in size.
	 */
	public void testSizes()
	{
		// Each step below builds on the decoration left by the previous one, so reordering them
		// changes the expected widths.
		Rectangle big = new Rectangle(0,0,4000,4000);

		PositionedText t = PositionedText.makeWithinShape(STRING, context, 0, null, big);
		Rectangle2D r = t.getBoundary(BoundaryOption.VISIBLE).getBounds2D();
		assertEquals(r.getWidth(), context.measureWidth(STRING), 0.5);

		//Check that padding and borders go into size
		context.getDecoration().setPadding(5);
		context.getDecoration().setBorderColor(Color.black);
		context.getDecoration().setBorderStroke(new BasicStroke(0));
		t = PositionedText.makeWithinShape(STRING, context, 0, null, big);
		r = t.getBoundary(BoundaryOption.VISIBLE).getBounds2D();
		assertEquals(context.measureWidth(STRING) + 5*2, r.getWidth(), 0.5);

		// Transparent borders are the same size as no borders
		context.getDecoration().setPadding(5);
		// The test expects a fully transparent border to drop the padding too, giving the bare
		// text width.
		context.getDecoration().setBorderColor(new Color(0,0,0,0));
		t = PositionedText.makeWithinShape(STRING, context, 0, null, big);
		r = t.getBoundary(BoundaryOption.VISIBLE).getBounds2D();
		assertEquals(context.measureWidth(STRING), r.getWidth(), 0.5);

		// A visible border stroke adds its width on both sides
		context.getDecoration().setBorderStroke(new BasicStroke(1));
		context.getDecoration().setBorderColor(Color.black);
		t = PositionedText.makeWithinShape(STRING, context, 0, null, big);
		r = t.getBoundary(BoundaryOption.VISIBLE).getBounds2D();
		// Expected 5*2 for padding on both sides plus 2 for a 1-unit stroke on each side.
		assertEquals(context.measureWidth(STRING) + 5*2 + 2, r.getWidth(), 0.5);

		// Attributed should always work
		AString s = new AString(STRING);
		s.addAttribute(TextAttribute.FONT, context.getFont());
		// The padding of 5 and the 1-unit black border are still set, so the attributed string
		// expects the same 5*2+2 extra.
		t = PositionedText.makeWithinShape(s.getIterator(), context, 0, null, big);
		r = t.getBoundary(BoundaryOption.VISIBLE).getBounds2D();
		assertEquals(context.measureWidth(STRING) + 5*2 + 2, r.getWidth(), 0.5);

		// Subscript text is smaller
		s.addAttribute(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUB);
		t = PositionedText.makeWithinShape(s.getIterator(), context, 0, null, big);
		r = t.getBoundary(BoundaryOption.VISIBLE).getBounds2D();
		// Subscript text is expected at two-thirds of the plain width, with the same 12 units of
		// decoration added.
		assertEquals(((context.measureWidth(STRING)*2.0f)/3.0f) + 5*2 + 2, r.getWidth(), 0.5);
	}


	public void testHorizontalAlignment()
	{
		PositionedText text1,text2,text3,text4,text5,text6;
		// The fourth argument is an angle. Expected alignment is 1 for null and -π/9, 2 for π/2
		// and π/4, and 0 for -π/2 and -π/6, so for negative angles the switch lies between 20 and
		// 30 degrees.
		text1 = PositionedText.makeWithinShape(STRING, context, 0, null, new Rectangle (0,0, 400, 200));
		text2 = PositionedText.makeWithinShape(STRING, context, 0, Math.PI/2, new Rectangle (0,0, 400, 200));
		text3 = PositionedText.makeWithinShape(STRING, context, 0, -Math.PI/2, new Rectangle (0,0, 400, 200));
		text4 = PositionedText.makeWithinShape(STRING, context, 0, Math.PI/4, new Rectangle (0,0, 400, 200));
		text5 = PositionedText.makeWithinShape(STRING, context, 0, -Math.PI/6, new Rectangle (0,0, 400, 200));
		text6 = PositionedText.makeWithinShape(STRING, context, 0, -Math.PI/9, new Rectangle (0,0, 400, 200));

		assertEquals(1, text1.getAlignment().getValue());
		assertEquals(2, text2.getAlignment().getValue());
		assertEquals(0, text3.getAlignment().getValue());
		assertEquals(2, text4.getAlignment().getValue());
		assertEquals(0, text5.getAlignment().getValue());
		assertEquals(1, text6.getAlignment().getValue());
	}


	public void testVerticalAlignment()
	{
		PositionedText text1,text2,text3,text4,text5,text6;
		// Expected vertical alignment is -1 for 0, π/4 and -π/6, 0 for either quarter turn, and 1
		// for a half turn.
		text1 = PositionedText.makeWithinShape(STRING, context, 0, 0.0, new Rectangle (0,0, 400, 200));
		text2 = PositionedText.makeWithinShape(STRING, context, 0, Math.PI/2, new Rectangle (0,0, 400, 200));
		text3 = PositionedText.makeWithinShape(STRING, context, 0, -Math.PI/2, new Rectangle (0,0, 400, 200));
		text4 = PositionedText.makeWithinShape(STRING, context, 0, Math.PI/4, new Rectangle (0,0, 400, 200));
		text5 = PositionedText.makeWithinShape(STRING, context, 0, -Math.PI/6, new Rectangle (0,0, 400, 200));
		text6 = PositionedText.makeWithinShape(STRING, context, 0, -Math.PI, new Rectangle (0,0, 400, 200));

		assertEquals(-1, text1.getVerticalAlignment());
		assertEquals(0, text2.getVerticalAlignment());
		assertEquals(0, text3.getVerticalAlignment());
		assertEquals(-1, text4.getVerticalAlignment());
		assertEquals(-1, text5.getVerticalAlignment());
		assertEquals(1, text6.getVerticalAlignment());
	}

	public void testVerticalInternational()
	{
		// First try rotated
		TextContext c = new TextContext(new Font("Batang", Font.PLAIN, 20), Locale.ENGLISH);
		// Both angle arguments are -π/2. The mixed label is expected to split into two runs and to
		// lie tall and narrow near the left edge, centred vertically on 500 in the 1000-unit
		// square.
		PositionedText text = PositionedText.makeWithinShape("Y Label \u3071", c, -Math.PI/2.0, -Math.PI/2.0, new Rectangle(0,0,1000,1000));
		java.awt.geom.Rectangle2D bounds = text.getBoundary(BoundaryOption.VISIBLE).getBounds2D();
		assertEquals(2, text.getRuns().length);
		assertTrue(bounds.getWidth() < bounds.getHeight());
		System.out.println("bounds = " + bounds);
		assertTrue(bounds.getX() < 10);
		assertEquals(500, bounds.getY() + bounds.getHeight()/2.0, 10);
	}


	public static void main(String[] args)
	{
		AString s = new AString("Hello World");
		Rectangle r = new Rectangle(0,0,100,20);
		Font font = new Font("Times", Font.PLAIN, 12);
		TextContext context = new TextContext(font, Locale.US);
		long time = System.currentTimeMillis();
		AttributedCharacterIterator i = s.getIterator();
		double d = 0;
		for (int j = 0; j < 10000; j++)
		{
			// Times 10000 layouts of one shared iterator, each followed by a LOGICAL_WITH_MARGINS
			// boundary query, then prints the elapsed milliseconds.
			PositionedText t = PositionedText.makeWithinShape(i, context, 0, null, r);
			d += t.getBoundary(BoundaryOption.LOGICAL_WITH_MARGINS).getBounds2D().getWidth();
		}
		System.out.println("time = "+(System.currentTimeMillis() - time));
	}
}
