/*
 * Records two-dimensional drawing calls into an EMF through a native GDIP graphics handle, and
 * keeps the paint, stroke, font, clip and rotation state that each call reads. The constructor
 * creates the native graphics; draw, fill, drawString and drawImage each wrap their input in
 * short-lived GDIP pen, brush, path or bitmap objects, make the native call and dispose those
 * objects. Rotation is held three ways: currentTransform, degreeRotation in degrees and theta in
 * radians, and the text methods read all of them. The EMF bytes exist only after dispose, because
 * getResult returns the result field, which only dispose assigns.
 */
package com.qualara.vis.processors.emf.gdip.resource;

import com.qualara.vis.processors.emf.gdip.GDIP;
import com.qualara.vis.processors.emf.gdip.GDIPMgr;
import com.qualara.vis.processors.emf.gdip.paras.EmfGraphics;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.RadialGradient;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.Bidi;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A class represents a graphics for GDIP.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\n")
public class GDIPGraphics extends GDIPResource {

	/**
	 * The GDIP instance is taken once per object from the manager singleton and is used for every
	 * native call.
	 */
	private GDIP gdip = GDIPMgr.getInstance().getGdip();

	/**
	 * Only setPaint with a Color updates this, so after a gradient paint it keeps the last solid
	 * color; draw builds pens from it, and it is null until a Color is set.
	 */
	private Color currentColor;
	private Paint currentPaint = Color.black;
	private BasicStroke currentStroke;
	private Font currentFont;
	private AffineTransform currentTransform;
	/**
	 * Both handles come back from NewEMFGraphics through the EmfGraphics out-parameter and are
	 * handed back to DeleteEMFGraphics in dispose.
	 */
	private long emfHandle;
	private long streamHandle;

	/**
	 * degreeRotation is summed by every rotation, but theta only by the public rotate, so the two
	 * can disagree if the private rotate is called alone.
	 */
	private double degreeRotation = 0.0;
	private double theta = 0.0;
	private Area currentClip;

	private Rectangle2D imageSize;

	private byte[] result;

	/**
	 * checkGDIP runs before any native call, so a failed GDIP check throws before a handle exists.
	 */
	public GDIPGraphics(Rectangle2D imageSize) throws GDIPException {
		this.imageSize = imageSize;
		GDIPMgr.getInstance().checkGDIP();
		EmfGraphics emfGraphics = new EmfGraphics();
		this.handle = gdip.NewEMFGraphics(imageSize, emfGraphics);
		this.emfHandle = emfGraphics.emfHandle;
		this.streamHandle = emfGraphics.streamHandle;
		init();
	}

	/**
	 * Initialize the graphics, including smoothing.
	 *
	 * @throws GDIPException
	 */
	private void init() throws GDIPException {
		gdip.Graphics_SetSmoothingMode(handle, 2);
	}

	public void setPaint(Paint paint) {
		currentPaint = paint;
		if (paint instanceof Color)
			currentColor = (Color)currentPaint;
	}

	/**
	 * This returns the current paint, which may be a gradient.
	 */
	public Paint getPaint() {
		return currentPaint;
	}

	public Color getColor() {
		return currentColor;
	}

	public void setStroke(Stroke stroke) {
		// A stroke that is not a BasicStroke is ignored and the previous stroke stays in use.
		if (!(stroke instanceof BasicStroke))
			return;
		currentStroke = (BasicStroke) stroke;
	}

	public void setFont(Font font) {
		currentFont = font;
	}

	public Font getFont() {
		return currentFont;
	}

	public void draw(Shape shape) throws GDIPException {
		// Shapes whose bounds miss the image make no native call; otherwise the pen and path live
		// only for this one call.
		if (intersects(shape.getBounds2D())) {
			GDIPPen gdipPen = new GDIPPen(currentStroke, currentColor);
			GDIPPath gdipPath = new GDIPPath(shape);
			gdip.Graphics_DrawPath(handle, gdipPen.getHandle(), gdipPath.getHandle());
			gdipPath.dispose();
			gdipPen.dispose();
		}
	}

	public void fill(Shape shape) throws GDIPException {
		if (intersects(shape.getBounds2D())) {
			GDIPPath gdipPath = new GDIPPath(shape);
			GDIPBrush gdipBrush = null;
			// A RadialGradient brush is built with the path as well, while any other paint needs
			// only the paint itself.
			if (currentPaint instanceof RadialGradient) {
				gdipBrush = new GDIPBrush((RadialGradient) currentPaint, gdipPath);
			} else {
				gdipBrush = new GDIPBrush(currentPaint);
			}
			gdip.Graphics_FillPath(handle, gdipBrush.handle, gdipPath.getHandle());
			gdipPath.dispose();
			gdipBrush.dispose();
		}
	}

