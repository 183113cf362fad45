/*
 * Wraps another GraphicsProcessor and redraws each 2D shape and text through it, shifted by an
 * offset (5,5 by default) so that the result forms a shadow under the real drawing. Paint requests
 * from callers are absorbed into ignoredColor and not forwarded, so the base keeps the shadow
 * color set by setShadow. Grouping, font, stroke, rotation and start/finish calls pass straight
 * through to the base. fill remembers the last shape so that a following draw of the same object
 * can be skipped.
 */
package com.qualara.vis.processors;

import com.qualara.vis.util.BoundaryOption;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Draws a drop shadow behind Vis elements.
 */
public class ShadowProcessor extends GraphicsProcessor
{
    private final GraphicsProcessor base;
    private AffineTransform transform;
    private double dx = 5;
    private double dy = 5;
    private Color ignoredColor = Color.black;

    /**
     * Compared by reference in draw, this holds the untransformed shape last passed to fill.
     */
    private Shape lastShapeShadowed = null; //avoids "double shadows" for pies.
	 
    
    public ShadowProcessor(GraphicsProcessor base)
    {
        super(null, base.needsInfo());
        this.base = base;
        transform = AffineTransform.getTranslateInstance(dx, dy);
    }

    /**
     * Sets the base's paint directly, because setPaint on this processor only records the color.
     */
    public void setShadow(Color color, double dx, double dy) 
    {
        base.setPaint(color);
        this.dx = dx;
        this.dy = dy;
        transform = AffineTransform.getTranslateInstance(dx, dy);
    }

    public void draw(Shape shape)
    {
        // A translucent shadow drawn over the shadow just filled for the same shape would overlap
        // it and show darker.
        if ((shape == lastShapeShadowed) && shadowIsTranslucent()) //avoid double shadow on pie
            return;
            
        base.draw(transform(shape));
    }

    public void draw(Shape3D shape)
    {
        //3D shapes get no shadow
    }

    public void fill(Shape3D shape)
    {
        //3D shapes get no shadow
    }

    public void rotate(double theta, float x, float y)
    {
        base.rotate(theta, x, y);
    }

    public void drawString(String text, float x, float y)
    {
        base.drawString(text, x, y);
    }


    /**
     * Text whose decoration has both a shadow color and a border gets its visible boundary filled
     * with the decoration's own color and offset. Other text is drawn through the base at a
     * shifted location and then moved back, unless the base color is nearly transparent.
     */
    public void drawInternal(DrawableText text)
    {
        Color shadowColor = text.getDecoration().getShadowColor();
        if (shadowColor != null && text.getDecoration().hasBorder())
        {
            Point2D shadowOffset = text.getDecoration().getShadowOffset();
            base.setPaint(shadowColor);
            // The decoration's offset is used for this fill only; the processor's offsets stay.
            AffineTransform previous = transform;
            transform = AffineTransform.getTranslateInstance(shadowOffset.getX(), shadowOffset.getY());
            try
            {
                fill(text.getBoundary(BoundaryOption.VISIBLE));
            }
            finally
            {
                transform = previous;
            }
        }
        else if (base.getColor().getAlpha() > 5)
        {
            Point2D l = text.getLocation();
            
            text.setLocation((float)(l.getX() + dx), (float)(l.getY() + dy));
            base.drawInternal(text);
            text.setLocation((float)l.getX(), (float)l.getY());
        }
    }

    public void setPaint(Paint paint)
    {
        if (paint instanceof Color)
        {
            ignoredColor = (Color)paint;
        }
    }

    public Color getColor()
    {
        return ignoredColor;
    }

    public void startGroup(Rectangle2D bbox, String webString, String webString2)
    {
        base.startGroup(bbox, webString, webString2);
    }

    public void finishGroup()
    {
        base.finishGroup();
    }

    public void setStroke(BasicStroke newStroke)
    {
    	base.setStroke(newStroke);
    }

    public void setFont(Font font) 
    {
        base.setFont(font);
    }
    
    public Font getFont()
    {
        return base.getFont();
    }

    public void start(Dimension2D size)
    {
        base.start(size);
    }

    public void finish()
    {
        base.finish();
    }

	public void fill(Shape shape)
	{
		// Near-transparent shadows (alpha under 5 of 255) are not drawn, and they do not update
		// lastShapeShadowed.
		if (base.getColor().getAlpha() < 5)
			return;

		Shape s = transform(shape);
        
		base.fill(s);
        lastShapeShadowed = shape;
	}

	/**
	 * Shifts the shape by the current offset and grows it about its center so that its larger side
	 * gains 0.25 units: a 100 by 40 box scales by 1.0025 to 100.25 by 40.1. Shapes under one unit
	 * on both sides are only shifted.
	 */
	private Shape transform(Shape shape)
	{
        Rectangle2D bb = shape.getBounds2D();
        double big = Math.max(bb.getHeight(), bb.getWidth());
        if (big < 1)
            return transform.createTransformedShape(shape);

        AffineTransform t = (AffineTransform)transform.clone();
        // The translate, scale, translate-back order centers the scaling on the box rather than on
        // the origin.
        t.translate(bb.getCenterX(), bb.getCenterY());
        t.scale(1+(0.25/big), 1+(0.25/big));
        t.translate(-bb.getCenterX(), -bb.getCenterY());
        
        
        return t.createTransformedShape(shape);
	}

    /** Whether the shadow color is translucent. */
    private boolean shadowIsTranslucent() 
    {
        return (base.getColor().getAlpha() < 250);
    }
}
