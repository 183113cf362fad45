/*
 * Draws one face of a three-dimensional data box as a filled and stroked polygon. For the normal
 * "x", "y" or "z", draw takes the transformed box corners and compares the lowest z of the two
 * opposite faces listed for that axis to choose one. It copies the chosen face's four corners into
 * a 3 by 4 PointArray, builds a Shape3D polygon kept in a field, and fills and strokes it inside
 * the cell clip.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.processors.Shape3D;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.renderers.RendererContext;

import java.awt.geom.Rectangle2D;

/**
 * A Primitive representing a plane behind the data; of the two candidate faces for the
 * given normal, the one selected as the back plane is drawn.
 */

public class PlanePrimitive extends Primitive3D {
	private final String normal;
	/**
	 * Each row holds the four corner indices of one face, as indexes into the transformed box
	 * nodes; the two rows are the opposite faces for that axis.
	 */
	private final int planesX[][] = {{5, 7, 6, 4}, {2, 3, 1, 0}};
	private final int planesY[][] = {{0, 1, 5, 4}, {6, 7, 3, 2}};
	private final int planesZ[][] = {{1, 3, 7, 5}, {0, 4, 6, 2}};
	private Shape3D shape;


	/**
	 * Construct a PlanePrimitive
	 */
	public PlanePrimitive(Identifier id, String normal, Rectangle2D extent) {
		super(id, extent);
		this.normal = normal;
	}


	public void draw(GraphicsProcessor g, Rectangle2D extent) throws VisualizationException {
		// A hidden style draws nothing and leaves the shape field as it was.
		if (!getStyle().isVisible()) return;

		int[] bw; // corner indices of the chosen plane
		PointArray dataBoxCorners = getTransformedNodes();
		if (normal.equals("x")) {
            bw = selectBackPlane(planesX, dataBoxCorners, false);
		} else if (normal.equals("y")) {
            bw = selectBackPlane(planesY, dataBoxCorners, true);
		} else if (normal.equals("z")) {
            bw = selectBackPlane(planesZ, dataBoxCorners, false);
		} else {
			// Any other string is rejected, and the comparison is case sensitive; a null normal
			// fails earlier with a NullPointerException from equals.
			throw new BadParameterException("normal", normal, "Plane Guide");
		}

		// Three dimensions by four vertices, filled with the x, y and z of each chosen corner in
		// the order the face row lists them.
		PointArray points = new PointArray(3, 4);
		for (int dim = 0 ; dim < 3 ; dim++) {
			for (int v=0; v<4 ; v++) {
				points.set(dim, v, dataBoxCorners.get(dim,bw[v]));
			}
		}
		shape = Shape3D.makePolygon(points);

        int bogusValue100Percent = 100;
		RendererContext context = new RendererContext(getStyle(), bogusValue100Percent, true, getFacet(), useStrokeWidthForWidth);



		// The clip pushed here is popped in the finally block, so it is restored even if item info
		// lookup or drawing throws.
		pushCellClip(g);

		try {
      ItemInfo info = getItemInfo(g, context, shape.getFillShape());
      if (info != null) info.put(ItemInfo.PART_KEY, "main");

		  fillAndStroke(g, shape, context, info);
		}
		finally {
			popCellClip(g);
		}
	}

    /**
     * Returns the face with the smaller minimum z, or the larger one when hack is true (only for
     * "y"). Ties pick face 1 without hack and face 0 with it; for example, with minimum z of 0.2
     * and 0.5, x and z get face 0 while y gets face 1.
     */
    private int[] selectBackPlane(final int[][] planes, final PointArray dataBoxCorners, final boolean hack)
    {

        final float interZERO      = getMinZ(planes[0], dataBoxCorners);
        final float interONE       = getMinZ(planes[1], dataBoxCorners);

    // HACK: The hack is to reverse the way that Y planes are drawn.

        if (hack) {
            if (interZERO < interONE) {
                return planes[1];
            } else {
                return planes[0];
            }
        }
        if (interZERO < interONE) {
            return planes[0];
        } else {
            return planes[1];
        }
    }

    /**
     * Starts from Float.MAX_VALUE and keeps the smallest z (dimension 2) among the four listed
     * corners.
     */
    private float getMinZ(final int[] plane, final PointArray dataBoxCorners) {
        float min = Float.MAX_VALUE;

        for (int i = 0; i < 4; i++) {
            min = Math.min(min, dataBoxCorners.get(2, plane[i]));
        }
        return min;
    }
}
