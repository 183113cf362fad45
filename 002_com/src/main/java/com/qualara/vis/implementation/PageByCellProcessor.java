/*
 * Splits a faceted visualization with exactly one graph into pages along cell boundaries. The
 * constructor checks the specification and then runs prepare. prepare renders the chart once and
 * collects every cell's facet values, shape and metadata. It shifts cell rectangles so that
 * first-page limits, keep-together blocks and marked right/below breaks fall on page boundaries.
 * It then files each cell under a (column, row) page index in facetsOnPage, rebalances the last
 * row or column of pages for widow/orphan settings and derives pageCount. getPageSize and
 * runOnPage read that state, build a per-page specification through makePageVis and run a fresh
 * visualization on it.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.ResultsProcessor;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.engine.builder.ExpressionBuilder;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.picking.InformationProcessor;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.IntersectSpecification;
import com.qualara.vis.specification.facet.PageBreakType;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.UnionSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.SetStyleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.RectangleUtilities;

import java.awt.Dimension;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This page processor does page breaks between cells (i.e., facet combinations).
 */
class PageByCellProcessor implements PageProcessor {

	/**
	 * Source visualization: its specification is cloned for every page, and its user sources are
	 * copied into each page visualization.
	 */
	private final Visualization vis;

	/**
	 * Full page width in output units; the space left for cells on each page is this minus the
	 * non-cell width measured in prepare.
	 */
	private final int pageWidth;

	private final int pageHeight;
	
	/**
	 * Used only when both first-page dimensions are positive and smaller than the regular page
	 * size; an extra break is then inserted this far from the start of the cells.
	 */
	private final int firstPageWidth;

	private final int firstPageHeight;

	/**
	 * When true, prepare measures a visualization built fresh from a cloned specification instead
	 * of measuring vis itself.
	 */
	private final boolean useIdealSize;
	
	/**
	 * Added to every page except page (0,0), and only when there is more than one page in total.
	 */
	private final String topContinuationText;
	
	/**
	 * Added as a footnote to every page except the bottom-right one, and only when there is more
	 * than one page in total.
	 */
	private final String bottomContinuationText;
	
	/**
	 * Smallest number of rows or columns the last page should hold before rows or columns are
	 * pulled onto it from the page before.
	 */
	private final int widowOrphanLines;
	
	/**
	 * Maps a page index (width = page column, height = page row) to the cells placed on it; lists
	 * never hold two equal FacetInfo entries. It is filled and rebalanced in prepare, and pages
	 * emptied by rebalancing stay as keys with empty lists.
	 */
	private Map<Dimension, List<FacetInfo>> facetsOnPage;

	/**
	 * Grid size in pages (columns by rows), never smaller than 1 by 1; set at the end of prepare.
	 */
	private Dimension pageCount;


	/**
	 * Constructs a PageProcessor.
	 * 
	 * @param vis                  the Visualization to page
	 * @throws VisualizationException if an exception occurs
	 * 
	 * @throws IllegalArgumentException if the visualization is not composed of
	 *         cells, or if there is not exactly one graph.
	 */
	PageByCellProcessor(final Visualization vis, int firstPageWidth, int firstPageHeight, int pageWidth, int pageHeight,
			boolean useIdealSize, String topContinuationText, String bottomContinuationText,
			final int widowOrphanLines) throws VisualizationException {
		
		// Every field is assigned before the checks and before prepare, because prepare and its
		// helpers read them.
		this.widowOrphanLines    = widowOrphanLines;
		this.bottomContinuationText  = bottomContinuationText;
		this.topContinuationText = topContinuationText;
		this.vis   = vis;
		this.firstPageWidth    = firstPageWidth;
		this.firstPageHeight    = firstPageHeight;
		this.pageWidth  = pageWidth;
		this.pageHeight = pageHeight;
		this.useIdealSize = useIdealSize;
		Specification[] graphs =
			vis.getSpecification().findDescendantsOfType(GraphSpecification.class);
		if (graphs.length != 1) {
			throw new IllegalArgumentException(
				"Cannot use a PageByCellProcessor processor unless visualization has exactly one graph");
		}
		// Only the single graph's subtree is searched, and exactly one faceting specification must
		// be found there.
		Specification[] facting =
			graphs[0].findDescendantsOfType(FacetingSpecification.class);
		if (facting.length != 1) {
			throw new IllegalArgumentException(
				"Cannot use a PageByCellProcessor processor unless visualization has faceting");
		}
		// The facet layout must exist and have a corner child; otherwise construction fails.
		FacetLayoutSpecification[] layout = graphs[0].
			findDescendantsOfType(FacetLayoutSpecification.class);
		if (layout.length != 1 ||
			layout[0].getCornerChild() == null)
		{
			throw new IllegalArgumentException(
				"Cannot use a PageByCellProcessor processor unless layout formats axes as tables");
		}
		
		// All paging work happens here, so the public methods can be used as soon as the
		// constructor returns.
		prepare(graphs[0].getId());
	}

	/* (non-Javadoc)
	 * @see com.qualara.vis.implementation.PageProcessor#getPageHeight()
	 */
	public int getPageHeight() {
		return pageHeight;
	}

	/* (non-Javadoc)
	 * @see com.qualara.vis.implementation.PageProcessor#getPageWidth()
	 */
	public int getPageWidth() {
		return pageWidth;
	}

	/* (non-Javadoc)
	 * @see com.qualara.vis.implementation.PageProcessor#getSizeInPages()
	 */
	public Dimension getSizeInPages() {
		return pageCount;
	}

