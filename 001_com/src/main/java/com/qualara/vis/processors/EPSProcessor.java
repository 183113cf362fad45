/*
 * Records drawing calls as PostScript in a memory buffer, then on finish writes the EPS prolog
 * followed by that buffer to the target stream, optionally behind a binary header with a TIFF
 * preview. Setters only store a pending paint, stroke, clip or font. Each draw, fill or text call
 * emits operators just for the state that differs from what was last written. Because the prolog
 * is produced after the body, it can list every font the body selected. start must run before any
 * drawing, since it creates the writer, and finish must run last.
 */
package com.qualara.vis.processors;

import com.qualara.vis.specification.Length;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.NamedColor;
import com.qualara.vis.util.StringUtilities;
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

/**
 * A processor that writes an EPS document.
 */

@Copyright(
"\r\n" +
"\r\n" +
"Licensed Materials - Property of Example Corp\r\n" + 
"\r\n" +
"Example Products: Visualization Platform\r\n" + 
"\r\n" +
"(C) Copyright Example Corp. 2003, 2011\r\n" + 
"\r\n" +
"US Government Users Restricted Rights - Use, duplication or\r\n" + 
"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" + 
"\r\n")
public class EPSProcessor extends GraphicsProcessor {
	
	/**
	 * The US symbols keep the decimal separator a period whatever the default locale, since
	 * PostScript reads only that form; up to three fractional digits are kept, so 12.3456 is
	 * written as 12.346.
	 */
	private static final DecimalFormat numberFormat = new DecimalFormat("0.###", new DecimalFormatSymbols(Locale.US));

	/**
	 * Writer over psbytes for the drawing body; it is created in start and closed in finish.
	 */
	private PrintWriter out;
	private int patternIndex = 0;
	private Paint patternColor;
	private boolean textAsPaths = true;
	/**
	 * Pivot of the last rotation, used by rotatexy for its translate, rotate, translate sequence.
	 */
	private double rotationAngle;
	private double rotationX;
	private double rotationY;
	/**
	 * The current values are what the PostScript already holds; the next values are what the
	 * following drawing call should use.
	 */
	private Paint currentPaint = Color.black;
	private Paint nextPaint = Color.black;
	/**
	 * Compared by reference in writeClip, and setClip stores a fresh clone each time, so every
	 * setClip call counts as a change even when the area is equal.
	 */
	private Area nextClip;
	private Area currentClip;
	private BasicStroke currentStroke = new BasicStroke(1.0f);
	private BasicStroke nextStroke = currentStroke;
	private Font currentFont, nextFont;
	/**
	 * PostScript font names; as a set, a font used many times is listed once in the prolog.
	 */
	private Set requiredFonts = new HashSet();
	private final OutputStream stream;
	private ByteArrayOutputStream psbytes;
	private Dimension2D size;

	/**
	 * Construct the processor using the specified stream.
	 * @param stream output stream.
	 */
	public EPSProcessor(OutputStream stream) {
		super(null, false);
		this.stream = stream;
	}

	/** {@inheritDoc} */
	public void draw(Shape shape) {
		// For a fully transparent colour nothing is emitted, not even the stroke or clip.
		if (!writeColor(false)) {
			return;
		}

		writeStroke(false);
		writeClip();

		writeShapeAsPath(shape);

		out.println(" s");
	}

	/**
	 * Writes one operator per segment, each on its own line, using the m, l, c and x procedures
	 * defined in startPS. No painting operator is added, so the caller appends s, f or clip.
	 */
	private void writeShapeAsPath(Shape clip) {
		double[] coords = new double[6];
		String sep = "";
		double lastX = 0;
		double lastY = 0;
		boolean start = false;
		PathIterator path = clip.getPathIterator(null);
		while (!path.isDone()) {
			switch (path.currentSegment(coords)) {
				case PathIterator.SEG_MOVETO:
					out.print(sep);
					out.print(format(coords[0]) + " ");
					out.print(format(coords[1]) + " m");
					lastX = coords[0];
					lastY = coords[1];
					start = true;
					break;
				case PathIterator.SEG_LINETO:
					out.print(sep);
					out.print(format(coords[0]) + " ");
					out.print(format(coords[1]) + " l");
					lastX = coords[0];
					lastY = coords[1];
					start = true;
					break;
				case PathIterator.SEG_QUADTO:
					// PostScript has no quadratic curves; convert to a cubic one
					assert start;
					out.print(sep);
					// Cubic control points lie two thirds of the way from each end to the
					// quadratic control. For a start at 0, control at 3 and end at 6, x1 = 3 + (0
					// - 3) / 3 = 2 and x2 = 3 + (6 - 3) / 3 = 4.
					double x1 = coords[0] + (lastX - coords[0]) / 3;
					double y1 = coords[1] + (lastY - coords[1]) / 3;
					double x2 = coords[0] + (coords[2] - coords[0]) / 3;
					double y2 = coords[1] + (coords[3] - coords[1]) / 3;
					out.print(format(x1) + " ");
					out.print(format(y1) + " ");
					out.print(format(x2) + " ");
					out.print(format(y2) + " ");
					out.print(format(coords[2]) + " ");
					out.print(format(coords[3]) + " c");
					lastX = coords[2];
					lastY = coords[3];
					start = true;
					break;
				case PathIterator.SEG_CUBICTO:
					out.print(sep);
					out.print(format(coords[0]) + " ");
					out.print(format(coords[1]) + " ");
					out.print(format(coords[2]) + " ");
					out.print(format(coords[3]) + " ");
					out.print(format(coords[4]) + " ");
					out.print(format(coords[5]) + " c");
					lastX = coords[4];
					lastY = coords[5];
					start = true;
					break;
				case PathIterator.SEG_CLOSE:
					out.print(" x");
					start = false;
					break;
			}

			out.print("\n");

			// Only the first segment has no leading space.
			sep = " ";
			path.next();
		}
	}

