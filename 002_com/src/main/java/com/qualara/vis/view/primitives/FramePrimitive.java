package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.renderers.RendererContext;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

public class FramePrimitive extends Primitive3D  {
    private final boolean complete;

    // Node index pairs of the twelve edges of the box.
    private static final int [][] EDGE_INDICES = new int [][] {
            // one face
            { 0, 1 },
            { 1, 5 },
            { 5, 4 },
            { 4, 0 },

            // opposite face
            { 6, 7 },
            { 7, 3 },
            { 3, 2 },
            { 2, 6 },

            // connections between the two faces
            { 1, 3 },
            { 5, 7 },
            { 0, 2 },
            { 4, 6 }
    };

    /**
     * Create a frame that represents the edges of a 3D object's bounding box.
     *
     * @param identifier of the frame
     * @param complete if false, the three edges meeting at the closest
     *   corner are not drawn.
     * @param bounds outer bounds of the frame
     */
    public FramePrimitive(Identifier identifier, boolean complete, Rectangle2D bounds) {
        super(identifier, bounds);
        this.complete = complete;
    }

    /**
     * Draw the edges of the bounding box.  The edges meeting at the
     * closest corner are drawn last, and only if the frame is complete.
     *
     * @param g graphics processor to draw on
     * @param outgoingDeviceBounds bounds whose minimum dimension is
     *   used as the full size for the renderer context
     * @throws VisualizationException if drawing fails
     */
    public void draw(GraphicsProcessor g, Rectangle2D outgoingDeviceBounds)
            throws VisualizationException {
        if (! getStyle().isVisible() ) {
            return;
        }

        PointArray links = getLinks();
        RendererContext context = new RendererContext(getStyle(),
                ShapeUtilities.getMinimumDimension(outgoingDeviceBounds),
                false, getFacet(), useStrokeWidthForWidth);

        ItemInfo info =  ItemInfo.makeItemInfo(getIdentifier());
        pushCellClip(g);
        try {
            // The first nine links are the edges away from the closest node, so an incomplete
            // frame leaves out exactly the three edges that touch that node.
            int N=complete ? 12 : 9;
            for (int i=0; i<N; i++) {
                Line2D line = new Line2D.Float( links.get(0, 2*i), links.get(1, 2*i),
                        links.get(0, 2*i +1), links.get(1, 2*i +1));
                // The last three edges are drawn at z = 1.
                context.setZ(i>8 ? 1 : 0);
                drawShape(g, line, context, info);
            }
        } finally {
            popCellClip(g);
        }
    }

    /**
     * Calculate the end points of the edges.  Edges that do not touch
     * the closest node come first; the edges touching it are stored
     * after them.
     *
     * @return point array holding two points per edge
     */
    private PointArray getLinks() {
        PointArray nodes = getTransformedNodes();
        // Every box corner has exactly three edges in the table, so exactly three edges are routed
        // to the end.
        int badIndex = findClosestPointIndex(nodes);

        // Twelve edges with two points each make 24 points, each with x, y and z.
        PointArray links = new PointArray(3, 4*6);
        int index=0;

        // Edges touching the closest node follow the 18 points of the other nine edges.
        int frontIndex = 18;
        for (int i = 0; i < EDGE_INDICES.length; i++) {
            if (EDGE_INDICES[i][0] == badIndex || EDGE_INDICES[i][1] == badIndex) {
                links.set(0, frontIndex, nodes.get(0, EDGE_INDICES[i][0]));
                links.set(1, frontIndex, nodes.get(1, EDGE_INDICES[i][0]));
                links.set(2, frontIndex, nodes.get(2, EDGE_INDICES[i][0]));
                ++frontIndex;

                links.set(0, frontIndex, nodes.get(0, EDGE_INDICES[i][1]));
                links.set(1, frontIndex, nodes.get(1, EDGE_INDICES[i][1]));
                links.set(2, frontIndex, nodes.get(2, EDGE_INDICES[i][1]));
                ++frontIndex;
            } else {
                links.set(0, index, nodes.get(0, EDGE_INDICES[i][0]));
                links.set(1, index, nodes.get(1, EDGE_INDICES[i][0]));
                links.set(2, index, nodes.get(2, EDGE_INDICES[i][0]));
                ++index;

                links.set(0, index, nodes.get(0, EDGE_INDICES[i][1]));
                links.set(1, index, nodes.get(1, EDGE_INDICES[i][1]));
                links.set(2, index, nodes.get(2, EDGE_INDICES[i][1]));
                ++index;
            }

        }
        return links;
    }

    public boolean isComplete() {
        return complete;
    }

}
