/*
 * Wraps another Graphics2D and forwards every drawing, state and query call to it, so that
 * everything drawn through this object can be traced. Each overriding method follows one pattern:
 * pass the arguments to Log.entering, call the same method on the wrapped context, then call
 * Log.exiting, with the result if the method returns one. The only state is the wrapped context,
 * so colour, clip, transform and hints all live there. Contexts made by create are wrapped again,
 * so drawing on child contexts is traced as well.
 */
package com.qualara.vis.util;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * This class is used instead of Graphics2D to log everything that is drawn
 */
@Copyright(
	  "\r\n" +
	  "\r\n" +
	  "Licensed Materials - Property of Acme" + 
	  "\r\n" +
	  "\r\n" +
	  "Acme Products: Visualization Platform\r\n" +
	  "\r\n" +
	  "(C) Copyright Acme Corp. 2003, 2011"
	  + "\r\n" +
	  "\r\n" +
	  "US Government Users Restricted Rights - Use, duplication or\r\n" +
	  "disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n" +
	  "\r\n")
public class LoggingGraphics2D extends Graphics2D
{
	/**
	 * The wrapped context that does the real work. It is set once by the constructor and never
	 * reassigned, and every override reads it.
	 */
	private Graphics2D g;

	/**
	 * Stores the given reference as it is, with no null check. A null argument is accepted here
	 * and only fails, with a NullPointerException, on the first forwarded call.
	 */
	public LoggingGraphics2D(Graphics2D g)
	{
		this.g = g;
	}

