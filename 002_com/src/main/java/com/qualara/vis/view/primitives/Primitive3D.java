/*
 * Base for primitives drawn in 3D, with empty defaults for label location, unprepare, label
 * drawing and the 3D clipping region, and with draw left to subclasses. Its helpers map the unit
 * cube's eight corners through the transform and find the transformed point with the greatest
 * depth key.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.transform.Transform;

import java.awt.geom.Rectangle2D;
import java.util.List;

public abstract class Primitive3D extends Primitive
{
	protected Primitive3D(Identifier id, Rectangle2D bounds)
	{
		super(id, bounds);
	}

	@Override
	protected LabelLocation getAutoLabelLocation()
	{
		return null;
	}


	@Override
	protected void unprepare()
	{

	}


	public abstract void draw(GraphicsProcessor g, Rectangle2D bounds)
		throws VisualizationException;


	PointArray getTransformedNodes()
	{
		float O = 0, X1 = 1;
		// Column k holds the corner whose x, y and z are the bits of k from high to low, so column
		// 5 (binary 101) is (1, 0, 1).
		PointArray cube = new PointArray(
			new float[][] { { O, O, O, O, X1, X1, X1, X1 },
						{ O, O, X1, X1, O, O, X1, X1 },
						{ O, X1, O, X1, O, X1, O, X1 } });
		return getTransform().transform(cube, false, false);
	}

	public void drawLabels(GraphicsProcessor g, Rectangle2D bounds) throws BadParameterException
	{

	}

	int findClosestPointIndex(PointArray transformed_points)
	{
		// Tracks the index with the largest key z + (x - y) / 10000, where the small x - y term
		// only separates equal z values; strict > keeps the earlier index on exact ties, and an
		// empty array gives 0.
		int min = 0;
		for(int i = 1; i < transformed_points.length(); ++i)
		{
			float curr = transformed_points.get(2,i) + (transformed_points.get(0, i) - transformed_points.get(1, i)) / 10000f;
			float cmp = transformed_points.get(2,min) + (transformed_points.get(0, min) - transformed_points.get(1, min)) / 10000f;
			if(curr > cmp)
				min = i;
		}
		return min;
	}

	@Override
	protected List get3DClippingRegion(Transform t)
	{
		return null;
	}
}
