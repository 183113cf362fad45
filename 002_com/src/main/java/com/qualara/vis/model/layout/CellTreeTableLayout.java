package com.qualara.vis.model.layout;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.aesthetics.RendererAesthetic;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.algebra.dataArray.DataArray;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.facets.CellKey;
import com.qualara.vis.model.graphics.geometry.ElementGraphic;
import com.qualara.vis.model.graphics.guides.AxisGraphic;
import com.qualara.vis.model.scales.ScaleModel;
import com.qualara.vis.specification.facet.AutoFitType;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.util.DoubleDimension2D;
import com.qualara.vis.util.PositionedText;
import com.qualara.vis.util.TextContext;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.renderers.LabelingRenderer;
import com.qualara.vis.view.styles.Style;

import java.awt.Font;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lays out cells as a table whose sizes come from the formatted text of one labeling renderer and
 * from the tick sizes of outer axes, rather than from x,y positions.
 */
class CellTreeTableLayout extends CellTreeStructuredLayout {

    private final RendererAesthetic aesthetic;
    private final Format            format;
    private final TextContext       textContext;
    private final LabelingRenderer  renderer;
    private final AutoFitType       autoFitType;

    private final List<AxisGraphic> horizontalAxes;
    private final List<AxisGraphic> verticalAxes;
    /**
     * Tick-size caches built lazily by getSizeBasedOnTicks and cleared at the start of every
     * buildDimensions pass.
     */
    private       Map<AxisTickKey, Dimension2D> horizontalTickSizes;
    private       Map<AxisTickKey, Dimension2D> verticalTickSizes;

