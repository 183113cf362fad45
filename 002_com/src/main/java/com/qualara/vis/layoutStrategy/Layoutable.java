package com.qualara.vis.layoutStrategy;

import com.qualara.vis.util.Copyright;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Similar to Nodes in the Graph; but these don't persist.
 * Just used during the layout process.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Products: Visualization Platform\r\n\r\n(C) Copyright Examplesoft Inc. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.\r\n\r\n")
public interface Layoutable
{
	/**
	 * The layout keeps this rectangle and changes it in place while it runs.
	 */
	Rectangle2D getRect();

	void setLocation(double x, double y);

	boolean isFixed();

	/**
	 * May be null. If not null, it is added to the layout as a fixed anchor node.
	 */
	Shape getAttachedShape();
	
	boolean isClippedToBounds();
}
