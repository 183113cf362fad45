/*
 * Records drawing calls as markup elements on a UTF-8 stream instead of rendering pixels. start
 * writes the opening vizml element with the canvas size. draw and fill turn an AWT Shape into a
 * pending InternalShape and add a stroke or a fill to it. The pending element is written only when
 * a different Shape arrives or when finish runs, which also writes the closing tag and closes the
 * stream. Text is written at once. Paint, stroke, font and one active rotation are held as state
 * and applied to each element as it is built.
 */
package com.qualara.vis.processors.internal;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.processors.DrawableText;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.util.FontUtility;
import com.qualara.vis.util.NamedColor;
import com.qualara.vis.util.RadialGradient;
import com.qualara.vis.util.RectangleUtilities;
import com.qualara.vis.view.styles.Style;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.Map;

public class InternalProcessor extends GraphicsProcessor {
	
	private Font font = Style.getDefaultStyle().getFont(10.0F);
	private Paint paint = Color.BLACK;
	private InternalShape lastShape;
	private Shape lastSource;
	private BasicStroke stroke = new BasicStroke(1);
	private InternalFill fill = InternalFill.DEFAULT;
	/**
	 * Reused buffer for PathIterator.currentSegment, which fills up to six coordinates (three
	 * points for a cubic segment).
	 */
	private float[] pathIterCoords = new float[6];
	
	private PrintWriter out;
	/**
	 * A nonzero theta marks an active rotation; drawString passes it, with its center, to each
	 * text element.
	 */
	private double rotateTheta;
	private double rotateX, rotateY;
	