	/** {@inheritDoc} */
	public void drawString(String str, float x, float y) {
		// Text is emitted as filled glyph outlines of nextFont, so the glyphs go through fill with
		// its clip, colour and pattern handling.
		GlyphVector glyphVector = nextFont.createGlyphVector(
		        getFontRenderContext(), str);
		Shape clip = glyphVector.getOutline(x, y);
		fill(clip);
	}

	/**
	 * The font matrix has a negative y scale because startPS flips the page. A 12 point font gives
	 * [12 0 0 -12 0 0], which keeps glyphs upright. Nothing is written when the font equals the
	 * one last selected.
	 */
	private void selectfont(Font font) {
		nextFont = font;
		if (nextFont.equals(currentFont)) {
			return;
		}

		int size = nextFont.getSize();
		out.println("/" + nextFont.getPSName() + " [" + size + " 0 0 " + (-size) + " 0 0] selectfont");
		currentFont = nextFont;
		requiredFonts.add(nextFont.getPSName());
	}

	private void rotatexy(double theta) {
		if (theta == 0)
			return;

		out.println(format(rotationX) + " " + format(rotationY) + " translate");
		// Java angles are in radians; PostScript rotate takes degrees.
		out.println(format(Math.toDegrees(theta)) + " rotate");
		out.println(format(-rotationX) + " " + format(-rotationY) + " translate");
	}

