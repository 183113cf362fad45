/*
 * Lays out and draws a chart legend: an optional title above a grid of entries for the visible
 * ticks of each Legendable target, each entry pairing a symbol with a text label. build picks an
 * entry font size, either fixed or by binary search when text auto-fit is on. Each trial goes
 * through buildForStyle, which rebuilds the fitted style, symbol size, title, entry area and
 * column layout, then scores the result with computeBadness. Layout uses fixed rows, fixed columns
 * or a search over column counts, with a LegendLocation cursor that fills per-column lists of
 * LegendEntry objects in vertical or horizontal flow. draw runs build and then paints the title
 * and the entries, and getMinimalSizeForCurrentEntries reads whatever entries the last build left.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.graphics.geometry.PointGraphic;
import com.qualara.vis.model.graphics.guides.AestheticLegendTarget;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.processors.DrawableText;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.util.BoxDecoration;
import com.qualara.vis.util.DoubleDimension2D;
import com.qualara.vis.util.FontUtility;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.RectangleUtilities;
import com.qualara.vis.util.TextContext;
import com.qualara.vis.view.renderers.LabelRendererContext;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.renderers.RendererContext;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.styles.SymbolMaker;
import com.qualara.vis.view.text.MovableTextInfo;
import com.qualara.vis.view.text.TextUtility;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LegendPrimitive extends SimpleRectanglePrimitive {
    /**
     * The default symbol edge is this fraction of the entry font size, e.g. 0.9 × 10 pt = 9.
     * calculateMaxSymbolSize starts from it and later caps symbols at twice that value.
     */
    private static final float SYMBOL_PROPORTION_OF_TEXT = 0.9f;
    /**
     * Minimum symbol width given to line targets in calculateMaxSymbolSize, applied before the cap
     * of twice the default symbol size.
     */
    private static final int LINE_SYMBOL_LENGTH = 24;
    /**
     * Space between symbol and label. It is also reserved below renderer-sized glyphs in
     * getLegendEntryHeights, and doubled as the vertical spacing between sublegends in horizontal
     * flow.
     */
    public static final float GAP = 3f;

    /**
     * getTicks stores each target's tick list here on first request, so the optional reversal is
     * done once per target and every later count, layout and draw sees the same order.
     */
    private final Map perTargetInfo = new HashMap();

    private final LabelLocation titleLabelLocation;
    private final Identifier titleIdentifier;
    private final Style titleLabelStyle;
    private final Style legendEntryStyle;
    private final boolean reverseSwatches;
    /**
     * Counts the ticks of all targets, visible or not, and is fixed in the constructor. It sizes
     * the grid (rows, columns, remainder) and bounds the column-count search.
     */
    private final int totalTickCount;
    private final TextUtility labelUtility;
    private AString title;
    private final List targetList;
    /**
     * At most one of numberOfColumns and numberOfRows is non-null, because each setter clears the
     * other. With neither set, layout searches for a column count.
     */
    private Integer numberOfColumns;
    private Integer numberOfRows;
    /**
     * Chooses between horizontal flow, which fills each row across the columns, and vertical flow,
     * which fills each column from top to bottom.
     */
    private boolean isHorizontalFlow;

    /**
     * This field and the ones below it up to visibleTickCount are rewritten by every buildForStyle
     * call. Drawing and getMinimalSizeForCurrentEntries use whatever the last build left.
     */
    private Style legendEntryFittedStyle;
    private Font entryFont;
    private BoxDecoration entryDecoration;
    private Rectangle2D legendEntriesArea;
    /**
     * The outer list holds one list per column, in column order, each holding the LegendEntry
     * objects placed there. After a build it is empty rather than null.
     */
    private List legendEntries;
    private DrawableText titleDrawable;
    private Dimension2D maxSymbolSize;
    /**
     * Factor, at most 1, by which renderer-sized symbols shrink so the tallest one fits within
     * twice the default symbol size.
     */
    private double scalingFactor = 1;
    /**
     * Number of ticks whose renderers report them visible under the current fitted style;
     * computeBadness starts from this value.
     */
    private int visibleTickCount;

    /**
     * Stores the configuration and derives the title and entry label locations. The target list
     * must already hold its targets, because the total tick count is taken here through getTicks,
     * which also fills the tick cache.
     */
    public LegendPrimitive(Identifier identifier, Identifier titleIdentifier, AString title,
            Rectangle2D bounds, List targetList, BackgroundColorSource backgroundColorSource,
            Style legendEntryLabelStyle, Style titleLabelStyle, boolean reverseSwatches) throws VisualizationException {

        super(identifier, bounds, null);
        this.titleIdentifier = titleIdentifier;
        this.title = title;
        this.targetList = targetList;
        this.titleLabelStyle = titleLabelStyle;
        this.legendEntryStyle = legendEntryLabelStyle;
        this.reverseSwatches = reverseSwatches;
        setBackground(backgroundColorSource);
        int xAlign = titleLabelStyle.getLabelLocation().getX();

        if (xAlign == 400) {
            xAlign = 1;
        }
        titleLabelLocation = new LabelLocation(xAlign, 0, 500, null, false);
        // All entry labels share the one TextUtility built from this location, and both layout and
        // drawing read its label location.
        LabelLocation pos = new LabelLocation(0, 1, 500, new Double(0.0));
        labelUtility = new TextUtility(pos, null);
        totalTickCount = getTotalTickCount();

    }

    public int getTotalTickCount() throws VisualizationException {
        int count = 0;
        for (Iterator iterator = targetList.iterator(); iterator.hasNext();) {
            Legendable target = (Legendable) iterator.next();
            count += getTicks(target).size();
        }
        return count;
    }

    public void setHorizontalFlow(boolean isHorizontalFlow) {
        this.isHorizontalFlow = isHorizontalFlow;
    }

    public void setNumberOfColumns(int numberOfColumns) {
        this.numberOfColumns = new Integer(numberOfColumns);
        this.numberOfRows = null;
    }

    public void setNumberOfRows(int numberOfRows) {
        this.numberOfRows = new Integer(numberOfRows);
        this.numberOfColumns = null;
    }

    /**
     * Build legend entries and determine if layout fits the bounds safely.
     * 
     * @return 0.00d for a layout that fits the bounds
     */
    public double build() throws VisualizationException {
        // Both font limits are resolved against the same bounds-derived size that buildForStyle
        // uses for the fitted font.
        float localSize100percent = ShapeUtilities.getMinimumDimension(bounds);
        float maxSize = legendEntryStyle.getSharedFontSize(localSize100percent);
        float minSize = legendEntryStyle.getMinFontSize(localSize100percent);
        // With auto-fit off, only the shared size is tried and its badness is returned unchanged.
        if (legendEntryStyle.isTextAutoFit()) {
            // The lower limit is kept at 1 or more, so the search never tries a size below one
            // point.
            minSize = (minSize > 1) ? minSize : 1;
            double badness = buildForStyle(maxSize);
            // A fit at the largest size ends the search at once; buildForStyle has already left
            // the fields and the shared font size at that size.
            if (badness == 0) {
                return badness;
            }
            badness = buildForStyle(minSize);
            // If even the smallest size does not fit, the fields stay at the minimum and the
            // result is the badness plus a tenth of the size range. Example: max 12, min 6 and
            // badness 2 give 0.6 + 2 = 2.6.
            if (badness > 0) {
                // Too small
                legendEntryStyle.setSharedFontSize(minSize);
                // Nudge it away from 0
                return ((maxSize - minSize) * 0.1) + badness;
            }
            // Between min and max, do a binary search
            double diff = maxSize - minSize;
            // Seeding the previous difference at ten times the range lets the first stall check
            // pass.
            double previousDifference = 10 * diff;

            // Invariant: minSize fits (badness 0) and maxSize does not. The loop ends when the
            // bracket is 1.5 or narrower, or when it changed by 0.1 or less since the previous
            // pass.
            while (diff > 1.5) {
                if (!(Math.abs(Math.abs(previousDifference) - Math.abs(diff)) > 0.1)) {
                    break;
                }
                previousDifference = diff;
                // The midpoint is truncated to a whole size. Example: 12 and 6 give 9. If 9 fits,
                // min becomes 9; then 10.5 truncates to 10, and if 10 fails, the bracket 9..10
                // ends the loop.
                int midSize = (int) ((maxSize + minSize) / 2.0f);
                // Check for badness at the midsize
                badness = buildForStyle(midSize);
                Log.finer(
                        "LegendPrimitive", "build", "Badness at size " + midSize + " = " + badness);

                // A bad mid size becomes the new upper limit and a good one becomes the new lower
                // limit.
                if (badness > 0) {
                    maxSize = midSize;
                } else {
                    minSize = midSize;
                }
                diff = maxSize - minSize;
            }
            // The last trial may have been a failing mid size, so rebuilding at minSize restores
            // the fields for the largest size known to fit. A tenth of the remaining bracket is
            // added, so a final bracket of 9..10 returns 0.1.
            return ((maxSize - minSize) * 0.1) + buildForStyle(minSize);

        } else {
            return buildForStyle(maxSize);
        }
    }

    /*
     * Note: Overridden to take care of our sub-ids
     */
    public Identifier getIdentifier(ItemInfo id) {
        // Item info ids are matched first against the title identifier, then against each target's
        // identifier, so hits on the title or a swatch resolve to those sub-identifiers. Any other
        // id goes to the superclass.
        String infoID = id.getId();
        if (titleIdentifier != null && infoID.equals(titleIdentifier.getId())) {
            return titleIdentifier;
        }
        for (Iterator innerIterator = targetList.iterator(); innerIterator.hasNext();) {
            Legendable target = (Legendable) innerIterator.next();
            if (target.getIdentifier().getId().equals(infoID)) {
                return target.getIdentifier();
            }
        }

        return super.getIdentifier(id);
    }

    public void draw(GraphicsProcessor g, Rectangle2D bounds) throws VisualizationException {
        // An invisible legend draws nothing and skips the build.
        if (!getStyle().isVisible()) {
            return;
        }

        Log.finer("LegendPrimitive", "draw", "build");
        // The layout, including any font-size search, is rebuilt on every draw from the current
        // bounds and targets.
        build();

        Log.finer("LegendPrimitive", "draw", "drawTitle");
        drawTitle(g);

        Log.finer("LegendPrimitive", "draw", "drawEntries");
        drawEntries(g);

        Log.finer("LegendPrimitive", "draw", "done");
    }

    /**
     * Entry labels are drawn together with their entries in draw, so nothing is done here.
     */
    public void drawLabels(GraphicsProcessor g, Rectangle2D bounds) throws VisualizationException {

    }

    /**
     * Every RendererContext in this class receives the title label location as its auto label
     * location.
     */
    protected LabelLocation getAutoLabelLocation() {
        return titleLabelLocation;
    }

    private void applyRendererForTick(Legendable legendable, Tick tick, RendererContext symbolContext)
            throws VisualizationException {
        // Renderers receive the tick's data value and its string form, and write their results,
        // such as size, visibility and colors, into the given context.
        legendable.applyRenderers(tick.getDataValue(), getStringValue(tick), symbolContext);
    }

    private String getStringValue(Tick tick) {
        Object value = tick.getValue();
        // A null tick value gives an empty string, which also becomes the tick name in item info.
        return (value == null) ? "" : value.toString();
    }

    private double buildForStyle(float fontSize) throws VisualizationException {
        // The steps run in dependency order: the visibility checks need the fitted style, the
        // symbol size needs the font, the entries area needs the title height, and the layout
        // needs both the area and the symbol size.
        Log.finer("LegendPrimitive", "buildForStyle", "building for size " + fontSize);

        // This sets the shared font size on the entry style itself, so the last trial size stays
        // on that style after build.
        legendEntryStyle.setSharedFontSize(fontSize);
        float size100percent = ShapeUtilities.getMinimumDimension(bounds);

        // These overrides turn auto-fit off and pin the font size, so the fitted style renders at
        // exactly this trial size.
        Map map = new HashMap();
        map.put("text-fit", "false");
        map.put("font-size", Float.toString(fontSize));

        legendEntryFittedStyle = new Style(legendEntryStyle, map);
        entryFont = legendEntryFittedStyle.getFont(size100percent);
        entryDecoration = this.legendEntryFittedStyle.getBoxDecoration(entryFont.getSize2D());
        visibleTickCount = getVisibleTickCount();
        maxSymbolSize = calculateMaxSymbolSize();
        titleDrawable = makeTitleDrawable(size100percent);
        legendEntriesArea = getLegendEntriesArea();
        legendEntries = layoutLegendEntries();

        // A null layout, which the column search returns when there are no ticks, becomes an empty
        // list. Badness then counts only unplaced visible ticks and the title, and drawing
        // iterates nothing.
        if (legendEntries == null) {
            legendEntries = Collections.EMPTY_LIST;
        }
        double badness = computeBadness(legendEntries, legendEntriesArea);
        Log.finer("LegendPrimitive", "buildForStyle", "badness = " + badness);

        return badness;
    }

    private Dimension2D calculateMaxSymbolSize() throws VisualizationException {
        // Starts from a square of 0.9 × font size. Line targets widen it to at least
        // LINE_SYMBOL_LENGTH, and renderer-sized targets widen it to their largest reported glyph
        // over all ticks; NaN sizes are ignored.
        float defaultSize = entryFont.getSize2D() * SYMBOL_PROPORTION_OF_TEXT;
        double width = defaultSize;
        double height = defaultSize;

        for (Iterator iterator = targetList.iterator(); iterator.hasNext();) {
            Legendable target = (Legendable) iterator.next();
            if (target.isLine()) {
                width = Math.max(width, LINE_SYMBOL_LENGTH);
            }
            // Only targets that are size-affecting, not lines and not fixed-size glyphs are
            // measured through their renderers. All others keep the default square or the line
            // width.
            if (useSizeFromRenderer(target)) {
                float size100Percent = getTarget100PercentSize(target);
                Style targetStyle = target.getStyle();
                RendererContext symbolContext = new RendererContext(targetStyle, size100Percent,
                        Collections.singletonList(legendEntryFittedStyle), getAutoLabelLocation(), target.isFillable(), getFacet(),
                        useStrokeWidthForWidth);
                target.set100percentSize(symbolContext);
                if (target.isSizeAffecting() && !target.isFixedGlyphSize()) {
                    // for each tick...
                    for (Iterator innerIterator = getTicks(target).iterator(); innerIterator.hasNext();) {
                        Tick tick = (Tick) innerIterator.next();
                        // A fresh context per tick keeps one tick's renderer output from carrying
                        // over into the next measurement.
                        symbolContext = new RendererContext(targetStyle, size100Percent,
                                Collections.singletonList(legendEntryFittedStyle), getAutoLabelLocation(), target.isFillable(),
                                getFacet(), useStrokeWidthForWidth);
                        target.set100percentSize(symbolContext);
                        applyRendererForTick(target, tick, symbolContext);
                        if (!Double.isNaN(symbolContext.getWidth())) {
                            width = Math.max(symbolContext.getWidth(), width);
                        }
                        if (!Double.isNaN(symbolContext.getHeight())) {
                            height = Math.max(symbolContext.getHeight(), height);
                        }
                    }
                } else {
                    if (!Double.isNaN(symbolContext.getWidth())) {
                        width = Math.max(symbolContext.getWidth(), width);
                    }
                    if (!Double.isNaN(symbolContext.getHeight())) {
                        height = Math.max(symbolContext.getHeight(), height);
                    }
                }
            }
        }

        // Scale to 2*size or 1:1
        scalingFactor = Math.min(1.0, (2 * defaultSize) / height);
        // Example: font 10 gives default 9; a tallest glyph of 36 sets scalingFactor to 18/36 =
        // 0.5, and height is capped at 18. A line width of 24 is also capped to 18. Width is
        // capped but never affects scalingFactor.
        height = Math.min(height, defaultSize * 2);
        width = Math.min(width, defaultSize * 2);
        return new DoubleDimension2D(width, height);
    }

    private float centerColumnOffset(List column, float columnWidth) {
        // Returns half the space left beside the widest entry's minimal width, never negative,
        // which centres the column's block of entries. Example: column 100 and widest entry 60
        // give an offset of 20.
        float minWidth = 0f;
        for (Iterator iterator = column.iterator(); iterator.hasNext();) {
            LegendEntry legendEntry = (LegendEntry) iterator.next();
            minWidth = Math.max(minWidth, legendEntry.getMinWidth());
        }
        return Math.max((columnWidth - minWidth) / 2f, 0f);
    }

    /**
     * Starts from the visible tick count and subtracts 1 for each entry that lies inside the area.
     * Penalties are added for wrapping (10), truncation (0.75), an entry too narrow for symbol
     * plus one character (100), and a title broken inside a word (10). An ideal layout scores
     * exactly 0.
     */
    private double computeBadness(List trialLegendEntries, Rectangle2D legendBounds) {
        // Initialize to maximum
        double fitError = visibleTickCount;
        // Allow for the instance where the first bounds are exactly equal
        legendBounds = RectangleUtilities.expand(legendBounds, 1.0);

        // Example: 5 visible ticks, with 4 entries inside the expanded area and one of them
        // wrapped, score 5 − 4 + 10 = 11. An entry outside the area still takes the width penalty
        // but earns no decrement.
        for (Iterator iterator = trialLegendEntries.iterator(); iterator.hasNext();) {
            LinkedList column = (LinkedList) iterator.next();
            for (Iterator innerIterator = column.iterator(); innerIterator.hasNext();) {
                LegendEntry legendEntry = (LegendEntry) innerIterator.next();
                if (legendBounds.contains(legendEntry.bounds)) {
                    // GOOD - get rid of one possible misfit
                    fitError--;
                    // But things are not so nice in wrapping world
                    if (legendEntry.wrapped) {
                        fitError += 10;
                    }
                    if (legendEntry.truncated) {
                        fitError += 0.75;
                    }
                }
                // Also if a single entry does not fit in the entire width, we are doomed
                if (!(legendEntry.fitsInWidth())) {
                    fitError += 100;
                }
            }
        }
        // The title penalty applies only when a title exists and its drawable breaks inside words.
        if (titleDrawable != null && titleDrawable.isBreakingWithinWords()) {
            fitError += 10;
        }
        return fitError;
    }

    private void drawEntries(GraphicsProcessor g) throws VisualizationException {
        // Column width is the entries area split evenly among the columns, the same width the
        // layout used. Each column is then shifted by its own centring offset.
        float columnWidth = (float) (legendEntriesArea.getWidth() / legendEntries.size());
        for (Iterator iterator = legendEntries.iterator(); iterator.hasNext();) {
            List column = (List) iterator.next();
            float xoffset = centerColumnOffset(column, columnWidth);
            for (Iterator innerIterator = column.iterator(); innerIterator.hasNext();) {
                LegendEntry legendEntry = (LegendEntry) innerIterator.next();
                legendEntry.draw(g, xoffset);
            }
        }
    }

    private void drawTitle(GraphicsProcessor g) {
        if (titleDrawable == null) {
            return;
        }
        // Title item info is set only when the processor asks for it, so hits can be mapped back
        // to the title through getIdentifier.
        if (g.needsInfo()) {
            g.setInfo(ItemInfo.makeItemInfo(titleIdentifier));
        }
        g.setPaint(titleLabelStyle.getColor(Style.MAIN, Style.STROKE));
        g.draw(titleDrawable);
    }

    private Rectangle2D getLegendEntriesArea() {
        // Entries go in the part of the bounds below the title's logical height with margins;
        // without a title they get the full bounds.
        float titleHeight = getTitleHeight();
        return new Rectangle2D.Double(bounds.getX(), bounds.getY() + titleHeight, bounds.getWidth(),
                bounds.getHeight() - titleHeight);
    }

    private double[] getLegendEntryHeights(Legendable target, Tick tick, DrawableText textLayout,
            RendererContext context) throws VisualizationException {
        // Returns {actual, logical}: the visible text height, which layout uses to test fit, and
        // the logical height with margins, which is used to grow rows and advance the cursor.
        double neededTextHeightLogical = textLayout.getBoundary(BoundaryOption.LOGICAL_WITH_MARGINS).getBounds2D()
                .getHeight();
        double neededTextHeightActual = textLayout.getBoundary(BoundaryOption.VISIBLE).getBounds2D().getHeight();

        // For renderer-sized targets, the renderers fill the context, and the glyph height
        // (scaled, and capped at the max symbol height) raises both values. Example: text heights
        // 8 actual and 12 logical with a glyph of 20 scaled by 0.5 give 10 and 13.
        if (useSizeFromRenderer(target)) {
            target.set100percentSize(context);
            applyRendererForTick(target, tick, context);
            float glyphHeight = (float) (scalingFactor * context.getHeight());
            if (glyphHeight > maxSymbolSize.getHeight()) {
                glyphHeight = (float) maxSymbolSize.getHeight();
            }
            if (glyphHeight > neededTextHeightActual) {
                neededTextHeightActual = glyphHeight;
            }
            if (glyphHeight + GAP > neededTextHeightLogical) {
                neededTextHeightLogical = glyphHeight + GAP;
            }
        }
        return new double[] { neededTextHeightActual, neededTextHeightLogical };
    }

    private float getTarget100PercentSize(Legendable target) {
        // The reference size for a target's renderers is the smaller side of its bounds, or 1000
        // when it has no bounds.
        Rectangle2D targetBounds = target.getTargetBounds();
        if (targetBounds == null) {
            return 1000;
        }
        return (float) Math.min(targetBounds.getWidth(), targetBounds.getHeight());
    }

    private List getTicks(Legendable target) throws VisualizationException {
        // The first call stores the target's tick list, reversed in place when reverseSwatches is
        // set; later calls return the stored list.
        List result = (List) perTargetInfo.get(target);
        if (result == null) {
            result = target.getTicks();
            if (reverseSwatches) {
                Collections.reverse(result);
            }

            perTargetInfo.put(target, result);
        }
        return result;
    }

    private int getVisibleTickCount() throws VisualizationException {
        // Runs every tick's renderers through isVisible, so it must run after the fitted style is
        // set.
        int count = 0;
        for (Iterator iterator = targetList.iterator(); iterator.hasNext();) {
            Legendable target = (Legendable) iterator.next();
            for (Iterator innerIterator = getTicks(target).iterator(); innerIterator.hasNext();) {
                if (isVisible((Tick) innerIterator.next(), target)) {
                    count++;
                }
            }
        }
        return count;
    }

    private float getTitleHeight() {
        if (titleDrawable == null) {
            return 0f;
        }
        return (float) titleDrawable.getBoundary(BoundaryOption.LOGICAL_WITH_MARGINS).getBounds2D().getHeight();
    }

    private boolean isVisible(Tick tick, Legendable target) throws VisualizationException {
        // Visibility is judged in a fresh context with a fixed 100% size of 100, not the target's
        // own size.
        RendererContext symbolContext = new RendererContext(target.getStyle(), 100f,
                Collections.singletonList(legendEntryFittedStyle), getAutoLabelLocation(), target.isFillable(), getFacet(),
                useStrokeWidthForWidth);
        target.set100percentSize(symbolContext);
        applyRendererForTick(target, tick, symbolContext);
        return symbolContext.isVisible();
    }

    private List layoutLegendEntries() throws VisualizationException {
        Log.finer("LegendPrimitive", "layoutLegendEntries", "Start");
        List result;
        // Rows take priority, although the setters already ensure that only one of rows and
        // columns is set.
        if (numberOfRows != null) {
            result = makeLegendEntriesFixedRows(legendEntriesArea, numberOfRows.intValue());
        } else if (numberOfColumns != null) {
            result = makeLegendEntriesFixedColumns(legendEntriesArea, numberOfColumns.intValue());
        } else {
            result = layoutLegendEntriesAnyNumberOfColumns();
        }
        Log.finer("LegendPrimitive", "layoutLegendEntries", "End");
        return result;
    }

    private List layoutLegendEntriesAnyNumberOfColumns() throws VisualizationException {
        // Tries 1, 2, … columns up to the total tick count. It returns the first layout with zero
        // badness, or the previous layout as soon as badness stops falling; e.g. badness 6, 3, 4
        // returns the two-column layout. With no ticks the loop never runs and null is returned.
        double lastBadness = Double.POSITIVE_INFINITY;
        List lastEntries = null;
        // Try all columns until you find the best one
        for (int columnCount = 1; columnCount <= totalTickCount; columnCount++) {
            List trialLegendEntries = makeLegendEntriesFixedColumns(legendEntriesArea,
                    columnCount);
            double badness = computeBadness(trialLegendEntries, legendEntriesArea);
            if (badness == 0.0) {
                // You found a good one. Bye!
                return trialLegendEntries;
            }
            if (badness >= lastBadness) {
                // You are getting worse. Lame.
                return lastEntries;
            }
            // You are still improving. Woo-hoo. Try another one.
            lastBadness = badness;
            lastEntries = trialLegendEntries;
        }
        // Should usually exit earlier, but I give you pity points for trying.
        return lastEntries;
    }

    private String[] makeAllTicks(List ticks) {
        // Holds the labels of all the target's ticks, visible or not, in cached order. Every entry
        // of the target shares this array for item info.
        String[] result = new String[ticks.size()];

        for (int i = 0; i < ticks.size(); i++) {
            Tick tick = (Tick) ticks.get(i);
            result[i] = tick.getLabel().toString();
        }
        return result;

    }

    // result is modified
    private List[] makeColumnLists(int maxColumns, List result) {
        // Each new column list goes both into the returned array, for indexed placement by
        // LegendLocation, and into the result list, so entries added through one are seen through
        // the other.
        List[] columns = new List[maxColumns];
        for (int i = 0; i < maxColumns; i++) {
            columns[i] = new LinkedList();
            result.add(columns[i]);
        }
        return columns;
    }

    private void makeHorizontalSublegend(LegendLocation loc, Legendable target)
            throws VisualizationException {
        // In horizontal flow, entries fill the current row column by column. Each new row starts
        // at the lowest logical bottom of the row before it.
        Style style = target.getStyle();
        List ticks = getTicks(target);
        int shortRow = loc.numRows;
        boolean isColumnShortened = false;
        // With fixed rows the grid can hold more cells than there are ticks, so from shortRow on,
        // rows stop before the last column. Example: 3 rows, 4 columns and 10 ticks give shortRow
        // 3 + 10 − 12 = 1, so the rows hold 4, 3 and 3 entries.
        if ((numberOfRows != null) && (loc.numRows * loc.numColumns) > totalTickCount) {
            isColumnShortened = true;
            shortRow = loc.getShortRow(totalTickCount);
        }
        String[] allTicks = makeAllTicks(ticks);

        int index = 0;
        for (Iterator iterator = ticks.iterator(); iterator.hasNext();) {
            Tick tick = (Tick) iterator.next();
            // Invisible ticks are skipped: they get no cell and do not advance the entry index.
            if (!isVisible(tick, target)) {
                continue;
            }
            // Label text may use the column width less the widest symbol and the gap. Its height
            // is the full legend height, so wrapping and truncation show up in the drawable.
            double roomForText = roomForText(loc.columnWidth, maxSymbolSize);
            LabelLocation labelLocation = labelUtility.getLabelLocation();
            Rectangle2D space = new Rectangle2D.Double(0, 0, roomForText, bounds.getHeight());

            DrawableText drawableText = TextUtility.createAttachedToShape(tick.getLabel(),
                    entryFont, space, labelLocation, legendEntryFittedStyle);

            float size100Percent = getTarget100PercentSize(target);
            List list = Collections.singletonList(legendEntryFittedStyle);
            RendererContext context = new RendererContext(style, size100Percent, list,
                    getAutoLabelLocation(), target.isFillable(), getFacet(), useStrokeWidthForWidth);
            boolean isTruncated = drawableText.getClippedFraction() > 0;
            boolean wrapped = drawableText.isBreakingWithinWords();
            double[] heights = getLegendEntryHeights(target, tick, drawableText, context);
            // Fit is tested with the actual height and the cell gets that height, while the row's
            // bottom grows by the logical height.
            if (loc.isWithinBounds(heights[0])) { // ACTUAL FIT

                Rectangle2D rect = loc.getTickBounds(heights[0]);

                loc.addEntry(new LegendEntry(tick, target, index, rect, wrapped, isTruncated,
                        allTicks));

                loc.updateRowMaxY(heights[1]);
            }
            // Continuation tick
            else {
                // When a tick does not fit and the cursor is in the last column, that column's
                // last entry is turned into an ellipsis continuation entry with the same bounds.
                if (loc.isLastColumn()) {
                    loc.replaceLastEntry(makeContinuedTick(context), true);
                    // TODO: should update rowmay y, too, but we don't need to for now
                }
            }
            // The index counts every visible tick, placed or not, and becomes the 1-based
            // aesthetic index in item info.
            index++;

            // Order matters here. When the short-row rule applies, the condition short-circuits,
            // so the column is not advanced and nextRow resets it anyway. Otherwise, advancing
            // past the last column wraps to a new row.
            if (loc.isNextRowNeededHorizFlow(shortRow, isColumnShortened)
                    || !(loc.nextColumnWrapWhenNeeded())) {
                loc.nextRow();
            }
        }
    }

    private List makeLegendEntriesFixedColumns(Rectangle2D legendArea, int numColumns)
            throws VisualizationException {
        if (isHorizontalFlow) {
            return makeLegendEntriesHorizontal(legendArea, numColumns);
        }
        return makeLegendEntriesVertical(legendArea, numColumns);

    }

    private List makeLegendEntriesFixedRows(Rectangle2D legendArea, int numColumns)
            throws VisualizationException {
        // The row count arrives in the parameter named numColumns and is passed on as the row
        // count.
        if (isHorizontalFlow) {
            return makeLegendEntriesHorizontalRows(legendArea, numColumns);
        }
        return makeLegendEntriesVerticalRows(legendArea, numColumns);

    }

    private List makeLegendEntriesHorizontal(Rectangle2D legendArea, int numColumns)
            throws VisualizationException {
        List result = new LinkedList();
        List[] columns = makeColumnLists(numColumns, result);
        double columnWidth = legendArea.getWidth() / numColumns;
        // This path runs only when no row count is set, so makeHorizontalSublegend never applies
        // the short-row rule and the row count given here has no effect on placement.
        LegendLocation loc = new LegendLocation(legendArea, columns, 99, numColumns, columnWidth);
        for (Iterator iterator = targetList.iterator(); iterator.hasNext();) {
            Legendable target = (Legendable) iterator.next();
            makeHorizontalSublegend(loc, target);
            // Each later target starts a fresh row 2 × GAP below the previous target's lowest
            // entry.
            loc.startNewSublegendHorizontalFlow(2 * GAP);
        }
        return result;
    }

    // OK, this is evil. We guess the number of columns in fixed rows, based on current number of
    // ticks and see how it goes from there
    private List makeLegendEntriesHorizontalRows(Rectangle2D legendArea, int numRows)
            throws VisualizationException {
        // The column count is the tick total divided by the row count, rounded up; e.g. 10 ticks
        // in 3 rows give 4 columns. Targets follow each other in the same grid with no gap between
        // sublegends.
        int maxColumns = (int) Math.ceil(totalTickCount / (double) numRows);
        List result = new LinkedList();
        List[] columns = makeColumnLists(maxColumns, result);
        LegendLocation loc = new LegendLocation(legendArea, columns, numRows, maxColumns, legendArea
                .getWidth()
                / maxColumns);

        for (Iterator iterator = targetList.iterator(); iterator.hasNext();) {
            Legendable target = (Legendable) iterator.next();
            makeHorizontalSublegend(loc, target);
        }
        return result;
    }

    private List makeLegendEntriesVertical(Rectangle2D legendArea, int numColumns)
            throws VisualizationException {
        List result = new LinkedList();
        List[] columns = makeColumnLists(numColumns, result);
        double columnWidth = legendArea.getWidth() / numColumns;
        // Rows per column are rounded up, and remainder counts the columns that get that extra
        // row. Example: 10 ticks in 3 columns give 4 rows with remainder 1, so the columns hold 4,
        // 3 and 3.
        int numRows = (int) Math.ceil(totalTickCount / (double) numColumns);
        LegendLocation loc = new LegendLocation(legendArea, columns, numRows, numColumns, columnWidth);
        loc.remainder = totalTickCount % numColumns;
        for (Iterator iterator = targetList.iterator(); iterator.hasNext();) {
            Legendable target = (Legendable) iterator.next();
            makeVerticalSublegend(loc, target);
        }
        return result;
    }

    private List makeLegendEntriesVerticalRows(Rectangle2D legendArea, int numRows)
            throws VisualizationException {
        // At least one column is kept, so the width division below never divides by zero when
        // there are no ticks.
        int maxColumns = Math.max(1, (int) Math.ceil(totalTickCount / (double) numRows));
        List result = new LinkedList();
        List[] columns = makeColumnLists(maxColumns, result);
        LegendLocation loc = new LegendLocation(legendArea, columns, numRows, maxColumns, legendArea
                .getWidth()
                / maxColumns);
        loc.remainder = totalTickCount % maxColumns;
        for (Iterator iterator = targetList.iterator(); iterator.hasNext();) {
            Legendable target = (Legendable) iterator.next();
            makeVerticalSublegend(loc, target);
        }
        return result;
    }

    private DrawableText makeTitleDrawable(float size100percent) {
        // Without a title there is no title drawable, so the title takes no height and adds no
        // penalty. Otherwise the title is laid out in the full legend bounds at the title
        // location.
        if (title == null) {
            return null;
        }
        Font labelFont = titleLabelStyle.getFont(size100percent);
        return TextUtility.createAttachedToShape(title, labelFont, bounds, titleLabelLocation,
                titleLabelStyle);

    }

    private void makeVerticalSublegend(LegendLocation loc, Legendable target)
            throws VisualizationException {

        // Ticks per column before the remainder; e.g. 10 ticks in 3 columns give 3. With fixed
        // rows it is the row count. Targets share the cursor, so a later target continues in the
        // column where the previous one stopped.
        int fullRows = totalTickCount / loc.numColumns;

        if (numberOfRows != null) {
            fullRows = loc.numRows;
        }
        Style style = target.getStyle();
        List ticks = getTicks(target);
        int index = 0;

        String[] allTicks = makeAllTicks(ticks);

        for (Iterator iterator = ticks.iterator(); iterator.hasNext();) {
            Tick tick = (Tick) iterator.next();

            // hide the legend entry if it is not visible
            if (!isVisible(tick, target)) {
                // Invisible ticks take no cell and do not advance the index.
                loc.numberOfNonVisibleTicks++;
                continue;
            }

            float size100Percent = getTarget100PercentSize(target);
            RendererContext context = new RendererContext(style, size100Percent,
                    Collections.singletonList(legendEntryFittedStyle), getAutoLabelLocation(), target.isFillable(), getFacet(),
                    useStrokeWidthForWidth);

            double roomForText = roomForText(loc.columnWidth, maxSymbolSize);
            LabelLocation labelLocation = labelUtility.getLabelLocation();
            Rectangle2D space = new Rectangle2D.Double(0, 0, roomForText, bounds.getHeight());

            DrawableText drawableText = TextUtility.createAttachedToShape(tick.getLabel(),
                    entryFont, space, labelLocation, legendEntryFittedStyle);
            double[] heights = getLegendEntryHeights(target, tick, drawableText, context);

            boolean wrapped = drawableText.isBreakingWithinWords();
            boolean isTruncated = (drawableText.getClippedFraction() > 0);

            // Continuing the 10 ticks in 3 columns: row 3 of column 0 is still placed because a
            // remainder is left. Reaching row 4 spends the remainder and moves on, and later
            // columns move on at row 3, giving 4, 3 and 3 entries.
            boolean isHeightExceeded = !(loc.isWithinBounds(heights[0]));
            boolean isFullRow = (loc.currentRow == fullRows);
            boolean isMaxRow = loc.currentRow >= loc.numRows;

            // A full column with no remainder left, or an entry too tall for the space left, moves
            // the cursor to the next column. When no further column fits across the area, the last
            // column's final entry becomes an ellipsis continuation and this target stops.
            if ((isFullRow && !loc.isRemainder()) || isHeightExceeded) {
                if (!loc.nextColumnVerticalFlow()) {
                    if (loc.isLastColumn()) {
                        loc.replaceLastEntry(makeContinuedTick(context), true);
                    }
                    // no more room for legend entries
                    return;
                }
            } else if (isMaxRow) {
                loc.decrementRemainder();
                if (!loc.nextColumnVerticalFlow()) { // if false, out of columns

                    return;
                }
            }

            // Unlike horizontal flow, both the cell height and the cursor advance use the logical
            // height.
            Rectangle2D rect = loc.getTickBounds(heights[1]);
            loc.addEntry(new LegendEntry(tick, target, index, rect, wrapped, isTruncated, allTicks));
            loc.currentRow++;
            loc.addToY(heights[1]);
            index++;
        }
    }

    private Tick makeContinuedTick(RendererContext context) {
        // The ellipsis text and font come from the target style's text context at a 100% size of
        // 1000. drawSymbol skips continuation ticks, so only the ellipsis label is drawn.
        TextContext textContext = context.getStyle().getTextContext(1000);
        AString ellipsis = new AString(textContext.getEllipsis());
        ellipsis.setFont(textContext.getFont());
        return Tick.getContinuationTick(ellipsis);
    }

    // leave enough room for symbol plus a planned gap
    private double roomForText(double columnWidth, Dimension2D maxSymbolSize) {
        // Example: a 100-wide column and an 18-wide symbol leave 100 − 18 − 3 = 79.
        return columnWidth - maxSymbolSize.getWidth() - GAP;

    }

    private boolean useSizeFromRenderer(Legendable target) {
        // Lines and fixed-size glyphs keep the default symbol size even when their aesthetic
        // affects size.
        return target.isSizeAffecting() && !target.isLine() && !target.isFixedGlyphSize();
    }

    public void breakUpTitle() {
        // Each whitespace character becomes a newline, one for one, so the text length and run
        // offsets are unchanged. The new title takes effect at the next build, where the title
        // drawable is made.
        if (title == null) {
            return;
        }
        AttributedCharacterIterator aci = title.getIterator();
        StringBuilder builder = new StringBuilder();

        for (char c = aci.first(); c != CharacterIterator.DONE; c = aci.next()) {
            if (Character.isWhitespace(c)) {
                builder.append('\n');
            } else {
                builder.append(c);
            }
        }

        title = new AString(builder.toString());

        // The title rebuilt from a plain string has no attributes, so each attribute run of the
        // old text is copied onto the same range.
        aci.first();
        while (aci.getIndex() < aci.getEndIndex()) {
            Map attributes = aci.getAttributes();
            int start = aci.getRunStart();
            int end = aci.getRunLimit();
            title.addAttributes(attributes, start, end);
            aci.setIndex(end);

        }

    }

    /*
     * Requires the legendEntries field to be set first by using #build().
     */
    public Dimension2D getMinimalSizeForCurrentEntries() {
        // Width is the widest minimal entry width times the number of columns, widened to the
        // title's width; e.g. 3 columns of 50 and a title 170 wide give 170. Height runs from the
        // highest top to the lowest bottom of entries and title. With no entries and no title, top
        // and bottom keep their infinite start values.
        double top = Double.POSITIVE_INFINITY;
        double bottom = Double.NEGATIVE_INFINITY;
        double width = 0;
        for (Iterator iterator = legendEntries.iterator(); iterator.hasNext();) {
            List column = (List) iterator.next();
            for (Iterator innerIterator = column.iterator(); innerIterator.hasNext();) {
                LegendEntry element = (LegendEntry) innerIterator.next();
                Rectangle2D bounds = element.getMinimalBounds();
                width = Math.max(bounds.getWidth(), width);
                top = Math.min(top, bounds.getMinY());
                bottom = Math.max(bottom, bounds.getMaxY());
            }
        }
        width *= legendEntries.size();
        if (titleDrawable != null) {
            Rectangle2D bounds2D = titleDrawable.getBoundary(BoundaryOption.LOGICAL_WITH_MARGINS)
                    .getBounds2D();
            width = Math.max(bounds2D.getWidth(), width);
            top = Math.min(top, bounds2D.getMinY());
            bottom = Math.max(bottom, bounds2D.getMaxY());
        }

        return new DoubleDimension2D(width, bottom - top);
    }

    /**
     * One placed cell: its tick, owning target, cell bounds and the fit flags read by
     * computeBadness. It measures and draws itself with the enclosing legend's current font,
     * fitted style and symbol size.
     */
    private class LegendEntry {
        // May be a continuationtick that needs to be displayed in case it really didn't fit
        // but a truncated tick gets genuine labels
        private final Tick tick;
        private final Legendable target;
        private final Rectangle2D bounds;
        private final boolean wrapped;
        private final boolean truncated;
        private final int index;
        /**
         * This array is shared by all entries of a target and passed under ALL_TICKS_KEY in item
         * info.
         */
        private String[] allTicks;

        private LegendEntry(Tick tick, Legendable target, int index, Rectangle2D bounds,
                boolean wrapped, boolean isTruncated, String[] allTicks) {
            truncated = isTruncated;
            this.tick = tick;
            this.target = target;
            this.index = index;
            this.bounds = bounds;
            this.wrapped = wrapped;
            this.allTicks = allTicks;
        }

        /**
         * Keeps the bounds, index and wrap flag, so a continuation entry takes the exact place of
         * the entry it replaces.
         */
        private LegendEntry copyWithNewTick(Tick alternateTick, boolean isTruncated) {
            return new LegendEntry(alternateTick, target, index, bounds, wrapped, isTruncated,
                    allTicks);
        }

        private void draw(GraphicsProcessor g, float xoffset) throws VisualizationException {

            // The entry's x is shifted by the column's centring offset. The symbol is centred in a
            // slot of max symbol width at the entry's left, and the label starts GAP to the right
            // of that slot.
            float x = (float) bounds.getX() + xoffset;
            float y = (float) bounds.getY();

            float width = (float) bounds.getWidth();
            float height = (float) bounds.getHeight();

            float size100Percent = getTarget100PercentSize(target);
            // The two contexts differ only in being fillable. The stroke context draws outlines
            // and lines, and the fill context fills shapes.
            RendererContext fillContext = new RendererContext(target.getStyle(), size100Percent,
                    Collections.singletonList(legendEntryFittedStyle), getAutoLabelLocation(), true, getFacet(),
                    useStrokeWidthForWidth);
            RendererContext strokeContext = new RendererContext(target.getStyle(), size100Percent,
                    Collections.singletonList(legendEntryFittedStyle), getAutoLabelLocation(), false, getFacet(),
                    useStrokeWidthForWidth);
            // Symbol may not have a width and we still need to draw it to not error
            if (Float.isNaN(strokeContext.getWidth())) {
                strokeContext.setWidth(strokeContext.getStrokeWidth());
            }
            if (Float.isNaN(strokeContext.getWidth())) {
                strokeContext.setWidth(1);
            }

            // Part name and 100% size are set before the renderers run, so their output is
            // resolved for this target part.
            fillContext.setStylePartName(target.getStylePartName());
            target.set100percentSize(fillContext);

            strokeContext.setStylePartName(target.getStylePartName());
            target.set100percentSize(strokeContext);

            String tickName = getStringValue(tick);
            applyRendererForTick(target, tick, strokeContext);
            applyRendererForTick(target, tick, fillContext);

            // For aesthetics shown on labels, the symbol and the letter sample are drawn from the
            // first label sub-context.
            boolean targetIsLabel = ((target instanceof AestheticLegendTarget) && (((AestheticLegendTarget) target)
                    .isOnLabel()));

            if (targetIsLabel) {
                strokeContext = strokeContext.getLabelContext(0);
                fillContext = fillContext.getLabelContext(0);
            }

            // TODO: special it's own method
            Style realStyle = getStyle();
            // The primitive's own style is set to the fill style while the symbol is drawn, and
            // restored before the label is drawn.
            setStyle(fillContext.getStyle());
            // getGlyphs returns two shapes: the first is drawn as an outline or line, the second
            // is filled, and either may be null.
            Shape[] baseShapes = target.getGlyphs(strokeContext.getStyle(), fillContext.getStyle());
            double maxSymbolHeight = maxSymbolSize.getHeight();
            double symbolWidth, symbolHeight;
            double maxSymbolWidth = maxSymbolSize.getWidth();
            double reductionWidth = 1;

            // With a first shape, both shapes use the max symbol box, and the second is narrowed
            // by height/width; e.g. an 18×9 box draws the second shape 9 wide. Without a first
            // shape, a square of the smaller side is used.
            if (baseShapes[0] != null) {
                symbolWidth = maxSymbolWidth;
                symbolHeight = maxSymbolHeight;
                reductionWidth = symbolHeight / symbolWidth;
            } else {
                // should we do a proper 1:1 ratio, here?
                symbolWidth = Math.min(maxSymbolHeight, maxSymbolWidth);
                symbolHeight = symbolWidth;
            }

            // Renderer-sized targets take their size from the fill context when a filled shape
            // exists, and from the stroke context otherwise. NaN sides keep the box size.
            if (useSizeFromRenderer(target)) {
                RendererContext targetContext = baseShapes[1] == null ? strokeContext : fillContext;
                float contextWidth = targetContext.getWidth();
                float contextHeight = targetContext.getHeight();
                if (!Float.isNaN(contextWidth)) {
                    symbolWidth = contextWidth;
                }
                if (!Float.isNaN(contextHeight)) {
                    symbolHeight = contextHeight;
                }
            }
            // Symbols can be quite small, so we scale to the max size or 1:1
            symbolWidth *= scalingFactor;
            symbolHeight *= scalingFactor;
            // When the processor has a sizing parameter, width is raised back to at least the max
            // symbol width after scaling.
            Object sizingParam = g.getParameters().get("sizing");
            if (sizingParam != null) {
                symbolWidth = Math.max(symbolWidth, maxSymbolWidth);
            }

            // Both shapes are centred on the middle of the symbol slot and on the entry's vertical
            // centre.
            Shape[] symbols = new Shape[] {
                    ShapeUtilities.transform(
                            baseShapes[0],
                            x + maxSymbolWidth / 2,
                            y + (height / 2),
                            symbolWidth,
                            symbolHeight),
                    ShapeUtilities.transform(
                            baseShapes[1],
                            x + maxSymbolWidth / 2,
                            y + (height / 2),
                            symbolWidth * reductionWidth,
                            symbolHeight) };

            // Only the filled shape is rotated, about the same centre.
            if (fillContext.getRotation() != 0) {
                symbols[1] = AffineTransform.getRotateInstance(fillContext.getRotation(),
                        x + maxSymbolWidth / 2, y + (height / 2)).createTransformedShape(symbols[1]);
            }

            // Might be a hairly hack. Not tested a lot. But sometimes you can get a gray filled
            // symbol when
            // it isn't truly fillable.
            if (target.isVariableGlyph()) {
                // Look at the glyph shape
                boolean tickIsFillable = SymbolMaker.getInstance(fillContext.getStyle(),
                        "circle").isFillable();
                Color strokeColor = fillContext.getColor(ColorAffectType.STROKE);
                if (!tickIsFillable && (strokeColor.getAlpha() == 0)) {
                    fillContext.swapColors();
                }
            } else if (target.isUsingTwoColors()) {
                Color strokeColor = fillContext.getColor(ColorAffectType.STROKE);
                Color fillColor = fillContext.getColor(ColorAffectType.FILL);
                // check if both fill and stroke colors are 0 alpha or
                // stroke is 0 alpha. If both alpha are 255, use the
                // given colors
                if (fillColor.getAlpha() == 0) {
                    // if both alpha are 0, fill foreground with white
                    fillColor = Color.white;
                }
                if (strokeColor.getAlpha() == 0) {
                    // if both alpha are 0, fill background with black
                    strokeColor = Color.black;
                }
                // if alpha of fill and stroke are both not 0 or 255 or
                // stroke is not 0 or 255 AND both colors are the same,
                // fill stroke with black and fill with white
                if (strokeColor.equals(fillColor)) {
                    // When stroke and fill are equal, a weighted brightness above 127 turns the
                    // fill white; otherwise the stroke turns black. Example: (200,200,200) gives
                    // 60 + 110 + 30 = 200, so the fill becomes white.
                    if ((strokeColor.getRed() * .3) + (strokeColor.getGreen() * .55)
                            + (strokeColor.getBlue() * .15) > 127) {
                        fillColor = Color.white;
                    } else {
                        strokeColor = Color.black;
                    }
                }

                fillContext.setColor(fillColor, ColorAffectType.FILL);
                fillContext.setColor(strokeColor, ColorAffectType.STROKE);
            }

            // Item info is built only when the processor needs it, and the aesthetic index is
            // 1-based. The same map is reused for the label, with its part changed to tickLabel.
            ItemInfo info = null;
            if (g.needsInfo()) {
                Map map = new HashMap();
                map.put(ItemInfo.AESTHETICS_KEY, new String[] { tickName });
                map.put(ItemInfo.AESTHETICS_INDEX_KEY, new int[] { index + 1 });
                map.put(ItemInfo.TICKS_KEY, new String[] { tickName });
                map.put(ItemInfo.ALL_TICKS_KEY, allTicks);
                map.put(ItemInfo.PART_KEY, "swatch");
                info = ItemInfo.makeItemInfo(target.getIdentifier(), map);
            }

            // Lines with no filled shape use the context width as their stroke width, capped at
            // the max symbol height.
            boolean applyWidthForStrokeShape = (symbols[1] == null && target.isLine());
            // With no filled shape and a transparent stroke, the first shape is stroked with the
            // fill context's colors. Point graphics fill their first shape, and every other target
            // strokes it with the stroke context.
            if (symbols[1] == null
                    && strokeContext.getColor(ColorAffectType.STROKE).getAlpha() == 0) {
                drawSymbol(false, g, symbols[0], fillContext, info, maxSymbolHeight,
                        applyWidthForStrokeShape);
            } else {
                if (target instanceof AestheticLegendTarget
                        && (((AestheticLegendTarget) target).getTarget() instanceof PointGraphic)) {
                    drawSymbol(true, g, symbols[0], fillContext, info, maxSymbolHeight, false);
                } else {
                    drawSymbol(false, g, symbols[0], strokeContext, info, maxSymbolHeight,
                            applyWidthForStrokeShape);
                }
            }
            // The filled shape is drawn last, over the outline; drawSymbol ignores it when it is
            // null.
            drawSymbol(true, g, symbols[1], fillContext, info, maxSymbolHeight, false);

            // A letter sample is drawn on top when the aesthetic applies to labels.
            if (fillContext instanceof LabelRendererContext) {
                drawLetter(g, (float) (x + maxSymbolWidth / 2), y + (height / 2),
                        (LabelRendererContext) fillContext, info);
            }

            setStyle(realStyle);
            g.setPaint(legendEntryFittedStyle.getColor(Style.MAIN, Style.STROKE));
            g.setFont(entryFont);
            // Translate bounding box
            double roomForText = roomForText(width, maxSymbolSize);
            // The label box starts GAP to the right of the symbol slot, begins 1 above the cell
            // with the same bottom, and is as wide as roomForText allows for the cell width.
            Rectangle2D labelRect = new Rectangle2D.Double(x + maxSymbolWidth + GAP, y - 1, roomForText,
                    height + 1);

            if (info != null) {
                info.put(ItemInfo.PART_KEY, "tickLabel");
            }
            labelUtility.drawAttachedToShape(info, g, tick.getLabel(), labelRect,
                    legendEntryFittedStyle, Renderer.UP, MovableTextInfo.FIXED);

        }

        private void drawSymbol(boolean fillable, GraphicsProcessor g, Shape symbol,
                RendererContext symbolContext, ItemInfo info, double maxSymbolHeight,
                boolean applyWidthToStroke) {
            // Null shapes and continuation entries draw no symbol. Antialiasing is switched on
            // only for the symbol and reset to default afterwards.
            if ((symbol == null) || ((tick != null) && tick.isContinuationTick())) {
                return;
            }
            g.setParameter("ANTIALIASING", "on");
            // Fillable shapes get a fill and then an outline; all others are stroked as lines.
            if (fillable) {
                fill(g, symbol, symbolContext, info);
                stroke(g, symbol, symbolContext, info);
            } else {
                if (applyWidthToStroke) {
                    float lineWidth = (float) Math.min(symbolContext.getWidth(), maxSymbolHeight);
                    symbolContext.setStrokeWidth(lineWidth);
                }
                strokeLine(g, symbol, symbolContext, info);
            }
            g.setParameter("ANTIALIASING", "default");
        }

        private void drawLetter(GraphicsProcessor g, float x, float y, LabelRendererContext labelRendererContext,
                ItemInfo info) {
            Color color = labelRendererContext.getColor(ColorAffectType.STROKE);
            // The sample is drawn only when the label color is not transparent. The letter A is
            // placed outside a 0.1-wide box at the symbol centre, with fixed padding and no
            // margin, using the label style's text context.
            if (color.getAlpha() > 0) {
                // Sometimes the letter is shown even if it isn't supposed to be
                g.setPaint(color);
                Rectangle2D.Double shape = new Rectangle2D.Double(x, y, 0.1, 0.1);
                DrawableText text = TextUtility.createTextOutsideShape(shape, "A", 0.0, null,
                        labelRendererContext.getStyle().getTextContext(
                                labelRendererContext.getValue100percentX()));
                text.getDecoration().setPadding(new float[] { 1.5f, 0f, 1.5f, 0f });
                text.getDecoration().setMargin(0f);
                text.draw(g, info);
            }

        }

        private float getMinWidth() {
            // Adds the symbol width, the gap, the box decoration and the full label width, capped
            // at the cell width. Example: 18 + 3 + 4 + 50 = 75 in a 60-wide cell gives 60.
            double symbolWidth = maxSymbolSize.getWidth();
            AString label = tick.getLabel();
            Rectangle2D textBounds = TextUtility.getTextBounds(entryFont, label, FontUtility
                    .getFontRenderContext());

            return (float) Math.min(bounds.getWidth(), symbolWidth + GAP
                    + entryDecoration.getTotalHorizontalSizeToMargin() + textBounds.getWidth());
        }

        private boolean fitsInWidth() {
            // Uses the font size as the width of one character: an entry fits when symbol, one
            // font size and decoration together are narrower than the cell, e.g. 18 + 10 + 4 = 32
            // < 40.
            double symbolWidth = maxSymbolSize.getWidth();
            double fontBounds = entryFont.getSize2D();
            double decorationWidth = entryDecoration.getTotalHorizontalSizeToMargin();
            return (symbolWidth + fontBounds + decorationWidth < bounds.getWidth());
        }

        /**
         * Minimal bounds of this entry as currently laid out; mainly used for its max Y value.
         */
        public Rectangle2D getMinimalBounds() {
            // The label is laid out at symbol width plus GAP from 0. The result starts at x 0,
            // spans to the text's right edge, and is as tall as the larger of the text and the
            // symbol.
            double roomForText = roomForText(bounds.getWidth(), maxSymbolSize);
            Rectangle2D labelRect = new Rectangle2D.Double(maxSymbolSize.getWidth() + GAP, bounds
                    .getY(), roomForText, bounds.getHeight());
            DrawableText collection = TextUtility.createAttachedToShape(tick.getLabel(), entryFont,
                    labelRect, labelUtility.getLabelLocation(), Renderer.UP,
                    legendEntryFittedStyle, MovableTextInfo.FIXED);
            Rectangle2D textBoundary = collection.getBoundary(BoundaryOption.LOGICAL_WITH_MARGINS)
                    .getBounds2D();

            return new Rectangle2D.Double(0, textBoundary.getY(), textBoundary.getMaxX(), Math.max(
                    textBoundary.getHeight(), maxSymbolSize.getHeight()));
        }

    }

    /**
     * Cursor for one layout pass, holding the current x, y, column and row plus the column lists
     * it appends to. Vertical and horizontal flow use different advance methods on this same
     * state.
     */
    private class LegendLocation {
        private double minX;
        private double minY;
        private double maxX;
        private double maxY;
        /**
         * Lowest bottom reached in the current row; nextRow and startNewSublegendHorizontalFlow
         * start from this value.
         */
        private double rowMaxY;
        private double y;
        private double x;
        private double columnWidth;
        private int columnIndex;
        private int numRows;
        // Should never change
        private int numColumns;
        private int currentRow;
        /**
         * Number of columns still allowed one row beyond the full-row count in vertical flow.
         */
        private int remainder;
        private List[] columns;
        public int numberOfNonVisibleTicks;

        private LegendLocation(Rectangle2D bounds, List[] columns, int numRows, int numColumns,
                double columnWidth) {
            this.minX = bounds.getX();
            this.maxX = bounds.getMaxX();
            this.minY = bounds.getY();
            this.maxY = bounds.getMaxY();
            x = minX;
            y = minY;
            // The cursor starts at the top-left of the area, with an empty row whose bottom equals
            // its top.
            rowMaxY = y;
            this.columns = columns;
            this.numColumns = numColumns;
            this.numRows = numRows;
            this.columnWidth = columnWidth;

        }

        private void addEntry(LegendEntry entry) {
            columns[columnIndex].add(entry);
        }

        private void replaceLastEntry(Tick tick, boolean isTruncated) {
            // Vertical flow advances columnIndex even when it runs out of columns, so the index is
            // clamped to the last list. An empty column is left as it is.
            int index = columns.length > columnIndex ? columnIndex : columns.length - 1;
            int size = columns[index].size();
            if (size > 0) {
                LegendEntry entry = (LegendEntry) columns[index].remove(size - 1);
                columns[index].add(entry.copyWithNewTick(tick, isTruncated));
            }
        }

        private void updateRowMaxY(double height) {
            rowMaxY = Math.max(y + height, rowMaxY);
        }

        private Rectangle2D.Double getTickBounds(double height) {
            return new Rectangle2D.Double(x, y, columnWidth, height);
        }

        private int getShortRow(int tickCount) {
            // Row from which rows are one cell shorter; e.g. 3 rows × 4 columns for 10 ticks gives
            // 1.
            return (numRows + tickCount) - numRows * numColumns;
        }

        private boolean isNextRowNeededHorizFlow(int shortRow, boolean isColumnShort) {
            return isColumnShort && (currentRow >= shortRow) && isShortColumnNext();
        }

        private boolean isShortColumnNext() {
            return (columnIndex >= numColumns - 2);
        }

        private boolean isWithinBounds(double height) {
            // Allows half a unit of tolerance at both the bottom and the right; e.g. y 90 plus
            // height 10.4 against maxY 100 still fits.
            return (y + height) < maxY + 0.5 && x + columnWidth < maxX + 0.5;
        }

        private boolean nextColumnWrapWhenNeeded() {
            // Past the last column, the cursor returns to the first column and reports false, so
            // the caller starts a new row.
            columnIndex++;
            if (columnIndex >= numColumns) {
                x = minX;
                columnIndex = 0;
                return false;
            }
            x += columnWidth;
            return true;
        }

        private boolean nextColumnVerticalFlow() {
            // Moves to the top of the next column even when it reports false, which happens when
            // that column would overflow the right edge.
            y = minY;
            x += columnWidth;
            columnIndex++;
            currentRow = 0;
            return x + columnWidth <= maxX;
        }

        private void nextRow() {
            // The new row starts below the previous row's lowest bottom, at the first column.
            y = rowMaxY;
            x = minX;
            columnIndex = 0;
            currentRow++;
        }

        private void startNewSublegendHorizontalFlow(double gap) {
            y = rowMaxY + gap;
            x = minX;
            columnIndex = 0;
            currentRow = 0;
        }

        private boolean isRemainder() {
            return remainder > 0;
        }

        private void decrementRemainder() {
            remainder--;
        }

        private void addToY(double height) {
            updateRowMaxY(height);
            y += height;
        }

        private boolean isLastColumn() {
            // True for the last column and for any index past it.
            return numColumns <= columnIndex + 1;
        }
    }
}
