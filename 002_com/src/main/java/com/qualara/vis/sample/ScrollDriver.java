/*
 * Shows a visualization read from a file in a scroll pane, painting each frame from an off-screen
 * image cache. paintComponent draws the cache at its offset, and when the cache is missing or no
 * longer covers the viewport, buildCache queues run() on the event thread. run() redraws a window
 * of the visualization centred on the current view into the cache and repaints. Once the view has
 * scrolled away from the origin, a low-priority thread renders the whole visualization into one
 * full-size image, which replaces the cache with offset (0,0). The painting code, the queued
 * rebuild and the background thread all share cache and offset.
 */
package com.qualara.vis.sample;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.FileReader;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

public class ScrollDriver extends JPanel implements Runnable {
	
	private final Visualization visualization; 
	/**
	 * Holds an off-screen image of a window of the visualization, or of all of it after buildAll,
	 * and is null until the first paint.
	 */
	private BufferedImage cache; 
	/**
	 * Top-left corner of the cache in visualization coordinates; it stays null until run or
	 * buildAll sets it, and paint draws nothing while it is null.
	 */
	private Point offset; 
	protected Dimension size; 
	
	/**
	 * Set by the first paint that finds the view away from the origin and never cleared, so the
	 * full background build starts at most once per panel.
	 */
	private boolean building;
	
	public ScrollDriver(String fileName) throws Exception {
		VisualizationFactory visFactory = VisualizationFactory.getInstance();
		VisualizationSpecification visSpec = new VisualizationSpecification(new FileReader(fileName));
		this.visualization = visFactory.makeVisualization(visSpec);
		
		long t1 = System.currentTimeMillis();
		int width = visualization.getOutputWidth();
		int height = visualization.getOutputHeight();
		// Times only the two size queries, not the parsing or the factory call above.
		double basic = (System.currentTimeMillis() - t1)/1000.0;
		size = new Dimension(width, height);
		
		System.out.println("size = " + size);
		System.out.println("Construct time   = " + basic);
		
		this.setSize(size);
		this.setPreferredSize(size);
		this.setDoubleBuffered(false);
	}

	protected void paintComponent(Graphics g) {
		// clear
		g.setColor(Color.white);
		g.fillRect(0,0,getWidth(),getHeight());

		// paint background
		Rectangle viewRect = getViewRect();
		if (cache==null) {
			System.out.println("no cache");
			// Each side is capped at 1500 pixels, with a 10-pixel margin: a 3000 x 800
			// visualization gives a 1500 x 810 cache. Nothing is drawn on this pass, because
			// buildCache only queues run to fill the cache.
			cache = ((Graphics2D)g).getDeviceConfiguration().createCompatibleImage(Math.min(size.width+10, 1500), Math.min(size.height+10, 1500));
			buildCache();
		} else if (offset != null) {
			g.drawImage(cache, offset.x, offset.y, null);
			if (!validCache(viewRect)) {
				System.out.println("invalid cache");				
				buildCache();
			}
		}
			
		// start background paint of everything
		if (!building && (viewRect.getX()!=0 || viewRect.getY()!=0)) {
			building = true;
			buildAllSlowlyInBackground(((Graphics2D)g).getDeviceConfiguration());
		}
		
	}

	private void buildAllSlowlyInBackground(final GraphicsConfiguration deviceConfiguration) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				buildAll(deviceConfiguration);
				repaint();
			}
		});
		// Minimum priority keeps the full-size render from competing with scrolling and painting.
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}
	
	private void buildAll(GraphicsConfiguration deviceConfiguration) {
		try {
			int width = visualization.getOutputWidth();
			int height = visualization.getOutputHeight();
			BufferedImage allImage = deviceConfiguration.createCompatibleImage(width, height);
			Graphics2D g = allImage.createGraphics();
			g.setColor(Color.white);
			g.fillRect(0,0,width,height);
			visualization.runProcessor(new Graphics2DProcessor(g));
			// A full-size cache at offset (0,0) contains every view rectangle inside the
			// visualization, so later paints stop triggering rebuilds.
			cache = allImage;
			offset = new Point();
			System.out.println("BUILT OVERALL IMAGE");
		} catch (VisualizationException e) {
			e.printStackTrace();
		}
	}

	private Rectangle getViewRect() {
		// The panel must be the view of a JViewport, as main arranges through JScrollPane;
		// otherwise this cast fails.
		return ((JViewport)getParent()).getViewRect();
	}
	
	private boolean validCache(Rectangle bounds) {
		// The cache is usable only when the rectangle it covers, placed at offset, wholly contains
		// the view.
		Rectangle r = new Rectangle(offset.x, offset.y, cache.getWidth(), cache.getHeight());
		return r.contains(bounds);
	}
	
	public void run() {
		try {
			Rectangle b = getViewRect();
			
			// time
			long t1 = System.currentTimeMillis();
			
			// draw the xml, translating to correct position
			Graphics2D g = cache.createGraphics();
			g.setColor(Color.white);
			g.fillRect(0,0,cache.getWidth(), cache.getHeight());

			// Centres the view inside the cache. For a 1500 x 1500 cache and a 380 x 360 view at
			// (1000,2000), the borders are 560 and 570 and the offset is (440,1430).
			int borderX = (cache.getWidth()-b.width)/2;
			int borderY = (cache.getHeight()-b.height)/2;
			offset = new Point(b.x-borderX, b.y-borderY);
			// The negative translation maps the visualization point at offset onto cache pixel
			// (0,0).
			g.translate(-offset.x, -offset.y);
			
			Graphics2DProcessor processor = new Graphics2DProcessor(g);
			// Tells the processor which region of the visualization the cache covers, in
			// visualization coordinates.
			processor.setViewRect(new Rectangle(offset.x, offset.y, cache.getWidth(), cache.getHeight()));
			visualization.runProcessor(processor);
						
			double basic = (System.currentTimeMillis() - t1)/1000.0;
			System.out.println("Draw time = " + basic);

			// show contents
			repaint();
		} catch (VisualizationException e) {
			e.printStackTrace();
		}
	}
	
	private void buildCache() {
		// redraw the cache around the current view on the event thread
		try {
			SwingUtilities.invokeLater(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) throws Exception {
		JFrame frame = new JFrame();
		frame.setSize(400,400);
		frame.setContentPane(new JScrollPane(new ScrollDriver(args[0])));
		frame.setVisible(true);	
	}

}