	/* (non-Javadoc)
	 * @see com.qualara.vis.implementation.PageProcessor#getPageSize(java.awt.Dimension)
	 */
	public Dimension getPageSize(final Dimension p) throws VisualizationException {
		// The facets are read before the range check; a null page only yields a null lookup here,
		// and the check below then rejects it.
		List facets = getFacetsOfPage(p);
		if     (p == null ||
			    p.width   < 0 || p.height   < 0 ||
			    p.width   >= pageCount.width ||
			    p.height  >= pageCount.height)
		{
			throw new IllegalStateException(
				"Page does not exist: " + p + " (" + pageCount + ")"
			);
		} else if (facets == null || facets.isEmpty()) {
			// A grid position that holds no cells (for example an empty list left after
			// rebalancing) has no size.
			return null;
		} else {
			VisualizationSpecification pageSpec = makePageVis(
				vis.getSpecification(),
				facets,
				p
			);
			// The page visualization needs the same user data sources as the source visualization
			// to produce the same cells.
			Visualization pageVis = VisualizationFactory.getInstance().makeVisualization(pageSpec);
			((VisualizationImplementation)pageVis).getUserSources().
				putAll(
				((VisualizationImplementation)vis).getUserSources()
			);
			// The size is measured from the rendered page visualization, so it includes any
			// continuation labels added by makePageVis.
			return new Dimension(pageVis.getOutputWidth(), pageVis.getOutputHeight());
		}
	}

	/* (non-Javadoc)
	 * @see com.qualara.vis.implementation.PageProcessor#runOnPage(com.qualara.vis.ResultsProcessor, java.awt.Dimension)
	 */
	public void runOnPage(final ResultsProcessor run, final Dimension p) throws VisualizationException {
		// Same lookup and range rules as getPageSize; an existing page with no cells runs nothing.
		List facets = getFacetsOfPage(p);
		if     (p == null ||
			    p.width   < 0 || p.height   < 0 ||
			    p.width   >= pageCount.width ||
			    p.height  >= pageCount.height)
		{
			throw new IllegalStateException(
				"Page does not exist: " + p + " (" + pageCount + ")"
			);
		} else if (facets == null || facets.isEmpty()) {
			return;
		} else {
			VisualizationSpecification pageSpec = makePageVis(
				vis.getSpecification(),
				facets,
				p
			);
			Visualization pageVis = VisualizationFactory.getInstance().makeVisualization(pageSpec);
			((VisualizationImplementation)pageVis).getUserSources().
				putAll(
				((VisualizationImplementation)vis).getUserSources()
			);
			// The processor runs against the page-specific visualization, never against vis.
			pageVis.runProcessor(run);
		}
	}

	/**
	 * Returns the live map, not a copy, so callers see and can change the paging state.
	 */
	Map getFacetsOnPage() {
		return facetsOnPage;
	}

	/**
	 * Groups cells by one coordinate (a column or row key), creating the list on first use and
	 * ignoring a cell that equals one already under that key.
	 */
	private void addToFacetInfoMap(Map<Double, List<FacetInfo>> coordinatesMap, Double key, FacetInfo info) {
		List<FacetInfo> facets = coordinatesMap.get(key);
		if (facets == null) {
			facets = new LinkedList<>();
			facets.add(info);
			coordinatesMap.put(key, facets);
			return;
		} else {
			for (FacetInfo existing : facets) {
				if (info.equals(existing))
					return;
			}
			facets.add(info);
		}
	}
	
	/**
	 * Adds a cell to its page's list, creating the list on first use; a duplicate by
	 * FacetInfo.equals is ignored.
	 */
	private void addToFacetsOnPage(Dimension p, FacetInfo facetInfo) {
		List<FacetInfo> facets = facetsOnPage.get(p);
		if (facets == null) {
			facets = new LinkedList<>();
			facets.add(facetInfo);
			facetsOnPage.put(p, facets);
			return;
		} else {
			for (FacetInfo existing : facets) {
				if (facetInfo.equals(existing))
					return;
			}
			facets.add(facetInfo);
		}
	}

	/**
	 * Honours cells marked with a RIGHT break, shifting cells so that each marked right edge moves
	 * onto a page boundary.
	 */
	private void adjustLocationsForHorizontalBreaks(
		ItemInfo[] items,
		double spaceAvailableForCells,
		double globalStart)
	{
		boolean finished = false;
		// Break positions already examined; they are skipped when the breaks are re-read after a
		// shift.
		SortedSet<Double> overedBreaks = new TreeSet<>();
		
		while (!finished) {
			// get the right edge position of each break
			SortedSet<Double> breaks = getBreaks(items, PageBreakType.RIGHT);
			if (breaks.size() < 1)
				return;
			
			boolean broken = false;
			Iterator<Double> iterator = breaks.iterator();
			while (iterator.hasNext()) {
				Double brk = iterator.next();
				if (overedBreaks.contains(brk))
					continue;

				// only adjust breaks that do not already fall at the end of a page
				SortedSet<Double> newBreaks = new TreeSet<>();
				newBreaks.add(brk);
				// Remainder of the edge against the per-page cell space, minus that space; an
				// absolute value of 2 or less means the edge already sits at a page end. With
				// space 500.1, an edge at 1000 gives 499.9 - 500.1 = -0.2, so nothing moves. An
				// edge at 700 gives 199.9 - 500.1 = -300.2, so the cells are shifted.
				double temp = (brk.doubleValue() % spaceAvailableForCells) - spaceAvailableForCells;
				if (Math.abs(temp) > 2) {
					adjustLocationsForHorizontalBreaks(items, spaceAvailableForCells, globalStart, newBreaks);
					broken = true;
				}
				overedBreaks.add(brk);
				// The positions in breaks are stale after a shift, so the scan restarts with
				// freshly read breaks.
				if (broken)				// after adjust, need to start over to catch broken cells
				    break;
			}
			if (!broken)
				finished = true;
		}
	}

	// move the cells so that the break is at the proper location
	// also move the cells to the right of the break
	private void adjustLocationsForHorizontalBreaks(
		ItemInfo[] items,
		double spaceAvailableForCells,
		double globalStart,
		SortedSet<Double> breaks)
	{
		// Breaks are processed in ascending order, and item shapes are replaced in place, so each
		// break sees the shifts made for earlier ones.
		Iterator<Double> iterator = breaks.iterator();
				
		while (iterator.hasNext()) {
			double loc = iterator.next().doubleValue();
			// find appropriate page location
			double moveBy = 0;
			// The first cell found that straddles loc, within 2 units of tolerance, decides the
			// shift: its left edge is moved to the start of the next page.
			for (ItemInfo item : items) {
				Rectangle2D b = getBounds(item);

				if (b.getMinX() < loc + 2 &&		// 2 to make up for inaccuracies
						b.getMaxX() > loc) {
					int indexH = getPageIndex(b.getMinX(), spaceAvailableForCells, globalStart);
					// Example: globalStart 0, space 500.1, a cell from 480 to 560 with loc 500
					// gives page index 0, so newMinX is 500.1 and moveBy is 20.1.
					double newMinX = globalStart + (indexH + 1) * spaceAvailableForCells;
					moveBy = newMinX - b.getMinX();
					break;
				}
			}

			// With no straddling cell, moveBy stays 0 and nothing moves.
			if (moveBy > 0) {
				// move all cells to the right of the break
				for (ItemInfo item : items) {
					Rectangle2D b = getBounds(item);
					// Cells ending at or before loc + 2 stay in place; the straddling cell and
					// everything to its right move by the same amount.
					if (b.getMaxX() > loc + 2) {

						item.put(
							ItemInfo.SHAPE_KEY,
							new Shape[]{RectangleUtilities.translate(b, moveBy, 0)}
						);
					}
				}
			}
		}
	}
	
