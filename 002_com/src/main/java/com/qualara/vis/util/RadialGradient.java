/*
 * A Paint that hands painting to RadialGradientPaintContext, built from two points with a color
 * each and a signed size. When size is not positive the two ends trade places, and the getters
 * apply the same swap. They therefore report the ends and the size magnitude that the context
 * receives. getMainColor is the exception and always returns the first constructor color.
 */
package com.qualara.vis.util;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

public class RadialGradient implements Paint
{

	private final float x1;
	private final float y1;
	private final Color color1;

	private final float x2;
	private final float y2;
	private final Color color2;
	private final float size;


	public RadialGradient(float x1, float y1, Color color1, float x2, float y2, Color color2, float size)
	{
		this.x1 = x1;
		this.y1 = y1;
		this.color1 = color1;
		this.x2 = x2;
		this.y2 = y2;
		this.color2 = color2;
		this.size = size;
	}

	public PaintContext createContext(ColorModel cm,
			Rectangle deviceBounds,
			Rectangle2D userBounds,
			AffineTransform xform,
			RenderingHints hints)
	{
		// A non-positive size swaps the two ends so that the
		// paint context always gets a positive size.
		if(size >0)
		{
			return new RadialGradientPaintContext(x1, y1, color1, x2, y2, color2, size, xform);
		} else
		{
			return new RadialGradientPaintContext(x2, y2, color2, x1, y1, color1, -size, xform);
		}
	}
	
	public int getTransparency()
	{
		int a1 = (color1).getAlpha();
		int a2 = (color2).getAlpha();
		// Alpha lies in 0..255, so the AND equals 0xff only when both are 255; for example 255 &
		// 128 = 128 gives TRANSLUCENT.
		return (((a1 & a2) == 0xff) ? OPAQUE : TRANSLUCENT);
	}

	public Color getColor1()
	{
		return size > 0 ? color1 : color2;
	}

	public Color getColor2()
	{
		return size > 0 ? color2 : color1;
	}

	/**
	 * A convenient method for picking out a color
	 * to represent this gradient
	 */
	public Color getMainColor()
	{
		return color1;
	}

	public float getSize()
	{
		return size > 0 ? size : -size;
	}

	public Point2D getPoint1()
	{
		return size > 0 ? new Point2D.Double(x1, y1) : new Point2D.Double(x2, y2);
	}

	public Point2D getPoint2()
	{
		return size > 0 ? new Point2D.Double(x2, y2) : new Point2D.Double(x1, y1);
	}

}