	public void rotate(double theta, double x, double y) {
		rotate(theta);
		// The total angle is kept so that makeRotatedFont can rotate glyphs by it.
		this.theta += theta;
	}

	private void rotate(double theta) {
		double m00 = Math.cos(theta);
		double m01 = Math.sin(theta);
		double m10 = -Math.sin(theta);
		double m11 = Math.cos(theta);
		double m02 = 0;
		double m12 = 0;
		if (currentTransform == null) {
			currentTransform = new AffineTransform();
		}
		// Concatenating applies the rotation inside the existing coordinate space, so successive
		// rotations add up.
		currentTransform.concatenate(new AffineTransform(m00, m01, m10, m11, m02, m12));
		// This keeps a running total in degrees, using 3.141592 for pi. For example, theta = pi/2
		// adds about 90.00002, not exactly 90. The transform is joined the same way, as
		// Graphics2D.rotate does.
		this.degreeRotation += (theta * 360) / (2 * 3.141592);
	}

	/**
	 * Draw string that may contain text from right to left languages.
	 */
	public void drawBidiString(AttributedCharacterIterator iterator, float x, float y, boolean hasRTLLanguage) throws GDIPException {
		// With the right-to-left flag the text is split into directional segments; without it the
		// whole text becomes one left-to-right glyph vector.
		Font font = getFont();
		FontRenderContext frc = new FontRenderContext(currentTransform, true, false);
		if (hasRTLLanguage) {
			if (degreeRotation != 0) {
				// When rotated, the start point is mapped through currentTransform, and the glyphs
				// are then drawn with a font rotated by theta.
				Point2D src = new Point2D.Double(x, y);
				Point2D dest = new Point2D.Double();
				currentTransform.transform(src, dest);
				drawRotatedBidiString(iterator, (float) dest.getX(),	(float) dest.getY(), font, makeRotatedFont(font), frc);
			} else {
				drawNonRotatedBidiString(iterator, x, y, font, frc);
			}
		} else {
			if (degreeRotation != 0) {
				font = makeRotatedFont(font);
			}
			char[] s = getChars(iterator);
			// The text is laid out left to right.
			fill(font.layoutGlyphVector(frc, s, 0, s.length, Font.LAYOUT_LEFT_TO_RIGHT).getOutline(x, y));
		}
	}

	/**
	 * Uses theta rather than degreeRotation, so only rotations made through the public rotate turn
	 * the glyphs.
	 */
	private Font makeRotatedFont(Font f) {
		AffineTransform at = new AffineTransform();
		at.rotate(theta);

		return f.deriveFont(at);
	}


	private void drawRotatedBidiString(AttributedCharacterIterator iterator, float x, float y, Font f, Font rotatedFont, FontRenderContext frc) throws GDIPException {
		BidiString bstring = new BidiString(iterator, frc, rotatedFont);

		// Needs to use unrotated font in order to use the getStringBounds() of the
		// 	GlyphVector.
		int[] widths = bstring.getStringWidths(f);
		// Segments are laid out with the rotated font, while widths come from the unrotated font,
		// so each width is a plain horizontal advance.
		List segs = bstring.getSegments();

		for (int i = 0; i < widths.length; ++i) {
			fill(((GlyphVector) segs.get(i)).getOutline(x, y));

			// The advance is turned into a vector; if the transform is only a quarter-turn
			// rotation, a width of 20 gives about (0, 20), so the next segment starts below the
			// last.
			Point2D newX = rotateWidth(widths[i]);
			x += newX.getX();
			y += newX.getY();
		}
	}

	private void drawNonRotatedBidiString(AttributedCharacterIterator iterator, float x, float y, Font f, FontRenderContext frc) throws GDIPException {
		BidiString bstring = new BidiString(iterator, frc, f);
		Iterator glyphVectors = bstring.getSegments().iterator();
		while (glyphVectors.hasNext()) {
			GlyphVector glyphVector = (GlyphVector) glyphVectors.next();
			Shape shape = glyphVector.getOutline(x, y);
			fill(shape);
			// Advance by the segment's logical advance width.
			x += glyphVector.getLogicalBounds().getWidth();
		}
	}