	/**
	 * Vertical counterpart of the horizontal pass: it moves the bottom edges of cells marked BELOW
	 * onto page boundaries, using the same 2-unit tolerance and restart after each shift.
	 */
	private void adjustLocationsForVerticalBreaks(
		ItemInfo[] items,
		double spaceAvailableForCells,
		double globalStart)
	{
		boolean finished = false;
		SortedSet<Double> overedBreaks = new TreeSet<>();

		while (!finished) {
			// get the bottom edge position of each break
			SortedSet<Double> breaks = getBreaks(items, PageBreakType.BELOW);
			if (breaks.size() < 1)
				return;

			boolean broken = false;
			Iterator<Double> iterator = breaks.iterator();
			while (iterator.hasNext()) {
				Double brk = iterator.next();
				if (overedBreaks.contains(brk))
					continue;

				SortedSet<Double> newBreaks = new TreeSet<>();
				newBreaks.add(brk);
				double temp = (brk.doubleValue() % spaceAvailableForCells) - spaceAvailableForCells;
				if (Math.abs(temp) > 2) {
					adjustLocationsForVerticalBreaks(items, spaceAvailableForCells, globalStart, newBreaks);
					broken = true;
				}
				overedBreaks.add(brk);
				if (broken)
					break;
			}
			if (!broken)
				finished = true;
		}
	}

	// move the cells so that the break is at the proper location
	// also move the cells below the break
	private void adjustLocationsForVerticalBreaks(
		ItemInfo[] items,
		double spaceAvailableForCells,
		double globalStart,
		SortedSet<Double> breaks)
	{
		// Same algorithm as the horizontal four-argument version, using Y coordinates; cells whose
		// bottom edge is at or above loc + 2 stay put.
		Iterator<Double> iterator = breaks.iterator();

		while (iterator.hasNext()) {
			double loc = iterator.next().doubleValue();
			// find appropriate page location
			double moveBy = 0;
			for (ItemInfo item : items) {
				Rectangle2D b = getBounds(item);

				if (b.getMinY() < loc + 2 &&		// 2 to make up for inaccuracies
						b.getMaxY() > loc) {
					// The page index comes from the straddling cell's top edge, and that edge is
					// moved to the top of the next page.
					int indexV = getPageIndex(b.getMinY(), spaceAvailableForCells, globalStart);
					double newMinY = globalStart + (indexV + 1) * spaceAvailableForCells;						
					moveBy = newMinY - b.getMinY();
					break;
				}
			}

			if (moveBy > 0) {
				// move all cells below the break
				for (ItemInfo item : items) {
					Rectangle2D b = getBounds(item);
					if (b.getMaxY() > loc + 2) {

						item.put(
							ItemInfo.SHAPE_KEY,
							new Shape[]{RectangleUtilities.translate(b, 0, moveBy)}
						);
					}
				}
			}
		}
	}

	// get the bound of this item
	private Rectangle2D getBounds(ItemInfo item) {
		// Only the first shape stored under SHAPE_KEY is used; every cell is treated as the bounds
		// of that one shape.
		return  ((Shape[])item.get(ItemInfo.SHAPE_KEY))[0].getBounds2D();
	}

	// get the positions of all the specified breaks
	private SortedSet<Double> getBreaks(ItemInfo[] items, PageBreakType type) {
		// Matching uses contains, so a PageBreakType string that includes the wanted type among
		// other text also counts.
		String targetString = type.toString();
		SortedSet<Double> result = new TreeSet<>();
		for (ItemInfo info : items) {
			Map map = (Map)info.get(ItemInfo.META_KEY);
			if (map != null) {
				String typeString = (String)map.get("PageBreakType");
				if (typeString != null && typeString.contains(targetString)) {
					Rectangle2D b = getBounds(info);
					// Edges are truncated to whole units before being added, so a right edge at
					// 499.7 becomes 499.0, and cells sharing an edge yield one break.
					if (type == PageBreakType.BELOW)
						result.add(new Double((int)b.getMaxY()));
					else if (type == PageBreakType.RIGHT)
						result.add(new Double((int)b.getMaxX()));
				}			
			}
		}
		return result;
	}

	private Rectangle2D getCellBounds(ItemInfo[] items) {
		// Starts from the first item, so items must not be empty; prepare checks this before
		// calling.
		Rectangle2D result = getBounds(items[0]);
		for (ItemInfo item : items) {
			result = result.createUnion(getBounds(item));
		}
		return result;
	}

	private String[] getFacet(ItemInfo item) {
		return (String[])item.get(ItemInfo.FACET_KEY);
	}

	/**
	 * Snapshots the cell's facet values, its current (possibly shifted) bounds and its break type;
	 * the break type is the empty string when the cell has no metadata map.
	 */
	private FacetInfo getFacetInfo(ItemInfo item) {
		String facet[] = getFacet(item);
		Rectangle2D bound = getBounds(item);
		Map map = (Map)item.get(ItemInfo.META_KEY);
		String typeString = "";
		if (map != null) {
			typeString = (String)map.get("PageBreakType");
		}
		return new FacetInfo(facet, bound, typeString);
	}

