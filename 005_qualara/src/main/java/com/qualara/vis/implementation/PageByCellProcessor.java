/*
 * Splits a chart with one graph, faceted into a table of cells, into a grid of pages so that no
 * facet cell is cut by a page edge. The constructor checks the chart's shape and builds a private
 * working visualization from a clone of the specification. prepare() then measures every cell and
 * shifts the cells' recorded bounds right and down past page edges, keep-together groups and
 * explicit breaks. It files each cell under a (column, row) page index in facetsOnPage, rebalances
 * the last page for widow and orphan rules, and swaps a PagedSource holding that map into the
 * working visualization. Each later page request clones the base specification, adds the
 * continuation labels and points the paged source at that page.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.ResultsProcessor;
import com.qualara.vis.Source;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.action.facet.FacetDimensionAssignment;
import com.qualara.vis.action.guide.SetPageTitleAction;
import com.qualara.vis.action.source.ConvertToEmbeddedAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationPageFitException;
import com.qualara.vis.exception.VisualizationWidowsAndOrphansException;
import com.qualara.vis.processors.picking.InformationProcessor;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.PageBreakType;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.PositionedText;
import com.qualara.vis.util.RectangleUtilities;
import com.qualara.vis.view.styles.Style;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Splits a faceted chart with a table layout across pages, keeping whole cells on each page.
 */
class PageByCellProcessor implements PageProcessor {
    /**
     * Visualization built from baseSpec and reused for every page; getPageVis replaces its
     * specification each time a different page is requested.
     */
    private Visualization workingVis;
    /**
     * Page whose specification is currently loaded into workingVis; (-1, -1) means none is loaded,
     * so no real page index can match it.
     */
    private Dimension page = new Dimension(-1, -1);

    private final int pageWidth; // width of a page
    private final int pageHeight; // height for elements, etc., not including any continuation sections
    private final int firstPageWidth; // width of the first page
    private final int firstPageHeight; // height, not including continuation sections for the first page

    private final String topContinuationText; // shown at the top of every page but the first
    private final String bottomContinuationText; // shown at the bottom of every page but the last
    /**
     * Minimum number of cell rows or columns that the last page must hold before
     * reviseFacetsOnPage moves rows or columns onto it.
     */
    private final int widowOrphanLines;

    /**
     * Maps a page index, with width as page column and height as page row, to the cells drawn on
     * that page; filled by prepare and later handed to the PagedSource.
     */
    private Map<Dimension, Collection<CellItem>> facetsOnPage;
    /**
     * Number of page columns (width) and page rows (height), each at least 1; set by
     * calculatePageCount.
     */
    private Dimension pageCount;
    /**
     * Wrapper around the chart's first data source; setPage selects which page's cells it serves.
     */
    private PagedSource pageSource;
    /**
     * Clone of the caller's specification; every page specification is cloned from it, so changes
     * made for one page never reach another.
     */
    private VisualizationSpecification baseSpec;
    /**
     * One entry per cell that has no cases, in the order those cells were found; a cell's negative
     * case number -1 - n points at entry n.
     */
    private List<ExtraRow> extraRows = new LinkedList<ExtraRow>();
    /**
     * Facet variables paired with their label variables, built before the cells are read because
     * each ExtraRow needs them.
     */
    private Collection<Relabeling> relabelings;

    private Map<Dimension, Dimension> pageSizes;

    private double fixedWidth; // the width of the chart outside the cells
    private double fixedHeight; // the height of the chart outside the cells

    /**
     * Font context used to measure continuation text and page output sizes.
     */
    private FontRenderContext frc;

    /**
     * Computes the usable page sizes first, then copies the visualization, checks that it has one
     * graph with faceting and a table-style facet layout, and finally lays out every cell on
     * pages. A zero or negative first-page width or height means the first page is the same size
     * as the others. Any failed check throws IllegalArgumentException after the working copy is
     * made.
     */
    PageByCellProcessor(Visualization vis, int firstPageWidth, int firstPageHeight, int pageWidth, int pageHeight,
                        String topMessage, String bottomMessage, int widowOrphan, FontRenderContext context) throws VisualizationException {

        Log.fine("Starting PageByCellProcessor with page size: " + pageWidth + " x " + pageHeight);
        this.widowOrphanLines = widowOrphan;
        this.bottomContinuationText = bottomMessage;
        this.topContinuationText = topMessage;
        this.frc = context;
        // Falls back to the normal page width when no first-page width is given.
        this.firstPageWidth = (firstPageWidth > 0) ? firstPageWidth : pageWidth;
        this.pageWidth = pageWidth;
        // Because baseSpec is still unset here, only the bottom text's height enters
        // continuationHeight at this point.
        int continuationHeight = getContinuationHeight(topContinuationText, bottomContinuationText, baseSpec, pageWidth,
                pageHeight, context);
        // pageHeight and firstPageHeight hold only the space left for the chart once the
        // continuation text is taken off; every page-index calculation uses these reduced heights.
        this.pageHeight = pageHeight - continuationHeight;
        // The first page loses the same continuation height as every other page, even though it
        // shows no top text.
        this.firstPageHeight = (firstPageHeight > 0) ? firstPageHeight - continuationHeight : this.pageHeight;

        // Must run before the checks below only in the sense that it also sets baseSpec and
        // workingVis, which prepare needs.
        makeWorkingVis(vis);

        GraphSpecification[] graphs = (GraphSpecification[]) vis.getSpecification().findDescendantsOfType(GraphSpecification.class);
        if (graphs.length != 1) {
            String message = "Cannot use a PageByCellProcessor processor unless visualization has exactly one graph";
            throw new IllegalArgumentException(message);
        }

        FacetingSpecification[] facets = (FacetingSpecification[]) graphs[0].findDescendantsOfType(FacetingSpecification.class);
        if (facets.length != 1) {
            String message = "Cannot use a PageByCellProcessor processor unless visualization has faceting";
            throw new IllegalArgumentException(message);
        }

        FacetLayoutSpecification[] facetLayouts = (FacetLayoutSpecification[]) graphs[0].findDescendantsOfType(FacetLayoutSpecification.class);
        // A facet layout without a corner child does not draw its axes as tables, and the paging
        // rules below depend on that table form.
        if (facetLayouts.length != 1 || facetLayouts[0].getCornerChild() == null) {
            String message = "Cannot use a PageByCellProcessor processor unless layout formats axes as tables";
            throw new IllegalArgumentException(message);
        }

        // Does all layout work now, so the page count and page contents are fixed once
        // construction succeeds.
        prepare(graphs[0]);
    }

    /**
     * Lets a caller test a specification before constructing the processor: it needs one graph
     * with one coordinates specification, one table layout, one faceting, one facet layout with a
     * corner child, and no point elements. Any other shape returns false rather than throwing.
     */
    static boolean isApplicable(VisualizationSpecification vis) {
        GraphSpecification[] graphs = (GraphSpecification[]) vis.findDescendantsOfType(GraphSpecification.class);
        if (graphs.length != 1) {
            return false;
        }
        // A graph with more than one coordinates specification is declined.
        if (graphs[0].getCoordinatesSpecifications().length != 1) {
            return false;
        }

        TableLayoutSpecification[] tables = (TableLayoutSpecification[]) graphs[0].findDescendantsOfType(TableLayoutSpecification.class);
        if (tables.length != 1) {
            return false;
        }

        FacetingSpecification[] facets = (FacetingSpecification[]) graphs[0].findDescendantsOfType(FacetingSpecification.class);
        if (facets.length != 1) {
            return false;
        }
        FacetLayoutSpecification[] facetLayouts = (FacetLayoutSpecification[]) graphs[0].findDescendantsOfType(FacetLayoutSpecification.class);
        if (facetLayouts.length != 1 || facetLayouts[0].getCornerChild() == null) {
            return false;
        }
        // A graph that contains any point element is declined outright.
        ElementSpecification[] elements = graphs[0].getElementSpecifications();
        for (ElementSpecification element : elements) {
            if (element instanceof PointSpecification) {
                return false;
            }
        }
        return true;
    }

    /**
     * Recomputed on each call with the current baseSpec, so a top continuation height is counted
     * here whenever the specification has no title or layer label.
     */
    public int getPageHeight() {
        // includes the continuation text heights
        return getContinuationHeight(topContinuationText, bottomContinuationText, baseSpec, pageWidth, pageHeight, frc) + pageHeight;
    }

    public int getPageWidth() {
        return pageWidth;
    }


    /**
     * Page grid size as (columns, rows); valid only after the constructor has run prepare.
     */
    public Dimension getSizeInPages() {
        return pageCount;
    }

    /**
     * A page that holds no cells reports a size of 0 x 0 instead of building an empty
     * visualization.
     */
    public Dimension getPageSize(Dimension page) throws VisualizationException {
        Visualization pageVis = getPageVis(page);
        if (pageVis == null) {
            return new Dimension(0, 0);
        }
        return new Dimension(pageVis.getOutputWidth(frc), pageVis.getOutputHeight(frc));
    }