	/**
	 * overrides common print routines to log the information and call corresponding
	 * routines on the wrapped graphics object
	 */
	public void draw3DRect(int x, int y, int width, int height, boolean raised){
		// Entering is logged before the delegate runs, so log order follows call order. If the
		// wrapped call throws, Log.exiting is never reached, and the log then shows an entry with
		// no matching exit.
		Log.entering(x, y, width, height, raised);
		g.draw3DRect(x, y, width, height, raised);
		Log.exiting();
	}
	public void fill3DRect(int x, int y, int width, int height, boolean raised){
		Log.entering(x, y, width, height, raised);
		g.fill3DRect(x, y, width, height, raised);
		Log.exiting();
	}
	public void draw(Shape s){
		Log.entering(s);
		g.draw(s);
		Log.exiting();
	}
	/**
	 * Graphics2D returns false while the image is not yet fully loaded, and the observer is told
	 * when more of it arrives. The result is logged and then returned unchanged.
	 */
	public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs){
		Log.entering(img, xform, obs);
		boolean rtn = g.drawImage(img, xform, obs);
		Log.exiting(rtn);
		return rtn;
	}
	/**
	 * By the Graphics2D contract, op is applied to img first and the filtered result is drawn with
	 * its top-left corner at (x, y).
	 */
	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y){
		Log.entering(img, op, x, y);
		g.drawImage(img, op, x, y);
		Log.exiting();
	}
	public void drawRenderedImage(RenderedImage img, AffineTransform xform){
		Log.entering(img, xform);
		g.drawRenderedImage(img, xform);
		Log.exiting();
	}
	public void drawRenderableImage(RenderableImage img, AffineTransform xform){
		Log.entering(img, xform);
		g.drawRenderableImage(img, xform);
		Log.exiting();
	}
	public void drawString(String str, int x, int y){
		Log.entering(str, x, y);
		g.drawString(str, x, y);
		Log.exiting();
	}
	public void drawString(String s, float x, float y){
		Log.entering(s, x, y);
		g.drawString(s, x, y);
		Log.exiting();
	}
	public void drawString(AttributedCharacterIterator iterator, int x, int y){
		Log.entering(iterator, x, y);
		g.drawString(iterator, x, y);
		Log.exiting();
	}
	public void drawString(AttributedCharacterIterator iterator, float x, float y){
		Log.entering(iterator, x, y);
		g.drawString(iterator, x, y);
		Log.exiting();
	}
	public void drawGlyphVector(GlyphVector glyphs, float x, float y){
		Log.entering(glyphs, x, y);
		g.drawGlyphVector(glyphs, x, y);
		Log.exiting();
	}
	public void fill(Shape s){
		Log.entering(s);
		g.fill(s);
		Log.exiting();
	}
	/**
	 * Answers whether s, stroked if onStroke is true and filled otherwise, touches rect in device
	 * space. Nothing is drawn.
	 */
	public boolean hit(Rectangle rect, Shape s, boolean onStroke){
		Log.entering(rect, s, onStroke);
		boolean rtn = g.hit(rect, s, onStroke);
		Log.exiting(rtn);
		return rtn;
	}
	public GraphicsConfiguration getDeviceConfiguration(){
		Log.entering();
		GraphicsConfiguration rtn = g.getDeviceConfiguration();
		Log.exiting(rtn);
		return rtn;
	}
	public void setComposite(Composite comp){
		Log.entering(comp);
		g.setComposite(comp);
		Log.exiting();
	}
	
	public void setPaint(Paint paint){
		Log.entering(paint);
		g.setPaint(paint);
		Log.exiting();
	}
	
	public void setStroke(Stroke s){
		Log.entering(s);
		g.setStroke(s);
		Log.exiting();
	}
	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue){
		Log.entering(hintKey, hintValue);
		g.setRenderingHint(hintKey, hintValue);
		Log.exiting();
	}
	public Object getRenderingHint(RenderingHints.Key hintKey){
		Log.entering(hintKey);
		// Yields null when the key has no value in the wrapped context, and that null is logged
		// and returned as is.
		Object o = g.getRenderingHint(hintKey);
		Log.exiting(o);
		return o;
	}
	/**
	 * Replaces all existing hints with the map, whereas addRenderingHints below merges keys into
	 * the existing set. Given {antialias=on}, a later add of {render=quality} keeps both, but a
	 * later set of {render=quality} drops antialias.
	 */
	public void setRenderingHints(Map<?,?> hints){
		Log.entering(hints);
		g.setRenderingHints(hints);
		Log.exiting();
	}
	public void addRenderingHints(Map<?,?> hints){
		Log.entering(hints);
		g.addRenderingHints(hints);
		Log.exiting();
	}
    public RenderingHints getRenderingHints(){
    	Log.entering();
    	RenderingHints rtn = g.getRenderingHints();
    	Log.exiting(rtn);
    	return rtn;
    }
	/**
	 * Both translate overloads add to the current transform. After translate(10, 5) and then
	 * translate(2, 2), drawing at (0, 0) lands at (12, 7) in the old coordinates.
	 */
	public void translate(int x, int y){
		Log.entering(x, y);
		g.translate(x, y);
		Log.exiting();
	}
	public void translate(double tx, double ty){
		Log.entering(tx, ty);
		g.translate(tx, ty);
		Log.exiting();
	}
	public void rotate(double theta){
		Log.entering(theta);
		g.rotate(theta);
		Log.exiting();
	}
	/**
	 * Same result as translate(x, y), rotate(theta), translate(-x, -y), so the point (x, y) stays
	 * fixed. Theta is in radians.
	 */
	public void rotate(double theta, double x, double y){
		Log.entering(theta, x, y);
		g.rotate(theta, x, y);
		Log.exiting();
	}
	
	public void scale(double sx, double sy){
		Log.entering(sx, sy);
		g.scale(sx, sy);
		Log.exiting();
	}
	public void shear(double shx, double shy){
		Log.entering(shx, shy);
		g.shear(shx, shy);
		Log.exiting();
	}
	/**
	 * Concatenates Tx onto the current transform, while setTransform below discards the current
	 * transform and uses Tx alone.
	 */
	public void transform(AffineTransform Tx){
		Log.entering(Tx);
		g.transform(Tx);
		Log.exiting();
	}
	
	public void setTransform(AffineTransform Tx){
		Log.entering(Tx);
		g.setTransform(Tx);
		Log.exiting();
	}
	/**
	 * Graphics2D hands back a copy, so changing the returned transform does not move later
	 * drawing.
	 */
	public AffineTransform getTransform(){
		Log.entering();
		AffineTransform rtn = g.getTransform();
		Log.exiting(rtn);
		return rtn;
	}
	public Paint getPaint(){
		Log.entering();
		Paint rtn = g.getPaint();
		Log.exiting(rtn);
		return rtn;
	}
	public Composite getComposite(){
		Log.entering();
		Composite rtn = g.getComposite();
		Log.exiting(rtn);
		return rtn;
	}
	public void setBackground(Color color){
		Log.entering(color);
		g.setBackground(color);
		Log.exiting();
	}
	public Color getBackground(){
		Log.entering();
		Color rtn = g.getBackground();
		Log.exiting(rtn);
		return rtn;
	}
	public Stroke getStroke(){
		Log.entering();
		Stroke rtn = g.getStroke();
		Log.exiting(rtn);
		return rtn;
	}
	public void clip(Shape s){
		Log.entering(s);
		g.clip(s);
		Log.exiting();
	}
	public FontRenderContext getFontRenderContext()	{
		Log.entering();
		FontRenderContext rtn = g.getFontRenderContext();
		Log.exiting(rtn);
		return rtn;
	    }
	
	/**
	 * The copy from g is cast to Graphics2D and wrapped, so drawing on the child is logged too.
	 * The child has its own state, so translating it leaves this context unchanged.
	 */
	public Graphics create(){
		Log.entering();
		Graphics2D rtn = new LoggingGraphics2D((Graphics2D) g.create());
		Log.exiting(rtn);
		return rtn;
		}
	/**
	 * The child's origin moves to (x, y) and its clip is limited to width by height. With
	 * create(10, 20, 100, 50), drawing at (0, 0) on the child lands at (10, 20) here and is
	 * clipped to a 100 by 50 area.
	 */
	public Graphics create(int x, int y, int width, int height){
		Log.entering(x, y, width, height);
		Graphics2D rtn = new LoggingGraphics2D((Graphics2D) g.create(x, y, width, height));
		Log.exiting(rtn);
		return rtn;
	}
	public Color getColor(){
		Log.entering();
		Color rtn = g.getColor();
		Log.exiting(rtn);
		return rtn;
	}
	public void setColor(Color c){
		Log.entering(c);
		g.setColor(c);
		Log.exiting();
	}
	public void setPaintMode(){
		Log.entering();
		g.setPaintMode();
		Log.exiting();
	}
	/**
	 * In XOR mode, pixels in the current colour become c1 and the reverse, so drawing the same
	 * shape twice restores the original pixels. setPaintMode above switches back to overwriting.
	 */
	public void setXORMode(Color c1){
		Log.entering(c1);
		g.setXORMode(c1);
		Log.exiting();
	}
	public Font getFont(){
		Log.entering();
		Font rtn = g.getFont();
		Log.exiting(rtn);
		return rtn;
	}
	public void setFont(Font font){
		Log.entering(font);
		g.setFont(font);
		Log.exiting();
	}
	public FontMetrics getFontMetrics(){
		Log.entering();
		FontMetrics rtn = g.getFontMetrics();
		Log.exiting(rtn);
		return rtn;
	}
	public FontMetrics getFontMetrics(Font f){
		Log.entering(f);
		FontMetrics rtn = g.getFontMetrics(f);
		Log.exiting(rtn);
		return rtn;
	}
	public Rectangle getClipBounds(){
		Log.entering();
		Rectangle rtn = g.getClipBounds();
		Log.exiting(rtn);
		return rtn;
	}
	/**
	 * Intersects the clip with the rectangle, so the clip can only shrink. setClip below replaces
	 * it. With clip (0,0,100,100), clipRect(50,50,100,100) leaves (50,50,50,50).
	 */
	public void clipRect(int x, int y, int width, int height){
		Log.entering(x, y, width, height);
		g.clipRect(x, y, width, height);
		Log.exiting();
	}
	
	public void setClip(int x, int y, int width, int height){
		Log.entering(x, y, width, height);
		g.setClip(x, y, width, height);
		Log.exiting();
	}
	public Shape getClip(){
		Log.entering();
		Shape rtn = g.getClip();
		Log.exiting(rtn);
		return rtn;
	}
	public void setClip(Shape clip){
		Log.entering(clip);
		g.setClip(clip);
		Log.exiting();
	}
	
	/**
	 * Copies the area by the offset (dx, dy). copyArea(0, 0, 10, 10, 5, 0) copies the 10 by 10
	 * block at the origin to start at (5, 0).
	 */
	public void copyArea(int x, int y, int width, int height, int dx, int dy){
		Log.entering(x, y, width, height, dx, dy);
		g.copyArea(x, y, width, height, dx, dy);
		Log.exiting();
	}
	
	public void drawLine(int x1, int y1, int x2, int y2){
		Log.entering(x1, y1, x2, y2);
		g.drawLine(x1, y1, x2, y2);
		Log.exiting();
	}
	public void fillRect(int x, int y, int width, int height){
		Log.entering(x, y, width, height);
		g.fillRect(x, y, width, height);
		Log.exiting();
	}
	
	/**
	 * The outline covers width + 1 by height + 1 pixels, because its edges run along x and x +
	 * width. drawRect(0, 0, 10, 10) therefore touches 11 pixel columns.
	 */
	public void drawRect(int x, int y, int width, int height){
		Log.entering(x, y, width, height);
		g.drawRect(x, y, width, height);
		Log.exiting();
	}
	
	
	public void clearRect(int x, int y, int width, int height){
		Log.entering(x, y, width, height);
		g.clearRect(x, y, width, height);
		Log.exiting();
	}
	
	
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight){
		Log.entering(x, y, width, height, arcWidth, arcHeight);
		g.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
		Log.exiting();
	}
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight){
		Log.entering(x, y, width, height, arcWidth, arcHeight);
		g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
		Log.exiting();
	}
	public void drawOval(int x, int y, int width, int height){
		Log.entering(x, y, width, height);
		g.drawOval(x, y, width, height);
		Log.exiting();
	}
	public void fillOval(int x, int y, int width, int height){
		Log.entering(x, y, width, height);
		g.fillOval(x, y, width, height);
		Log.exiting();
	}
	
	/**
	 * Angles are in degrees, counterclockwise from three o'clock. A startAngle of 0 and an
	 * arcAngle of 90 draws the quarter from three o'clock up to twelve.
	 */
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle){
		Log.entering(x, y, width, height, startAngle, arcAngle);
		g.drawArc(x, y, width, height, startAngle, arcAngle);
		Log.exiting();
	}
	
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle){
		Log.entering(x, y, width, height, startAngle, arcAngle);
		g.fillArc(x, y, width, height, startAngle, arcAngle);
		Log.exiting();
	}
	
	/**
	 * Unlike drawPolygon below, the polyline is left open, with no segment from the last point
	 * back to the first.
	 */
	public void drawPolyline(int xPoints[], int yPoints[], int nPoints){
		Log.entering(xPoints, yPoints, nPoints);
		g.drawPolyline(xPoints, yPoints, nPoints);
		Log.exiting();
	}
	public void drawPolygon(int xPoints[], int yPoints[], int nPoints){
		Log.entering(xPoints, yPoints, nPoints);
		g.drawPolygon(xPoints, yPoints, nPoints);
		Log.exiting();
	}
	public void drawPolygon(Polygon p){
		Log.entering(p);
		g.drawPolygon(p);
		Log.exiting();
	}
	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		Log.entering(xPoints, yPoints, nPoints);
		g.fillPolygon(xPoints, yPoints, nPoints);
		Log.exiting();
	}
	public void fillPolygon(Polygon p) {
		Log.entering(p);
		g.fillPolygon(p);
		Log.exiting();
	}

	/**
	 * Draws data[offset] through data[offset + length - 1]. With offset 2 and length 3, it draws
	 * elements 2, 3 and 4.
	 */
	public void drawChars(char data[], int offset, int length, int x, int y){
		Log.entering(data, offset, length, x, y);
		g.drawChars(data, offset, length, x, y);
		Log.exiting();
	}
	
	public void drawBytes(byte data[], int offset, int length, int x, int y){
		Log.entering(data, offset, length, x, y);
		g.drawBytes(data, offset, length, x, y);
		Log.exiting();
	}
	
	public boolean drawImage(Image img, int x, int y, ImageObserver observer){
		Log.entering(img, x, y, observer);
		boolean rtn = g.drawImage(img, x, y, observer);
		Log.exiting(rtn);
		return rtn;
	}
	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer){
		Log.entering(img, x, y, width, height, observer);
		boolean rtn = g.drawImage(img, x, y, width, height, observer);
		Log.exiting(rtn);
		return rtn;
	}
	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer){
		Log.entering(img, x, y, bgcolor, observer);
		boolean rtn = g.drawImage(img, x, y, bgcolor, observer);
		Log.exiting(rtn);
		return rtn;
	}
	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer){
		Log.entering(img, x, y, width, height, bgcolor, observer);
		boolean rtn = g.drawImage(img, x, y, width, height, bgcolor, observer);
		Log.exiting(rtn);
		return rtn;
	}
	/**
	 * Scales the source rectangle (sx1,sy1)-(sx2,sy2) onto the destination rectangle
	 * (dx1,dy1)-(dx2,dy2). Source 0..100 mapped to destination 0..200 doubles the size, and
	 * swapping dx1 with dx2 mirrors the image horizontally.
	 */
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer){
		Log.entering(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
		boolean rtn = g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
		Log.exiting(rtn);
		return rtn;
	}
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer){
		Log.entering(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
		boolean rtn = g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
		Log.exiting(rtn);
		return rtn;
	}
	/**
	 * Frees the wrapped context. The wrapper has no resources of its own, and later calls forward
	 * to a disposed context.
	 */
	public void dispose(){
		Log.entering();
		g.dispose();
		Log.exiting();
	}
	/**
	 * super.finalize is Graphics.finalize, which calls dispose(). That resolves to this class's
	 * dispose, so the wrapped context is logged and disposed before g.finalize runs.
	 */
	public void finalize(){
		Log.entering();
		super.finalize();
		g.finalize();
		Log.exiting();
	}
	public String toString(){
		Log.entering();
		// Returns the wrapped context's text, so the wrapper looks like g in any printed output,
		// including the log.
		String rtn = g.toString();
		Log.exiting(rtn);
		return rtn;
	}
	/** @deprecated */
	public Rectangle getClipRect(){
		// Forwards the deprecated Graphics method, which gives the same bounds as getClipBounds.
		Log.entering();
		Rectangle rtn = g.getClipRect();
		Log.exiting(rtn);
		return rtn;
	}
	/**
	 * Checks whether the rectangle meets the clip area, so a caller can skip drawing that would be
	 * clipped away entirely.
	 */
	public boolean hitClip(int x, int y, int width, int height){
		Log.entering(x, y, width, height);
		boolean rtn = g.hitClip(x, y, width, height);
		Log.exiting(rtn);
		return rtn;
	}
	/**
	 * By the Graphics contract, r is filled with the clip bounds and returned when a clip is set.
	 * The logged result may therefore be the caller's own rectangle object.
	 */
	public Rectangle getClipBounds(Rectangle r){
		Log.entering(r);
		Rectangle rtn = g.getClipBounds(r);
		Log.exiting(rtn);
		return rtn;
	}
}
