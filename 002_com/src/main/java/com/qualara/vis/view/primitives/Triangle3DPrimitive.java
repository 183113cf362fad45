/*
 * Builds a surface of 3D triangles from the geometry table's points by running a Delaunay
 * triangulation on their first and third coordinates. Each triangle becomes a closed four-point
 * polygon, passed through the primitive's transform and wrapped in a Shape3D. Its cases are
 * gathered from its three vertices into a one-to-many Cases object whose nth block matches the nth
 * shape. prepare must run before the shapes and cases are read or drawn, since both stay null
 * until then.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.processors.Shape3D;
import com.qualara.vis.util.IntList;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.stats.Delaunay;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.renderers.RendererContext;
import com.qualara.vis.view.styles.LabelLocation;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A Primitive containing a 3D drawable thing.  The constructed instance completes its construction
 *  within its "prepare" method.
 */
public class Triangle3DPrimitive extends MultiCasePrimitive {


    /**
     * Indexed by triangle number, the same index as the block in shapeCases; null until prepare
     * has run.
     */
    private Shape3D[] shapes;   // May contain nulls.

    // A cases object that has a block forming a triangle.  The nth
    // block corresponds to the nth triangle.
    private Cases shapeCases;

    public Triangle3DPrimitive(Identifier id, GeometryTable geometryTable,
                        Renderer[] renderers, Rectangle2D prjBounds) {
        super(id, renderers, geometryTable, prjBounds);

    }

    protected LabelLocation getAutoLabelLocation() {
        return new LabelLocation(1, 1, 600, null, false);
    }

    protected Shape getShape(int i, RendererContext c) {
        // A null entry yields no shape for that triangle.
        return shapes[i] == null? null : shapes[i].getShape();
    }

    protected void prepare(RendererContext c) throws BadParameterException {

        GeometryTable geometryTable = getTable();
        PointArray pnts = geometryTable.getPositions().getPoints();
        Cases aesCases = geometryTable.getCases();
        //----Make delaunay triangles
        int size = pnts.length();

        //---- Triangulate on the first and third coordinates, nudging the
        //     third one by a small multiple of the first.
        final double epsilon = .000001;
        // Row 0 holds the first coordinate and row 1 the nudged third one. For example, a point
        // with first coordinate 2 and third coordinate 5 triangulates at (2, 5.000002).
        double[][] delCoords = new double[2][size];
        for ( int i = 0; i < size; i++ ) {
            delCoords[0][i] = pnts.get(0,i);
            delCoords[1][i] = pnts.get(2,i) + epsilon * delCoords[0][i];
        }
        // Each row returned holds three indices into pnts, one for each corner of a triangle.
        int[][] triangles = Delaunay.triangulate(delCoords);

        shapes = new Shape3D[triangles.length];
        int[][] triangleAesCases = new int[triangles.length][];
        for ( int i = 0; i < triangles.length; i++ ) {
            // Four rows, because the first vertex is copied again at the end to close the cycle.
            PointArray triangle = new PointArray(pnts.dimensionCount(),4);

            // Form a cycle of triangle points
            triangle.copyRow(0,pnts,triangles[i][0]);
            triangle.copyRow(1,pnts,triangles[i][1]);
            triangle.copyRow(2,pnts,triangles[i][2]);
            triangle.copyRow(3,pnts,triangles[i][0]);
            PointArray trapezoid = getTransform().transform(triangle,false,true);
            IntList cases = new IntList();
            // The triangle's cases are the cases of all three of its vertices, appended in vertex
            // order.
            cases.add(aesCases.getCases(triangles[i][0]));
            cases.add(aesCases.getCases(triangles[i][1]));
            cases.add(aesCases.getCases(triangles[i][2]));
            shapes[i] = Shape3D.makePolygon(trapezoid,false);
            triangleAesCases[i] = cases.asArray();   // Once per triangle
        }

        shapeCases = Cases.makeOneToManyCases(triangleAesCases);
    }

    protected Cases getCases() {
        return shapeCases;
    }

    protected float getItemZ(int i,boolean left) {
        // Items asked for with left set always get the fixed depth, whatever their shape.
        // Otherwise a missing shape falls back to the default depth.
        if ( left ) {
            return 1.001f;
        } else {
            return shapes[i] == null? getDefaultZ() : shapes[i].getZ();
        }
    }

    protected void drawItem(GraphicsProcessor proc, int itemIndex, RendererContext context) throws VisualizationException {
        // Triangles without a shape draw nothing.
        if ( shapes[itemIndex] == null ) {
            return;
        }
        ItemInfo info = getItemInfo(proc, context, itemIndex, shapes[itemIndex].getShape());
        // The item info may be absent, and it is tagged as the main part only when present.
        if (info != null) {
            info.put(ItemInfo.PART_KEY, "main");
        }
        fillAndStroke(proc, shapes[itemIndex], context, info);
    }

    protected final Shape3D[] getShapes() { return shapes; }
}