    /**
     * Builds, or reuses, the visualization for one page and returns null when that page holds no
     * cells. Out-of-range or null pages throw IllegalStateException.
     */
    private Visualization getPageVis(Dimension page) throws VisualizationException {
        // Reference comparison: the cached visualization is reused only when the caller passes the
        // same Dimension object that was last built, not merely an equal one.
        if (page == this.page) {
            return workingVis;
        }
        // Clears the cache key before any work, so if a later step throws, the next call rebuilds
        // instead of returning a half-changed visualization.
        this.page = new Dimension(-1, -1);
        // Read before the range check; a page outside the grid has no entry in facetsOnPage and
        // yields null here.
        List<String[]> pageFacets = getFacetsOfPage(page);
        
        // Valid pages run from (0, 0) to (pageCount.width - 1, pageCount.height - 1); with a 3 x 2
        // grid, page (3, 0) or (0, 2) throws.
        boolean isPageBadJuju = ((page == null) || (page.width < 0) || (page.height < 0) || 
        			(page.width >= pageCount.width) || (page.height >= pageCount.height));
        if (isPageBadJuju) {
        	String description = "Page does not exist: " + page + " (" + pageCount + ')';
        	throw new IllegalStateException(description);
        }
        
        // Widow and orphan moves can leave a page with no cells; such a page gets no
        // visualization.
        if ((pageFacets == null) || pageFacets.isEmpty()) {
            return null;
        }

        // Starts from a fresh clone each time so the continuation labels of a previous page never
        // pile up.
        VisualizationSpecification newSpec = (VisualizationSpecification) baseSpec.clone();
        adjustSpecForPage(newSpec, page);
        workingVis.setSpecification(newSpec);

        // Embeds the working visualization's user sources, which include the paged source, into
        // the new page specification.
        Collection<Source> sources = ((VisualizationImplementation) workingVis).getUserSources().values();
        new ConvertToEmbeddedAction(sources).modify(newSpec);

        // The change event makes the working visualization pick up the new specification and the
        // page chosen on the paged source.
        newSpec.fireSpecificationChangedEvent(new SpecificationChangeEvent(this, "paging"));

        // Set only after every step has succeeded, so the cache never points at a page that failed
        // to build.
        this.page = page;
        return workingVis;
    }

    /**
     * Runs the processor on a page's visualization; a page with no cells is skipped silently.
     */
    public void runOnPage(ResultsProcessor processor, Dimension page) throws VisualizationException {
        Visualization pageVis = getPageVis(page);
        if (pageVis != null) {
            pageVis.runProcessor(processor);
        }
    }

    /**
     * Height reserved for continuation text, in pixels, when laid out at the given width. Returns
     * 0 when both texts are null or empty; otherwise adds the top text's height (see
     * getAdditionalHeightForTopContinuationText) and the bottom text's height.
     */
    public static int getContinuationHeight(String topContinuationText, String bottomContinuationText,
                                            VisualizationSpecification spec, int width, int height, FontRenderContext frc) {
        if ((bottomContinuationText == null || bottomContinuationText.length() < 1) &&
                (topContinuationText == null || topContinuationText.length() < 1)) {
            return 0;
        }
        // The top text may contribute nothing even when it is present, depending on the labels
        // already in the specification.
        int continuationHeight = getAdditionalHeightForTopContinuationText(topContinuationText, spec, width, height, frc);
        // Bottom text is measured with the default text style whenever it is non-empty.
        if (bottomContinuationText != null && bottomContinuationText.length() > 0) {
            continuationHeight += calculateDefaultLabelHeight(bottomContinuationText, width, height, frc);
        }

        return continuationHeight;
    }

    /**
     * Returns the top text's height only when the specification has no title label and no layer
     * label; if any such label exists, the result is 0.
     */
    private static int getAdditionalHeightForTopContinuationText(String topContinuationText, VisualizationSpecification spec,
                                                                 int width, int height, FontRenderContext frc) {
        if (spec == null) {
            // no spec yet (e.g. while the constructor runs), so no extra height is counted
            return 0;
        }
        // A null or empty top text adds no height.
        if (topContinuationText != null && topContinuationText.length() > 0) {
            LabelSpecification[] labels = (LabelSpecification[]) spec.findDescendantsOfType(LabelSpecification.class);
            for (LabelSpecification label : labels) {
                if (LabelPurposeType.isTitle(label.getLabelPurpose()) ||
                        LabelPurposeType.LAYER == label.getLabelPurpose()) {
                    return 0;
                }
            }
            return calculateDefaultLabelHeight(topContinuationText, width, height, frc);
        }
        return 0;
    }

    /**
     * Lays the text out inside a width x height box using the default text style and returns the
     * pixel height of its logical bounds with margins.
     */
    private static int calculateDefaultLabelHeight(String text, int width, int height, FontRenderContext frc) {
        Rectangle bounds = new Rectangle(0, 0, width, height);
        PositionedText positioned = PositionedText.makeWithinShape(text,
                Style.getDefaultTextStyle().getTextContext(width, frc), 0.0, new Double(0.0), bounds);
        return positioned.getBoundary(BoundaryOption.LOGICAL_WITH_MARGINS).getBounds().height;
    }

    /**
     * Exposes the live map rather than a copy; changes through it alter what every page shows.
     */
    Map<Dimension, Collection<CellItem>> getFacetsOnPage() {
        return facetsOnPage;
    }

    /**
     * Groups cells by one coordinate, giving one list per row or column position. A cell equal to
     * one already in the list, meaning the same case number, is not added twice.
     */
    private void addToFacetInfoMap(Map<Double, List<CellItem>> m, Double x, CellItem f) {
        List<CellItem> list = m.get(x);
        if (list == null) {
            list = new LinkedList<CellItem>();
            list.add(f);
            m.put(x, list);
            return;
        }
        
        // Linear scan because the list is a LinkedList and equality is by case number only.
        for (CellItem current : list) {
            if (f.equals(current)) {
                return;
            }
        }
        list.add(f);
    }

    /**
     * Adds the cell to the set for the page, creating the set on first use; a HashSet drops a
     * second cell with the same case number.
     */
    private void addToFacetsOnPage(Dimension page, CellItem f) {
        Collection<CellItem> c = facetsOnPage.get(page);
        if (c == null) {
            c = new HashSet<CellItem>();
            facetsOnPage.put(page, c);
        }
        c.add(f);
    }

    /**
     * Moves cells so that each cell marked with a RIGHT break starts a new page. Breaks are
     * handled one at a time and the full break list is recomputed after each move, because
     * shifting cells also moves the break positions of cells further right. A break that already
     * lies on a page edge is only marked as done.
     */
    private void adjustLocationsForHorizontalBreaks(CellItem[] items, int totalWidth, Rectangle2D cellBounds) {
        boolean hasProcessedAllBreaks = false;
        SortedSet<Double> alreadyProcessedBreaks = new TreeSet<Double>();
        while (!hasProcessedAllBreaks) {
            hasProcessedAllBreaks = true;
            // Positions are taken again on every pass because the previous pass shifted cells.
            SortedSet<Double> breaks = getBreaks(items, PageBreakType.RIGHT);
            if (breaks.size() < 1) {
                return;
            }
            for (Double breakX : breaks) {
                if (!alreadyProcessedBreaks.contains(breakX)) {
                    SortedSet<Double> singleBreak = new TreeSet<Double>();
                    singleBreak.add(breakX);
                    alreadyProcessedBreaks.add(breakX);
                    // A break at the last pixel of a page needs no move; the next cell already
                    // starts on the following page.
                    if (atEndPositionOfPageH(cellBounds, totalWidth, breakX)) {
                        continue;
                    }
                    // Only one break is applied per pass; the loop then restarts with updated
                    // positions.
                    adjustLocationsForHorizontalBreaks(items, singleBreak, totalWidth, cellBounds);
                    hasProcessedAllBreaks = false;
                    break;
                }
            }
        }
    }

    /**
     * True when x and x + 1 fall on different pages, meaning x is the last pixel of a page. With
     * page 0 ending at 400, x = 400 gives true and x = 399 gives false.
     */
    private boolean atEndPositionOfPageH(Rectangle2D cellBounds, int totalWidth, double x) {
        return getPageIndexH(cellBounds, totalWidth, x) != getPageIndexH(cellBounds, totalWidth, x + 1.0);
    }

    private boolean atEndPositionOfPageV(Rectangle2D cellBounds, int totalHeight, double y) {
        return getPageIndexV(cellBounds, totalHeight, y) != getPageIndexV(cellBounds, totalHeight, y + 1.0);
    }

