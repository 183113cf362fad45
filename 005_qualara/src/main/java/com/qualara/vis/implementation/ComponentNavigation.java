package com.qualara.vis.implementation;

import com.qualara.vis.Visualization;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.AffineTransform;

/**
 * The strategy for transforming the image to the screen.  A user would also
 * need a setter controller which would set up translation and magnification
 * parameters.  Transforms are specified in distinct and properly nestable
 * steps:
 * <ul><li>step 1 Visualization Coordinates transform. This is in this class, e.g. by
 * transformToBuildImage</li> <li>step 2 Buffered Image Coordinates</li> <li>step
 * 3 Component Coordinates</li> </ul> this class also has methods for
 * converting between screen and visualization coordinates to support editing and picking.
 */
public class ComponentNavigation {
	/** The Visualization component that we are drawing for */
	private final VisualizationComponentImpl component;
	/** An adapter to respond to sizing of the image */
	private final ComponentAdapter sizeChangeResponse;
	/** The navigation method */
	private Method method;
	/** The Java2D vis size info */
	private Dimension visualizationSize;
	/** The magnification factor across the build image, how magnified the build is compared to the Visualization size */
	private double magnification;
	/** The offset, in Component coordinates, of the build image */
	private Point offset;
	/** The transform from build image to Component coordinates */
	private AffineTransform visToScreenTransform;
	/** The transform from Component coordinates to build image */
	private AffineTransform screenToVisTransform;
	/** This class's controller for magnification and panning */
	private PanAndZoomController panAndZoomController;
	/** This class's controller for table scrolling */
	private TableScrollController tableScrollController;