	/**
	 * keyType 0 groups the page's cells by left X (one key per column); any other value groups
	 * them by top Y (one key per row). A missing or empty page gives an empty map.
	 */
	private Map<Double, List<FacetInfo>> getFacetInfosOfPage(Dimension page, int keyType) {
		List<FacetInfo> facetInfosOnPage = facetsOnPage.get(page);
		Map<Double, List<FacetInfo>> coordinatesMap = new HashMap<>();
		if ( (facetInfosOnPage == null) || (facetInfosOnPage.size() == 0) ) {
			return coordinatesMap;
		}
		for (FacetInfo info : facetInfosOnPage) {
			if (keyType == 0) {
				addToFacetInfoMap(coordinatesMap, new Double(info.getBound().getX()), info);
			}
			else {
				addToFacetInfoMap(coordinatesMap, new Double(info.getBound().getY()), info);
			}
		}
		return coordinatesMap;
	}

	/**
	 * Returns the facet value arrays in list order, or null for a page index never assigned; null
	 * entries are reported on standard output and skipped.
	 */
	private List getFacetsOfPage(Dimension p) {
		List facetInfos = facetsOnPage.get(p);
		if (facetInfos == null)
			return null;
		List<String[]> retFacets = new ArrayList<>();
		for (int i=0; i<facetInfos.size(); i++) {
			FacetInfo info = (FacetInfo)facetInfos.get(i);
			if (info == null){
				System.out.println("info==null");
			}
			else {
				retFacets.add(info.getFacet());
			}
		}
		return retFacets;
	}
	
	// translate a coordinate in output to an index on the page
	private int getPageIndex(double endLocation, double spacePerPage, double globalStart) {
		// Truncates toward zero: endLocation 1200, globalStart 100 and space 500.1 give 1100 /
		// 500.1 = 2.199, so the page index is 2.
		return (int)((endLocation - globalStart) / spacePerPage);
	}

	/**
	 * Counts distinct left X values as columns and distinct top Y values as rows, returning
	 * (columns, rows); it returns null for a page that was never assigned.
	 */
	private Dimension getSizeOfPage(Dimension page) {
		List<FacetInfo> facetInfosOnPage = facetsOnPage.get(page);
		if (facetInfosOnPage == null)
			return null;

		Set<Double> yCoordinates = new TreeSet<>();
		Set<Double> xCoordinates = new TreeSet<>();
		for (FacetInfo info : facetInfosOnPage) {
			yCoordinates.add(info.getBound().getY());
			xCoordinates.add(info.getBound().getX());
		}
		return new Dimension(xCoordinates.size(), yCoordinates.size());
	}

	private Visualization getVisualization() {
		// Without ideal sizing, prepare measures and queries the original visualization directly.
		if (!useIdealSize) {
			return vis;
		}
		// The clone keeps the measurement run separate from vis; user sources are copied so the
		// same data is available.
		Visualization vis2 =
			VisualizationFactory.getInstance().makeVisualization(
				vis.getSpecification().clone());
		((VisualizationImplementation)vis2).getUserSources().
			putAll(
			((VisualizationImplementation)vis).getUserSources()
		);
		return vis2;
	}

	private boolean isFirstPage(Dimension page){
		if (page.height == 0 && page.width ==0){
			return true;
		}
		return false;		
	}

	private boolean isLastPage(Dimension page){
		// The last page is the bottom-right corner of the grid, so pages in other corners still
		// get the bottom continuation text.
		if ((page.width  == pageCount.width - 1) &&		// page.width  starts from 0, therefore, minus 1
				(page.height == pageCount.height - 1)) {
			return true;
		}
		return false;		
	}

	/**
	 * Builds one where clause per non-null facet position, pairing position i with the i-th table
	 * facet variable; a null position adds no constraint.
	 */
	private IntersectSpecification makeIntersectSpec(
			final String[] s,
			final List<String> vars,
			VisualizationSpecification visSpec) {
		IntersectSpecification result = new IntersectSpecification();
		for ( int i = 0; i < s.length; i++) {
			if (s[i] != null) {
				result.addWhere(
					new WhereSpecification(
						(VariableSpecification)visSpec.getSpecification(vars.get(i)),
						new String[]{s[i]}
					)
				);
			}
		}
		return result;
	}