    /**
     * For each break position, finds the first cell in array order that begins within 2 pixels of
     * the break or covers it, and computes how far that cell must move to reach the start of the
     * next page. Every cell ending more than 2 pixels past the break then moves by that amount.
     * Example: break 300, a cell at x 301 on page 0, page 1 starting at 400, so dx = 99 and all
     * cells with maxX > 302 move right 99.
     */
    private void adjustLocationsForHorizontalBreaks(CellItem[] items, SortedSet<Double> breaks, int totalWidth,
                                                    Rectangle2D cellBounds) {
        for (Double curBreak : breaks) {
            double breakX = curBreak;
            double dx = 0.0;
            cellLoop:
            for (CellItem cell : items) {
                Rectangle2D cellBounds2D = cell.getBounds();
                // The 2-pixel allowance catches the cell just after the break even when gaps or
                // rounding leave it slightly past the break.
                if (cellBounds2D.getMinX() < breakX + 2.0 && cellBounds2D.getMaxX() > breakX) {
                    int pageIndexOfCell = getPageIndexH(cellBounds, totalWidth, cellBounds2D.getMinX());
                    // Moves to the start of the page after the one the cell starts on, not after
                    // the break's page.
                    dx = getStartingXForPage(cellBounds, totalWidth, pageIndexOfCell + 1) - cellBounds2D.getMinX();
                    break cellLoop;
                }
            }
            if (dx > 0.0) {
                for (CellItem cell : items) {
                    Rectangle2D cellBounds2D = cell.getBounds();
                    // Cells ending at or before break + 2 stay put; they belong to the part before
                    // the break.
                    if (cellBounds2D.getMaxX() > breakX + 2.0) {
                        cell.translateBounds(dx, 0.0);
                    }
                }
            }
        }
    }

    /**
     * Vertical version of the horizontal break pass, for cells marked BELOW; each break is applied
     * alone and the break list is rebuilt after every move. An empty break list ends the loop on
     * its first pass.
     */
    private void adjustLocationsForVerticalBreaks(CellItem[] items, int totalHeight, Rectangle2D cellBounds) {

        boolean hasProcessedAllBreaks = false;
        SortedSet<Double> alreadyProcessedBreaks = new TreeSet<Double>();
        while (!hasProcessedAllBreaks) {
            hasProcessedAllBreaks = true;
            // Positions are recomputed each pass because earlier moves shifted the cells below.
            SortedSet<Double> breaks = getBreaks(items, PageBreakType.BELOW);
            for (Double breakY : breaks) {
                if (!alreadyProcessedBreaks.contains(breakY)) {
                    SortedSet<Double> singleBreak = new TreeSet<Double>();
                    singleBreak.add(breakY);
                    alreadyProcessedBreaks.add(breakY);
                    if (atEndPositionOfPageV(cellBounds, totalHeight, breakY)) {
                        continue;
                    }
                    adjustLocationsForVerticalBreaks(items, singleBreak, totalHeight, cellBounds);
                    hasProcessedAllBreaks = false;
                    break;
                }
            }
        }
    }

    private void adjustLocationsForVerticalBreaks(CellItem[] items, SortedSet<Double> breaks, int totalHeight,
                                                  Rectangle2D cellBounds) {
        for (Double curBreak : breaks) {
            double breakY = curBreak;
            double dy = 0.0;
            cellLoop:
            for (CellItem cell : items) {
                Rectangle2D cellBounds2D = cell.getBounds();
                if (cellBounds2D.getMinY() < breakY + 2.0 && cellBounds2D.getMaxY() > breakY) {
                    int pageIndexOfCell = getPageIndexV(cellBounds, totalHeight, cellBounds2D.getMinY());
                    dy = getStartingYForPage(cellBounds, totalHeight, pageIndexOfCell + 1) - cellBounds2D.getMinY();
                    break cellLoop;
                }
            }
            if (dy > 0.0) {
                for (CellItem cell : items) {
                    Rectangle2D cellBounds2D = cell.getBounds();
                    if (cellBounds2D.getMaxY() > breakY + 2.0) {
                        cell.translateBounds(0.0, dy);
                    }
                }
            }
        }
    }

    /**
     * Collects the bottom edge (BELOW) or right edge (RIGHT) of each cell whose break metadata
     * contains the type name. Edges are cut to whole pixels, so 300.7 becomes 300.0, and
     * duplicates collapse in the sorted set.
     */
    private SortedSet<Double> getBreaks(CellItem[] items, PageBreakType breaktype) {
        String breaktypeAsString = breaktype.toString();
        SortedSet<Double> breaks = new TreeSet<Double>();
        for (CellItem item : items) {
            if (item.containsBreak(breaktypeAsString)) {
                Rectangle2D cellBounds = item.getBounds();
                if (breaktype == PageBreakType.BELOW) {
                    // Only BELOW and RIGHT are handled; any other type yields an empty set.
                    breaks.add((double) (int) cellBounds.getMaxY());
                } else if (breaktype == PageBreakType.RIGHT) {
                    breaks.add((double) (int) cellBounds.getMaxX());
                }
            }
        }
        return breaks;
    }

    /**
     * Union of all cell bounds; items must hold at least one cell, which prepare checks before
     * calling.
     */
    private Rectangle2D getCellBounds(CellItem[] items) {
        Rectangle2D cellBounds = items[0].getBounds();
        for (CellItem item : items) {
            cellBounds = cellBounds.createUnion(item.getBounds());
        }
        return cellBounds;
    }


    /**
     * Splits a page's cells into columns keyed by x (axis 0) or rows keyed by y (any other axis).
     * A page with no cells gives an empty map.
     */
    private Map<Double, List<CellItem>> getFacetInfosOfPage(Dimension page, int axis) {
        Collection<CellItem> facets = facetsOnPage.get(page);
        Map<Double, List<CellItem>> map = new HashMap<Double, List<CellItem>>();
        if(facets == null || facets.size() == 0) return map;
        for (CellItem facet : facets) {
            if (axis == 0) {
                addToFacetInfoMap(map, facet.getBounds().getX(), facet);
            } else {
                addToFacetInfoMap(map, facet.getBounds().getY(), facet);
            }
        }
        return map;
    }

    /**
     * Facet values of each cell on the page, or null when the page has no entry in facetsOnPage.
     */
    private List<String[]> getFacetsOfPage(Dimension key) {
        Collection<CellItem> c = facetsOnPage.get(key);
        if (c == null) {
            return null;
        }
        List<String[]> facets = new ArrayList<String[]>();
        for (CellItem cell : c) {
            if (cell != null) {
                facets.add(cell.getFacet());
            }
        }
        return facets;
    }

    /**
     * Page column holding x. The first page covers up to cellBounds.x + firstPageWidth - fixed
     * width; each later page adds pageWidth - fixed width of cell space. Example: total 1000,
     * cells from 100 to 900 (fixed 200), both page widths 500: x <= 400 is page 0, 400 < x <= 700
     * gives page 1, x = 900 gives 1 + (800 - 300) / 300 = 2.
     */
    private int getPageIndexH(Rectangle2D cellBounds, int totalWidth, double x) {
        double fixedWidth = totalWidth - cellBounds.getWidth();
        // is the x of the cell on the first page?
        if (x <= (firstPageWidth - (totalWidth - cellBounds.getMaxX()))) {
            return 0;
        }
        // subtract out variableX of first page
        return 1 + (int) (((x - cellBounds.getX()) - (firstPageWidth - fixedWidth)) / (pageWidth - fixedWidth));
    }

    /**
     * Page row holding y, worked the same way as getPageIndexH but with heights; the fixed height
     * is the chart height outside the cells.
     */
    private int getPageIndexV(Rectangle2D cellBounds, int totalHeight, double y) {
        double fixedHeight = totalHeight - cellBounds.getHeight();
        if (y <= (firstPageHeight - (totalHeight - cellBounds.getMaxY()))) {
            return 0;
        }
        return 1 + (int) (((y - cellBounds.getY()) - (firstPageHeight - fixedHeight)) / (pageHeight - fixedHeight));
    }

    /**
     * Chart x at which the page's cell area begins; inverse of getPageIndexH. With the numbers
     * from getPageIndexH, page 0 starts at 100, page 1 at 500 - 200 + 100 = 400, page 2 at 700.
     */
    private double getStartingXForPage(Rectangle2D cellBounds, int totalWidth, int pageIndex) {
        double fixedWidth = totalWidth - cellBounds.getWidth();
        if (pageIndex == 0) {
            return cellBounds.getX();
        }
        return firstPageWidth - fixedWidth + ((pageIndex - 1) * (pageWidth - fixedWidth)) + cellBounds.getX();
    }

    /**
     * Vertical counterpart of getStartingXForPage, using firstPageHeight and pageHeight.
     */
    private double getStartingYForPage(Rectangle2D cellBounds, int totalHeight, int pageIndex) {
        double fixedHeight = totalHeight - cellBounds.getHeight();
        if (pageIndex == 0) {
            return cellBounds.getY();
        }
        return firstPageHeight - fixedHeight + ((pageIndex - 1) * (pageHeight - fixedHeight)) + cellBounds.getY();
    }

    /**
     * Number of distinct cell x positions (columns) and y positions (rows) on the page, or null
     * when the page has no entry. Cells sharing a coordinate count once, so a 3 x 4 block of cells
     * gives (3, 4).
     */
    private Dimension getSizeOfPage(Dimension key) {
        Collection<CellItem> c = facetsOnPage.get(key);
        if (c == null) {
            return null;
        }
        Set<Double> y = new TreeSet<Double>();
        Set<Double> x = new TreeSet<Double>();
        for (CellItem cell : c) {
            y.add(cell.getBounds().getY());
            x.add(cell.getBounds().getX());
        }
        return new Dimension(x.size(), y.size());
    }

