/*
 * Finds which character of drawn text lies under a pick point. A text-drawing pass is replayed
 * through this processor, which ignores shapes and paints and tests only strings against the
 * point. Call start first: it sets location to -1 and clears the count. Each later drawString then
 * either records the hit index or adds its character count to drawnSoFar. Rotations accumulate in
 * transform so the point can be mapped into the text's own coordinates.
 */
package com.qualara.vis.util;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextHitInfo;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.text.AttributedCharacterIterator;

class PickPositionedText implements TextDrawingProcessor
{
	
	private final FontRenderContext frc;
	private AffineTransform transform = new AffineTransform();
	private Font font = null;
	/**
	 * Character index of the hit, or -1 until one is found; before start it is 0, so drawString
	 * does nothing.
	 */
	private int location;
	private Point2D pickPoint;
	private int drawnSoFar;

	PickPositionedText(FontRenderContext frc)
	{
		this.frc = frc;
	}

	public int getLocation()
	{
		return location;
	}

	public void setFont(Font font)
	{
		this.font = font;
	}

	public void setPaint(Paint paint){}

	public void setStroke(BasicStroke s){}

	public boolean needsInvisibles()
	{
		return true;
	}

	public void draw(Shape s){}

	public void drawString(String string, float x, float y)
	{
		if (location<0 && string!=null && string.length()>=1) {
			TextLayout layout = new TextLayout(string, font, frc);
			try {
				Point2D p = transform.inverseTransform(pickPoint, null);
				// Offsets by the string's drawing origin because the layout's bounds are measured
				// from its baseline start.
				p = new Point2D.Double(p.getX() - x, p.getY() - y);

				if (layout.getBounds().contains(p)) {
					TextHitInfo hit = layout.hitTestChar((float) p.getX(), (float) p.getY());
					// Example: if "ab" and "cde" were drawn earlier without a hit and the pick
					// falls at insertion index 1 of this string, location becomes 5+1=6.
					location = drawnSoFar + hit.getInsertionIndex();
				} else {
					drawnSoFar += string.length();
				}
			} catch (NoninvertibleTransformException e) {
				throw new IllegalStateException("Uninvertible transform should never occur in PickPositionedText");
			}
		}
	}

	public void drawString(AttributedCharacterIterator ci, float x, float y)
	{
		if (location<0 && ci!=null && ci.getEndIndex()!=ci.getBeginIndex()) {
			TextLayout layout = new TextLayout(ci, frc);
			try {
				Point2D p = transform.inverseTransform(pickPoint, null);
				p = new Point2D.Double(p.getX() - x, p.getY() - y);
				if (layout.getBounds().contains(p)) {
					TextHitInfo hit = layout.hitTestChar((float) p.getX(), (float) p.getY());
					location = drawnSoFar + hit.getInsertionIndex();
				} else {
					drawnSoFar += ci.getEndIndex() - ci.getBeginIndex();
				}
			} catch (NoninvertibleTransformException e) {
				throw new IllegalStateException("Uninvertible transform should never occur in PickPositionedText");
			}
		}
	}

	public Font getFont()
	{
		return font;
	}

	public void fill(Shape s){}

	public void rotate(double theta, float x, float y)
	{
		transform.concatenate(AffineTransform.getRotateInstance(theta, x, y));
	}

	public void start(Point2D pickPoint)
	{
		this.location = -1;
		this.pickPoint = pickPoint;
		drawnSoFar = 0;
	}
}
