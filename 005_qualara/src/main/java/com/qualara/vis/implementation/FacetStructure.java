/*
 * Answers row, column and facet-level queries about a faceted visualization by reading the cell
 * tree and element table of the first ElementGraphic found depth-first under the visualization's
 * top graphic. Cell lookups descend from the root cell to one leaf, whose simple content, filter
 * or key then gives the value, label, style, format, case index or facet path. Facet axis titles
 * and value labels join the specification's facet levels, matched by 1-based level number, with
 * the major ticks of the rendered AxisGraphic that has the same id. Each query fetches the graphic
 * again, so results follow the current top graphic.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.Visualization;
import com.qualara.vis.engine.builder.FormatBuilder;
import com.qualara.vis.engine.builder.FrameInfo;
import com.qualara.vis.engine.builder.LabelBuilder;
import com.qualara.vis.engine.builder.Pool;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationRuntimeException;
import com.qualara.vis.model.algebra.DimensionData;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.elementTable.ElementTable;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.facets.LeafCell;
import com.qualara.vis.model.facets.SimpleContent;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.geometry.ElementGraphic;
import com.qualara.vis.model.graphics.guides.AxisGraphic;
import com.qualara.vis.model.layout.CellTreeTableLayout;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.IntList;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.styles.Style;

import java.util.Iterator;

/**
 * Facet info
 */
public class FacetStructure {
    /**
     * Compared with each facet dimension's dimension assignment, so assignment 0 counts as a
     * column facet and 1 as a row facet.
     */
    private static final int COLUMN = 0;
    private static final int ROW = 1;

    /**
     * Set once the frame layout lookup in makeSimpleContents succeeds; a failed lookup leaves it
     * false, so the next cell access tries again.
     */
    private boolean builtSimpleContents = false;
    private final VisualizationImplementation vis;

    public FacetStructure(Visualization vis) {
        this.vis = (VisualizationImplementation) vis;
    }

    /**
     * The number of columns used by the facet.
     *
     * @return column extent
     */
    public int columnCount() {
        // Width of the root cell in layout units, which is the sum of its column extents.
        return getRootCell().getSizeInUnits().width;
    }

    /**
     * The number of column levels used in the faceting.
     *
     * @return the number of column levels
     */
    public int columnLevelCount() {
        return countFacets(getRootCell(), COLUMN);
    }

    /**
     * The number of rows used by the facet.
     *
     * @return row extent
     */
    public int rowCount() {
        return getRootCell().getSizeInUnits().height;
    }

    /**
     * The number of row levels used in the faceting.
     *
     * @return the number of row levels
     */
    public int rowLevelCount() {
        return countFacets(getRootCell(), ROW);
    }

    /**
     * The label comes from the leaf at that position; positions outside the table throw
     * IllegalArgumentException from the lookup.
     */
    public AString getDataLabel(int row, int column) {
        return getCell(row, column).getSimpleContent().getContent();
    }

    public Object getDataValue(int row, int column) {
        final SimpleContent simpleContent = getCell(row, column).getSimpleContent();
        // The NO_CONTENT marker is reported as null so callers can tell an empty cell from one
        // holding a value.
        return simpleContent == SimpleContent.NO_CONTENT ? null : simpleContent.getValue();
    }

    public Style getDataStyle(int row, int column) {
        return getCell(row, column).getSimpleContent().getStyle();
    }

    /**
     * Returns the single case index in the cell's filter, or -1 when the filter is empty; a filter
     * with two or more entries throws IllegalStateException.
     */
    public int getDataCaseIndex(int row, int column) {
        final IntList cellFilter = getCell(row, column).getCellFilter();
        if (cellFilter.size() > 1) {
            throw new IllegalStateException("Cell had multiple values -- this should never occur");
        }
        return cellFilter.size() == 0 ? -1 : cellFilter.get(0);
    }

    public Format getDataFormat(int row, int column) {
        return getCell(row, column).getSimpleContent().getFormat();
    }

    private void makeSimpleContents() {
        // Runs at most until it succeeds: it finds the frame info for the element graphic's id in
        // the pool and takes its cell layout, and any failure is wrapped in
        // VisualizationRuntimeException.
        final Pool pool = vis.getPool();

        try {
            final ElementGraphic graphic = searchForElementGraphic(vis.getTopGraphic());
            final CellTreeTableLayout cellLayout = (CellTreeTableLayout) ((FrameInfo) pool.get(Pool.FRAMEINFO, graphic.getIdentifier().getId())).getLayout().getCellLayout();

            builtSimpleContents = true;
        } catch (Exception e) {
            throw new VisualizationRuntimeException(e);
        }
    }

