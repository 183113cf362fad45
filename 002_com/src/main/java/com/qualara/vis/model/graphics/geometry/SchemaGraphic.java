package com.qualara.vis.model.graphics.geometry;

import com.qualara.vis.exception.DataUnsuitableException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.elementTable.FilteredGeometryTable;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.model.elementTable.GeometryType;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleSystem;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.model.statistics.Tukey;
import com.qualara.vis.util.IntList;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.RowKeyIgnoringY;
import com.qualara.vis.view.primitives.Primitive;
import com.qualara.vis.view.primitives.SchemaPrimitive;
import com.qualara.vis.view.primitives.SymbolPrimitive;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.renderers.Renderers;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.styles.SymbolMaker;

import java.awt.Shape;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * An element graphic which creates a prototypical schema.  This consists of three parts - a box-plot showing
 * median and hinges, the fences, and the outliers.
 */
public class SchemaGraphic extends ElementGraphic {
    private static final Style median;
    private static final Style hinge;
    private static final Style fence;
    private static final Style outlier;
    private static final Style extreme;

    static {
        // The one map is reused for every style, so each Style must copy what it needs at
        // construction; hinge is built from the still-empty map.
        Map styles = new HashMap();
        hinge = new Style(styles);
        styles.put("stroke-width", "3px");
        styles.put("stroke-linecap", "butt");
        styles.put("color", "black");

        // Median takes the 3px butt-capped black stroke; styles.clear() follows so fence starts
        // from an empty map.
        median = new Style(styles);
        styles.clear();

        styles.put("symbol", "ibeam");
        styles.put("width","50%");
        styles.put("color", "black");
        fence = new Style(styles);
        styles.clear();

        // Outlier and extreme share opacity and size because the map is not cleared between them;
        // extreme only swaps the symbol.
        styles.put("opacity", "1");
        // The size carries three alternatives, a percentage, pixels and centimetres, in one
        // string.
        styles.put("size", "2.25%;5px;0.5cm");
        styles.put("symbol", "hollowCircle");
        outlier = new Style(styles);

        styles.put("symbol", "flower");
        extreme = new Style(styles);
    }

    public SchemaGraphic(VarSet varset, ScaleSystemManager coordinateSystem, String name) {
        super(varset, coordinateSystem, name);
    }

    protected GeometryType getType() {
        return GeometryType.AS_SCHEMA;
    }

    /**
     * Index 0 is null because no box-and-whisker glyph is drawn; index 1 is the square used for
     * outliers.
     */
    public Shape[] getGlyphs(Style lineStyle, Style fillStyle) {
        return new Shape[] {
            null,   // we don't make a box-and-whisker
            SymbolMaker.make("square", 4, 0, 1) // for the outlier
        };
    }

    /**
     * Produces one schema primitive per cell, then up to two symbol primitives for points coded 1
     * (outlier) and 2 (extreme).
     */
    protected List< ? extends Primitive> createPrimitive(Cell cell, Renderer[] renderers, GeometryTable table) 
        throws VisualizationException 
    {
        Scale[] scales = getPositionScales(cell);
        float[] width =
            IntervalGraphic.getFullIntervalWidth(scales, table.getMesh());

        List result = new LinkedList();

        Style medianStyle = getPartStyle("median", median);
        Style hingeStyle = getPartStyle("hinge", hinge);
        Style fencesStyle = getPartStyle("fence", fence);
        Style outlierStyle = getPartStyle("outlier", outlier);
        Style extremeStyle = getPartStyle("extreme", extreme);

        // prepare to build the boxplot -- note that in terms of the involved geometry tables,
        // median = hinge and fence goes with whisker, since those glyphs are at the same locations
        Style stylesForBoxplot[] = new Style[] {
            modifyForFacetStyles(medianStyle, cell), 
            modifyForFacetStyles(hingeStyle, cell),
            modifyForFacetStyles(fencesStyle, cell)
        };

        // Each entry is a per-row type code: 0 for the box plot, 1 for outlier, 2 for extreme.
        double[] data = table.getStatisticData();

        if (data == null) {
            // no statistic data was supplied, so derive the type codes from the positions
            data = makeTypeInformation(table.getPositions(), ScaleSystem.getYDimension(scales));
        }

        GeometryTable subTable;

        // part names used to make the renderers of each part distinct
        final String SCHEMA = "schema";
        final String OUTLIER = "outlier";
        final String EXTREME = "extreme";
        // Every part gets its own part name so the parts' renderers stay distinct from each other.
        Renderer[] schemaRenderers = Renderers.nullLabelings(renderers, SCHEMA);

        // produce the box plot part
        subTable = new FilteredGeometryTable(table, data, 0);
        SchemaPrimitive prim = new SchemaPrimitive(getIdentifier(), schemaRenderers, subTable, width, cell.getBounds(true), isYdirectionHorizontal(scales));
        prim.setStyle(modifyForFacetStyles(getStyle(), cell));
        prim.setPartStyles(stylesForBoxplot);

        result.add(prim);

        // produce the outliers
        subTable = new FilteredGeometryTable(table, data, 1);
        // Size renderers are nulled for the symbols, so their size comes only from the style
        // through ensureHasSize.
        Renderer[] outlierRenderers = Renderers.nullLabelings(Renderers.nullSizeRenderers(renderers), OUTLIER);
        // Symbol primitives are made only when the filtered table has rows, so the result holds
        // from one to three primitives.
        if (subTable.getPositions().getItemCount() > 0) {
            SymbolPrimitive symbol = new SymbolPrimitive(getIdentifier(), outlierRenderers, scales, subTable, cell.getBounds(true), OUTLIER);
            setClip(symbol);
            symbol.setStyle(modifyForFacetStyles(ensureHasSize(outlierStyle), cell));
            result.add(symbol);
        }

        // produce the extremes
        subTable = new FilteredGeometryTable(table, data, 2);
        Renderer[] extremeRenderers = Renderers.nullLabelings(Renderers.nullSizeRenderers(renderers), EXTREME);
        if (subTable.getPositions().getItemCount() > 0) {
            SymbolPrimitive symbol = new SymbolPrimitive(getIdentifier(), extremeRenderers, scales, subTable, cell.getBounds(true), EXTREME);
            setClip(symbol);
            symbol.setStyle(modifyForFacetStyles(ensureHasSize(extremeStyle), cell));
            result.add(symbol);
        }

        // Transforms are set last so every primitive in the list gets them, including the schema
        // primitive.
        for (Iterator i = result.iterator(); i.hasNext();) {
            Primitive prim2 = (Primitive) i.next();
            setTransforms(prim2, cell);
        }

        return result;
    }