	private String stringToCharCodes(String text) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c != '\n') {
				result.append(Integer.toHexString(c));
				result.append(' ');
			}
		}
		return result.toString();
	}

	protected void drawInternal(DrawableText text) {
		writeClip();
		writeStroke(false);
		// The font is selected before the transparency check, so it is recorded in requiredFonts
		// even for invisible text.
		selectfont(text.getFont());

		if (!writeColor(false)) {
			return;
		}

		text.draw(this, null);
	}

	/** {@inheritDoc} */
	public void fill(Shape shape) {
		writeClip();
		// With a pattern set, writeColor still runs but its result is not checked. PatternFiller
		// receives currentPaint as writeColor just updated it.
		if (patternIndex > 0) {
			writeColor(false);
			PatternFiller.fill(this, shape, patternIndex, patternColor, currentPaint);
			return;
		}
		if (!writeColor(false)) {
			return;
		}

		writeShapeAsPath(shape);
		out.println(" f");
	}

	/**
	 * Returns whether the pending paint is visible, meaning its main colour has a nonzero alpha.
	 * setrgbcolor is written only when the main colour changed and is visible, or when forced. For
	 * example, 255, 128, 0 becomes "1 0.502 0 setrgbcolor".
	 */
	private boolean writeColor(boolean force) {
		Color newColor = NamedColor.getMainColor(nextPaint);
		if (currentPaint.equals(nextPaint) && !force) {
		    return newColor.getAlpha() != 0;
		}

		Color oldColor = NamedColor.getMainColor(currentPaint);

		if ((!newColor.equals(oldColor) && newColor.getAlpha() != 0) || force) {
			out.println(format(newColor.getRed() / 255.0) + " " + format(newColor.getGreen() / 255.0) + " "
			        + format(newColor.getBlue() / 255.0) + " setrgbcolor");
		}
		// currentPaint follows nextPaint even when transparent. A later switch back to a visible
		// colour then differs from it and is written again.
		currentPaint = nextPaint;
		return newColor.getAlpha() != 0;
	}

	/** {@inheritDoc} */
	public void rotate(double theta, float x, float y) {
		// Unlike paint and stroke, a rotation is written at once rather than deferred.
		rotationAngle = theta;
		rotationX = x;
		rotationY = y;
		rotatexy(rotationAngle);
	}

	/** {@inheritDoc} */
	public void setPaint(Paint paint) {
		nextPaint = paint;
	}

	/** {@inheritDoc} */
	public void setStroke(BasicStroke stroke) {
		assert stroke != null;
		nextStroke = stroke;
	}

	/** {@inheritDoc} */
	public void setFont(Font font) {
		nextFont = font;
	}

	/** {@inheritDoc} */
	public Color getColor() {
		return NamedColor.getMainColor(nextPaint);
	}

	/** {@inheritDoc} */
	public Font getFont() {
		return nextFont;
	}

	/** {@inheritDoc} */
	protected void setClip(Area clip) {
		super.setClip(clip);
		if (clip != null) {
			// The clone keeps later changes to the caller's area out of the pending clip.
			nextClip = (Area) clip.clone();
		} else {
			nextClip = null;
		}
	}

	private void writeClip() {
		if (nextClip != currentClip) {
			// cr undoes the save made by the last cs but carries over the line settings, colour,
			// font and matrix, so only the old clip is dropped. cs then saves again, and a new
			// clip, if any, is intersected onto a clean state.
			out.print("cr cs ");
			if (nextClip != null) {
				writeShapeAsPath(nextClip);
				out.println(" clip newpath");
			}
			currentClip = nextClip;
		}
	}

	private void writeStroke(boolean force) {
		// Each stroke attribute is written only when it differs from the current stroke, unless
		// forced.
		if (nextStroke.equals(currentStroke) && !force) {
			return;
		}

		if (currentStroke.getLineWidth() != nextStroke.getLineWidth() || force) {
			out.println(format(nextStroke.getLineWidth()) + " setlinewidth");
		}

		float[] nextDash = nextStroke.getDashArray();
		if (!Arrays.equals(nextDash, currentStroke.getDashArray()) || force) {
			if (nextDash != null && nextDash.length != 0) {
				out.print("[");
				out.print(format(nextDash[0]));
				for (int i = 1; i < nextDash.length; i++) {
					out.print(" " + format(nextDash[i]));
				}
				out.println("] 0 setdash");
			} else {
				out.println("[] 0 setdash");
			}
		}

		if (currentStroke.getMiterLimit() != nextStroke.getMiterLimit() || force) {
			// PostScript setmiterlimit rejects values below 1, so smaller limits are raised to 1.
			out.println(format(Math.max(1, nextStroke.getMiterLimit())) + " setmiterlimit");
		}

		if (currentStroke.getEndCap() != nextStroke.getEndCap() || force) {
			// The line join is not read from the stroke; it is chosen from the end cap together
			// with it.
			if (nextStroke.getEndCap() == BasicStroke.CAP_BUTT) {
				out.println("0 setlinecap 0 setlinejoin");
			} else if (nextStroke.getEndCap() == BasicStroke.CAP_SQUARE) {
				out.println("2 setlinecap 2 setlinejoin");
			} else {
				out.println("1 setlinecap 1 setlinejoin");
			}
		}

		currentStroke = nextStroke;
	}

	/** {@inheritDoc} */
	public void start(Dimension2D size) {
		try {
			textAsPaths = Boolean.valueOf((String) parameters.get("textAsPaths"));

			psbytes = new ByteArrayOutputStream();
			// psbytes holds the body until finish, when the prolog can be written ahead of it.
			out = new PrintWriter(new OutputStreamWriter(psbytes, "UTF-8"));
			this.size = size;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void startPS(Dimension2D size, OutputStream datastream) {
		PrintWriter out = new PrintWriter(datastream);
		out.println("%!PS-Adobe-3.0 EPSF-3.0");

		double scale = 1.0;
		if (parameters.containsKey("scale"))
			try {
				// An unparsable scale is ignored and 1.0 is kept.
				scale = StringUtilities.parseDouble((String) parameters.get("scale"));
			} catch (NumberFormatException e) {
			}
		// Turns one pixel into points: 72 divided by the pixel length Length reports for 72pt,
		// times the scale parameter.
		double pointsizeratio = 72.0 / (new Length("72pt")).getValueInPixels(100.0f) * scale;
		Rectangle2D bounds = new Rectangle2D.Double(0, 0, size.getWidth() * pointsizeratio, size.getHeight()
		        * pointsizeratio);
		// Bounds are truncated to whole points, as the %%BoundingBox comment takes integers.
		out.println("%%BoundingBox: " + (int) bounds.getMinX() + " " + (int) bounds.getMinY() + " "
		        + (int) bounds.getMaxX() + " " + (int) bounds.getMaxY());
		out.println("%%Title: Chart");
		if (parameters.containsKey("creator")) {
			out.println("%%Creator: (" + parameters.get("creator") + ")");
		} else {
			out.println("%%Creator: (" + getVersionString() + ")");
		}

		out.println("%%CreationDate: (" + Format.DATETIME_PARSER.format(new Date()) + ")");
		Iterator i = requiredFonts.iterator();
		// The first font goes on the DocumentNeededResources line, and any others go on %%+
		// continuation lines.
		if (i.hasNext()) {
			String name = (String) i.next();
			out.println("%%DocumentNeededResources: font " + name);
		}
		while (i.hasNext()) {
			String name = (String) i.next();
			out.println("%%+ font " + name);
		}
		out.println("/m { moveto } def");
		out.println("/x { closepath } def");
		out.println("/c { curveto } def");
		out.println("/l { lineto } def");
		out.println("/s { stroke } def");
		out.println("/f { fill } def");
		out.println("/flip { 1 -1 scale } def");
		out.println("/cs { gsave } def\n"
		        + " /cr { currentlinewidth currentlinecap currentlinejoin currentmiterlimit currentdash currentrgbcolor currentfont matrix currentmatrix\n"
		        + "grestore\n" + "setmatrix setfont setrgbcolor setdash setmiterlimit setlinejoin setlinecap setlinewidth } def\n");

		out.println("gsave");
		// Together with the scale below, this moves the origin to the top left and makes y grow
		// downward, as in Java2D.
		out.println("0 " + format(bounds.getHeight()) + " translate");
		out.println(pointsizeratio + " -" + pointsizeratio + " scale");
		setPaint(Color.black);
		setStroke(new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		// Matches the first cr emitted by writeClip and the cr in finish.
		out.println("cs");
		out.flush();
	}

	/**
	 * Writes the value least significant byte first, as the binary EPS header expects.
	 */
	private void write4bytes(OutputStream stream, int value) throws IOException {
		stream.write(value & 0xFF);
		stream.write((value >> 8) & 0xFF);
		stream.write((value >> 16) & 0xFF);
		stream.write((value >> 24) & 0xFF);
	}

	private String getVersionString() {
		Package p = Package.getPackage("com.qualara.vis.engine");
		if (p != null) {
			return "ViZml " + p.getImplementationVersion();
		} else {
			return "ViZml";
		}
	}

	/** {@inheritDoc} */
	public void finish() {
		// Closes the last cs save and the outer gsave written by startPS.
		out.println("cr grestore");
		out.close();

		if (parameters.containsKey("tiff")) {
			try {
				byte[] psdata = psbytes.toByteArray();
				// If the key is present but its value is null, nothing is written and the stream
				// is left open.
				byte[] data = (byte[]) parameters.get("tiff");

				if (data != null) {
					// binary EPS header with a TIFF preview
					write4bytes(stream, 0xC6D3D0C5);
					write4bytes(stream, 30 + data.length);
					// The PostScript length covers the prolog as well as the body, so the prolog
					// is rendered into a scratch buffer to measure it.
					write4bytes(stream, getPSHeaderSize(psdata, size));
					write4bytes(stream, 0);
					write4bytes(stream, 0);
					write4bytes(stream, 30);
					write4bytes(stream, data.length);
					stream.write(0xFF);
					stream.write(0xFF);

					stream.write(data);
					startPS(size, stream);
					stream.write(psdata);
					stream.close();
				}
			} catch (Exception e) {
				throw new IllegalStateException("Error while processing EPS: " + e.getMessage());
			}
		} else {
			try {
				startPS(size, stream);

				byte[] psdata = psbytes.toByteArray();
				stream.write(psdata);
				stream.close();
			} catch (IOException e) {
				// The stream is closed before the failure is rethrown.
				try {
					stream.close();
				} catch (IOException ignored) {
				}
				throw new IllegalStateException("Error while processing EPS: " + e.getMessage(), e);
			}
		}
	}

	private int getPSHeaderSize(byte[] psdata, Dimension2D size) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		startPS(size, os);
		return psdata.length + os.size();
	}

	private static String format(double number) {
		return numberFormat.format(number);
	}

	/** {@inheritDoc} */
	public void setPattern(int patternIndex, Paint patternColor) {
		// A patternIndex above zero makes fill hand shapes to PatternFiller instead of writing
		// them directly.
		this.patternIndex = patternIndex;
		this.patternColor = patternColor;
	}
}