    private LeafCell getCell(int row, int column) {
        // The leaf is located before the one-time content step runs, so a bad row or column throws
        // before the pool is consulted.
        final LeafCell cell = getIndexedChild(getRootCell(), row, column);

        if (!builtSimpleContents)
            makeSimpleContents();

        return cell;
    }

    private LeafCell getIndexedChild(Cell c, int r, int col) {
        // Bounds are checked against this cell's own size, and recursion passes offsets relative
        // to the child, so each level sees local coordinates.
        if (col < 0 || col >= c.getSizeInUnits().getWidth())
            throw new IllegalArgumentException("cell outside table");
        if (r < 0 || r >= c.getSizeInUnits().getHeight())
            throw new IllegalArgumentException("cell outside table");

        if (c.isLeaf()) {
            // A leaf answers only for its own origin; any other position inside a larger leaf
            // yields null rather than an exception.
            if (r == 0 && col == 0)
                return (LeafCell) c;
            else
                return null;
        } else {
            int pos = 0;

            // Children are laid out side by side along the split axis, so the running offset is
            // summed until the target falls inside a child. Example: widths 2 and 3 with col 3
            // skip the first child (0+2 is not above 3), then 2+3 is above 3, so the search
            // recurses into the second child with col 1.
            if (c.isSplitOnX()) {
                for (Cell child : c.getChildren()) {
                    if (pos + child.getSizeInUnits().width > col)
                        return getIndexedChild(child, r, col - pos);
                    pos += child.getSizeInUnits().width;
                }
            } else {
                for (Cell child : c.getChildren()) {
                    if (pos + child.getSizeInUnits().height > r)
                        return getIndexedChild(child, r - pos, col);
                    pos += child.getSizeInUnits().height;
                }
            }
            throw new IllegalArgumentException("cell outside table");
        }
    }

    private int countFacets(Cell c, int x) {
        // Counts non-special FACET dimensions in the element table whose assignment matches the
        // requested direction; the cell argument does not affect the count.
        int i = 0;
        ElementTable ct = getTable();
        for (int j = 0; j < ct.getInfo().getDimensionCount(); j++) {
            DimensionData dimInfo = ct.getInfo(j);
            if (dimInfo.getPurpose() == Purpose.FACET && !dimInfo.isSpecial()) {
                if (dimInfo.getDimensionAssignment() == x)
                    i++;
            }
        }
        return i;
    }

    /**
     * The faceting value for a cell
     *
     * @param r row
     * @param col col
     * @return the faceting array
     */
    public String[] getFaceting(int r, int col) {
        // The cell key lists the facet value at each level, outermost first, which is why levels
        // elsewhere index it from 1.
        return getIndexedChild(getRootCell(), r, col).getCellKey().toArray();
    }

    /**
     * The faceting value for a cell for a level
     *
     * @param r row
     * @param col col
     * @param level level, 1-based
     * @return the facet value at that level
     */
    public String getFacetAxisValue(int r, int col, int level) {
        String[] f = getFaceting(r, col);

        // Levels are 1-based, so level 2 returns element 1 of the faceting array.
        if (level < 1 || level > f.length)
            throw new IllegalArgumentException("No such facet: " + level);

        return f[level - 1];
    }

    /**
     * The displayed text for a facet level axis label
     *
     * @param axis the level, 1-based
     * @return the text
     */
    public String getFacetAxisTitle(int axis) throws BadParameterException {
        final AxisSpecification facetAxis = getFacetAxisId(axis);
        // A level with no facet axis yields null instead of an error.
        return facetAxis == null ? null : getStringFromLabel(facetAxis.getLabel());
    }

    /**
     * Return text for the faceting corner label
     *
     * @return the text value
     * @throws BadParameterException
     */
    public String getCornerText() throws BadParameterException {
        // Only the first table layout in the specification supplies the corner label; with none,
        // there is no corner text.
        TableLayoutSpecification[] tableLayout = vis.getSpecification().findDescendantsOfType(TableLayoutSpecification.class);

        if (tableLayout.length < 1) {
            return null;
        }

        return getStringFromLabel(tableLayout[0].getCornerLabelChild());
    }

