/*
 * Reports a dock side and whether a point or rectangle can dock.
 */
package com.qualara.vis.graphboard.util;

import java.awt.Point;
import java.awt.Rectangle;

public interface DockingStation {	
	String getDockSide();
	boolean isDockable(Point p);
	boolean isDockable(Rectangle r);
}