    /**
     * Clones the caller's specification into baseSpec, builds workingVis from it and copies every
     * user source across, so paging never changes the caller's visualization; the original then
     * gets specChanged().
     */
    private void makeWorkingVis(Visualization vis) throws VisualizationException {
        baseSpec = (VisualizationSpecification) vis.getSpecification().clone();
        workingVis = VisualizationFactory.getInstance().makeVisualization(baseSpec);
        Map userSources = ((VisualizationImplementation) vis).getUserSources();
        for (Object o : userSources.keySet()) {
            Source dataSource = (Source) userSources.get(o);
            workingVis.addUserSource(dataSource);
        }
        ((VisualizationImplementation) vis).specChanged();
    }

    /**
     * Wraps the working visualization's first data source in a PagedSource that knows each page's
     * cells, the extra rows and the relabelings. The old data specification is removed and
     * replaced with one naming the paged source, which is registered as a user source.
     * facetsOnPage, extraRows and relabelings must be complete before this runs.
     */
    private void replaceSourceInWorkingVis() {
        VisualizationSpecification spec = workingVis.getSpecification();
        DataSpecification dataSpec = spec.getDataSpecifications()[0];
        Source source = workingVis.getSource(dataSpec.getId());
        // The paged source receives the live map and list; later changes to them are what it sees.
        pageSource = new PagedSource(source, facetsOnPage, extraRows, relabelings);
        // Only the first data specification is swapped; others are left as they are.
        spec.remove(dataSpec);
        spec.addData(new UserSourceSpecification(pageSource.getID()));
        workingVis.addUserSource(pageSource);
    }

    /**
     * Only page (0, 0) counts as first, so pages below it in column 0 also receive the top text.
     */
    private boolean isFirstPage(Dimension page) {
        return page.height == 0 && page.width == 0;
    }

    /**
     * Only the bottom-right page counts as last; in a 2 x 2 grid, pages (0, 0), (1, 0) and (0, 1)
     * all get the bottom text.
     */
    private boolean isLastPage(Dimension page) {
        return page.width == pageCount.width - 1 && page.height == pageCount.height - 1;

    }

    /**
     * Points the paged source at the page and, when there is more than one page, adds continuation
     * text. Top text goes on every page except (0, 0) and bottom text on every page except the
     * bottom-right one.
     */
    private void adjustSpecForPage(VisualizationSpecification spec, Dimension page) throws VisualizationException {
        GraphSpecification graph = spec.findDescendantsOfType(GraphSpecification.class)[0];
        // Must run before the change event in getPageVis so the rebuilt visualization reads this
        // page's cells.
        this.pageSource.setPage(page);
        // A single-page chart gets no continuation text at all.
        if (pageCount.width * pageCount.height > 1) {
            // Only a null top text is skipped here; an empty string is still added.
            if (topContinuationText != null && !(isFirstPage(page))) {
                FrameSpecification[] frames = spec.getFrameSpecifications();
                boolean found = false;
                // If the specification already has a label frame, the top text is added to the
                // first one instead of creating a new frame.
                for (FrameSpecification frame : frames) {
                    if (frame instanceof LabelFrameSpecification) {
                        ((LabelFrameSpecification) frame).getLabelChild().addText(topContinuationText);
                        found = true;
                        break;
                    }
                }
                // With no label frame, a title frame is placed at the top, sized to its text and
                // spanning the graph's left and right edges.
                if (!found) {
                    LabelSpecification labelSpecification = new LabelSpecification();
                    labelSpecification.setLabelPurpose(LabelPurposeType.TITLE);
                    labelSpecification.addText(topContinuationText);

                    LabelFrameSpecification labelFrame = new LabelFrameSpecification(labelSpecification);
                    spec.addFrame(labelFrame);

                    LocationSpecification top = new LocationSpecification(LocationPartType.TOP);
                    top.setFixedValue(Length.PERCENT_ZERO);

                    LocationSpecification height = new LocationSpecification(LocationPartType.HEIGHT);
                    height.setSizeToContent();
                    labelFrame.addLocation(top);
                    labelFrame.addLocation(height);

                    LocationSpecification left = new LocationSpecification(LocationPartType.LEFT);
                    left.setSameAs(graph);
                    LocationSpecification right = new LocationSpecification(LocationPartType.RIGHT);
                    right.setSameAs(graph);

                    labelFrame.addLocation(left);
                    labelFrame.addLocation(right);

                    // Attaching the graph's top to the new frame pushes the graph down below the
                    // continuation text.
                    LocationSpecification frameStarts = new LocationSpecification(LocationPartType.TOP);
                    frameStarts.setAttachedTo(labelFrame);
                    graph.addLocation(frameStarts);
                }

            }
            // The bottom text is added as a left-aligned sub-sub-footnote through
            // SetPageTitleAction.
            if (!(isLastPage(page))) {
                if (bottomContinuationText != null) {
                    SetPageTitleAction action = new SetPageTitleAction(this.bottomContinuationText,
                            LabelPurposeType.SUB_SUB_FOOTNOTE);
                    LabelFrameSpecification label = (LabelFrameSpecification) action.modify(spec).getPrimarySpecification();
                    StyleSpecification style = new StyleSpecification();
                    style.setTextAlignment(TextAlignmentType.LEFT);
                    label.getLabelChild().setStyle(style);

                }
            }
        }
    }

    /**
     * Used when pages run across more than one column: the whole chart is pinned to x 0 with a
     * width of pageWidth - 1 pixels, and every title and footnote label's frames are stretched
     * across that width. Throws when the page width is below 10 pixels.
     */
    private void adjustLabelsForPageWidth(VisualizationSpecification spec) {
        removeWidthLocations(spec);
        // Any earlier left, right or width settings are removed first so only these two remain.
        spec.addLocation(new LocationSpecification(LocationPartType.LEFT, Length.ZERO));
        spec.addLocation(new LocationSpecification(LocationPartType.WIDTH,
                new Length(pageWidth - 1, UnitType.PX)));

        // getPageWidth returns pageWidth, so this check fails for any page narrower than 10
        // pixels.
        int horizontalSpace = getPageWidth();
        if (horizontalSpace < 10) {
            throw new IllegalStateException("Page width is too small -- have we initialized it yet?");
        }
        // Only title and footnote labels are stretched; other labels keep their own layout.
        LabelSpecification[] labels = spec.findDescendantsOfType(LabelSpecification.class);
        for (LabelSpecification label : labels) {
            if (LabelPurposeType.isFootnote(label.getLabelPurpose()) ||
                    LabelPurposeType.isTitle(label.getLabelPurpose())) {
                adjustLabelWidthToFitOnPage(label, horizontalSpace);
            }
        }
    }


    /**
     * Removes the left, right and width locations so new horizontal locations can be added without
     * clashing.
     */
    private void removeWidthLocations(FrameSpecification spec) {
        spec.remove(spec.getLocation(LocationPartType.LEFT));
        spec.remove(spec.getLocation(LocationPartType.RIGHT));
        spec.remove(spec.getLocation(LocationPartType.WIDTH));
    }

    /**
     * Walks from the label's parent up to, but not including, the top specification, setting each
     * frame to span 0% to 100% of its parent. Each ancestor on the way must be a
     * FrameSpecification or the cast fails.
     */
    private void adjustLabelWidthToFitOnPage(LabelSpecification label, int width) {
        FrameSpecification parent = (FrameSpecification) label.getParent();
        VisualizationSpecification top = parent.getTop();
        // Stops at the top specification, which adjustLabelsForPageWidth has already set to the
        // page width.
        while (parent != top) {
            removeWidthLocations(parent);
            parent.addLocation(new LocationSpecification(LocationPartType.LEFT, Length.PERCENT_ZERO));
            parent.addLocation(new LocationSpecification(LocationPartType.RIGHT, Length.PERCENT_100));
            parent = (FrameSpecification) parent.getParent();
        }
    }