    /**
     * @return true if an {@link ElementGraphic}'s {@link com.qualara.vis.model.algebra.VarSet} can be laid out as a
     * flat set of values, not at x,y (or higher-D) positions (e.g., no coordinates output, and exactly one
     * LabelingRenderer).
     */
    public static boolean canBeUsed(ElementGraphic graphic) {
        // Any positional output dimension means the element is plotted at coordinates, so a table
        // layout cannot hold it.
        if (graphic.getAesthetics().getPosition().getOutputDimensions() > 0) {
            return false;
        } else {
            // there must be exactly one LabelingRenderer
            RendererAesthetic renderer = getUniqueLabelRenderer(graphic);
            if (renderer == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param graphic The graphic to check
     * @return The only label renderer the graphic, or null if there is either 0 label renderers or 2 or more.
     */
    private static RendererAesthetic getUniqueLabelRenderer(ElementGraphic graphic) {
        // A second labeling renderer makes the choice ambiguous, so the scan returns null as soon
        // as it finds one.
        List<RendererAesthetic> rendererAesthetics = graphic.getAesthetics().getRendererAesthetics();
        RendererAesthetic result = null;
        for (RendererAesthetic aesthetic : rendererAesthetics) {
            if (aesthetic.getRendererPrototype() instanceof LabelingRenderer) {
                if (result == null) {
                    result = aesthetic;
                } else {
                    return null;
                }
            }
        }
        return result;
    }

    /**
     * Create a new tree table layout.
     *
     * @param facetLabelMap A map of FacetLabel objects, keyed by Integer dimension.
     * @param root              The root of the tree of Cells
     * @param graphic
     * @param topDown
     * @param cellStyle
     * @param autoFitType       how cell size should be automatically determined
     * @throws VisualizationException if there is a VisAlgebra problem
     */
    CellTreeTableLayout(Map facetLabelMap,
                        Cell root,
                        ElementGraphic graphic,
                        boolean topDown,
                        Style cellStyle,
                        AutoFitType autoFitType) throws VisualizationException {
        // getUniqueLabelRenderer may return null here; construction assumes canBeUsed(graphic) was
        // true, or the next statement fails.
        super(facetLabelMap, root, topDown, cellStyle);
        this.autoFitType = autoFitType;
        this.aesthetic = getUniqueLabelRenderer(graphic);
        // Establish a format to use to calculate the width
        format = aesthetic.getFormat(graphic.getVarset(), aesthetic.getVarsetIndex(graphic.getVarset()), new ScaleModel());
        // Sort the axes graphic into horizontal and vertical axes and check to make sure all were outer axes
        List axes = graphic.getChildrenOfType(AxisGraphic.class);
        verticalAxes = new ArrayList<AxisGraphic>();
        horizontalAxes = new ArrayList<AxisGraphic>();
        for (Iterator iterator = axes.iterator(); iterator.hasNext();) {
            AxisGraphic axisGraphic = (AxisGraphic) iterator.next();
            // Level 0 cells are inner cells; an axis attached to one is rejected with an
            // IllegalStateException.
            if (axisGraphic.getCell().getLevel() == 0) {
                throw new IllegalStateException("No axes for inner cells!");
            }
            if (axisGraphic.getModel().isHorizontal()) {
                horizontalAxes.add(axisGraphic);
            } else {
                verticalAxes.add(axisGraphic);
            }
        }
        this.renderer = (LabelingRenderer) aesthetic.getRendererPrototype();
        // The shared format is applied to the renderer's action list before any size is measured,
        // so widths match what gets drawn.
        this.renderer.getActionList().modifyGlobalFormatToBeBasedOn(format);
        this.textContext = renderer.getBaseStyle().getTextContext(Float.NaN);
    }

    /**
     * Sets the overall preferred size for the cells or a subregion.
     */
    public void setPreferredCellSize(Dimension2D preferredCellSize) {
        // A null size becomes NaN by NaN, so later code can treat it as "no preferred size"
        // through NaN checks.
        preferredCellSize = preferredCellSize == null ? new DoubleDimension2D(Double.NaN, Double.NaN) : preferredCellSize;
        super.setPreferredCellSize(preferredCellSize);
    }

    protected void buildDimensions(Double aspect) throws VisualizationException {
        // Cleared so the next sizing pass rebuilds tick sizes from the current axes rather than
        // reusing stale ones.
        this.verticalTickSizes = null;
        this.horizontalTickSizes = null;
        super.buildDimensions(aspect);
    }

    /**
     * @param cell              The cell to ask about
     * @param forHorizontal     true if the dimension requested is horizontal and false for vertical
     * @param aspect togetherProductAspect
     * @return how large this cell should be.
     * @throws VisualizationException if there is a VisAlgebra problem
     */
    protected float getPreferredExtent(Cell cell, boolean forHorizontal, Double aspect) throws VisualizationException {
        // Invisible cells take no space in either direction.
        Style style = cellActionList.getStyle(cell.getCellKey(), getCellStyle());
        if (!style.isVisible()) {
            return 0;
        }
        // Ten pixels is the floor for every auto-fit mode handled here.
        float prefSize = 10;
        // A null auto-fit type behaves as BOTH.
        AutoFitType method = autoFitType == null ? AutoFitType.BOTH : autoFitType;
        // Vertical size always comes from wrapping the text to the cell's allocated width; for
        // TICKS or BOTH the tick height may raise it. The horizontal extent is measured first,
        // because wrapping reads horizontal.getSize(cell).
        if (!forHorizontal) {
            // For vertical always do text wrapping and possibly ticks
            prefSize = (float) getSizeBasedOnWrapping(cell, style);
            if (method == AutoFitType.TICKS || method == AutoFitType.BOTH) {
                double sizeBasedOnTicks = getSizeBasedOnTicks(cell, forHorizontal);
                prefSize = (float) Math.max(prefSize, Math.max(sizeBasedOnTicks, prefSize));
            }
        } else if (AutoFitType.BOTH == method) {
            double sizeBasedOnContents = getSizeBasedOnContents(cell, forHorizontal, style);
            double sizeBasedOnTicks = getSizeBasedOnTicks(cell, forHorizontal);
            prefSize = (float) Math.max(prefSize, Math.max(sizeBasedOnTicks, sizeBasedOnContents));
        } else if (AutoFitType.TICKS == method) {
            prefSize = (float) Math.max(prefSize, getSizeBasedOnTicks(cell, forHorizontal));
        } else if (AutoFitType.CELLS == method) {
            prefSize = (float) Math.max(prefSize, getSizeBasedOnContents(cell, forHorizontal, style));
        } else {
            // Any other auto-fit type uses the base class sizing, and style width or height is not
            // applied here.
            return super.getPreferredExtent(cell, forHorizontal, aspect);
        }
        if (forHorizontal) {
            // An explicit style width or height, resolved against the computed size, overrides it;
            // NaN means the style sets none.
            float styleWidth = style.getWidth(prefSize);
            return Float.isNaN(styleWidth) ? prefSize : styleWidth;
        } else {
            float styleHeight = style.getHeight(prefSize);
            return Float.isNaN(styleHeight) ? prefSize : styleHeight;
        }
    }

    private Map<AxisTickKey, Dimension2D> buildTickSizes(boolean forHorizontal) throws VisualizationException {
        Map<AxisTickKey,Dimension2D> tickSizes = new HashMap<AxisTickKey, Dimension2D>();
        List<AxisGraphic> axes = (forHorizontal ? horizontalAxes : verticalAxes);
        // The root's level is the total depth of the cell tree.
        int totalLevels = root.getLevel();
        for (AxisGraphic axis : axes) {
            CellKey axisCell = axis.getCell().getCellKey();
            Map<String,Dimension2D> preferredTickSizes = axis.getPreferredTickSizes();
            for (Map.Entry<String, Dimension2D> entry : preferredTickSizes.entrySet()) {
                // the ticks have an implied facet value other than the one in the 'axisCell' that needs to be
                // passed in to match up in getSizeBasedOnTicks().
                AxisTickKey key = new AxisTickKey(totalLevels - axisCell.size() - 1, entry.getKey());
                // When two axes share a level and tick value, the later axis's size replaces the
                // earlier one.
                tickSizes.put(key, entry.getValue());
            }
        }
        return tickSizes;
    }

    /**
     * @return -1 if the style is invisible
     */
    private double getSizeBasedOnContents(Cell cell, boolean forHorizontal, Style style) {
        // If the the cell is invisible then return -1 to specify that.
        if (!style.isVisible()) {
            return -1;
        }
        // Get the VarSet that corresponds to the aesthetic that modified the description string
        VarSet varSet = cell.getVarSet();
        // Only the first data value of the cell is measured; an empty array gives 0.
        DataArray dataArray = varSet.getData()[aesthetic.getVarsetIndex(varSet)];
        if (dataArray.size() < 1) {
            return 0;
        }
        // Get the format and text context (considering style and formats in cell actions)
        Format cellFormat = renderer.getActionList().getFormat(cell.getCellKey(), format);
        TextContext cellTextContext = textContext;
        Style cellStyle = renderer.getStyle(cell.getCellKey());
        // The cell's own text context is used only when a cell action gives it a style other than
        // the base style.
        if (cellStyle != renderer.getBaseStyle()) {
            cellTextContext = cellStyle.getTextContext(Float.NaN);
        }

        AString aString;
        // Format the string (considering a formatting specification)
        if (dataArray.isCategorical()) {
            String string = dataArray.getString(0);
            if (string == null || string.length() < 1) {
                return 0;
            }
            aString = cellFormat.format(string);
        } else {
            double v = dataArray.getValue(0);
            if (Double.isNaN(v)) {
                return 0;
            }
            aString = cellFormat.format(v);
        }
        // Apply the font of the cell's text context
        Font font = cellTextContext.getFont();
        aString.setFont(font);
        // Calculate the width according to any width style
        float width = cellStyle.getWidth(10000);
        if (Float.isNaN(width)) {
            width = style.getWidth(10000);
        }
        // For vertical TICKS sizing, text wraps to the width already allocated horizontally.
        if (!forHorizontal && autoFitType == AutoFitType.TICKS && Float.isNaN(width)) {
            width = horizontal.getSize(cell);
        }
        // It there is no width to use, just revert to some default number.
        if (Float.isNaN(width)) {
            // If no width is known, 1000 pixels keeps wrapping finite.
            width = 1000;
        }
        // Create a positioned text immediately and then ask for the bounds of that.
        PositionedText text = PositionedText.makeWithinShape(aString.getIterator(),
                cellTextContext, 0,
                null,
                new Rectangle2D.Double(0, 0, width, 10000));
        // Add one because sometimes leading rounds the text just above a pixel break in height
        // and then cuts off the bottom of the text.
        Rectangle2D textBounds = text.getBoundary(BoundaryOption.LOGICAL_WITH_MARGINS).getBounds2D();
        DoubleDimension2D d = new DoubleDimension2D(textBounds.getWidth() + 1, textBounds.getHeight() + 1);
        return forHorizontal ? d.getWidth() : d.getHeight();
    }

    /**
     * Cache of single-line text height per font. It only grows and is never cleared across layout
     * passes.
     */
    Map<Font, Double> oneLineHeights = new HashMap<Font, Double>();

    /**
     * @return -1 if the style is invisible
     */
    private double getSizeBasedOnWrapping(Cell cell, Style style) {
        // If the the cell is invisible then return -1 to specify that.
        if (!style.isVisible()) {
            return -1;
        }
        // Get the VarSet that corresponds to the aesthetic that modified the description string
        VarSet varSet = cell.getVarSet();
        DataArray dataArray = varSet.getData()[aesthetic.getVarsetIndex(varSet)];
        if (dataArray.size() < 1) {
            return 0;
        }
        // Get the format and text context (considering style and formats in cell actions)
        Format cellFormat = renderer.getActionList().getFormat(cell.getCellKey(), format);
        TextContext cellTextContext = textContext;
        Style cellStyle = renderer.getStyle(cell.getCellKey());
        if (cellStyle != renderer.getBaseStyle()) {
            cellTextContext = cellStyle.getTextContext(Float.NaN);
        }

        AString aString;
        // Format the string (considering a formatting specification)
        if (dataArray.isCategorical()) {
            String string = dataArray.getString(0);
            if (string == null || string.length() < 1) {
                return 0;
            }
            aString = cellFormat.format(string);
        } else {
            double v = dataArray.getValue(0);
            if (Double.isNaN(v)) {
                return 0;
            }
            aString = cellFormat.format(v);
        }
        // Apply the font of the cell's text context
        Font font = cellTextContext.getFont();
        aString.setFont(font);
        // Get the allocated width
        float width = horizontal.getSize(cell);
        if (Float.isNaN(width)) {
            width = 1000;
        }
        // See if the whole string can fit on one line.
        if (cellTextContext.measureWidth(aString.getIterator()) < width) {
            // If we've cached the height return that
            Double height = oneLineHeights.get(font);
            if (height == null) {
                // Create a positioned text immediately and then ask for the bounds of that.
                PositionedText text = PositionedText.makeWithinShape("Mg",
                        cellTextContext, 0,
                        null,
                        new Rectangle2D.Double(0, 0, width, 10000));
                // Add one because sometimes leading rounds the text just above a pixel break in height
                // and then cuts off the bottom of the text.
                Rectangle2D textBounds = text.getBoundary(BoundaryOption.LOGICAL_WITH_MARGINS).getBounds2D();
                height = textBounds.getHeight() + 1;
                oneLineHeights.put(font, height);
            }
            return height;
        } else {
            // Create a positioned text immediately and then ask for the bounds of that.
            PositionedText text = PositionedText.makeWithinShape(aString.getIterator(),
                    cellTextContext, 0,
                    null,
                    new Rectangle2D.Double(0, 0, width, 10000));
            // Add one because sometimes leading rounds the text just above a pixel break in height
            // and then cuts off the bottom of the text.
            Rectangle2D textBounds = text.getBoundary(BoundaryOption.LOGICAL_WITH_MARGINS).getBounds2D();
            DoubleDimension2D d = new DoubleDimension2D(textBounds.getWidth() + 1, textBounds.getHeight() + 1);
            return d.getHeight();
        }
    }

    private double getSizeBasedOnTicks(Cell cell, boolean forHorizontal) throws VisualizationException {
        // Initialize from the ticks if that hasn't been done yet
        if (this.horizontalTickSizes == null) {
            // This will initialize both horizontal and vertical at the same time
            this.horizontalTickSizes = buildTickSizes(true);
            this.verticalTickSizes = buildTickSizes(false);
        }
        Map<AxisTickKey,Dimension2D> tickSizes = forHorizontal ? horizontalTickSizes : verticalTickSizes;
        double d = 0;
        // Look for the value in all higher dimensions.
        CellKey cellKey = cell.getCellKey();
        // A cell takes the largest tick size matching any of its key values at the same dimension
        // index; 0 if none match.
        for (int i = 0; i < cellKey.size(); i++) {
            AxisTickKey axisTickKey = new AxisTickKey(i, cellKey.get(i));
            Dimension2D dimension = tickSizes.get(axisTickKey);
            if (dimension != null) {
                d = Math.max(d, forHorizontal ? dimension.getWidth() : dimension.getHeight());
            }
        }
        return d;
    }

    /**
     * Hash key pairing a dimension index with a tick value string. The value must be non-null,
     * because equals and hashCode dereference it.
     */
    private static final class AxisTickKey {
        private final int level;
        private final String value;

        public AxisTickKey(int level, String value) {
            this.level = level;
            this.value = value;
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final AxisTickKey that = (AxisTickKey) o;

            if (level != that.level) return false;
            if (!value.equals(that.value)) return false;

            return true;
        }

        public int hashCode() {
            int result;
            result = level;
            result = 31 * result + value.hashCode();
            return result;
        }

        public String toString() {
            return "AxisTickKey{" + level + ':' + value + '}';
        }
    }
}