    /**
     * Assumes each group lists its five summary values first, followed by its outliers; returns
     * codes aligned with the rows of allPoints.
     */
    private double[] makeTypeInformation(CasedPointArray table, int dim) throws DataUnsuitableException {
        // break the table into groups by the values other than y
        final int QUARTILES = 5;
        Map groups = new HashMap();
        PointArray allPoints = table.getPoints();
        for (int i = 0; i < allPoints.length(); i++) {
            RowKeyIgnoringY key = new RowKeyIgnoringY(allPoints, dim, i);
            IntList rows = (IntList) groups.get(key);
            if (rows == null) {
                rows = new IntList(QUARTILES);
                groups.put(key, rows);
            }
            rows.add(i);
        }

        double [] result = new double[allPoints.length()];
        Arrays.fill(result, 0);

        // type code is 0:normal, 1: outlier, 2: extreme

        for (Iterator i = groups.values().iterator(); i.hasNext();) {
            IntList group = (IntList) i.next();
            // Fewer than five rows in a group cannot hold the summary values, so the data is
            // rejected.
            if (group.size() < QUARTILES) {
                throw new DataUnsuitableException("schema", "less than five values in a group");
            }

            // compute quartiles
            double [] values = new double[QUARTILES];
            // Only the first five rows of the group feed Tukey; group order follows row order
            // because rows are appended as they are scanned.
            for (int j = 0; j < values.length; j++) {
                values[j] = (double ) allPoints.get(dim, group.get(j));
            }

            Tukey boxplot = new Tukey(values);

            Range innerFences = boxplot.getInnerFences();
            Range outerFences = boxplot.getOuterFences();

            // Each row after the fifth must lie outside the inner fences: 1 if it is still within
            // the outer fences, 2 if it is beyond them.
            for (int j = QUARTILES; j < group.size(); j++) {
                // This preset is overwritten below unless the check throws first.
                result[group.get(j)] = 1;
                float value = allPoints.get(dim, group.get(j));
                if (innerFences.contains(value)) {
                    throw new DataUnsuitableException("schema", "outlier was found inside fences");
                }

                result[group.get(j)] = outerFences.contains(value) ? 1.0 : 2.0;
            }
        }

        return result;
    }

    private void setClip(SymbolPrimitive p) {
        p.setCellClip(isCellClip());
        p.setDomainClip(isDomainClip());
    }

    /**
     * Some styles (such as those explicitly defined above) define only the symbol, setting the size later in the
     * case of an aesthetic mapping.  However, when it is desired to use that style directly (such as when
     * plotting only some outliers and not extremes)  we need to ensure that the object has a size.  
     * @param base A possibly partial style
     * @return Either base, or a new style constructed with default values for the missing properties.
     */
    private Style ensureHasSize(Style base) {
        // The size is probed with a reference of 100; NaN means the style has no size of its own.
        if (Float.isNaN(base.getSize(100))) {
            // The fallback uses the same three-part size as the built-in outlier style.
            return new Style(base, Collections.singletonMap("size", "2.25%;5px;0.5cm"));
        }

        return base;
    }

    public Style getLegendStyle() {
        // because our glyphs are the hinge and median lines, we need a color
        return getPartStyle("hinge", hinge);
    }
}