    /**
     * Runs the whole layout in a fixed order: measure the chart and cells, check each fits on a
     * page, shift cells out of page-edge spans, apply keep-together groups and explicit breaks,
     * assign pages, apply widow and orphan rules, count pages, then swap in the paged source. Each
     * step reads the cell bounds left by the one before.
     */
    private void prepare(GraphSpecification graph) throws VisualizationException {
        Log.finer("Getting Sizes");
        int variableWidth = workingVis.getOutputWidth();
        int variableHeight = workingVis.getOutputHeight();

        Log.finer("Getting Items");
        // Built before the cells because each ExtraRow created in getCellItems takes these
        // relabelings.
        this.relabelings = makeRelabelings(graph);
        CellItem[] items = getCellItems(graph, workingVis);
        if (items.length < 1) {
            throw new IllegalArgumentException("Cannot use a page processor on chart that has no cells");
        }

        // Bounds of all cells taken together, measured before any shifting; all page-index maths
        // uses these original bounds.
        Rectangle2D cellBounds = getCellBounds(items);
        // Space taken by everything outside the cells, such as axes and labels. Example: output
        // width 1000 with cells spanning 800 gives fixedWidth 200, leaving 300 pixels of cell
        // space on a 500-pixel page.
        fixedWidth = variableWidth - cellBounds.getWidth();
        double availableWidth = pageWidth - fixedWidth;

        fixedHeight = variableHeight - cellBounds.getHeight();
        double availableHeight = pageHeight - fixedHeight;

        // If the parts outside the cells are larger than a page, no split can help; the exception
        // flags which direction failed.
        if (fixedWidth > pageWidth || fixedHeight > pageHeight) {
            throw new VisualizationPageFitException(fixedWidth > pageWidth, fixedHeight > pageHeight);
        }

        facetsOnPage = new HashMap<Dimension, Collection<CellItem>>();

        Log.finer("Checking fit");
        for (CellItem item : items) {
            Rectangle2D bounds = item.getBounds();
            // A single cell wider or taller than the cell space on a page can never fit whole, so
            // layout stops here.
            if (bounds.getWidth() > availableWidth || bounds.getHeight() > availableHeight) {
                throw new VisualizationPageFitException(bounds.getWidth() > availableWidth, bounds.getHeight() > availableHeight);
            }
        }

        Log.finer("adjustLocationsForCellsSpanningPages");
        // Width and height passes each sort the items array in place, so the array ends up ordered
        // by top edge.
        adjustLocationsForCellsSpanningPagesWidth(items, variableWidth, cellBounds, availableWidth);
        adjustLocationsForCellsSpanningPagesHeight(items, variableHeight, cellBounds, availableHeight);
        Log.finer("adjustLocationsForBreaks");
        // Keep-together groups are placed before explicit breaks so that breaks work on the
        // grouped positions.
        adjustLocationsForKeepTogetherLeftBreaks(items, variableWidth, cellBounds);
        adjustLocationsForKeepTogetherTopBreaks(items, variableHeight, cellBounds);
        // Explicit RIGHT and BELOW breaks are applied last, after all other moves.
        adjustLocationsForHorizontalBreaks(items, variableWidth, cellBounds);
        adjustLocationsForVerticalBreaks(items, variableHeight, cellBounds);
        int maxPageWidth = 0;
        int maxPageHeight = 0;
        Log.finer("adding to facets on page");
        for (CellItem item : items) {
            int width;
            int height;
            Rectangle2D bounds = item.getBounds();
            // Each cell goes on the page holding its right and bottom edge; after the earlier
            // moves a cell should not span two pages.
            width = getPageIndexH(cellBounds, variableWidth, bounds.getMaxX());
            height = getPageIndexV(cellBounds, variableHeight, bounds.getMaxY());
            addToFacetsOnPage(new Dimension(width, height), item);
            maxPageWidth = Math.max(maxPageWidth, width);
            maxPageHeight = Math.max(maxPageHeight, height);
        }
        Log.finer("revising");
        // Only the last page, at the largest column and row indexes, is checked for too few rows
        // or columns.
        reviseFacetsOnPage(maxPageWidth, maxPageHeight); //widow orphan rules
        calculatePageCount();
        // Must follow the widow and orphan pass so the paged source sees the final page contents.
        replaceSourceInWorkingVis();
        // Label stretching is applied to baseSpec, so every page cloned from it inherits it.
        if (pageCount.width > 1) {
            adjustLabelsForPageWidth(baseSpec);
        }
        Log.finer("finished");
    }

    /**
     * For each facet level whose variable is a source variable with a source-variable label,
     * records the pair of source names; other levels get no relabeling.
     */
    private List<Relabeling> makeRelabelings(GraphSpecification graph) {
        List<Relabeling> relabelings = new LinkedList<Relabeling>();

        FacetDimensionAssignment dims = new FacetDimensionAssignment(graph.getFacetingChild());
        for (int i = 0; i < dims.getFacetCount(); i++) {
            VariableSpecification var = dims.facetIndexToVariable(i + 1);
            if (var instanceof SourceVariableSpecification) {
                SourceVariableSpecification source = (SourceVariableSpecification) var;
                VariableSpecification labelVar = source.getLabelVariable();
                if(labelVar instanceof SourceVariableSpecification) {
                    SourceVariableSpecification sourceLabelVar = (SourceVariableSpecification) labelVar;
                    Relabeling relabeling = new Relabeling(source.getSourceName(), sourceLabelVar.getSourceName());
                    relabelings.add(relabeling);
                }
            }
        }
        return relabelings;
    }

    /**
     * Asks the visualization for every cell part of the graph with its facet values, cases, shape
     * and metadata, and turns each into a CellItem. Facet names come from the faceting levels,
     * 1-based, with null where a level is not a source variable. Cells without shapes are skipped.
     */
    private CellItem[] getCellItems(GraphSpecification graph, Visualization vis) throws VisualizationException {
        ItemInfo.Key[] infoKeys = {ItemInfo.FACET_KEY, ItemInfo.CASES_KEY, ItemInfo.SHAPE_KEY, ItemInfo.META_KEY};
        InformationProcessor processor = InformationProcessor.getInfoProcessor(graph.getId(),
                Collections.singletonMap(ItemInfo.PART_KEY, "cell"), infoKeys, false);
        vis.runProcessor(processor);
        ItemInfo[] info = processor.getItems();
        List<CellItem> items = new ArrayList<CellItem>();
        FacetDimensionAssignment dims = new FacetDimensionAssignment(graph.getFacetingChild());
        // names[i] stays null for a level whose variable is not a SourceVariableSpecification.
        String[] names = new String[dims.getFacetCount()];
        for (int i = 0; i < names.length; i++) {
            int level = i + 1;
            VariableSpecification var = dims.facetIndexToVariable(level);
            if (var instanceof SourceVariableSpecification) {
                SourceVariableSpecification source = (SourceVariableSpecification) var;
                names[i] = source.getSourceName();
            }
        }
        for (ItemInfo i : info) {
            int[] cases = (int[]) i.get(ItemInfo.CASES_KEY);
            String[] facet = (String[]) i.get(ItemInfo.FACET_KEY);
            Shape[] shapes = (Shape[]) i.get(ItemInfo.SHAPE_KEY);
            // A cell without a shape has no bounds and cannot be paged.
            if (shapes == null) {
                continue;
            }
            Map<String, String[]> meta = (Map<String, String[]>) i.get(ItemInfo.META_KEY);
            // Break instructions come from the metadata entry named PageBreakType; with no
            // metadata the cell has no breaks.
            String[] breaks = null;
            if (meta != null) {
                breaks = meta.get("PageBreakType");
            }
            int caseNumber;
            if (cases == null || cases.length <= 0) { // a cell without cases gets an extra row and a negative case number
                caseNumber = -1 - extraRows.size();
                extraRows.add(new ExtraRow(names, facet, this.relabelings));
            } else {
                caseNumber = cases[0];
            }
            // Only the first shape's bounds are used as the cell's position.
            CellItem item = new CellItem(facet, shapes[0].getBounds2D(), breaks, caseNumber);
            items.add(item);
        }
        return items.toArray(new CellItem[items.size()]);
    }

    /**
     * Sorts cells by left edge, then for each cell first applies the shifts already made for
     * earlier pages. If the cell still spans two pages, it chooses a starting cell with
     * findGoodHorizontalPageBreak and moves that cell through the current one to the start of the
     * right-hand page. The shift is recorded so later cells move by the same amount.
     */
    private void adjustLocationsForCellsSpanningPagesWidth(CellItem[] items, int totalWidth, Rectangle2D cellBounds,
                                                           double availableWidth) {
        // Sorts the shared array in place; later steps see the cells in left-edge order until the
        // height pass re-sorts them.
        Arrays.sort(items, new Comparator<CellItem>() {
            public int compare(CellItem obj1, CellItem obj2) {
                return Double.compare(obj1.getBounds().getMinX(), obj2.getBounds().getMinX());
            }
        });
        PageOffsets offsets = new PageOffsets();
        for (int i = 0; i < items.length; i++) {
            Rectangle2D cellBounds2D = items[i].getBounds();
            double maxX = cellBounds2D.getMaxX();
            // Offset is found from the cell's right edge; cells past pages that already had cells
            // pushed forward move by those amounts.
            double dx = offsets.getOffsetH(cellBounds, totalWidth, maxX);
            if (dx > 0.0) {
                cellBounds2D = items[i].translateBounds(dx, 0.0);
            }
            // Same page index at both edges means the cell lies whole on one page and needs no
            // move.
            int left = getPageIndexH(cellBounds, totalWidth, cellBounds2D.getMinX());
            int right = getPageIndexH(cellBounds, totalWidth, cellBounds2D.getMaxX());
            if (left == right) {
                continue;
            }

            //if it doesn't fit on a page due to spanning two pages
            // find the previous half way on the starting page
            int firstGoodOnPreviousPage = findGoodHorizontalPageBreak(items, i, availableWidth);
            // Distance is measured from the chosen starting cell, so the whole run from it to the
            // spanning cell lands at the new page's start.
            cellBounds2D = items[firstGoodOnPreviousPage].getBounds();

            // what we will need to go from the current scale position to the starting position on the page
            // add a tiny amount to ensure we don't just barely hit on boundary.
            dx = getStartingXForPage(cellBounds, totalWidth, right) - cellBounds2D.getMinX() + 0.000001;

            // move the cells from the chosen break up to this one onto the next page
            for (int j = firstGoodOnPreviousPage; j <= i; j++) {
                // Only cells from the chosen start through i move here; later cells are caught up
                // by offsets when their turn comes.
                items[j].translateBounds(dx, 0.0);
            }
            // Keyed by the page the spanning cell started on, so cells to the right of that page
            // pick up this shift.
            offsets.addOffset(left, dx);
        }
    }

