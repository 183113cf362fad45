/*
 * Overlay controller that draws a circular magnifying lens over the visualization. The whole
 * visualization is rendered once into a cached image scaled by zoom. Each overlay paint cuts a
 * square of 2*radius pixels around the lens center from that image, clips it to a circle, and
 * draws it with a drop shadow and an outline. Pressing or moving the mouse moves the lens;
 * dragging changes the radius, or the zoom when shift or ctrl is held. The cache is dropped when
 * the specification or zoom changes, and the lens is active only while the graphboard is not in
 * edit mode.
 */
package com.qualara.vis.graphboard.experimental;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.implementation.AbstractController;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.specification.SpecificationChangeEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;

public class MagnifyGlass extends AbstractController implements
		NviznModelEventListener {

	/**
	 * Cached rendering of the full visualization at zoom scale; null means it is rebuilt on the
	 * next paint.
	 */
	private BufferedImage base;
	private double zoom = 2.0;
	private int radius = 100;
	private Point center = null;
	/**
	 * Last center that drew without an exception, used as a fallback when drawing at the current
	 * center fails.
	 */
	private Point lastGoodCenter = null;
	
	private final Graphboard graphboard;
	
	public MagnifyGlass(Graphboard graphboard) {
		super(graphboard.getVisualizationComponent(), 303);
		this.graphboard = graphboard;
		active = !graphboard.isEditEnabled();
		graphboard.getModel().addListener(MagnifyGlass.this);
	}
	
	public void specificationChanged(SpecificationChangeEvent event) {
		// Clears the center as well as the cache, so the lens is hidden until the next mouse
		// event. specificationWasReplaced keeps the center.
		base = null;	
		center = null;
		lastGoodCenter = null;
	}
	
	public void specificationWasReplaced() {
		base = null;
	}
	
	public void mousePressed(MouseEvent e) {
		if (!active || !component.ready()) return;
		setCenter(e);		
	}
	
	private void setCenter(MouseEvent e) {
		ComponentNavigation nav = component.getNavigation();	
		center = nav.fromScreenToVis(e.getPoint());
		// Clamps the center, in zoomed pixels, to [radius, zoom*size - radius] so the 2*radius
		// square cut from the base image stays inside it. With zoom 2, radius 100 and width 400, a
		// mouse x of 20 becomes 40, is raised to 100 and maps back to 50, while an x of 390
		// becomes 780, is lowered to 700 and maps back to 350.
		double x = Math.min(Math.max(radius, center.x*zoom), (zoom*nav.getVisualizationSize().getWidth() - radius));
		double y = Math.min(Math.max(radius, center.y*zoom), (zoom*nav.getVisualizationSize().getHeight() - radius));
		center = new Point((int)(x/zoom),(int)(y/zoom));
		component.repaintOverlay();
		e.consume();		
	}

	public void mouseMoved(MouseEvent e) {
		if (!active || !component.ready()) return;
		setCenter(e);
	}
	
	public void mouseDragged(MouseEvent e) {
		if (!isReadyForEvent() || center==null) return;
		e.consume();
		// Mouse movement determines zoom or radius
		Point pt = component.getNavigation().fromScreenToVis(e.getPoint());
		// Uses the larger of the rightward and downward offsets from the lens center. Dragging up
		// or left makes it small or negative, which the floor of 40 below then handles.
		int size = Math.max(pt.x - center.x, pt.y - center.y);
		// Without shift or ctrl the radius changes, with either of them the zoom changes
		if ((e.getModifiersEx() & (InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK)) == 0) {
			// zoom window
			radius = size;
			if (radius<40) radius = 40;
			Dimension size2 = this.component.getNavigation().getComponentSize();
			// Caps the radius at half the component's width and height.
			radius = (int) Math.min(radius, (size2.getWidth()/2));
			radius = (int) Math.min(radius, (size2.getHeight()/2));
		} else {
			// zoom image
			double z = Math.max(1.5, Math.round((double)size/20)/2.0);
			// An unchanged zoom returns early, keeping the cached image and skipping the repaint.
			if (z==zoom) return;
			zoom = z;
			// The cached image was rendered at the old zoom, so it must be rebuilt.
			base = null;
		}
		// Cleared so the fallback only reuses a position that drew with the current radius and
		// zoom.
		lastGoodCenter = null;
		component.repaintOverlay();
	}
	
	public void paintOverlay(Graphics2D g) {
		try {
			if (!isReadyForEvent() || center==null) return;
			drawAt(g,center);
			lastGoodCenter = center; // last position without exception
		}
		catch (Exception ex) { // if problem, put last good position or don't display
			if (lastGoodCenter != null) 
				try {
					drawAt(g,lastGoodCenter);
				} catch (VisualizationException e1) {}
		}
	}
	
	private void drawAt(Graphics2D g, Point point) throws VisualizationException {
		// Draw background visualization
		makeBaseImage(g, g.getRenderingHints());

		// get section of image
		BufferedImage section = getSection(point);
		
		// Set up transform
		ComponentNavigation nav = component.getNavigation();
		// Drawing happens in visualization coordinates from here until untransform.
		nav.transform(g);
		
		// set up shape
		Ellipse2D.Double ellipse = new Ellipse2D.Double(point.x-radius, point.y-radius, 
													    2*radius,2*radius);
		
		// Draw shadow
		g.setPaint(new Color(0,0,0,44));
		// The shadow is a translucent copy of the circle, offset 10 units right and down and drawn
		// before the lens so the lens covers most of it.
		g.translate(10, 10);
		g.fill(ellipse);
		g.translate(-10, -10);
		
		g.setPaint(Color.black);
		// set clip
		Shape oldClip = g.getClip();
		g.setClip(ellipse);
		
		// draw Section
		g.drawImage(section, point.x-radius, point.y-radius, null);
		// Draw outline
		g.setClip(oldClip);
		g.draw(ellipse);
		nav.untransform(g);
	}
	
	private BufferedImage getSection(Point location) {
		// Converts the visualization point to a pixel position in the zoomed base image;
		// setCenter's clamping keeps the square around it inside the image.
		int x1 = (int)(location.x*zoom);
		int y1 = (int)(location.y*zoom);
		return base.getSubimage(x1-radius,y1-radius,2*radius,2*radius);
	}
	
	private void makeBaseImage(Graphics2D g, RenderingHints rh) throws VisualizationException {
		if (base != null) return;
		Dimension dim = component.getNavigation().getVisualizationSize();
		// The image is the visualization size times zoom, e.g. 400x300 at zoom 2 gives 800x600.
		base = g.getDeviceConfiguration().createCompatibleImage((int)(dim.width*zoom),(int)(dim.height*zoom));
    	Graphics2D g2 = base.createGraphics();
    	g2.setRenderingHints(rh);
    	g2.setColor(Color.white);
    	// Fills the background before the scale is applied; the oversized rectangle is clipped to
    	// the image bounds.
    	g2.fillRect(0, 0, 10000, 10000);
    	// Scaling after the fill lets the processor draw in visualization coordinates while
    	// filling the zoomed image.
    	g2.scale(zoom, zoom);
    	
    	Graphics2DProcessor processor = new Graphics2DProcessor(g2);
    	processor.setParameter("showInvisibleElements", Boolean.TRUE);
		component.getVisualization().runProcessor(processor);
		
		g2.dispose();
	}
	
	public void modelChanged(NviznModelEvent event) {
		// activate and deactivate when edit mode changes
		if (graphboard.isEditEnabled() == active) {
			setActive(!graphboard.isEditEnabled());
			component.repaintOverlay();
		}
	}
}
