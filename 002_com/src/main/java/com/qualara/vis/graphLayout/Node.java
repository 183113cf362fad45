package com.qualara.vis.graphLayout;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public interface Node extends Cloneable {

	public Rectangle2D getBounds();

	public void moveTo(double x, double y);

	public void moveBy(double dx, double dy);

	/*	If the node is declared as fixed, it isn't allowed
	 * to move
	 */
	public boolean isFixed();

	/**
	 * Layouts use this slot for their own per node data, such as link arrays or saved bounds, so
	 * its contents depend on the last layout run.
	 */
	public void setInfo(Object info);

	public Object getInfo();
	
	public Shape getShape();
	
	/**
	 * Groups are used to break nodes into clusters for layout.  This
	 * value will be null by default
	 * 
	 * @param group
	 */
	public void setGroup( String group);

	public String getGroup();
}