    /**
     * Vertical version of the width pass: sorts by top edge, applies earlier shifts, and moves any
     * cell spanning two page rows, together with the cells chosen by findGoodVerticalPageBreak, to
     * the start of the lower page.
     */
    private void adjustLocationsForCellsSpanningPagesHeight(CellItem[] items, int totalHeight, Rectangle2D cellBounds,
                                                            double availableHeight) {
        // Re-sorts the shared array by top edge, undoing the left-edge order from the width pass.
        Arrays.sort(items, new Comparator<CellItem>() {
            public int compare(CellItem obj1, CellItem obj2) {
                return Double.compare(obj1.getBounds().getMinY(), obj2.getBounds().getMinY());
            }
        });
        PageOffsets offsets = new PageOffsets();
        for (int i = 0; i < items.length; i++) {
            Rectangle2D cellBounds2D = items[i].getBounds();
            double maxY = cellBounds2D.getMaxY();
            // Offset is worked out from the cell's bottom edge.
            double dy = offsets.getOffsetV(cellBounds, totalHeight, maxY);
            if (dy > 0.0) {
                cellBounds2D = items[i].translateBounds(0.0, dy);
            }
            int top = getPageIndexV(cellBounds, totalHeight, cellBounds2D.getMinY());
            int bottom = getPageIndexV(cellBounds, totalHeight, cellBounds2D.getMaxY());
            if (top == bottom) {
                continue;
            }

            //if it doesn't fit on a page due to spanning two pages
            // find the previous half way on the starting page
            int firstGoodOnPreviousPage = findGoodVerticalPageBreak(items, i, availableHeight);
            cellBounds2D = items[firstGoodOnPreviousPage].getBounds();

            // what we will need to go from the current scale position to the starting position on the page
            // add a tiny amount to ensure we don't just barely hit on boundary.
            dy = getStartingYForPage(cellBounds, totalHeight, bottom) - cellBounds2D.getMinY() + 0.000001;

            // Only checked with assertions on; the move is always meant to be downward.
            assert dy > 0.0;

            // move the cells from the chosen break up to this one onto the next page
            for (int j = firstGoodOnPreviousPage; j <= i; j++) {
                items[j].translateBounds(0.0, dy);
            }
            // Recorded against the page row where the spanning cell began.
            offsets.addOffset(top, dy);
        }
    }

    /**
     * Looks back from startIndex for an earlier cell to start the move from. It stops once a
     * cell's bottom edge is more than half the available space above the start cell's bottom, and
     * only counts cells whose centre x lies inside the start cell, so they share its column.
     * Returns startIndex when no candidate differs in facet values; otherwise returns the index
     * described in findGoodHorizontalPageBreak.
     */
    private int findGoodVerticalPageBreak(CellItem[] items, int startIndex, double availableWidth) {
        if (startIndex == 0) {
            return 0;
        }
        Rectangle2D startBounds = items[startIndex].getBounds();
        int maxDifferences = 0;
        double halfWidth = 0.5 * availableWidth;
        int previousGoodIndex = startIndex;
        int currentGoodIndex = startIndex;
        for (int i = startIndex - 1; i >= 0; i--) {
            CellItem previousItem = items[i];
            double maxX = startBounds.getMaxY() - previousItem.getBounds().getMaxY();
            if (maxX > halfWidth) {
                // the remaining cells lie too far back to be moved along with this one
                break;
            }
            // Same-column test: the candidate's centre x and the start cell's own centre y must
            // fall inside the start cell.
            if (startBounds.contains(previousItem.getBounds().getCenterX(), startBounds.getCenterY())) {
                int differences = numberOfDifferences(items[previousGoodIndex], previousItem);
                if (maxDifferences == 0) {
                    maxDifferences = differences;
                } else if (differences > maxDifferences) {
                    previousGoodIndex = currentGoodIndex;
                    maxDifferences = differences;
                }
                currentGoodIndex = i;
            }

        }
        if (maxDifferences != 0) {
            return previousGoodIndex;
        }
        return startIndex;
    }

    /**
     * Looks back from startIndex over cells in the same row, stopping once a cell's right edge
     * lies more than half the available width before the start cell's right edge. It compares
     * facet values against the current best index. The first candidate sets the difference
     * baseline; a later candidate with more differences makes the candidate seen just before it
     * the best. With no differences found, only the spanning cell is moved.
     */
    private int findGoodHorizontalPageBreak(CellItem[] items, int startIndex, double availableWidth) {
        if (startIndex == 0) {
            return 0;
        }
        Rectangle2D startBounds = items[startIndex].getBounds();
        int maxDifferences = 0;
        double halfWidth = 0.5 * availableWidth;
        int previousGoodIndex = startIndex;
        int currentGoodIndex = startIndex;
        for (int i = startIndex - 1; i >= 0; i--) {
            CellItem previousItem = items[i];
            double maxX = startBounds.getMaxX() - previousItem.getBounds().getMaxX();
            if (maxX > halfWidth) {
                // the remaining cells lie too far back to be moved along with this one
                break;
            }
            // Same-row test: the start cell's centre x and the candidate's centre y must fall
            // inside the start cell.
            if (startBounds.contains(startBounds.getCenterX(), previousItem.getBounds().getCenterY())) {
                // Compared against the current best cell, which is the start cell until a larger
                // difference is found.
                int differences = numberOfDifferences(items[previousGoodIndex], previousItem);
                if (maxDifferences == 0) {
                    maxDifferences = differences;
                } else if (differences > maxDifferences) {
                    previousGoodIndex = currentGoodIndex;
                    maxDifferences = differences;
                }
                currentGoodIndex = i;
            }

        }
        // A result of 0 differences means no candidate differed from the best cell, so nothing
        // extra moves.
        if (maxDifferences != 0) {
            return previousGoodIndex;
        }
        return startIndex;
    }

    /**
     * Counts facet positions whose values differ, treating two nulls as equal, plus the difference
     * in array length. Example: [A, 1] against [A, 2, C] gives 1 for the length and 1 for 1 versus
     * 2, so 2.
     */
    private int numberOfDifferences(CellItem item1, CellItem item2) {
        String[] facet1 = item1.getFacet();
        String[] facet2 = item2.getFacet();
        int differences = Math.abs(facet1.length - facet2.length);
        for (int i = 0; i < facet1.length && i < facet2.length; i++) {
            if (facet1[i] == null) {
                if (facet2[i] != null) {
                    differences++;
                }
            } else if (!facet1[i].equals(facet2[i])) {
                differences++;
            }
        }
        return differences;
    }

    /**
     * Page grid is one past the largest column and row index in use, and never smaller than 1 x 1,
     * even when the map is empty.
     */
    private void calculatePageCount() {
        pageCount = new Dimension(1, 1);
        for (Dimension key : facetsOnPage.keySet()) {
            pageCount.width = Math.max(pageCount.width, key.width + 1);
            pageCount.height = Math.max(pageCount.height, key.height + 1);
        }
    }


    /**
     * Applies widow and orphan rules to the last page, the one at the largest column and row. If
     * it has too few rows and there is a page above, rows move down from every page in the row
     * above; otherwise, if it has too few columns and there is a page to the left, columns move
     * over. Rows are checked first, and when they are handled the columns are not examined.
     */
    private void reviseFacetsOnPage(int maxPageWidth, int maxPageHeight) throws VisualizationPageFitException {
        Dimension size = getSizeOfPage(new Dimension(maxPageWidth, maxPageHeight));
        int height = (int) size.getHeight();
        int width = (int) size.getWidth();

        // A page with no rows or no columns in use is left as it is.
        if (height == 0 || width == 0) {
            return;
        }
        // Nothing to do when the last page already holds at least widowOrphanLines rows and
        // columns.
        if (widowOrphanLines <= height && widowOrphanLines <= width) {
            return;
        }

        // A single row of pages has no page above to take rows from.
        if (widowOrphanLines > height) {
            if (maxPageHeight == 0) {
                return;
            }
            size = getSizeOfPage(new Dimension(maxPageWidth, maxPageHeight - 1));
            int prevHeight = (int) size.getHeight();
            // Moving rows must leave both pages with at least widowOrphanLines rows. Example with
            // 3 lines: last page 1 row, page above 5 rows gives 6 <= 6, so 2 rows move and each
            // page ends with 3; with 4 rows above, 6 > 5 and the exception carries 4.
            if (2 * widowOrphanLines > height + prevHeight) {
                throw new VisualizationWidowsAndOrphansException(prevHeight);
            }
            // Moves exactly enough rows to bring the last page up to widowOrphanLines.
            reviseRowsOnPages(maxPageWidth, maxPageHeight, widowOrphanLines - height);
            return;
        }
        // Width check is reached only when the row count met the rule.
        if (widowOrphanLines > width) {
            if (maxPageWidth == 0) {
                return;
            }
            size = getSizeOfPage(new Dimension(maxPageWidth - 1, maxPageHeight));
            if (size == null) {
                throw new VisualizationPageFitException();
            }
            int prevWidth = (int) size.getWidth();
            // Unlike the row case, too few columns in total leaves the pages unchanged instead of
            // throwing.
            if (2 * widowOrphanLines > width + prevWidth) {
                return;
            }
            reviseColumnsOnPages(maxPageWidth, maxPageHeight, widowOrphanLines - width);
        }
    }