	/**
	 * Constructs this class.
	 *
	 * @param component the component
	 * @param method the method
	 */
	ComponentNavigation(final VisualizationComponentImpl component, Method method) {
		this.component = component;
		this.method = method;
		magnification = 1;
		offset = new Point();
		visualizationSize = null;//real value will be set by an external component
		sizeChangeResponse = new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				build();
				component.repaint();
			}
		};
		component.addComponentListener(sizeChangeResponse);
	}

	/** Recalculates the transformations for the new layout */
	private void build() {
		// Stays a no-op until a size is set, so the transforms remain null and
		// fromScreenToVis(Shape) and fromVisToScreen(Shape) would fail before the first build.
		if (visualizationSize == null) {
			return;//visualization size not set yet
		}
		Dimension fullOutputSize = getFullOutputSize();
		Dimension size = component.getSize();
		if (method == Method.PAN_ZOOM) {
			// base is where the far corner of the visualization lands on screen with the old
			// offset, so it is worked out before offset changes.
			Point base = fromVisToScreen(new Point(visualizationSize.width, visualizationSize.height));
			// PAN_ZOOM: an image narrower than the component is centred. A wider image is clamped
			// so that no gap shows: the left edge is kept at or before 0, and the right edge is
			// kept at or past the component edge.
			if (fullOutputSize.width < size.width) {
				offset.x = (size.width - fullOutputSize.width) / 2;
			} else if (offset.x > 0) {
				offset.x = 0;
			} else if (base.x < size.width) {
				offset.x += size.width - base.x;
			}
			if (fullOutputSize.height < size.height) {
				offset.y = (size.height - fullOutputSize.height) / 2;
			} else if (offset.y > 0) {
				offset.y = 0;
			} else if (base.y < size.height) {
				offset.y += size.height - base.y;
			}
		} else { //other methods: center the image when it is smaller than the component
			// Centres an image smaller than the component and never gives a negative offset.
			// Example: an 800-wide component with a 600-wide image gives dx 100.
			int dx = Math.max((size.width - fullOutputSize.width) / 2, 0);
			int dy = Math.max((size.height - fullOutputSize.height) / 2, 0);
			offset = new Point(dx, dy);
		}
		// The two transforms are exact inverses: scaling after the translation for screen to
		// visualization, and translation after scaling for visualization to screen.
		screenToVisTransform = AffineTransform.getScaleInstance(1 / magnification, 1 / magnification);
		screenToVisTransform.translate(-offset.x, -offset.y);
		visToScreenTransform = AffineTransform.getTranslateInstance(offset.x, offset.y);
		visToScreenTransform.scale(magnification, magnification);
	}

	public void setMagnification(double mag) {
		// Zero or negative magnification is ignored, which keeps the 1/magnification divisions
		// finite. SIZE_TO_FIT always stays at 1.
		if (mag <= 0) {
			return;
		}
		if (method == Method.SIZE_TO_FIT) {
			return;
		}
		magnification = mag;
		build();
		component.refresh();
	}

	void setVisualizationSize(Dimension visualizationSize) {
		if (visualizationSize == null && this.visualizationSize == null) {
			return;
		}
		if (visualizationSize != null && visualizationSize.equals(this.visualizationSize)) {
			return;
		}
		this.visualizationSize = visualizationSize;
		build();
	}

	public Dimension getFullOutputSize() {
		if (visualizationSize == null) {
			return null;
		}
		// Rounds up, so a fractional magnification never cuts off the last pixel. Example: 101 x
		// 1.5 = 151.5 gives 152.
		return new Dimension((int) Math.ceil(visualizationSize.width * magnification), (int) Math.ceil(visualizationSize.height * magnification));
	}

	/**
	 * Transforms coordinates for building the graphics image.  This must be used in conjuntion with transformToDrawImage(), AND THE OPPOSITE
	 * ORDER MUST BE USED A COUPLE LINES LATER (untransform(), untransformToDrawImage()).
	 *
	 * @param d the graphic
	 */
	public void transformToBuildImage(Graphics2D d) {
		d.scale(magnification, magnification);
	}

	/**
	 * Transforms coordinates back from the build image.  See transformToBuildImage
	 *
	 * @param d the graphic
	 */
	public void untransformToBuildImage(Graphics2D d) {
		d.scale(1 / magnification, 1 / magnification);
	}

	/**
	 * Transforms coordinates for drawing the graphics image.  This must be used in conjuntion with transformToBuildImage(), AND THE OPPOSITE
	 * ORDER MUST BE USED A COUPLE LINES LATER (untransform(), untransformToDrawImage()).
	 *
	 * @param d the graphic
	 */
	public void transformToDrawImage(Graphics2D d) {
		d.translate(offset.x, offset.y);
	}

	public void untransformToDrawImage(Graphics2D d) {
		d.translate(-offset.x, -offset.y);
	}

	public Method getMethod() {
		return method;
	}

	public void setMethod(Method method) {
		if (this.method == method) {
			return;
		}
		this.method = method;
		// Changing the method resets zoom and pan. Only the controller for the new method stays
		// registered with the visualization.
		magnification = 1;
		offset = new Point();
		build();
		component.setScrollUIUsed(method);
		Visualization vis = component.getVisualization();
		if (panAndZoomController == null && method == Method.PAN_ZOOM) {
			panAndZoomController = new PanAndZoomController(component);
			panAndZoomController.setActive(true);
			vis.addUserController(panAndZoomController);
		}
		if (tableScrollController == null && method == Method.TABLE_SCROLL) {
			tableScrollController = new TableScrollController(component);
			tableScrollController.setActive(true);
			vis.addUserController(tableScrollController);
		}
		if (panAndZoomController != null && method != Method.PAN_ZOOM) {
			vis.removeUserController(panAndZoomController);
			panAndZoomController = null;
		}
		if (tableScrollController != null && method != Method.TABLE_SCROLL) {
			vis.removeUserController(tableScrollController);
			tableScrollController = null;
		}
		component.refresh();
	}

	public Point fromScreenToVis(Point screen) {
		double x = (screen.x - offset.x) / magnification;
		double y = (screen.y - offset.y) / magnification;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public Rectangle fromScreenToVis(Rectangle screen) {
		double x = (screen.x - offset.x) / magnification;
		double y = (screen.y - offset.y) / magnification;
		return new Rectangle((int) Math.round(x), (int) Math.round(y), (int) Math.round(screen.width / magnification), (int) Math.round(screen.height / magnification));
	}

	/**
	 * Transforms coordinates into build image for shapes.
	 *
	 * @param shape the shape
	 * @return the transformed value
	 */
	public Shape fromScreenToVis(Shape shape) {
		return screenToVisTransform.createTransformedShape(shape);
	}

	public Point fromVisToScreen(Point vis) {
		double x = vis.x * magnification + offset.x;
		double y = vis.y * magnification + offset.y;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public Rectangle fromVisToScreen(Rectangle vis) {
		double x = vis.x * magnification + offset.x;
		double y = vis.y * magnification + offset.y;
		return new Rectangle((int) Math.round(x), (int) Math.round(y), (int) Math.round(vis.width * magnification), (int) Math.round(vis.height * magnification));
	}

	/**
	 * Transforms coordinates from build image for shapes.
	 *
	 * @param shape the shape
	 * @return the transformed value
	 */
	public Shape fromVisToScreen(Shape shape) {
		return visToScreenTransform.createTransformedShape(shape);
	}

	/**
	 * Translation is applied before scaling, and untransform undoes them in reverse order; mixing
	 * up the order puts the offset in scaled units.
	 */
	public void transform(Graphics2D g2) {
		transformToDrawImage(g2);
		transformToBuildImage(g2);
	}

	public void untransform(Graphics2D g2) {
		untransformToBuildImage(g2);
		untransformToDrawImage(g2);
	}

	public double getMagnification() {
		return magnification;
	}

	public Point getOffset() {
		return offset;
	}

	/**
	 * The Point is stored, not copied, and build() may change it in place.
	 */
	public void setOffset(Point offset) {
		if (method == Method.SIZE_TO_FIT) {
			return;
		}
		this.offset = offset;
		build();
		component.repaint();
	}

	public void resetAll() {
		magnification = 1;
		offset = new Point();
		build();
		component.refresh();
	}

	public Dimension getComponentSize() {
		return component.getSize();
	}

	/**
	 * Gets the visualization size, which may be null if the system has not been initialized yet.
	 *
	 * @return the visualization size
	 */
	public Dimension getVisualizationSize() {
		return visualizationSize;
	}

	public String toString() {
		return "Nav-" + method + "(x" + magnification + " @ " + offset + ')';
	}

	/**
	 * Enumerated type for navigation method.
	 */
	public enum Method {
		/** use the max space available */
		SIZE_TO_FIT,
		/** use scroll bars and a specific size */
		SCROLL,
		/** use pan/zoom user controllers */
		PAN_ZOOM, 
		/** use the table scrolling from the Visualization */
		TABLE_SCROLL
	}
}