	// make a visualization for the specified page
	private VisualizationSpecification makePageVis(
		VisualizationSpecification base,
		final List        facets,
		final Dimension page)
	{
		// Works on a clone so the base specification and the original visualization stay unchanged
		// across pages.
		VisualizationSpecification top = base.clone();
		GraphSpecification graph =
			top.
				findDescendantsOfType(GraphSpecification.class)[0];
		// A facet layout is created if the clone has none, because the cell-property rule below is
		// attached to it.
		FacetLayoutSpecification layout = graph.getFacetLayoutChild();

		if (layout == null) {
			layout = new FacetLayoutSpecification();
			graph.setFacetLayoutChild(layout);
		}

		// One cell-properties rule gives the graph a zero width and height style, with
		// applyToConverse set; its union is filled below with one intersect for each facet on this
		// page.
		SetCellPropertiesSpecification setCellPropertiesSpec = new SetCellPropertiesSpecification();
		setCellPropertiesSpec.setApplyToConverse(Boolean.TRUE);
		UnionSpecification unionSpec = new UnionSpecification();
		setCellPropertiesSpec.setUnionChild(unionSpec);
		SetStyleSpecification setStyleSpec = new SetStyleSpecification();
		setStyleSpec.setTarget(graph);
		StyleSpecification styleSpec = new StyleSpecification();
		top.addStyle(styleSpec);
		styleSpec.setWidth(Length.ZERO);
		styleSpec.setHeight(Length.ZERO);
		setStyleSpec.setStyle(styleSpec);
		setCellPropertiesSpec.addCellProperty(setStyleSpec);
		layout.addSetCellProperties(setCellPropertiesSpec);

		// The order of these variables must match the positions in each facet value array, because
		// makeIntersectSpec pairs them by index.
		List<String> variables =
				ExpressionBuilder.getTableFacetVariables(graph.getFacetingChild());

		for (Iterator iterator = facets.iterator(); iterator.hasNext(); ) {
			String s[] = (String[])iterator.next();
			unionSpec.addIntersect(makeIntersectSpec(s, variables, top));
		}

		// Single-page output never gets continuation text.
		if (pageCount.width * pageCount.height > 1) {
			// Add continuation text
			if (topContinuationText != null && !isFirstPage(page)) {

				// If the specification already has a label frame, the top text is appended to the
				// first one found instead of adding a new frame.
				FrameSpecification frames[] = top.getFrameSpecifications();
				boolean found = false;
				for (int i = 0; i < frames.length; i++) {
					if (frames[i] instanceof LabelFrameSpecification) {
						LabelSpecification label = ((LabelFrameSpecification)frames[i]).getLabelChild();
						label.addText(topContinuationText);
						found = true;
						break;
					}
				}
				// Otherwise a title frame is created, pinned to the top of the page and sized to
				// its content, spanning the graph's left and right, with the graph's top attached
				// below it.
				if (!found) {
					LabelSpecification label = new LabelSpecification();
					label.setLabelPurpose(LabelPurposeType.TITLE);
					label.addText(topContinuationText);
					LabelFrameSpecification labelFrame = new LabelFrameSpecification(label);
					top.addFrame(labelFrame);
					
					LocationSpecification locationFixTop = new LocationSpecification(LocationPartType.TOP);
					locationFixTop.setFixedValue(Length.PERCENT_ZERO);
					LocationSpecification sizeToContentHeight = new LocationSpecification(LocationPartType.HEIGHT);
					sizeToContentHeight.setSizeToContent();
					 // custom label should have top fixed at top of page, and sized to contents
					labelFrame.addLocation(locationFixTop);
					labelFrame.addLocation(sizeToContentHeight);
					
					LocationSpecification locationSameLeft = new LocationSpecification(LocationPartType.LEFT);
					locationSameLeft.setSameAs(graph);
					LocationSpecification locationSameRight= new LocationSpecification(LocationPartType.RIGHT);
					locationSameRight.setSameAs(graph);
					// and have left and right the same as graph
					labelFrame.addLocation(locationSameLeft);
					labelFrame.addLocation(locationSameRight);
					// attach graph top to bottom of frame
					LocationSpecification locationAttachtoTop = new LocationSpecification(LocationPartType.TOP);
					locationAttachtoTop.setAttachedTo(labelFrame);
					graph.addLocation(locationAttachtoTop);
				}
			}

			// Add continuation text
			if (!isLastPage(page) && bottomContinuationText != null) {
				// Each page except the last gets a new footnote frame pinned to the bottom; the
				// graph's bottom is attached to the frame so the two do not overlap.
				LabelSpecification label = new LabelSpecification();
				label.setLabelPurpose(LabelPurposeType.FOOTNOTE);
				LabelFrameSpecification labelFrame = new LabelFrameSpecification(label);
				label.addText(bottomContinuationText);
				top.addFrame(labelFrame);
				LocationSpecification locationFixBottom = new LocationSpecification(LocationPartType.BOTTOM);
				locationFixBottom.setFixedValue(Length.PERCENT_100);
				LocationSpecification locationFixLeft = new LocationSpecification(LocationPartType.LEFT);
				locationFixLeft.setFixedValue(Length.PERCENT_ZERO);
				LocationSpecification sizeToContentWidth = new LocationSpecification(LocationPartType.WIDTH);
				sizeToContentWidth.setSizeToContent();
				LocationSpecification sizeToContentHeight = new LocationSpecification(LocationPartType.HEIGHT);
				sizeToContentHeight.setSizeToContent();
				LocationSpecification locationSameLeft = new LocationSpecification(LocationPartType.LEFT);  // label left with graph
				locationSameLeft.setSameAs(graph);
				LocationSpecification locationSameRight= new LocationSpecification(LocationPartType.RIGHT);// label right with graph
				locationSameRight.setSameAs(graph);
				// custom label should have:
				//   bottom fixed at bottom of page
				//   left fixed at left of page
				//   width and height the same as intrinsic
				//   left and right the same as graph
				labelFrame.addLocation(locationFixBottom);
				labelFrame.addLocation(locationFixLeft);
				labelFrame.addLocation(sizeToContentWidth);
				labelFrame.addLocation(sizeToContentHeight);
				labelFrame.addLocation(locationSameLeft);
				labelFrame.addLocation(locationSameRight);
				
				// attach graph bottom to top of frame
				LocationSpecification locationAttachtoBottom = new LocationSpecification(LocationPartType.BOTTOM);
				locationAttachtoBottom.setAttachedTo(labelFrame);
				graph.addLocation(locationAttachtoBottom);
				
			}
		}
		return top;
	}