    /**
     * Moves rows down in every page column, so all pages in the last row stay aligned.
     */
    private void reviseRowsOnPages(int maxPageWidth, int maxPageHeight, int linesToMove) {
        for (int i = 0; i <= maxPageWidth; i++) {
            reviseRowsOnPage(i, maxPageHeight, linesToMove);
        }
    }

    /**
     * Moves the bottom linesToMove rows of the page above onto this page by moving their y keys
     * between the two maps, then rewrites both pages' cell sets. The page above must hold at least
     * linesToMove distinct rows.
     */
    private void reviseRowsOnPage(int pageWidth, int pageHeight, int linesToMove) {
        Dimension previous = new Dimension(pageWidth, pageHeight - 1);
        Dimension current = new Dimension(pageWidth, pageHeight);
        Map<Double, List<CellItem>> previousInfo = getFacetInfosOfPage(previous, 1);
        Map<Double, List<CellItem>> currentInfo = getFacetInfosOfPage(current, 1);
        // Sorted ascending, so the last keys are the lowest rows on the page above.
        Double[] ycoords = previousInfo.keySet().toArray(new Double[previousInfo.keySet().size()]);
        Arrays.sort(ycoords);
        // Takes rows from the bottom up: i = 0 moves the lowest row, i = 1 the one above it, and
        // so on.
        for (int i = 0; i < linesToMove; i++) {
            Double position = ycoords[ycoords.length - 1 - i];
            currentInfo.put(position, previousInfo.get(position));
            previousInfo.remove(position);
        }
        updateFacetsOnPage(previous, previousInfo);
        updateFacetsOnPage(current, currentInfo);
    }

    /**
     * Moves columns across in every page row, so all pages in the last column stay aligned.
     */
    private void reviseColumnsOnPages(int maxPageWidth, int maxPageHeight, int linesToMove) {
        for (int i = 0; i <= maxPageHeight; i++) {
            reviseColumnsOnPage(maxPageWidth, i, linesToMove);
        }
    }

    /**
     * Moves the rightmost linesToMove columns of the page to the left onto this page by their x
     * keys, then rewrites both pages' cell sets; the left page must hold at least that many
     * columns.
     */
    private void reviseColumnsOnPage(int pageWidth, int pageHeight, int linesToMove) {
        Dimension previousPage = new Dimension(pageWidth - 1, pageHeight);
        Dimension currentPage = new Dimension(pageWidth, pageHeight);
        Map<Double, List<CellItem>> previousPageInfo = getFacetInfosOfPage(previousPage, 0);
        Map<Double, List<CellItem>> currentPageInfo = getFacetInfosOfPage(currentPage, 0);
        Double[] xcoords = previousPageInfo.keySet().toArray(new Double[previousPageInfo.keySet().size()]);
        Arrays.sort(xcoords);
        for (int i = 0; i < linesToMove; i++) {
            Double position = xcoords[xcoords.length - 1 - i];
            currentPageInfo.put(position, previousPageInfo.get(position));
            previousPageInfo.remove(position);
        }
        updateFacetsOnPage(currentPage, currentPageInfo);
        updateFacetsOnPage(previousPage, previousPageInfo);
    }

    /**
     * Refills the page's existing cell set from the grouped map, keeping the same set object; the
     * page must already have an entry in facetsOnPage.
     */
    private void updateFacetsOnPage(Dimension page, Map<Double, List<CellItem>> newInfo) {
        Collection<CellItem> facets = facetsOnPage.get(page);
        facets.clear();
        Double[] positions = newInfo.keySet().toArray(new Double[newInfo.keySet().size()]);
        for (Double position : positions) {
            List<CellItem> list = newInfo.get(position);
            if (list != null) {
                facets.addAll(list);
            }
        }
    }

    /**
     * Keeps runs of cells marked KEEP_TOGETHER_LEFT on one page. Marked cells are grouped into
     * blocks; when a block starts further into its page than its first cell's width and any later
     * cell lands on a different page, the block's start is treated as a break, which moves the
     * whole block to the next page. The scan restarts after any change and ends when a pass
     * changes nothing or one or no cells are marked.
     */
    private void adjustLocationsForKeepTogetherLeftBreaks(CellItem[] items, int totalWidth, Rectangle2D cellBounds) {
        boolean hasChanged = false;
        do {
            Map<Double, CellItem> keepTogetheredLeftTypeBreaks = new HashMap<Double, CellItem>();
            // Rebuilt each pass because the previous pass moved cells.
            getMarkedItems(items, keepTogetheredLeftTypeBreaks, PageBreakType.KEEP_TOGETHER_LEFT);
            // A single marked cell has nothing to be kept together with.
            if (keepTogetheredLeftTypeBreaks.size() <= 1) {
                return;
            }
            // Blocks are runs of marked cells with small gaps between them; see buildBlocks.
            ArrayList<ArrayList<CellItem>> blocks = buildBlocks(keepTogetheredLeftTypeBreaks, PageBreakType.KEEP_TOGETHER_LEFT);
            SortedSet<Double> breaks = new TreeSet<Double>();
            hasChanged = false;
            for (ArrayList<CellItem> block : blocks) {
                if (block.size() <= 1) {
                    continue;
                }
                // check for a keep together block having items on separate pages
                Double blockStartPosition = Double.NaN;
                boolean justStarting = true;
                int currentPageIndex = 0;
                for (CellItem itemInTheBlock : block) {
                    Rectangle2D bounds = itemInTheBlock.getBounds();
                    if (justStarting) {
                        justStarting = false;
                        blockStartPosition = bounds.getX();
                        currentPageIndex = getPageIndexH(cellBounds, totalWidth, bounds.getMaxX());
                        double startingPositionOfCurrentPage = getStartingXForPage(cellBounds, totalWidth, currentPageIndex);
                        // Example: page starts at 400, first block cell at x 420 with width 100;
                        // 20 < 100, so the block already sits near the page start and moving it
                        // would not help.
                        if ((bounds.getX() - startingPositionOfCurrentPage) < bounds.getWidth()) {
                            break;
                        }
                        continue;
                    } else {
                        // Page is judged by each cell's right edge, the same rule used when cells
                        // are assigned to pages.
                        if (currentPageIndex != getPageIndexH(cellBounds, totalWidth, bounds.getMaxX())) {
                            hasChanged = true;
                            breaks.add(blockStartPosition);
                            // Applying a break at the block's first x makes that cell the one
                            // moved to the next page start, taking every cell ending past it
                            // along.
                            adjustLocationsForHorizontalBreaks(items, breaks, totalWidth, cellBounds);
                        }
                    }
                    if (hasChanged) {
                        break;
                    }
                }
            }
        } while (hasChanged);

    }

    /**
     * Vertical version of the keep-together pass for KEEP_TOGETHER_TOP marks: a block that crosses
     * page rows, and does not already start near its page's top, is moved to start the next page
     * row, repeating until nothing changes.
     */
    private void adjustLocationsForKeepTogetherTopBreaks(CellItem[] items, int totalHeight, Rectangle2D cellBounds) {
        boolean hasChanged = false;
        do {
            Map<Double, CellItem> keepTogetheredTopTypeBreaks = new HashMap<Double, CellItem>();
            getMarkedItems(items, keepTogetheredTopTypeBreaks, PageBreakType.KEEP_TOGETHER_TOP);
            if (keepTogetheredTopTypeBreaks.size() <= 1) {
                return;
            }
            ArrayList<ArrayList<CellItem>> blocks = buildBlocks(keepTogetheredTopTypeBreaks, PageBreakType.KEEP_TOGETHER_TOP);
            SortedSet<Double> breaks = new TreeSet<Double>();
            hasChanged = false;
            for (ArrayList<CellItem> block : blocks) {
                if (block.size() <= 1) {
                    continue;
                }
                // check for a keep together block having items on separate pages
                Double blockStartPosition = Double.NaN;
                boolean justStarting = true;
                int currentPageIndex = 0;
                for (CellItem itemInTheBlock : block) {
                    Rectangle2D bounds = itemInTheBlock.getBounds();
                    if (justStarting) {
                        justStarting = false;
                        blockStartPosition = bounds.getY();
                        currentPageIndex = getPageIndexV(cellBounds, totalHeight, bounds.getMaxY());
                        double startingPositionOfCurrentPage = getStartingYForPage(cellBounds, totalHeight, currentPageIndex);
                        // Skips the block when its first cell starts less than its own height
                        // below the page top.
                        if ((blockStartPosition - startingPositionOfCurrentPage) < bounds.getHeight()) {
                            break;
                        }
                        continue;
                    } else {
                        if (currentPageIndex != getPageIndexV(cellBounds, totalHeight, bounds.getMaxY())) {
                            hasChanged = true;
                            breaks.add(blockStartPosition);
                            adjustLocationsForVerticalBreaks(items, breaks, totalHeight, cellBounds);
                        }
                    }
                    if (hasChanged) {
                        break;
                    }
                }
            }
        } while (hasChanged);
    }