	/**
	 * currentTransform must be non-null here; the caller reaches this only when degreeRotation is
	 * non-zero, which means rotate has set the transform.
	 */
	private Point2D rotateWidth(int w) {
		Point2D src = new Point2D.Double(w, 0);
        return currentTransform.transform(src, null);
	}

	private char[] getChars(AttributedCharacterIterator iterator) {
		// The length counts from the iterator's current index, not its start, and the loop leaves
		// the iterator at its end.
		char[] result = new char[iterator.getEndIndex() - iterator.getIndex()];
		for (int i = 0; i < result.length; i++) {
			result[i] = iterator.current();
			iterator.next();
		}

		return result;
	}

	public void drawString(String s, float x, float y) throws GDIPException {
		Font font = getFont();
		FontRenderContext frc = new FontRenderContext(currentTransform, true, false);
		LineMetrics lm = font.getLineMetrics(s, frc);

		// As with bidi text, a rotated start point is first mapped through the transform.
		if (degreeRotation != 0) {
			Point2D src = new Point2D.Double(x, y);
			Point2D dst = new Point2D.Double();
            currentTransform.transform(src, dst);
            x = (float) dst.getX();
            y = (float) dst.getY();
		}
		// Emits the string using y coordinate as the baseline of the string, so move baseline up by ascent amount
		// and over by ascent amount sin(rot angle)
		float newX = x + lm.getAscent() * (float) Math.sin(Math.PI * this.degreeRotation / 180.0D);
		float newY = y - lm.getAscent() * (float) Math.cos(Math.PI * this.degreeRotation / 180.0D);
		GDIPBrush brush = new GDIPBrush(currentPaint);
		// For example, if the 12 pt size converts to 16 px, the native call gets (int)(0.92 * 16)
		// = 14.
		Length lengthFontSize = new Length(font.getSize(), UnitType.PT);
			// The font size is passed as 92% of the requested size in pixels
		gdip.Graphics_DrawString(handle, s, newX, newY, degreeRotation, brush.handle, font.getFamily(),
				(int)(0.92 * lengthFontSize.getValueInUnits(UnitType.PX, Float.NaN)), font.getStyle());
		brush.dispose();
	}

	public void drawImage(Image image, int x, int y, int width, int height, int imageWidth, int imageHeight) throws GDIPException {
		// The bitmap is made at imageWidth by imageHeight and drawn into the width by height box
		// at x, y, then released.
		GDIPBitmap img = new GDIPBitmap(image, imageWidth, imageHeight);
		gdip.Graphics_DrawImage(handle, img.getHandle(), x, y, width, height);
		img.dispose();

	}

    /**
     * This variant passes only the position, so the native call gets no target size.
     */
    public void drawImage(Image image, int x, int y, int imageWidth, int imageHeight) throws GDIPException {
        GDIPBitmap img = new GDIPBitmap(image, imageWidth, imageHeight);
        gdip.Graphics_DrawImage(handle, img.getHandle(), x, y);
        img.dispose();
    }

	public void setClip(Area area) throws GDIPException {
		// A rectangular area is passed as plain bounds and needs no path; either way the area is
		// kept so getClip returns it.
		if (area.isRectangular()) {
			Rectangle2D r = area.getBounds2D();
			gdip.Graphics_SetClip(handle, r.getX(), r.getY(), r.getWidth(), r.getHeight());
			currentClip = area;
		} else {
			GDIPPath gdipPath = new GDIPPath(area);
			gdip.Graphics_SetClip(handle, gdipPath.getHandle());
			gdipPath.dispose();
			currentClip = area;
		}

	}

	public void clearClip() throws GDIPException {
		gdip.Graphics_ResetClip(handle);
		currentClip = null;
	}

	public Area getClip() {
		return currentClip;
	}

	@Override
	public void dispose() {
		// A second dispose returns early, so DeleteEMFGraphics runs once and result is not
		// overwritten.
		if (isDisposed())
			return;
		this.result = gdip.DeleteEMFGraphics(handle, emfHandle, streamHandle);
		handle = 0;
		emfHandle = 0;
	}

	/**
	 * This returns true when either the top-left or the bottom-right corner lies inside the image.
	 * It also returns true when the bounds overlap the image, even with both corners outside it.
	 */
	private boolean intersects(Rectangle2D bounds) {
		// With an image of (0, 0, 100, 100), bounds (-10, -10, 5, 5) have neither corner inside
		// and no overlap, so this returns false.
		if (!imageSize.contains(bounds.getX(), bounds.getY()) && !imageSize.contains(bounds.getX() + bounds.getWidth(), bounds.getY() + bounds.getHeight())
				&& !imageSize.intersects(bounds)) {
			return false;
		}
		return true;
	}