	// perform initial configuration
	private void prepare(String id) throws VisualizationException {

		// Positions come from a full render, either of vis or of a fresh copy when useIdealSize is
		// set.
		Visualization v = getVisualization();
		int outputWidth  = v.getOutputWidth();
		int outputHeight = v.getOutputHeight();

		// Collects only items whose part is "cell", keeping facet values, shape and metadata
		// (which carries any PageBreakType).
		InformationProcessor infoP =
			InformationProcessor.getInfoProcessor(
				id,
				Collections.singletonMap(ItemInfo.PART_KEY, "cell"), // facet cells
				new ItemInfo.Key[]{ItemInfo.FACET_KEY, ItemInfo.SHAPE_KEY, ItemInfo.META_KEY}
			);
		v.runProcessor(infoP);
		ItemInfo[] items = infoP.getItems();
		if (items.length < 1) {
			throw new IllegalArgumentException(
				"Cannot use a page processor on chart that has no cells");
		}

		// The union of all cell bounds; everything outside it (axes, headers, titles) is treated
		// as fixed content repeated on every page.
		Rectangle2D cellBounds = getCellBounds(items);
		// calculate part of the visualization that is not in cells
		double fixedWidth  = outputWidth  - cellBounds.getWidth();
		// Example: output 1200 wide with cells spanning 1000 gives fixedWidth 200, so with
		// pageWidth 600 each page has 400.1 units for cells.
		double fixedHeight = outputHeight - cellBounds.getHeight();

		// Calculate the available cell space on each page
		// The term is added to ensure that a column/row boundary is not
		// exactly at pageWidth, which results in an extra page with just
		// that whitespace column/row
		double widthAvailableForCells  =
			pageWidth  - fixedWidth  + 0.1;
		double heightAvailableForCells =
			pageHeight - fixedHeight + 0.1;

		// The fixed area must fit on a page; otherwise no cell could be placed.
		if (  fixedWidth   >  pageWidth ||
			  fixedHeight  >  pageHeight) {
			throw new IllegalArgumentException(
				"Cannot fit even a single cell on a page"
			);
		} 

		// create facetsOnPage structure
		facetsOnPage = new HashMap<>();
		// adjust cell layout for possibly different size for first page
		if (firstPageWidth > 0 && firstPageHeight > 0) {
			if (firstPageWidth < pageWidth) {// can't be wider than usual
				SortedSet<Double> breaks = new TreeSet<>();
				// The extra break is placed firstPageWidth past the left edge of the cells and is
				// handled like any marked break.
				breaks.add(new Double(cellBounds.getX() + firstPageWidth));
				adjustLocationsForHorizontalBreaks(items, widthAvailableForCells, cellBounds.getX(), breaks);
			}

			if (firstPageHeight < pageHeight) { // can't be taller than usual
				SortedSet<Double> breaks = new TreeSet<>();
				breaks.add(new Double(cellBounds.getY() + firstPageHeight));
				adjustLocationsForVerticalBreaks(items, heightAvailableForCells, cellBounds.getY(), breaks);
			}
		}

		// adjust the cell layout so that keep together left breaks are obeyed
		adjustLocationsForKeepTogetherLeftBreaks(items, widthAvailableForCells, cellBounds.getX());

		// adjust the cell layout so that keep together top breaks are obeyed
		adjustLocationsForKeepTogetherTopBreaks(items, heightAvailableForCells, cellBounds.getY());
		
		// adjust the cell layout so that horizontal breaks are obeyed
		adjustLocationsForHorizontalBreaks(items, widthAvailableForCells, cellBounds.getX());

		// adjust the cell layout so that vertical breaks are obeyed
		adjustLocationsForVerticalBreaks(items, heightAvailableForCells, cellBounds.getY());
		
		// calculate which page each facet is in
		int maxIndexH = 0, maxIndexV=0;
		// Runs after every shift has been applied to the items' shapes, so pages are taken from
		// the final positions.
		for (ItemInfo item : items) {
			Rectangle2D b     = getBounds(item);
			// A cell goes on the page where its right and bottom edges fall; a cell from 380 to
			// 420 with space 400.1 from 0 lands in page column 1.
			int indexH = getPageIndex(b.getMaxX(), widthAvailableForCells, cellBounds.getX());
			int indexV = getPageIndex(b.getMaxY(), heightAvailableForCells, cellBounds.getY());
			Dimension p = new Dimension(indexH, indexV);
			addToFacetsOnPage(p, getFacetInfo(item));
			maxIndexH = Math.max(maxIndexH, indexH);
			maxIndexV = Math.max(maxIndexV, indexV);
		}
		// handle orphan/widow lines
		reviseFacetsOnPage(maxIndexH, maxIndexV);
		// set size in pages
		calculatePageCount();
	}

	/**
	 * Takes the largest page index in each direction plus one, over every key including emptied
	 * pages; keys (0,0), (1,0) and (1,2) give 2 columns by 3 rows.
	 */
	private void calculatePageCount(){
		// set size in pages
		pageCount = new Dimension(1, 1);
		for (Dimension d : facetsOnPage.keySet()) {
			pageCount.width  = Math.max(pageCount.width,  d.width  + 1);
			pageCount.height = Math.max(pageCount.height, d.height + 1);
		}
	}
	// adjust rows/columns between pages due to widow-orphan settings
	private void reviseFacetsOnPage(int maxIndexH, int maxIndexV){
		// Only the bottom-right page is measured, and its count then decides the change for the
		// whole last row or column of pages.
		Dimension lastPage = new Dimension(maxIndexH, maxIndexV);
		Dimension sizeOfLastPage = getSizeOfPage(lastPage);
		if (sizeOfLastPage == null) {
			return;
		}
		int rowsOfLastPage = (int)sizeOfLastPage.getHeight();
		int columnsOfLastPage = (int)sizeOfLastPage.getWidth();

		if (rowsOfLastPage == 0 || columnsOfLastPage == 0) {
			return;
		}
		// Rows are checked first, so columns are rebalanced only when the last page already has
		// enough rows.
		if (widowOrphanLines <= rowsOfLastPage && widowOrphanLines <= columnsOfLastPage) {
			return;
		}
		else if (widowOrphanLines > rowsOfLastPage) {
			if (maxIndexV == 0) {
				return;
			}
			Dimension preLastPage = new Dimension(maxIndexH, maxIndexV - 1);
			Dimension sizeOfPreLastPage = getSizeOfPage(preLastPage);
			// Rows are taken from the page directly above the last one.
			int rowsOfPreLastPage = (int)sizeOfPreLastPage.getHeight();
			// Skipped if both pages cannot keep enough rows: with 3 lines, 1 last row and 6 rows
			// above, 6 > 7 is false, so 2 rows move; with 4 rows above, 6 > 5 is true and nothing
			// changes.
			if (2 * widowOrphanLines > rowsOfLastPage + rowsOfPreLastPage) {
				return;
			}
			int rowsDiff = widowOrphanLines - rowsOfLastPage;
			reviseRowsOnPages(maxIndexH, maxIndexV, rowsDiff);
		}
		else {
			if ( widowOrphanLines > columnsOfLastPage) {
				if (maxIndexH == 0) {
					return;
				}
				Dimension preLastPage = new Dimension(maxIndexH - 1, maxIndexV);
				Dimension sizeOfPreLastPage = getSizeOfPage(preLastPage);
				int columnsOfPreLastPage = (int)sizeOfPreLastPage.getWidth();
				// Same balance test for columns, using the page to the left of the last page.
				if (2 * widowOrphanLines > columnsOfLastPage + columnsOfPreLastPage) {
					return;
				}
				int columnsDiff = widowOrphanLines - columnsOfLastPage;
				reviseColumnsOnPages(maxIndexH, maxIndexV, columnsDiff);
			}
		}
	}
	private void reviseRowsOnPages(int maxIndexH, int maxIndexV, int rowsDiff){
		// Applies the same row count to every page column in the last page row, so rows stay
		// aligned across columns.
		for (int i=0; i<=maxIndexH; i++) {
			reviseRowsOnPage(i, maxIndexV, rowsDiff);
		}
	}
	private void reviseRowsOnPage(int indexH, int maxIndexV, int rowsDiff){
		Dimension preLastPage = new Dimension(indexH, maxIndexV - 1);
		Dimension lastPage    = new Dimension(indexH, maxIndexV);

		// Both pages are regrouped by row, keyed by each cell's top Y.
		Map facetInfosOfPreLastPage = getFacetInfosOfPage(preLastPage, 1);	// 1 means by yCoordinates

		Map facetInfosOfLastPage = getFacetInfosOfPage(lastPage, 1);
		
		Double yCoordinates[] = (Double [])facetInfosOfPreLastPage.keySet().toArray(new Double[0]);
		// Sorted ascending, so the last rowsDiff keys are the bottom rows of the page above, which
		// move down to the last page.
		Arrays.sort(yCoordinates);
		for (int i=0; i<rowsDiff; i++) {
			Double yCoordinate = yCoordinates[yCoordinates.length - 1 - i]; 
			facetInfosOfLastPage.put(yCoordinate, 	facetInfosOfPreLastPage.get(yCoordinate));
			facetInfosOfPreLastPage.remove(yCoordinate);
		}
		
		// Both pages must already have lists in facetsOnPage, because updateFacetsOnPage clears
		// the existing list.
		updateFacetsOnPage(preLastPage, facetInfosOfPreLastPage);
		updateFacetsOnPage(lastPage, facetInfosOfLastPage);
	}