    /**
     * Sorts the marked positions and walks them in order, putting each cell in the current block
     * when the gap after the previous cell is smaller than that cell's width (or height for
     * KEEP_TOGETHER_TOP), otherwise starting a new block. Example: cells at 0-100, 110-210 and
     * 400-500 give gaps 10 and 190, so the blocks are [first, second] and [third].
     */
    private ArrayList<ArrayList<CellItem>> buildBlocks(Map<Double, CellItem> keepTogetherLeftTypeBreaks,
                                                       PageBreakType pageBreakType) {
        Double[] coords = new Double[keepTogetherLeftTypeBreaks.size()];
        int i = 0;
        for (Double coordinate1 : keepTogetherLeftTypeBreaks.keySet()) {
            coords[i++] = coordinate1;
        }
        Arrays.sort(coords);
        ArrayList<ArrayList<CellItem>> blocks = new ArrayList<ArrayList<CellItem>>();
        ArrayList<CellItem> block = new ArrayList<CellItem>();
        // The map must hold at least one entry; both callers return earlier when it has one or
        // none.
        block.add(keepTogetherLeftTypeBreaks.get(coords[0]));
        blocks.add(block);
        ArrayList<CellItem> currentBlock = block;
        for (int j = 0; j <= coords.length - 2; j++) {
            CellItem cell1 = keepTogetherLeftTypeBreaks.get(coords[j]);
            CellItem cell2 = keepTogetherLeftTypeBreaks.get(coords[j + 1]);
            if (PageBreakType.KEEP_TOGETHER_LEFT == pageBreakType) {
                // The gap is compared with the earlier cell's own size, so wider cells allow wider
                // gaps.
                if (cell2.getBounds().getMinX() - cell1.getBounds().getMaxX() <
                        cell1.getBounds().getWidth()) { // close enough, same block
                    currentBlock.add(cell2);
                } else { // start a new block
                    currentBlock = new ArrayList<CellItem>();
                    currentBlock.add(cell2);
                    blocks.add(currentBlock);
                }
                continue;
            } else if (PageBreakType.KEEP_TOGETHER_TOP == pageBreakType) {
                if (cell2.getBounds().getMinY() - cell1.getBounds().getMaxY() <
                        cell1.getBounds().getHeight()) { // close enough, same block
                    currentBlock.add(cell2);
                } else { // start a new block
                    currentBlock = new ArrayList<CellItem>();
                    currentBlock.add(cell2);
                    blocks.add(currentBlock);
                }
                continue;
            }
        }
        return blocks;
    }

    /**
     * Fills the map with marked cells keyed by their left edge (KEEP_TOGETHER_LEFT) or top edge
     * (KEEP_TOGETHER_TOP), cut to whole pixels. Cells sharing a key overwrite each other, so only
     * the last one found is kept.
     */
    private void getMarkedItems(CellItem[] items, Map<Double, CellItem> keepTogetherBreaks, PageBreakType pageBreakType) {
        String breaktype = pageBreakType.toString();
        for (CellItem item : items) {
            if (item.containsBreak(breaktype)) {
                Rectangle2D cellBounds = item.getBounds();
                if (pageBreakType == PageBreakType.KEEP_TOGETHER_LEFT) {
                    // Cutting to whole pixels means 120.4 and 120.9 land on the same key.
                    keepTogetherBreaks.put((double) (int) cellBounds.getMinX(), item);
                } else if (pageBreakType == PageBreakType.KEEP_TOGETHER_TOP) {
                    keepTogetherBreaks.put((double) (int) cellBounds.getMinY(), item);
                }
            }
        }
    }

    /**
     * One facet cell: its facet values, its current bounds, which the paging steps shift, its
     * break marks and its case number. Equality and hashing use only the case number, so two cells
     * with the same case number count as one in sets and in addToFacetInfoMap.
     */
    static final class CellItem {
        private final String[] facet;
        private Rectangle2D bounds;
        private final String[] breaktypes;
        private final int caseNumber;

        private CellItem(String[] facet, Rectangle2D bounds, String[] breaktypes, int caseNumber) {
            this.facet = facet;
            this.bounds = bounds;
            this.breaktypes = breaktypes;
            this.caseNumber = caseNumber;
        }

        public Rectangle2D getBounds() {
            return bounds;
        }

        public String[] getFacet() {
            return facet;
        }

        public int getCaseNumber() {
            return caseNumber;
        }

        /**
         * Case numbers are unique per cell because cells without cases get distinct negative
         * numbers in getCellItems.
         */
        public int hashCode() {
            return caseNumber;
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            CellItem cellItem = (CellItem) o;
            return this.caseNumber == cellItem.caseNumber;
        }

        /**
         * Matches by substring, so a mark such as a longer name that contains the type also
         * counts; null marks mean no breaks.
         */
        public boolean containsBreak(String pageBreakType) {
            if (breaktypes == null) {
                return false;
            }
            for (String breaktype : breaktypes) {
                if (breaktype.contains(pageBreakType)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Replaces the stored bounds with a shifted copy and returns it, so callers should use the
         * returned value instead of an earlier getBounds() result.
         */
        public Rectangle2D translateBounds(double dx, double dy) {
            this.bounds = RectangleUtilities.translate(bounds, dx, dy);
            return bounds;
        }

    }

    /**
     * A shift of offset pixels recorded against the page the moved cells started on.
     */
    private static final class Offset {
        private final int page;
        private final double offset;

        private Offset(int page, double offset) {
            this.page = page;
            this.offset = offset;
        }
    }

    /**
     * Record of shifts made while moving spanning cells, in the order they happened; used to carry
     * later cells along by the same amounts.
     */
    private final class PageOffsets {
        private final ArrayList<Offset> offsets = new ArrayList<Offset>(10);

        public void addOffset(int page, double offset) {
            this.offsets.add(new Offset(page, offset));
        }

        /**
         * Returns how far a cell at startingPosition must move to match earlier shifts. Each
         * recorded shift is added while the (possibly shifted) position lies on a page past that
         * shift's page. Example: with one shift of 50 for page 0, a right edge on page 1 moves 50,
         * while one still on page 0 moves 0.
         */
        public double getOffsetH(Rectangle2D cellBounds, int totalWidth, double startingPosition) {
            double offsetPosition = startingPosition;
            boolean hasOffsetBeenAdded = false;
            int pageIndex = getPageIndexH(cellBounds, totalWidth, offsetPosition);
            for (Offset offset : this.offsets) {
                // Compares the page found before this shift was added; the page is recalculated
                // only after a shift has been applied.
                if (pageIndex > offset.page) {
                    offsetPosition += offset.offset;
                    hasOffsetBeenAdded = true;
                    continue;
                }
                // Stops at the first shift that does not apply when no shift has applied yet.
                if (!hasOffsetBeenAdded) {
                    break;
                }
                // After earlier shifts, the moved position may have crossed into a later page and
                // so qualify for this shift too.
                pageIndex = getPageIndexH(cellBounds, totalWidth, offsetPosition);
                if (pageIndex > offset.page) {
                    offsetPosition += offset.offset;
                    hasOffsetBeenAdded = true;
                    continue;
                }
                hasOffsetBeenAdded = false;

            }
            return offsetPosition - startingPosition;
        }

        /**
         * Vertical counterpart of getOffsetH, using page rows and bottom edges.
         */
        public double getOffsetV(Rectangle2D cellBounds, int totalHeight, double startingPosition) {
            double offsetPosition = startingPosition;
            boolean hasOffsetBeenAdded = false;
            int pageIndex = getPageIndexV(cellBounds, totalHeight, offsetPosition);
            for (Offset offset : this.offsets) {
                if (pageIndex > offset.page) {
                    offsetPosition += offset.offset;
                    hasOffsetBeenAdded = true;
                    continue;
                }
                if (!hasOffsetBeenAdded) {
                    break;
                }
                pageIndex = getPageIndexV(cellBounds, totalHeight, offsetPosition);
                if (pageIndex > offset.page) {
                    offsetPosition += offset.offset;
                    hasOffsetBeenAdded = true;
                    continue;
                }
                hasOffsetBeenAdded = false;

            }
            return offsetPosition - startingPosition;
        }
    }

}
