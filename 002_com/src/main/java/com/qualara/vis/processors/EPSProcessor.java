/*
 * Renders drawing calls into Encapsulated PostScript. Between start and finish, draw, fill and
 * drawString append PostScript to an in-memory buffer, while setPaint, setStroke, setFont and
 * setClip only record the wanted state. writeColor, writeStroke, writeClip and selectfont emit
 * operators just when that state differs from what was last written. finish then writes the header
 * from startPS, which lists the fonts collected while drawing, followed by the buffered body,
 * optionally behind a binary header that carries a TIFF preview. start must run before any drawing
 * call, since it creates the writer.
 */
package com.qualara.vis.processors;

import com.qualara.vis.specification.Length;
import com.qualara.vis.util.FontUtility;
import com.qualara.vis.util.NamedColor;
import com.qualara.vis.util.format.Format;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class EPSProcessor extends GraphicsProcessor {
	/**
	 * Fixed to US symbols so decimals always use '.', which PostScript needs whatever the default
	 * locale; "0.###" keeps up to three fraction digits, so 2.4567 prints as 2.457.
	 */
	private static final DecimalFormat numberFormat = new DecimalFormat("0.###", new DecimalFormatSymbols(Locale.US));

	/**
	 * Writes into psbytes rather than the target stream, so the body can follow a header that is
	 * only complete at the end.
	 */
	private PrintWriter out;
	/**
	 * Zero means plain fills; any greater value makes fill hand the shape to PatternFiller.
	 */
	private int patternIndex = 0;
	private Paint patternColor;
	/**
	 * Replaced in start from the textAsPaths parameter: true fills text as glyph outlines, false
	 * shows it with a PostScript font.
	 */
	private boolean textAsPaths = true;
	/**
	 * Angle and pivot of the last rotate call; rotatexy turns about this point.
	 */
	private double rotationAngle;
	private double rotationX;
	private double rotationY;

	/**
	 * The next fields hold what callers asked for and the current fields hold what the output
	 * already has; the write methods compare the two and copy next into current after emitting.
	 */
	private Paint currentPaint = Color.black;
	private Paint nextPaint = Color.black;

	/**
	 * Compared by identity in writeClip, and setClip stores a fresh clone, so every setClip with a
	 * non-null area causes the clip to be rewritten at the next drawing call.
	 */
	private Area currentClip;
	private Area nextClip;

	private BasicStroke currentStroke = new BasicStroke(1f);
	private BasicStroke nextStroke;
	private Font currentFont;
	private Font nextFont;

	/**
	 * PostScript names of fonts passed to selectfont, listed in the header as needed resources;
	 * the set drops repeats.
	 */
	private Set requiredFonts = new HashSet();

	private final OutputStream stream;
	private ByteArrayOutputStream psbytes;
	private Dimension2D size;

	public EPSProcessor(OutputStream stream) {
		super(null, false);
		this.stream = stream;
	}

	public void draw(Shape s) {
		if (writeColor(false)) {
			writeStroke(false);
			writeClip();
			writeShapeAsPath(s);
			out.println(" s");
		}
	}

	/**
	 * Emits the outline with the short operators defined in startPS, one segment per line, all
	 * coordinates going through formatValue; quadratic segments are raised to cubics, so only m,
	 * l, c and x appear.
	 */
	private void writeShapeAsPath(Shape s) {
		double[] coords = new double[6];
		String lead = "";
		double lastx = 0, lasty = 0;
		boolean lastValid = false;
		for (PathIterator it = s.getPathIterator(null); !it.isDone(); it.next()) {
			int type = it.currentSegment(coords);
			switch (type) {
			case PathIterator.SEG_CLOSE: // x
				out.print(" x");
				lastValid = false;
				break;
			case PathIterator.SEG_CUBICTO: // x2 y2 x2' y2' x c
				out.print(lead);
				out.print(formatValue(coords[0]) + " ");
				out.print(formatValue(coords[1]) + " ");
				out.print(formatValue(coords[2]) + " ");
				out.print(formatValue(coords[3]) + " ");
				out.print(formatValue(coords[4]) + " ");
				out.print(formatValue(coords[5]) + " c");
				lastx = coords[4];
				lasty = coords[5];
				lastValid = true;
				break;
			case PathIterator.SEG_LINETO: // x y l
				out.print(lead);
				out.print(formatValue(coords[0]) + " ");
				out.print(formatValue(coords[1]) + " l");
				lastx = coords[0];
				lasty = coords[1];
				lastValid = true;
				break;
			case PathIterator.SEG_MOVETO: // x y m
				out.print(lead);
				out.print(formatValue(coords[0]) + " ");
				out.print(formatValue(coords[1]) + " m");
				lastx = coords[0];
				lasty = coords[1];
				lastValid = true;
				break;
			case PathIterator.SEG_QUADTO: {// x1 y1 x y c
				// The conversion needs the previous endpoint, which the other segment types keep
				// in lastx and lasty.
				assert lastValid;
				out.print(lead);
				// The cubic control points lie a third of the way from the quadratic control point
				// toward each end: from (0,0) with control (3,3) to (6,0) this prints 2 2 4 2 6 0
				// c.
				double xa = coords[0] + (lastx - coords[0]) / 3;
				double ya = coords[1] + (lasty - coords[1]) / 3;
				double xb = coords[0] + (coords[2] - coords[0]) / 3;
				double yb = coords[1] + (coords[3] - coords[1]) / 3;
				out.print(formatValue(xa) + " ");
				out.print(formatValue(ya) + " ");
				out.print(formatValue(xb) + " ");
				out.print(formatValue(yb) + " ");
				out.print(formatValue(coords[2]) + " ");
				out.print(formatValue(coords[3]) + " c");
				lastx = coords[2];
				lasty = coords[3];
				lastValid = true;
				break;
			}
			}
			out.print("\n");
			lead = " ";
		}
	}

	public void drawString(String text, float x, float y) {
		if (textAsPaths) {
			// The outline goes through fill, so color, clip and pattern settings apply to text as
			// to any shape.
			GlyphVector glyphVector = nextFont.createGlyphVector(FontUtility.getFontRenderContext(), text);
			Shape outline = glyphVector.getOutline(x, y);
			fill(outline);
		} else {
			selectfont(nextFont);
			out.println(x + " " + y + " m");
			// Each char is written as zero-padded hex, two digits up to 0xFF and four above.
			out.println("<" + stringToCharCodes(text) + "> show");
		}
	}

	private void selectfont(Font font) {
		nextFont = font;
		if (nextFont.equals(currentFont))
			return;

		int size = nextFont.getSize();
		// The negative y entry mirrors glyphs so they stand upright under the page-wide y flip
		// from startPS; size 12 gives [12 0 0 -12 0 0].
		out.println("/" + nextFont.getPSName() + " [" + size + " 0 0 " + -size + " 0 0] selectfont");
		currentFont = nextFont;

		requiredFonts.add(nextFont.getPSName());
	}

	/**
	 * Moves the pivot to the origin, rotates and moves back, so an angle of pi/2 radians prints 90
	 * rotate about (rotationX, rotationY); the change adds to the current matrix and is not undone
	 * here.
	 */
	private void rotatexy(double angle) {
		if (angle == 0.0) {
			return;
		}
		out.println(formatValue(rotationX) + " " + formatValue(rotationY) + " translate");
		out.println(formatValue(Math.toDegrees(angle)) + " rotate");
		out.println(formatValue(-rotationX) + " " + formatValue(-rotationY) + " translate");
	}

	/**
	 * Whitespace inside a PostScript hex string is ignored, so the separating spaces are harmless;
	 * "Ab" yields "41 62 ".
	 */
	private String stringToCharCodes(String text) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			b.append(String.format(c > 0xFF ? "%04x" : "%02x", (int) c));
			b.append(' ');
		}
		return b.toString();
	}

	@Override
	protected void drawInternal(DrawableText layout) {
		// Brings clip, stroke and font up to date before the layout calls back into this
		// processor; nothing is drawn when the current color is fully transparent.
		writeClip();
		writeStroke(false);
		selectfont(layout.getFont());

		if (writeColor(false)) {
			layout.draw(this, null);
		}
	}

	public void fill(Shape s) {
		writeClip();
		// In pattern mode the color is synced but its visibility result is ignored, and
		// PatternFiller receives both the pattern color and the current paint.
		if (patternIndex > 0) {
			writeColor(false);
			PatternFiller.fill(this, s, patternIndex, patternColor, currentPaint);
		} else {
			if (writeColor(false)) {
				writeShapeAsPath(s);
				out.println(" f");
			}
		}
	}

	/**
	 * Returns whether the next color has nonzero alpha, which draw and fill use to skip invisible
	 * shapes; NamedColor.getMainColor reduces any Paint to one RGB color, and alpha itself is
	 * never written.
	 */
	private boolean writeColor(boolean forceWrite) {
		Color nextColor = NamedColor.getMainColor(nextPaint);

		if (!currentPaint.equals(nextPaint) || forceWrite) {

			Color currentColor = NamedColor.getMainColor(currentPaint);

			// A transparent next color is not written, yet currentPaint still advances below;
			// forceWrite prints regardless. Color(255,128,0) prints 1 0.502 0 setrgbcolor.
			if (!nextColor.equals(currentColor) && nextColor.getAlpha() != 0 || forceWrite) {
				out.println(formatValue(nextColor.getRed() / 255.) + " " + formatValue(nextColor.getGreen() / 255.)
						+ " " + formatValue(nextColor.getBlue() / 255.) + " setrgbcolor");
			}
			currentPaint = nextPaint;
		}

		return nextColor.getAlpha() != 0;
	}

	@Override
	public void rotate(double theta, float x, float y) {
		// Unlike paint or stroke, the rotation is emitted at once.
		rotationAngle = theta;
		rotationX = x;
		rotationY = y;
		rotatexy(rotationAngle);
	}

	public void setPaint(Paint paint) {
		nextPaint = paint;
	}

	public void setStroke(BasicStroke s) {
		nextStroke = s;
	}

	public void setFont(Font font) {
		nextFont = font;
	}

	public Color getColor() {
		return NamedColor.getMainColor(nextPaint);
	}

	public Font getFont() {
		return nextFont;
	}

	/**
	 * Cloning keeps later changes to the caller's Area out of the clip that writeClip will emit.
	 */
	protected void setClip(Area clip) {
		if (clip != null)
			nextClip = (Area) clip.clone();
		else
			nextClip = null;
	}

	/**
	 * cr pops the state saved by the last cs while carrying line, dash, color, font and matrix
	 * settings across, so only the old clip is lost; cs then saves again so the next change can be
	 * undone the same way. A null clip leaves drawing unclipped.
	 */
	private void writeClip() {
		if (nextClip != currentClip) {
			out.print("cr cs ");
			if (nextClip != null) {
				writeShapeAsPath(nextClip);
				out.println(" clip newpath");
			}

			currentClip = nextClip;
		}
	}

	private void writeStroke(boolean forceWrite) {
		if (!nextStroke.equals(currentStroke) || forceWrite) {
			if (currentStroke.getLineWidth() != nextStroke.getLineWidth() || forceWrite)
				out.println(formatValue(nextStroke.getLineWidth()) + " setlinewidth");

			float[] dashing = nextStroke.getDashArray();
			if (!Arrays.equals(dashing, currentStroke.getDashArray()) || forceWrite) {
				if (dashing == null || dashing.length == 0) {
					out.println("[] 0 setdash");
				} else {
					out.print("[");
					out.print(formatValue(dashing[0]));
					for (int i = 1; i < dashing.length; i++) {
						out.print(" " + formatValue(dashing[i]));
					}
					out.println("] 0 setdash");
				}
			}

			// PostScript rejects a miter limit below 1, so smaller values are raised to 1.
			if (currentStroke.getMiterLimit() != nextStroke.getMiterLimit() || forceWrite)
				out.println(formatValue(Math.max(1, nextStroke.getMiterLimit())) + " setmiterlimit");

			// The line join follows the end cap, not the stroke's join setting: butt writes 0,
			// square 2 and round 1 for both.
			if (currentStroke.getEndCap() != nextStroke.getEndCap() || forceWrite)
				if (nextStroke.getEndCap() == BasicStroke.CAP_BUTT) {
					out.println("0 setlinecap 0 setlinejoin");
				} else if (nextStroke.getEndCap() == BasicStroke.CAP_SQUARE) {
					out.println("2 setlinecap 2 setlinejoin");
				} else {
					out.println("1 setlinecap 1 setlinejoin");
				}

			currentStroke = nextStroke;
		}
	}

	public void start(Dimension2D size) {
		try {
			// Boolean.valueOf gives false for a missing parameter, so text is shown with fonts
			// unless the value reads true, ignoring case.
			textAsPaths = Boolean.valueOf((String) parameters.get("textAsPaths"));
			psbytes = new ByteArrayOutputStream();
			out = new PrintWriter(new OutputStreamWriter(psbytes, "UTF-8"));
			this.size = size;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the EPS header, procedure definitions and initial transform; with a TIFF preview it
	 * also runs once into a scratch buffer to measure its size.
	 */
	private void startPS(Dimension2D size, OutputStream os) {
		PrintWriter out = new PrintWriter(os);
		out.println("%!PS-Adobe-3.0 EPSF-3.0");

		double userScale = 1.0;

		if (parameters.containsKey("scale")) {

			try {
				userScale = Double.parseDouble((String) parameters.get("scale"));
			} catch (NumberFormatException e) {
			}
		}

		// Converts drawing units to points: 72 divided by the pixel length Length reports for
		// 72pt, times the user scale, which stays 1 if unparsable; the bounding box is the drawing
		// size times this factor, truncated to whole numbers.
		double scale = 72. / new Length("72pt").getValueInPixels(100.0F) * userScale;

		Rectangle2D boundingBox = new Rectangle2D.Double(0.0, 0.0, size.getWidth() * scale, size.getHeight() * scale);

		out.println("%%BoundingBox: " + (int)boundingBox.getMinX() + " " + (int)boundingBox.getMinY() + " "
				+ (int)boundingBox.getMaxX() + " " + (int)boundingBox.getMaxY());
		out.println("%%Title: Chart");

		if (parameters.containsKey("creator"))
			out.println("%%Creator: (" + parameters.get("creator") + ")");
		else
			out.println("%%Creator: (" + getVersionString() + ")");

		out.println("%%CreationDate: (" + Format.DATETIME_PARSER.format(new Date()) + ")");

		// The first font goes on the DocumentNeededResources line and each further one on a %%+
		// continuation line; with no fonts neither is written.
		Iterator iterator = requiredFonts.iterator();
		if (iterator.hasNext()) {
			String fontName = (String) iterator.next();
			out.println("%%DocumentNeededResources: font " + fontName);
		}

		while (iterator.hasNext()) {
			String fontName = (String) iterator.next();
			out.println("%%+ font " + fontName);
		}

		out.println("/m { moveto } def");
		out.println("/x { closepath } def");
		out.println("/c { curveto } def");
		out.println("/l { lineto } def");
		out.println("/s { stroke } def");
		out.println("/f { fill } def");
		out.println("/flip { 1 -1 scale } def");
		// cr pushes line width, cap, join, miter limit, dash, color, font and matrix onto the
		// operand stack, runs grestore, then sets them back in reverse order.
		out.println("/cs { gsave } def\n " + "/cr { currentlinewidth currentlinecap currentlinejoin "
				+ "currentmiterlimit currentdash currentrgbcolor currentfont matrix currentmatrix\n" + "grestore\n"
				+ "setmatrix setfont setrgbcolor setdash setmiterlimit setlinejoin setlinecap setlinewidth } def\n");

		out.println("gsave");
		// Moving the origin up by the page height and scaling y by the negated factor makes y grow
		// downward, as in Java2D.
		out.println("0 " + formatValue(boundingBox.getHeight()) + " translate");
		out.println(scale + " -" + scale + " scale");
		setPaint(Color.black);
		setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		// Opens the first saved state, so the first cr in writeClip and the cr grestore in finish
		// have one to restore.
		out.println("cs");
		out.flush();
	}

	/**
	 * Little-endian order: 30 is written as bytes 1E 00 00 00.
	 */
	private void write4bytes(OutputStream stream, int v) throws IOException {
		stream.write(v & 0xff);
		stream.write((v >> 8) & 0xff);
		stream.write((v >> 16) & 0xff);
		stream.write((v >> 24) & 0xff);

	}

	/**
	 * Returns a short string describing the version of the application.
	 */
	private String getVersionString() {
		// get Implementation-Version from manifest
		Package vizxml = Package.getPackage("com.qualara.vis.engine");
		if (vizxml != null)
			return "ViZml " + vizxml.getImplementationVersion();
		else
			return "ViZml";
	}

	/**
	 * Closes the body writer, then writes header and body to the target stream; failures surface
	 * as IllegalStateException.
	 */
	public void finish() {
		// cr ends the state opened by the trailing cs of startPS, and grestore matches its gsave;
		// each clip change pops and pushes once, so the levels stay balanced.
		out.println("cr grestore");
		out.close();

		if (parameters.containsKey("tiff")) {

			try {
				byte[] ps = psbytes.toByteArray();
				byte[] tiff = (byte[])(byte[]) parameters.get("tiff");
				if (tiff != null) {
					// Seven 4-byte words plus a 2-byte field make 30 bytes, so the TIFF starts at
					// offset 30 and the PostScript right after it: a fixed first word, PostScript
					// offset and length, two zero words, TIFF offset and length, then 0xFFFF.
					write4bytes(stream, 0xc6d3d0c5);
					write4bytes(stream, 30 + tiff.length);
					// The PostScript length covers both the startPS header and the buffered body.
					write4bytes(stream, getPSHeaderSize(ps, size));
					write4bytes(stream, 0);
					write4bytes(stream, 0);
					write4bytes(stream, 30);
					write4bytes(stream, tiff.length);
					stream.write(0xff);
					stream.write(0xff);
					stream.write(tiff);
					startPS(size, stream);
					stream.write(ps);
					stream.close();
				}
			} catch (Exception ex) {
				throw new IllegalStateException("Error while processing EPS: " + ex.getMessage());
			}
		} else {
			try {
				startPS(size, stream);
				byte[] ps = psbytes.toByteArray();
				stream.write(ps);
				stream.close();
			} catch (IOException e) {
				try {
					stream.close();
				} catch (IOException ignored) {
				}
				throw new IllegalStateException("Error while processing EPS: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Measures the header by rendering it into a scratch buffer, then adds the body length.
	 */
	private int getPSHeaderSize(byte[] ps, Dimension2D size) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		startPS(size, b);
		return ps.length + b.size();
	}

	private static String formatValue(double v) {
		return numberFormat.format(v);
	}

	public void setPattern(int patternIndex, Paint patternColor) {
		this.patternIndex = patternIndex;
		this.patternColor = patternColor;
	}
}
