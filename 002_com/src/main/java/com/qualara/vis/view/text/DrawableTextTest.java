/*
 * Checks how DrawableText wraps and clips text. Each test builds a PositionedText through one of
 * two make helpers, then does one of three things: counts its lines, measures its untransformed
 * boundary, or draws it into a MockGraphicsProcessor and reads back each DrawTextCommand, one per
 * drawn line. setUp runs before each test. It supplies the default font of a Graphics2DProcessor
 * over a 100x100 image, a LabelLocation built with 500 as its third argument, and an invisible
 * BoxDecoration. Both helpers call makeWithinShape when the location's getWhere() is 500 and
 * makeAroundShape otherwise.
 */
package com.qualara.vis.view.text;

import com.qualara.vis.processors.DrawableText;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.processors.MockGraphicsProcessor;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.util.BoxDecoration;
import com.qualara.vis.util.PositionedText;
import com.qualara.vis.util.TextContext;
import com.qualara.vis.view.styles.LabelLocation;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Locale;

import junit.framework.TestCase;

public class DrawableTextTest extends TestCase {
	private BufferedImage image;
	/**
	 * Only setUp uses this field, to read the default font; the drawing tests use local
	 * MockGraphicsProcessor variables that shadow it.
	 */
	private GraphicsProcessor g;
	private Font font;
	private LabelLocation labelLocation;
	private BoxDecoration decoration;

	/**
	 * A trailing line break must not add an empty line: "test 12\n" in a 50-wide column gives
	 * exactly one line, while a break between words does add one.
	 */
	public void testLayoutSizeWithTrailingLineBreak() {
		DrawableText layouts = make("test 12\n", font, 200, 200, labelLocation,
				50, false, decoration, Locale.US);
		Rectangle2D bounds = layouts.getBoundary(
				BoundaryOption.UNTRANSFORMED).getBounds2D();
		assertEquals(1, layouts.size());
		// The assertion allows a width of up to 100 even though the column passed to make is 50
		// wide.
		assertTrue("width: "+bounds.getWidth(),bounds.getWidth() <= 100);
		assertTrue("height: "+bounds.getHeight(),bounds.getHeight() < 50);
	}

	public void testLayoutWithClipping() {
		// The same sentence is laid out in a 160x119 box at 24, 28, 31 and 40 point, showing plain
		// wrapping, a fourth line, truncation and a break inside a word.
		Rectangle bounds = new Rectangle(0, 0, 160, 119);
		Font font = new Font("Arial", Font.PLAIN, 24);
		DrawableText tlc = make("Jackdaws love my big sphinx of quartz", font,
				bounds, labelLocation, false, decoration, Locale.US);
		MockGraphicsProcessor g = new MockGraphicsProcessor();
		// Each drawn line is recorded as one DrawTextCommand, so the command count is the line
		// count, and each wrapped line keeps its trailing space.
		tlc.draw(g, null);
		List commands = g
				.getGraphicsCommands(MockGraphicsProcessor.DrawTextCommand.class);
		assertEquals(3, commands.size());
		assertEquals("Jackdaws love ",
				((MockGraphicsProcessor.DrawTextCommand) commands.get(0))
						.getText());
		assertEquals("my big sphinx ",
				((MockGraphicsProcessor.DrawTextCommand) commands.get(1))
						.getText());
		assertEquals("of quartz",
				((MockGraphicsProcessor.DrawTextCommand) commands.get(2))
						.getText());

		font = new Font("Arial", Font.PLAIN, 28);
		tlc = make("Jackdaws love my big sphinx of quartz", font, bounds,
				labelLocation, false, decoration, Locale.US);
		g = new MockGraphicsProcessor();
		tlc.draw(g, null);
		commands = g
				.getGraphicsCommands(MockGraphicsProcessor.DrawTextCommand.class);
		assertEquals(4, commands.size());
		assertEquals("Jackdaws ",
				((MockGraphicsProcessor.DrawTextCommand) commands.get(0))
						.getText());
		assertEquals("love my big ",
				((MockGraphicsProcessor.DrawTextCommand) commands.get(1))
						.getText());
		assertEquals("sphinx of ",
				((MockGraphicsProcessor.DrawTextCommand) commands.get(2))
						.getText());
		assertEquals("quartz",
				((MockGraphicsProcessor.DrawTextCommand) commands.get(3))
						.getText());

		// At 31 point only three lines fit in 119 pixels, so the third line is cut and ends in the
		// ellipsis U+2026 instead of "quartz".
		font = new Font("Arial", Font.PLAIN, 31);
		tlc = make("Jackdaws love my big sphinx of quartz", font, bounds,
				labelLocation, false, decoration, Locale.US);
		g = new MockGraphicsProcessor();
		tlc.draw(g, null);
		commands = g
				.getGraphicsCommands(MockGraphicsProcessor.DrawTextCommand.class);
		assertEquals(3, commands.size());
		assertEquals("Jackdaws ",
				((MockGraphicsProcessor.DrawTextCommand) commands.get(0))
						.getText());
		assertEquals("love my big ",
				((MockGraphicsProcessor.DrawTextCommand) commands.get(1))
						.getText());
		assertEquals("sphinx of \u2026",
				((MockGraphicsProcessor.DrawTextCommand) commands.get(2))
						.getText());

		// At 40 point "Jackdaws" is wider than 160, so the word is split ("Jackdaw", then "s love
		// …"); only the first two commands are checked.
		font = new Font("Arial", Font.PLAIN, 40);
		tlc = make("Jackdaws love my big sphinx of quartz", font, bounds,
				labelLocation, false, decoration, Locale.US);
		g = new MockGraphicsProcessor();
		tlc.draw(g, null);
		commands = g
				.getGraphicsCommands(MockGraphicsProcessor.DrawTextCommand.class);
		assertEquals("Jackdaw",
				((MockGraphicsProcessor.DrawTextCommand) commands.get(0))
						.getText());
		assertEquals("s love \u2026",
				((MockGraphicsProcessor.DrawTextCommand) commands.get(1))
						.getText());
	}