    private String getStringFromLabel(LabelSpecification label) throws BadParameterException {
        if (label == null)
            return null;

        // Labels are built with the specification's locale and the visualization pool, so
        // formatted parts follow the same rules as the rendered chart.
        return LabelBuilder.makeCompositeLabel(label, new FormatBuilder(vis.getSpecification().getLocale(), vis.getPool())).toString();
    }

    /**
     * Return the display text for a facet level value
     *
     * @param r row
     * @param col column
     * @param facetLevel level, 1-based
     * @return the value or null if not applicable
     */
    public String getFacetAxisLabel(int r, int col, int facetLevel) {
        String[] f = getFaceting(r, col);

        AxisSpecification axis;

        try {
            axis = getFacetAxisId(facetLevel);

            // Without an axis or major ticks for this level there is nothing to translate, so null
            // is returned rather than the raw value.
            if (axis == null || axis.getMajorTickChild() == null)
                return null;

            final String axisId = axis.getId();

            AString l = getAxisTickLabel(f[facetLevel - 1], axisId);

            // If no tick on the matching axis carries this value, the raw facet value is shown
            // instead.
            return l == null ? f[facetLevel - 1] : l.toString();
        } catch (VisualizationException e) {
            // Exceptions from reading tick labels are reported as an unknown level.
            throw new IllegalArgumentException("No such axis: " + facetLevel);
        }
    }

    private AString getAxisTickLabel(String facetValue, String axisId) throws VisualizationException {
        // Several axis graphics may share the id; the first one with a tick whose value matches
        // wins.
        AxisGraphic axes[] = vis.getTopGraphic().findDesendentsOfType(AxisGraphic.class);

        for (Graphic axis : axes) {
            if (axis.getIdentifier().getId().equals(axisId)) {
                AString label = getLabel(facetValue, (AxisGraphic) axis);

                if (label != null)
                    return label;
            }
        }
        return null;
    }

    private AString getLabel(String facetValue, AxisGraphic axis) throws VisualizationException {
        final Tick[] majorTicks = axis.getMajorTicks();

        for (int i = 0; i < majorTicks.length; i++) {
            // Ticks are matched by equality of their value with the facet string, so only ticks
            // whose value equals that string can match.
            if (majorTicks[i].getValue().equals(facetValue)) {
                return majorTicks[i].getLabel();
            }
        }

        return null;
    }

    private AxisSpecification getFacetAxisId(int axis) {
        // Only the first graph specification's facet layout is searched; the level's first axis is
        // used, and null comes back if the level is absent or has no axis.
        GraphSpecification gs = vis.getSpecification().findDescendantsOfType(GraphSpecification.class)[0];
        for (FacetLevelSpecification fls : gs.getFacetLayoutChild().getFacetLevels()) {
            if (fls.getLevel().intValue() == axis) {
                AxisSpecification[] facetAxes = fls.getAxis();
                return facetAxes.length > 0 ? facetAxes[0] : null;
            }
        }
        return null;
    }

    private Cell getRootCell() {
        ElementGraphic graphic;
        try {
            graphic = searchForElementGraphic(vis.getTopGraphic());
            // Both this and getTable turn a visualization with no element graphic into a runtime
            // exception rather than returning null.
            if (graphic == null)
                throw new VisualizationRuntimeException("No elements in the visualization");
            return graphic.getRootCell();
        } catch (VisualizationException e) {
            throw new VisualizationRuntimeException(e);
        }
    }

    private ElementTable getTable() {
        ElementGraphic graphic;
        try {
            graphic = searchForElementGraphic(vis.getTopGraphic());
            if (graphic == null)
                throw new VisualizationRuntimeException("No elements in the visualization");
            return graphic.getElementTable();
        } catch (VisualizationException e) {
            throw new VisualizationRuntimeException(e);
        }
    }

     private ElementGraphic searchForElementGraphic(Graphic parent) {
         // Pre-order depth-first search: a node is tested before its children, and the first match
         // in child order stops the walk.
         if (parent instanceof ElementGraphic) {
             return (ElementGraphic) parent;
         } else {
             for (Iterator it = parent.getChildIterator(); it.hasNext();) {
                 ElementGraphic child = searchForElementGraphic((Graphic) it.next());
                 if (child != null)
                     return child;
             }
         }
         return null;
     }
}