	private void reviseColumnsOnPages(int maxIndexH, int maxIndexV, int columnsDiff){
		// Applies the same column count to every page row in the last page column.
		for (int i=0; i<=maxIndexV; i++) {
			reviseColumnsOnPage(maxIndexH, i, columnsDiff);
		}
	}
	
	private void reviseColumnsOnPage(int maxIndexH, int indexV, int columnsDiff){
		Dimension preLastPage = new Dimension(maxIndexH - 1, indexV);
		Dimension lastPage    = new Dimension(maxIndexH, indexV);
		Map facetInfosOfPreLastPage = getFacetInfosOfPage(preLastPage, 0);	// 0 means by xCoordinates
		Map facetInfosOfLastPage = getFacetInfosOfPage(lastPage, 0);
		// Regrouped by column, keyed by left X; after sorting, the rightmost columns of the page
		// to the left move to the last page.
		Double xCoordinates[] = (Double [])facetInfosOfPreLastPage.keySet().toArray(new Double[0]);

		Arrays.sort(xCoordinates);
		for (int i=0; i<columnsDiff; i++) {
			Double xCoordinate = xCoordinates[xCoordinates.length - 1 - i]; 
			facetInfosOfLastPage.put(xCoordinate, facetInfosOfPreLastPage.get(xCoordinate));
			facetInfosOfPreLastPage.remove(xCoordinate);
		}
		updateFacetsOnPage(lastPage, facetInfosOfLastPage);
		updateFacetsOnPage(preLastPage, facetInfosOfPreLastPage);
	}

	// update the specificPage from the map
	private void updateFacetsOnPage(Dimension page, Map facetsMap) {
		// The existing list is refilled in place, so the map keeps the same list object. Cell
		// order follows the map's key iteration, not position.
		List<FacetInfo> facetInfosOnPage = facetsOnPage.get(page);
		facetInfosOnPage.clear();
		Double keys[] = (Double[])facetsMap.keySet().toArray(new Double[0]);
		for (int i=0; i<keys.length; i++) {
			List value = (List)facetsMap.get(keys[i]);
			if (value != null) {
				facetInfosOnPage.addAll(value);
			}
		}
	}

	/**
	 * Keeps runs of adjacent cells marked KEEP_TOGETHER_LEFT on one page. If a run crosses a page
	 * boundary, a break is forced at the run's first left edge, and the search restarts because
	 * every position may have changed.
	 */
	private void adjustLocationsForKeepTogetherLeftBreaks(
			ItemInfo[] items, 
			double spaceAvailableForCells, 
			double globalStart) {
		
		boolean finished = false;
		
		while (!finished) {		
			Map<Double, ItemInfo> result = new HashMap<Double, ItemInfo>();
			getMarkedItems(items, result, PageBreakType.KEEP_TOGETHER_LEFT);
			// At least two marked cells, with distinct truncated left edges, are needed to form a
			// run.
			if (result.size() <= 1)
				return;
			
			ArrayList<ArrayList<ItemInfo>> blocks = buildBlocks(result, PageBreakType.KEEP_TOGETHER_LEFT);

			SortedSet<Double> breaks = new TreeSet<>();
			boolean breakatFirstIteminBlock = false;
			
			for (ArrayList<ItemInfo> block : blocks) {
				// A block with one cell has nothing to keep together.
				if (block.size() <= 1)
					continue;
				
				Double minX = Double.NaN;
				boolean firsttime = true;
				int pageLocationH = 0;
				
				for (int i = 0; i < block.size(); i ++) {
					ItemInfo item = block.get(i);
					Rectangle2D rect = getBounds(item);
					if (firsttime) {
						firsttime = false;
						minX = rect.getX();
						pageLocationH = getPageIndex(rect.getMaxX(), spaceAvailableForCells, globalStart);
						// If the first cell's left edge, minus the page index times the page
						// space, is less than its width, the block is left as it is.
						if (minX - pageLocationH * spaceAvailableForCells < rect.getWidth())
							break;
					}
					else {
						// A later cell whose right edge falls on a different page forces a break
						// at the block's left edge, so the whole block moves to the next page.
						if (pageLocationH != getPageIndex(rect.getMaxX(), spaceAvailableForCells, globalStart)) {
							breakatFirstIteminBlock = true;
							breaks.add(minX);
							adjustLocationsForHorizontalBreaks(items, spaceAvailableForCells, globalStart, breaks);
						}
						if (breakatFirstIteminBlock)
							break;
					}
				}
			}
			// Positions changed, so the marked cells and their blocks are rebuilt from scratch.
			if (breakatFirstIteminBlock)
				continue;
			finished = true;
		}
	}