	public InternalProcessor(OutputStream os){
		super(null, true);
		try {
			// UTF-8 is a charset every Java platform must support, so the catch below is not
			// expected to run.
			out = new PrintWriter(new OutputStreamWriter(os, "UTF-8"));
		} catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean needsInfo(){
		return true;
	}
	
	@Override
	public void draw(Shape s){
		// getShape reuses the pending element for the same Shape object, so a fill followed by a
		// draw of that object yields one element carrying both fill and stroke.
		InternalShape shape = getShape(s, info);
		shape.setStrokeColor(NamedColor.getMainColor(paint));
		shape.setStroke(stroke);
	}
	
	public void drawString(String text, float x, float y){
		GlyphVector gv = font.createGlyphVector(FontUtility.getFontRenderContext(), text);
		Shape outline = gv.getOutline(x, y);
		Rectangle2D rect = outline.getBounds();
		// Only width and height come from the glyph outline; the origin is the given drawing
		// point, not the outline's top-left corner.
		rect = new Rectangle2D.Double(x, y, rect.getWidth(), rect.getHeight());
		InternalShape shape = InternalShape.makeText(text, rect, rotateTheta, rotateX, rotateY);
		shape.setStrokeColor(NamedColor.getMainColor(paint));
		shape.setFont(font);
		addInfoToShape(shape, info);
		// Text bypasses the pending-shape slot, so it is written now while any pending shape stays
		// unwritten until a later call flushes it.
		shape.write(out);
	}
	
	@Override
	protected void drawInternal(DrawableText layout){
		layout.draw(this, info);
	}
	
	private void addInfoToShape(InternalShape shape, ItemInfo info){
		if (info != null){
			int[] cases = (int[]) info.get(ItemInfo.CASES_KEY);
			Map meta = (Map) info.get(ItemInfo.META_KEY);
			String id = null;
			if (meta != null && meta.size() > 0){
				// The id is the first value the map's iterator yields, so with more than one entry
				// it depends on that map's iteration order.
				id = (String) meta.values().iterator().next();
			}
			String toolTip = (String) info.get(ItemInfo.POPUP_KEY);
			shape.setCases(cases);
			shape.setToolTip(toolTip);
			shape.setMeta(id);
		}
	}

	@Override
	public void fill(Shape s){
		InternalShape shape = getShape(s, info);
		modifyFillForPaint(s, paint);
		shape.setFill(fill);
	}
	
	private void modifyFillForPaint(Shape s, Paint paint){
		if (paint instanceof GradientPaint){
			GradientPaint gp = (GradientPaint) paint;
			Rectangle2D bounds = s.getBounds2D();
			Point2D p1 = gp.getPoint1();
			Point2D p2 = gp.getPoint2();
			double angle = Math.atan2(p2.getY() - p1.getY(), p2.getX() - p1.getX());
			// Turns the p1-to-p2 direction into degrees and stores 270 minus that, mod 360. For
			// example, p1 (0,0) and p2 (10,0) give 0 degrees and 270, while p2 (0,10) gives 90 and
			// 180. atan2 stays within -180..180, so the remainder is never negative.
			float iangle = (float) ((270 - Math.toDegrees(angle)) % 360);
			Point2D p3 = RectangleUtilities.getPointOnLineFromCenter(bounds, angle + Math.PI);
			Point2D p4 = RectangleUtilities.getPointOnLineFromCenter(bounds, angle);
			// d1 and d2 are the gaps from p2 to p4 and from p1 to p3, each as a fraction of the
			// p3-to-p4 distance; when the ends sit on those points both are 0 and the offset is 0.
			double d1 = p2.distance(p4) / p4.distance(p3);
			double d2 = p1.distance(p3) / p4.distance(p3);
			float offset = (float) (d1 - d2);
			Color c1 = NamedColor.getMainColor(gp.getColor1());
			Color c2 = NamedColor.getMainColor(gp.getColor2());
			fill = new InternalFill(InternalFill.LINEAR_GRADIENT, c1, c2, iangle, offset);
		} else if (paint instanceof RadialGradient){
			RadialGradient rg = (RadialGradient) paint;
			Rectangle2D bounds = s.getBounds2D();
			Point2D p1 = rg.getPoint1();
			Point2D p2 = rg.getPoint2();
			double angle = Math.atan2(p2.getY() - p1.getY(), p2.getX() - p1.getX());
			float iangle = (float) ((270 - Math.toDegrees(angle)) % 360);
			Point2D p3 = RectangleUtilities.getPointOnLineFromCenter(bounds, angle + Math.PI);
			Point2D p4 = RectangleUtilities.getPointOnLineFromCenter(bounds, angle);
			double d1 = p2.distance(p4) / p4.distance(p3);
			double d2 = p1.distance(p3) / p4.distance(p3);
			// The radial offset takes the opposite sign from the linear case, d2 minus d1.
			float offset = (float) (d2 - d1);
			Color c1 = NamedColor.getMainColor(rg.getColor1());
			Color c2 = NamedColor.getMainColor(rg.getColor2());
			fill = new InternalFill(InternalFill.RADIAL_GRADIENT, c1, c2, iangle, offset);
		} else {
			fill = new InternalFill(InternalFill.SIMPLE, NamedColor.getMainColor(paint), null, 0, 0);
		}
	}

	@Override
	public void rotate(double theta, float x, float y){
		// Only one rotation can be active. A call made while one is active must undo it, with
		// theta negated and the same center, each within 0.01, and then clears it; anything else
		// throws.
		if (rotateTheta != 0) {
			// This should only happen when it's called with -theta
			if (Math.abs(theta + rotateTheta) > 0.01){
				throw new IllegalStateException("Must ONLY unrotate after a rotate");
			} else if (Math.abs(x - rotateX) > 0.01 || Math.abs(y - rotateY) > 0.01){
				throw new IllegalStateException("Unrotate center differes from rotate center");
			}
			rotateTheta = 0;
		} else {
			rotateTheta = theta;
			rotateX = x;
			rotateY = y;
		}
	}
	
	@Override
	public void setPaint(Paint p){
		paint = p;
	}
	
	@Override
	public void setStroke(BasicStroke s){
		stroke = s;
	}
	
	@Override
	public void setFont(Font f){
		font = f;
	}
	
	@Override
	protected void setClip(Area a){}

	@Override
	public Color getColor() {
		return NamedColor.getMainColor(paint);
	}

	@Override
	public Font getFont() {
		return font;
	}
	
	private InternalShape getShape(Shape s, ItemInfo info){
		// Identity, not equals, decides whether this is the same shape; a new one first writes the
		// previous pending element, then takes the current item info.
		if (lastShape == null || lastSource != s){
			if (lastShape != null){
				lastShape.write(out);
			}
			lastShape = convertShape(s);
			lastSource = s;
			addInfoToShape(lastShape, info);
		}
		return lastShape;
	}
	
	private InternalShape convertShape(Shape s){
		if (s instanceof Rectangle2D){
			Rectangle2D rect = (Rectangle2D) s;
			return InternalShape.makeRectangle((float) rect.getX(), (float) rect.getY(), (float) rect.getWidth(), (float) rect.getHeight());
		} else if (s instanceof Line2D){
			Line2D line = (Line2D) s;
			return InternalShape.makeLine((float) line.getX1(), (float) line.getY1(), (float) line.getX2(), (float) line.getY2());
		} else if (s instanceof Ellipse2D){
			Ellipse2D e = (Ellipse2D) s;
			return InternalShape.makeOval((float) e.getX(), (float) e.getY(), (float) e.getWidth(), (float) e.getHeight());
		} else if (s instanceof Point2D){
			Point2D p = (Point2D) s;
			return InternalShape.makePoint((float) p.getX(), (float) p.getY());
		} else {
			// Any other shape becomes a flat point list. Curve segments keep their control points
			// and end point as plain vertices, and a null entry starts each further sub-path.
			LinkedList<Point2D> points = new LinkedList<Point2D>();
			Point2D lastMove = null;
			PathIterator it = s.getPathIterator(null);
			while (!it.isDone()){
				int segType = it.currentSegment(pathIterCoords);
				if (segType == PathIterator.SEG_MOVETO){
					// A null entry separates sub-paths
					if (points.size() > 0){
						points.add(null);
					}
					points.add(new Point2D.Double(pathIterCoords[0], pathIterCoords[1]));
				} else if (segType == PathIterator.SEG_LINETO){
					points.add(new Point2D.Double(pathIterCoords[0], pathIterCoords[1]));
				} else if (segType == PathIterator.SEG_QUADTO){
					points.add(new Point2D.Double(pathIterCoords[0], pathIterCoords[1]));
					points.add(new Point2D.Double(pathIterCoords[2], pathIterCoords[3]));
				} else if (segType == PathIterator.SEG_CUBICTO){
					points.add(new Point2D.Double(pathIterCoords[0], pathIterCoords[1]));
					points.add(new Point2D.Double(pathIterCoords[2], pathIterCoords[3]));
					points.add(new Point2D.Double(pathIterCoords[4], pathIterCoords[5]));
				} else if (segType == PathIterator.SEG_CLOSE && lastMove != null && !lastMove.equals(points.getLast())){
					points.add(lastMove);
				}
				if (lastMove == null){
					lastMove = points.get(0);
				}
				it.next();
			}
			return InternalShape.makePolygon(points.toArray(new Point2D[points.size()]));
		}
	}

	@Override
	public void start(Dimension2D size){
		out.print("<vizml");
		InternalShape.writeNumericAttribute(out, "width", size.getWidth());
		InternalShape.writeNumericAttribute(out, "height", size.getHeight());
		out.println(">");
	}

	@Override
	public void finish(){
		// Writes the element still pending from the last draw or fill before closing the root.
		if (lastShape != null){
			lastShape.write(out);
			lastShape = null;
			lastSource = null;
		}
		out.print("</vizml>");
		out.close();
	}

}
