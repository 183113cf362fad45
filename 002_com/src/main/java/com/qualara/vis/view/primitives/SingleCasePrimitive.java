/*
 * Draws and labels one primitive using renderer results for a single representative case row. The
 * constructor picks that row from the first non-empty case list found in the geometry table and
 * averages the points into a center for labeling. Drawing and labeling each rebuild the shape
 * through the subclass makeShape, build a renderer context sized by the shape's minimum dimension,
 * apply renderers to the representative row, and bracket output with a cell clip push and pop.
 * Drawing stores its context on the primitive, while labeling keeps a local one.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.renderers.RendererContext;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * This primitive does the low level drawing and labeling work for a single primitive for
 * a single case.
 */
abstract class SingleCasePrimitive extends Primitive {

    private final int representativeRow;
    PointArray points;
    /**
     * Stays null when no points are given, so getShapeCenter falls back to the superclass.
     */
    private float[] center;

    protected SingleCasePrimitive(
        Identifier id, 
        Cases cases,
        PointArray points, 
        Renderer[] renderers,
        GeometryTable table,
        Rectangle2D bounds) {
        super(id, renderers, table, bounds, null);
        // Renderers later read this single row to style the whole primitive.
        this.representativeRow = getRow(cases, table);
        this.points = points;
        if (points != null) {
            center = makePointsCenter();    
        }
    }
    
    /**
     * Returns row 0 when there is no table or no case matches. Lists are scanned from index 0 and
     * the first non-empty one is used; for lists [], [], [7, 9] the first table row matching 7 or
     * 9 is returned.
     */
    private static int getRow(Cases cases, GeometryTable table) {
        if (table == null) {
            return 0;
        }
        int casesIndex = 0;
        int[] specificCases = cases.getCases(casesIndex++);
        while (specificCases.length == 0 && casesIndex < cases.getItemCount()) {
            specificCases = cases.getCases(casesIndex++);
        }
        int[] casesInTable = table.getCases().getItemsMatching(specificCases);
        return (casesInTable.length > 0 ? casesInTable[0] : 0);
    }

    /**
     * Mean per dimension over all points, e.g. x values 0, 2, 4 give 2; with zero points the float
     * division yields NaN.
     */
    private float[] makePointsCenter() {
        float[] center = new float[points.dimensionCount()];
        for (int i = 0; i < points.dimensionCount(); i++) {
            float sum = 0.0f;
            for (int j = 0; j < points.length(); j++) {
                sum += points.get(i, j);
            }
            center[i] = sum / points.length();
        }
        return center;
    }

    protected abstract Shape makeShape(Rectangle2D bounds) throws VisualizationException;

    public boolean isVisible() throws VisualizationException {
        if (!getStyle().isVisible()) {
            return false;
        }
        return getBaseRenderContext().isVisible();
    }

    RendererContext getBaseRenderContext() throws VisualizationException {
        // A fixed dimension of 100 is used because no shape is built just to test visibility.
        RendererContext baseRenderContext = makeInitialRenderContext(100.0f);
        resetStatistics();
        applyRenderers(representativeRow, baseRenderContext);
        return baseRenderContext;
    }

    public final RendererContext makeRendererContext(Rectangle2D bounds) throws VisualizationException {
        makeRenderContext(makeRectangle2D(bounds));
        return getRenderContext();
    }
    
    /**
     * Scales the bounds by the x and y spans of the points, anchored at the origin; x from 0.2 to
     * 0.7 with width 200 gives width 100.
     */
    private Rectangle2D makeRectangle2D(Rectangle2D bounds) {
        int length = points.length();
        float x0 = Float.MAX_VALUE;
        float x1 = Float.MIN_VALUE;
        float y0 = Float.MAX_VALUE;
        float y1 = Float.MIN_VALUE;

        for (int i = 0; i < length; i++) {
            float x = points.get(0, i);
            float y = points.get(1, i);
            x0 = Math.min(x, x0);
            y0 = Math.min(y, y0);
            x1 = Math.max(x, x1);
            y1 = Math.max(y, y1);
        }
        return new Rectangle2D.Double(0, 0, bounds.getWidth() * (x1 - x0), bounds.getHeight() * (y1 - y0));
    }

    /**
     * A null shape clears the stored context, so getRenderContext then returns null.
     */
    private void makeRenderContext(Shape shape) throws VisualizationException {
        if (shape != null) {
            setRenderContext(makeInitialRenderContext(ShapeUtilities.getMinimumDimension(shape)));
            resetStatistics();
            applyRenderers(representativeRow, getRenderContext());
        }
        else {
            setRenderContext(null);
        }
    }

    RendererContext makeInitialRenderContext(float dimension) {
        return new RendererContext(getStyle(), dimension, getLabelingStyleList(), getAutoLabelLocation(), isFillable());        
    }

    public void draw(GraphicsProcessor processor, Rectangle2D bounds) throws VisualizationException {
        // Invisible primitives are still drawn when the processor asks for invisibles.
        if (!getStyle().isVisible() && !processor.needsInvisibles()) {
            return;
        }

        Shape shape = makeShape(bounds);
        if (shape != null) {
            makeRenderContext(shape);
            pushCellClip(processor);
            // The finally block pops the clip even if drawing throws.
            try {
                drawShape(processor, shape, getRenderContext(), getItemInfo(processor, getRenderContext(), shape));
            }
            finally {
                popCellClip(processor);
            }
        }
    }

    public void drawLabels(GraphicsProcessor processor, Rectangle2D bounds) throws VisualizationException {
        // Unlike draw, labels of invisible primitives are never drawn.
        if (!getStyle().isVisible()) {
            return;
        }
        Shape shape = makeShape(bounds);
        if (shape != null) {
            // This context stays local and does not replace the one stored by draw.
            RendererContext baseRenderContext = makeInitialRenderContext(ShapeUtilities.getMinimumDimension(shape));
            resetStatistics();
            applyRenderers(representativeRow, baseRenderContext);
            pushCellClip(processor);
            try {
                drawLabels(processor, getItemInfo(processor, baseRenderContext, shape), baseRenderContext, shape, 0);
            }
            catch (Exception e) {
                Log.warning("SingleCasePrimitive", "drawLabels", "Exception in labeling: " + e.toString());
            }
            finally {
                popCellClip(processor);
            }
        }
    }
    
    private ItemInfo getItemInfo(GraphicsProcessor processor, RendererContext context, Shape shape) throws VisualizationException {
        ItemInfo info = getItemInfo(processor, context, representativeRow, shape);
        if (info != null && getTable() != null) {
            // Unique case numbers are attached only when a table exists and the list is non-empty.
            int[] caseNumbers = getTable().getCases().getUniqueCases();
            if (caseNumbers.length > 0) {
                info.put(ItemInfo.CASES_KEY, caseNumbers);
            }
        }        
        return info;
    }

    protected float[] getShapeCenter(int groupingValueIndex) {
        return (center == null ? super.getShapeCenter(groupingValueIndex) : center);
    }
}