	/**
	 * Vertical counterpart for KEEP_TOGETHER_TOP: runs of marked cells stacked closely are moved
	 * together to the next page when they would span a page boundary.
	 */
	private void adjustLocationsForKeepTogetherTopBreaks(
			ItemInfo[] items, 
			double spaceAvailableForCells, 
			double globalStart) {
		
		boolean finished = false;
		
		while (!finished) {		
			Map<Double, ItemInfo> result = new HashMap<Double, ItemInfo>();
			getMarkedItems(items, result, PageBreakType.KEEP_TOGETHER_TOP);
			if (result.size() <= 1)
				return;
			
			ArrayList<ArrayList<ItemInfo>> blocks = buildBlocks(result, PageBreakType.KEEP_TOGETHER_TOP);

			SortedSet<Double> breaks = new TreeSet<>();
			boolean breakatFirstIteminBlock = false;
			
			for (ArrayList<ItemInfo> block : blocks) {
				if (block.size() <= 1)
					continue;
				
				Double minY = Double.NaN;
				boolean firsttime = true;
				int pageLocationV = 0;
				
				for (int i = 0; i < block.size(); i ++) {
					ItemInfo item = block.get(i);
					Rectangle2D rect = getBounds(item);
					if (firsttime) {
						firsttime = false;
						minY = rect.getY();
						pageLocationV = getPageIndex(rect.getMaxY(), spaceAvailableForCells, globalStart);
						// Same test as the left version, using the top edge, the height and the
						// page index of the bottom edge.
						if (minY - pageLocationV * spaceAvailableForCells < rect.getHeight())
							break;
					}
					else {
						if (pageLocationV != getPageIndex(rect.getMaxY(), spaceAvailableForCells, globalStart)) {
							breakatFirstIteminBlock = true;
							breaks.add(minY);
							adjustLocationsForVerticalBreaks(items, spaceAvailableForCells, globalStart, breaks);
						}
						if (breakatFirstIteminBlock)
							break;
					}
				}
			}
			if (breakatFirstIteminBlock)
				continue;
			finished = true;
		}		
	}

	/**
	 * Sorts marked cells by their key position and chains them into blocks. The next cell joins
	 * the current block when the gap to it is smaller than the current cell's width (or height for
	 * TOP breaks).
	 */
	private ArrayList<ArrayList<ItemInfo>> buildBlocks(
			Map<Double, ItemInfo> result,
			PageBreakType type) {
		
		Double[] minPositions = new Double[result.size()];
		Iterator<Double> keys = result.keySet().iterator();
		int index = 0;
		while (keys.hasNext()) {
			minPositions[index++] = keys.next();
		}
		
		Arrays.sort(minPositions);
		
		ArrayList<ArrayList<ItemInfo>> blocks = new ArrayList<ArrayList<ItemInfo>>();
		ArrayList<ItemInfo> currentBlock = new ArrayList<ItemInfo>();
		// Reads the first key, so result must not be empty; callers return early unless it holds
		// at least two cells.
		currentBlock.add(result.get(minPositions[0]));
		blocks.add(currentBlock);
		
		for (int i = 0; i <= minPositions.length - 2; i++) {
			ItemInfo currentItem = result.get(minPositions[i]);
			ItemInfo nextItem = result.get(minPositions[i + 1]);
			if (PageBreakType.KEEP_TOGETHER_LEFT == type) {
				// Example: with 100-wide cells, a cell at 0–100 followed by one starting at 150
				// (gap 50) joins the block, but one starting at 250 (gap 150) starts a new block.
				if (getBounds(nextItem).getMinX() - getBounds(currentItem).getMaxX() < getBounds(currentItem).getWidth()) {
					currentBlock.add(nextItem);
				}
				else {
					ArrayList<ItemInfo> temp = new ArrayList<ItemInfo>();
					temp.add(nextItem);
					currentBlock = temp;
					blocks.add(currentBlock);
				}
			}
			else if(PageBreakType.KEEP_TOGETHER_TOP == type) {
				if (getBounds(nextItem).getMinY() - getBounds(currentItem).getMaxY() < getBounds(currentItem).getHeight()) {
					currentBlock.add(nextItem);
				}
				else {
					ArrayList<ItemInfo> temp = new ArrayList<ItemInfo>();
					temp.add(nextItem);
					currentBlock = temp;
					blocks.add(currentBlock);
				}
			}
		}
		return blocks;
	}
	
	/**
	 * Unlike getBreaks, the type must match exactly. Keys are left or top edges truncated to whole
	 * units, so cells sharing a truncated edge overwrite each other and the last one wins.
	 */
	private void getMarkedItems(ItemInfo[] items, Map<Double, ItemInfo> result, PageBreakType type) {
		for (ItemInfo info : items) {
			Map map = (Map)info.get(ItemInfo.META_KEY);
			if (map != null) {
				String typeString = (String)map.get("PageBreakType"); 
				if (type.toString().equals(typeString)) {
					Rectangle2D b = getBounds(info);
					if (type == PageBreakType.KEEP_TOGETHER_LEFT)
						result.put(new Double((int)b.getMinX()), info);
					else if (type == PageBreakType.KEEP_TOGETHER_TOP)
						result.put(new Double((int)b.getMinY()), info);
				}
			}
		}
	}
	
	/**
	 * A cell's facet values, its final bounds and its break type, kept per page. Equality compares
	 * the facet arrays by content, the bounds and the break type, and the add helpers use it to
	 * drop duplicates.
	 */
	static class FacetInfo {
		private String facet[];
		private Rectangle2D bound;
		private String breaktype;
		
		public FacetInfo(String facet[], Rectangle2D bound, String breaktype) {
			this.facet = facet;
			this.bound = bound;
			this.breaktype = breaktype;
		}
		
		public Rectangle2D getBound() {
			return bound;
		}
		
		public String[] getFacet() {
			return facet;
		}
		
		public String getBreaktype() {
			return breaktype;
		}
		
		public boolean equals(Object obj) {
			if (!(obj instanceof FacetInfo))
				return false;
			FacetInfo tempInfo = (FacetInfo)obj;
			if (!Arrays.equals(tempInfo.getFacet(), this.facet))
				return false;
			if (!(this.getBound().equals(tempInfo.getBound())))
				return false;
			if (!(this.getBreaktype().equals(tempInfo.getBreaktype())))
				return false;
			return true;
		}
	}
}