	public void testLayoutWithExtremeCases() {
		Rectangle bounds = new Rectangle(0, 0, 160, 120);
		Font font = new Font("Arial", Font.PLAIN, 1);
		DrawableText tlc = make("Jackdaws love my big sphinx of quartz", font,
				bounds, labelLocation, false, decoration, Locale.US);
		MockGraphicsProcessor g = new MockGraphicsProcessor();
		tlc.draw(g, null);
		List commands = g
				.getGraphicsCommands(MockGraphicsProcessor.DrawTextCommand.class);
		assertEquals(1, commands.size());
		assertEquals("Jackdaws love my big sphinx of quartz",
				((MockGraphicsProcessor.DrawTextCommand) commands.get(0))
						.getText());
		assertNotNull(tlc.getBoundary(BoundaryOption.UNTRANSFORMED));

		// At 200 point, and below in a 3x3 box, text that cannot fit still yields exactly one draw
		// command and a non-null boundary.
		font = new Font("Arial", Font.PLAIN, 200);
		tlc = make("Jackdaws love my big sphinx of quartz", font, bounds,
				labelLocation, false, decoration, Locale.US);
		g = new MockGraphicsProcessor();
		tlc.draw(g, null);
		commands = g
				.getGraphicsCommands(MockGraphicsProcessor.DrawTextCommand.class);
		assertEquals(1, commands.size());
		assertNotNull(tlc.getBoundary(BoundaryOption.UNTRANSFORMED));

		font = new Font("Arial", Font.PLAIN, 20);
		tlc = make("Jackdaws love my big sphinx of quartz", font, new Rectangle(
				0, 0, 3, 3), labelLocation, false, decoration, Locale.US);
		g = new MockGraphicsProcessor();
		tlc.draw(g, null);
		commands = g
				.getGraphicsCommands(MockGraphicsProcessor.DrawTextCommand.class);
		assertEquals(1, commands.size());
		assertNotNull(tlc.getBoundary(BoundaryOption.UNTRANSFORMED));
	}

	public void testLayoutofStringWithLineBreak() {
		// A width of 10000 rules out wrapping, so line counts come only from line breaks:
		// "First\n\nSecond" gives three lines, the middle one empty.
		DrawableText layouts = make("First Second",font, 0, 0, labelLocation, 10000, false,decoration, Locale.US);
		assertEquals(1,layouts.size());
		layouts = make("First\nSecond",font, 0, 0, labelLocation, 10000, false,decoration, Locale.US);
		assertEquals(2,layouts.size());
		layouts = make("First\n\nSecond",font, 0, 0, labelLocation, 10000, false,decoration, Locale.US);
		assertEquals(3,layouts.size());		
	}

	/**
	 * Lays text out against the given box: inside it, or around it within a 10000x10000 limit, and
	 * wraps the result in a DrawableText.
	 */
	private DrawableText make(String s, Font font, Rectangle bounds,
			LabelLocation labelLocation, boolean ignoreNewLines,
			BoxDecoration boxDecor, Locale locale) {
		TextContext context = new TextContext(font, locale, boxDecor);
		context.setIgnoreNewLines(ignoreNewLines);
		double textAngle = labelLocation.getAngleValue();
		PositionedText text;
		if (labelLocation.getWhere() == 500) {
			text = PositionedText.makeWithinShape(s, context, textAngle,
					labelLocation.makeLocationForPositionedText(), bounds);
		} else {
			text = PositionedText.makeAroundShape(s, context, new Dimension(
					10000, 10000), textAngle, labelLocation
					.makeLocationForPositionedText(), bounds);
		}
		return new DrawableText(text);
	}

	/**
	 * Lays text out in a column of the given width at x,y. It uses either a width-by-100000
	 * rectangle, so that only the width forces wrapping, or a 1x1 shape at x,y with a
	 * width-by-10000 limit.
	 */
	private DrawableText make(String s, Font font, int x, int y,
			LabelLocation labelLocation, int width, boolean ignoreNewLines,
			BoxDecoration boxDecor, Locale locale) {
		TextContext context = new TextContext(font, locale, boxDecor);
		context.setIgnoreNewLines(ignoreNewLines);
		double textAngle = labelLocation.getAngleValue();
		PositionedText text;
		if (labelLocation.getWhere() == 500) {
			text = PositionedText.makeWithinShape(s, context, textAngle,
					labelLocation.makeLocationForPositionedText(),
					new Rectangle(x, y, width, 100000));
		} else {
			text = PositionedText
					.makeAroundShape(
							s,
							context,
							new Dimension(width, 10000),
							textAngle,
							labelLocation.makeLocationForPositionedText(),
							new Rectangle(x, y, 1, 1));
		}
		return new DrawableText(text);
	}

	protected void setUp() throws Exception {
		// The image exists only to obtain a Graphics2D whose default font the tests reuse.
		image = new BufferedImage(100, 100, BufferedImage.TYPE_3BYTE_BGR);
		g = new Graphics2DProcessor(image.createGraphics());
		font = g.getFont();
		labelLocation = new LabelLocation(400, 400, 500);
		decoration = new BoxDecoration();
		decoration.setVisible(false);
	}

}