	public byte[] getResult() {
		return result;
	}

	/**
	 * Reorders a string into directional segments
	 */
	private static class BidiString {

		/**
		 * The font given here is used for layout; getStringWidths takes its own font for
		 * measuring.
		 */
		AttributedCharacterIterator iterator;
		FontRenderContext frc;
		Font font;

		private List<DirectionalSegment> segments;

		BidiString(AttributedCharacterIterator iterator, FontRenderContext frc, Font font) {
			this.iterator = iterator;
			this.frc = frc;
			this.font = font;
			this.segments = makeSegments(iterator);
		}

		/**
		 * Return array of the width of each segment.
		 */
		int[] getStringWidths(Font font) {
			// An identity transform with the same antialias and fractional-metrics flags keeps
			// currentTransform out of the measured widths.
			FontRenderContext compatibleFrc = new FontRenderContext(AffineTransform.getScaleInstance(1, 1),
					frc.isAntiAliased(), frc.usesFractionalMetrics());

			int[] result = new int[segments.size()];
			for (int i = 0; i < result.length; ++i) {
				result[i] = segments.get(i).getWidth(font, compatibleFrc);
			}

			return result;
		}

		/**
		 * Return list of GlyphVectors for each directional segment.
		 */
		List<GlyphVector> getSegments() {
			List<GlyphVector> result = new ArrayList<GlyphVector>();
			int size = segments.size();

			for (int i = 0; i < size; ++i) {
				result.add(segments.get(i).getGlyphVector(font, frc));
			}

			return result;
		}

		/**
		 * Returns list of DirectionalSegments from iterator.
		 */
		private List<DirectionalSegment> makeSegments(AttributedCharacterIterator iterator) {
			// Each character is appended; once the segment holds both directions, that character
			// is taken back off, the segment is closed, and a new segment starts with it.
			List<DirectionalSegment> result = new LinkedList<DirectionalSegment>();
			StringBuilder segment = new StringBuilder();

			char c = iterator.first();
			segment.append(c);
			boolean segDir = getDirection(segment.toString());
			boolean last = Character.isWhitespace(c);

			c = iterator.next();
			while (c != CharacterIterator.DONE) {
				segment.append(c);
				if (last && !Character.isWhitespace(c)) {
					segDir = getDirection(segment.toString());
				}
				if (isMixed(segment.toString())) {
					segment.delete(segment.length() - 1, segment.length());
					// Inserting at index 0 reverses the order, so with two segments the later text
					// comes first in the list and is drawn first.
					result.add(0, new DirectionalSegment(segDir, segment.toString().toCharArray()));
					segment = new StringBuilder();
					segment.append(c);
					segDir = getDirection(segment.toString());
				}
				c = iterator.next();
				last = Character.isWhitespace(c);

			}

			// The last open segment is added at the front as well.
			result.add(0, new DirectionalSegment(segDir, segment.toString().toCharArray()));

			return result;
		}

		private boolean isMixed(String toTest) {
			// A Bidi is built over the whole segment text on each call and reports whether both
			// directions occur.
			Bidi bidi = new Bidi(AString.getInstance(toTest).getIterator());
			return bidi.isMixed();
		}

		private boolean getDirection(String toTest) {
			Bidi bidi = new Bidi(AString.getInstance(toTest).getIterator());
			// isLeftToRight is true only when the whole text resolves left to right.
			return bidi.isLeftToRight();
		}
	}

	private static class DirectionalSegment {
		boolean leftToRight;
		char[] chars;

		DirectionalSegment(boolean leftToRight, char[] chars) {
			this.leftToRight = leftToRight;
			this.chars = chars;
		}

		boolean isLeftToRight() {
			return leftToRight;
		}

		GlyphVector getGlyphVector(Font font, FontRenderContext frc) {
			return font.layoutGlyphVector(frc, chars, 0, chars.length, getFlag());
		}

		int getWidth(Font font, FontRenderContext frc) {
			// Widths are rounded up to whole units, so a width of 10.2 becomes 11.
			return (int) Math.ceil(font.getStringBounds(chars, 0, chars.length, frc).getWidth());
		}

		private int getFlag() {
			// The segment's stored direction picks the layout flag, so each segment is shaped in
			// its own direction.
			return (leftToRight) ? Font.LAYOUT_LEFT_TO_RIGHT : Font.LAYOUT_RIGHT_TO_LEFT;
		}
	}		
}
