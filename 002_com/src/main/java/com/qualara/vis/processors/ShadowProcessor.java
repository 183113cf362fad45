package com.qualara.vis.processors;

import com.qualara.vis.util.BoundaryOption;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/*
 *   A ShadowProcessor simply wraps another processor.
 */

public class ShadowProcessor extends GraphicsProcessor {
	private final GraphicsProcessor base;
	private double dx = 5.0;
	private double dy = 5.0;
	/**
	 * Must be rebuilt whenever dx or dy change, as setShadow does.
	 */
	private AffineTransform transform = AffineTransform.getTranslateInstance(dx, dy);
	private Color ignoredColor = Color.black;
	private Shape lastShapeShadowed = null;
	
	public ShadowProcessor(GraphicsProcessor base) {
		// Takes the wrapped processor's info setting so picking behaves the same through the
		// shadow.
		super(null, base.needsInfo);
		this.base = base;
	}
	
	/*
	 * A translucent shadow is not outlined again over a shape just filled.
	 */	
	public void draw(Shape s) {
		// Identity check: only the very shape object last filled is skipped.
		if (s == lastShapeShadowed && shadowIsTranslucent()) {
			return;
		}
		base.draw(transform(s));
	}
	
	public void drawString(String text, float x, float y) {
		base.drawString(text, x, y);
	}
	
	public void drawInternal(DrawableText layout) {
	//  With a border, the shadow is the filled visible boundary in the
	//  decoration's shadow color; otherwise the text itself is drawn offset.
		Color d = layout.getDecoration().getShadowColor();
		// A bordered decoration replaces the current paint; its offset is used for this fill only,
		// and the processor's offsets stay for later shadows.
		if (d != null && layout.getDecoration().hasBorder()) {
			Point2D offset = layout.getDecoration().getShadowOffset();
			base.setPaint(d);
			AffineTransform previous = transform;
			transform = AffineTransform.getTranslateInstance(offset.getX(), offset.getY());
			fill(layout.getBoundary(BoundaryOption.VISIBLE));
			transform = previous;
		}
		else if (base.getColor().getAlpha() > 5) {
			Point2D loc = layout.getLocation();
			layout.setLocation((float) (loc.getX() + dx), (float) (loc.getY() + dy));
			base.drawInternal(layout);
			// The layout is shared with the caller, so its original location must be restored.
			layout.setLocation((float) loc.getX(), (float) loc.getY());
		}
	}
	
	public void fill(Shape s) {
		// Alpha below 5 is treated as no shadow at all.
		if (base.getColor().getAlpha() < 5) {
			return;
		}
		base.fill(transform(s));
		lastShapeShadowed = s;
	}

	private Shape transform(Shape s) {
	//  The shadow is offset and also scaled by a small amount about
	//	its center.
		Rectangle2D bounds = s.getBounds2D();
		// Growing by 0.25/sc in each direction makes the shadow about a quarter unit larger
		// whatever the shape's size; e.g. sc 50 scales by 1.005.
		double sc = Math.max(bounds.getHeight(), bounds.getWidth());
		// Shapes under one unit are only offset, avoiding a large scale factor.
		if (sc < 1.0) {
			return transform.createTransformedShape(s);
		}
		AffineTransform t = (AffineTransform) transform.clone();
		t.translate(bounds.getCenterX(), bounds.getCenterY());
		t.scale(1.0 + .25/sc, 1.0 + .25/sc);
		t.translate(-bounds.getCenterX(), - bounds.getCenterY());
		return t.createTransformedShape(s);
	}
	
	public void draw(Shape3D shape) {
	}
	
	public void fill(Shape3D shape) {
	}
	
	public void rotate(double theta, float x, float y) {
		base.rotate(theta, x, y);
	}
	
	/**
	 * Callers' colours are remembered but not passed on, so shadows keep the colour given to
	 * setShadow.
	 */
	public void setPaint(Paint paint) {
		if (paint instanceof Color) {
			ignoredColor = (Color) paint;
		}
	}

	public void setStroke(BasicStroke s) {
		base.setStroke(s);
	}

	public void setFont(Font font) {
		base.setFont(font);
	}

	public Color getColor() {
		return ignoredColor;
	}
	
	public Font getFont() {
		return base.getFont();
	}

	public void startGroup(Rectangle2D bounds, String idName, String className) {
		base.startGroup(bounds, idName, className);
	}

	public void finishGroup() {
		base.finishGroup();
	}

	public void start(Dimension2D size) {
		base.start(size);
	}
	
	public void finish() {
		base.finish();
	}

	public void setClip(Area clip) {
	//  ShadowProcessor ignores explicit clipping.
	}
	
	public void setShadow(Color color, double dx, double dy) {
		base.setPaint(color);
		this.dx = dx;
		this.dy = dy;
		transform = AffineTransform.getTranslateInstance(dx, dy);
	}
	
	private boolean shadowIsTranslucent() {
		return base.getColor().getAlpha() < 250;
	}
}
