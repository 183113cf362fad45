/*
 * Computes page break positions along one axis for a grid of cell items. Vertical works on Y with
 * rows, and Horizontal works on X with columns. Each subclass constructor sorts the items by far
 * edge, clusters them into rows or columns, and gathers keep-together and user-break groups by
 * set-cell property. It then hands all of this to makePageBreaks, which starts from evenly spaced
 * natural breaks and moves them so that no unbreakable unit straddles a break, hard breaks fall
 * right after their rows, and the trailing rows stay together. The positions are trimmed into
 * pageBreaks, and getPageIndex then maps an item's far edge to a page number.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.exception.VisualizationKeepTogetherException;
import com.qualara.vis.exception.VisualizationWidowsAndOrphansException;
import com.qualara.vis.specification.facet.PageBreakType;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Range;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
abstract class PageIndexer {

    /**
     * Collects the rows that share one set-cell property id for a given break type. Rows are
     * sorted lazily by start, and each add resets the sort flag and the cached range.
     */
    static class PageBreakGroup implements Rangeable {

        private final String setCellId;
        private final PageBreakType type;

        private List<Row> group;
        private boolean isSorted;
        private Range range;

        PageBreakGroup(String setCellId, PageBreakType type) {
            super();
            this.setCellId = setCellId;
            this.type = type;
            group = new ArrayList<Row>();
        }

        /**
         * True when the other unit ends on the same Row object as this group, compared by
         * identity. For a Row this means it is this group's last row; for a group it means both
         * share a last row. Any other Rangeable gives false.
         */
        public boolean breakAfter(Rangeable other) {
            boolean result = false;
            if (other instanceof Row)
                result = getLast() == other;
            else if (other instanceof PageBreakGroup) {
                PageBreakGroup otherGroup = (PageBreakGroup) other;
                result = getLast() == otherGroup.getLast();
            }
            return result;
        }

        private void clearSortAndRange() {
            isSorted = false;
            range = null;
        }

        /**
         * Returns the last row in start order, or null for an empty group. Sorting first makes the
         * result depend on start positions, not on insertion order.
         */
        private Row getLast() {
            if (group.isEmpty())
                return null;
            sortIfNeeded();
            return (Row) group.get(group.size() - 1);
        }

        public void add(Row o) {
            group.add(o);
            clearSortAndRange();
        }

        public boolean contains(Row o) {
            return group.contains(o);
        }

        public boolean isEmpty() {
            return group.isEmpty();
        }

        /**
         * Spans from the first sorted row's start to the last sorted row's end and is cached until
         * the next add. An empty group yields null.
         */
        public Range getRange() {
            if (range == null) {
                sortIfNeeded();
                if (!group.isEmpty()) {
                    Row rMin = (Row) group.get(0);
                    Row rMax = (Row) group.get(group.size() - 1);
                    range = new Range(rMin.getMin(), rMax.getMax());
                }
            }
            return range;
        }

        private void sortIfNeeded() {
            if (!isSorted) {
                Collections.sort(group);
                isSorted = true;
            }
        }

    }

    /**
     * A band of cell items kept in insertion order. Vertical.setup adds them in ascending bottom
     * order, so the first and last items supply the band's start and end.
     */
    static class Row implements Comparable, Rangeable {

        List<PageContent.CellItem> items;
        /**
         * Cache for getFacets, where null means not yet computed; add clears it.
         */
        String commonFacets[];

        protected Row() {
            items = new ArrayList<PageContent.CellItem>();
        }

        /**
         * Top of the first item added, used as the row's start for sorting and for ranges.
         */
        public double getMin() {
            return ((PageContent.CellItem) items.get(0)).getBounds().getMinY();
        }

        void add(PageContent.CellItem item) {
            items.add(item);
            commonFacets = null;
        }

        String[] getFacets() {
            if (commonFacets == null)
                commonFacets = makeCommonFacets();
            return commonFacets;
        }

        /**
         * Starts from a copy of the first item's facets and blanks each position where any item
         * differs, so [A,B] and [A,C] give [A,null]. Positions past the shorter array are left as
         * they are. An empty row gives null, which getFacets then recomputes on every call.
         */
        private String[] makeCommonFacets() {
            if (items.isEmpty())
                return null;
            String facets[] = (String[]) ((PageContent.CellItem) items.get(0)).getFacet().clone();
            for (Iterator it = items.iterator(); it.hasNext(); ) {
                PageContent.CellItem item = (PageContent.CellItem) it.next();
                String curFacets[] = item.getFacet();
                for (int i = 0; i < curFacets.length && i < facets.length; i++)
                    if (facets[i] != null && !facets[i].equals(curFacets[i]))
                        facets[i] = null;

            }

            return facets;
        }

        /**
         * Bottom of the first item added, which under setup's ascending order is the smallest end
         * in the row.
         */
        double getLowestEnd() {
            return ((PageContent.CellItem) items.get(0)).getBounds().getMaxY();
        }

        /**
         * Bottom of the last item added, which is the largest under setup's ascending order.
         */
        protected double getMax() {
            return ((PageContent.CellItem) items.get(items.size() - 1)).getBounds().getMaxY();
        }

        protected boolean isUserBreak() {
            return hasBreak(PageBreakType.BELOW.toString());
        }

        /**
         * Break type whose set-cell properties tie rows into keep-together groups. Column
         * overrides this and the other type methods for the horizontal axis.
         */
        protected PageBreakType getKeepTogetherType() {
            return PageBreakType.KEEP_TOGETHER_TOP;
        }

        protected PageBreakType getUserBreakType() {
            return PageBreakType.BELOW;
        }

        public Range getRange() {
            return new Range(getMin(), getMax());
        }

        /**
         * True if any item carries the given break type, matched through its string form.
         */
        boolean hasBreak(String breakType) {
            for (Iterator it = items.iterator(); it.hasNext(); ) {
                PageContent.CellItem item = (PageContent.CellItem) it.next();
                if (item.containsBreak(breakType))
                    return true;
            }

            return false;
        }

        boolean isKeepTogether() {
            return hasBreak(PageBreakType.KEEP_TOGETHER_TOP.toString());
        }

        /**
         * Orders rows by start. Rounding the difference away from zero keeps fractional gaps from
         * truncating to 0, so -0.3 gives -1, 0.3 gives 1, and equal starts give 0. Against a
         * non-Row it returns -1.
         */
        public int compareTo(Object obj) {
            if (obj instanceof Row) {
                Row r2 = (Row) obj;
                double diff = getMin() - r2.getMin();
                if (diff < 0)
                    return (int) Math.floor(diff);
                else
                    return (int) Math.ceil(diff);
            } else {
                return -1;
            }
        }

        /**
         * Collects the non-null set-cell property ids of every item carrying the given break type.
         * Duplicates collapse in the set, and these ids key the groups built in makePageBreakMap.
         */
        Set<String> getSetCellPropertiesForBreaks(PageBreakType pbt) {
            String breakType = pbt.toString();
            Set<String> setCellProperties = new HashSet<String>();
            for (Iterator it = items.iterator(); it.hasNext(); ) {
                PageContent.CellItem item = (PageContent.CellItem) it.next();
                if (item.containsBreak(breakType)) {
                    String sp[] = item.getSetCellProperties();
                    if (sp != null) {
                        String props[] = sp;
                        int len = props.length;
                        for (int j = 0; j < len; j++) {
                            String setCellProp = props[j];
                            if (setCellProp != null)
                                setCellProperties.add(setCellProp);
                        }

                    }
                }
            }

            return setCellProperties;
        }

        /**
         * Works like getSetCellPropertiesForBreaks but stops at the first item carrying the break
         * whose properties include propertyName.
         */
        boolean isSetCellProperties(String propertyName, PageBreakType pbt) {
            String breakType = pbt.toString();
            for (Iterator it = items.iterator(); it.hasNext(); ) {
                PageContent.CellItem item = (PageContent.CellItem) it.next();
                if (item.containsBreak(breakType)) {
                    String sp[] = item.getSetCellProperties();
                    if (sp != null) {
                        String props[] = sp;
                        int len = props.length;
                        for (int j = 0; j < len; j++) {
                            String setCellProp = props[j];
                            if (propertyName.equals(setCellProp))
                                return true;
                        }

                    }
                }
            }

            return false;
        }
    }

    /**
     * Applies the Row logic on the X axis, using left keep-together breaks and right user breaks;
     * Horizontal.setup builds these.
     */
    static class Column extends Row {

        boolean isKeepTogether() {
            return hasBreak(PageBreakType.KEEP_TOGETHER_LEFT.toString());
        }

        protected boolean isUserBreak() {
            return hasBreak(PageBreakType.RIGHT.toString());
        }

        protected PageBreakType getKeepTogetherType() {
            return PageBreakType.KEEP_TOGETHER_LEFT;
        }

        protected PageBreakType getUserBreakType() {
            return PageBreakType.RIGHT;
        }

        public double getMin() {
            return ((PageContent.CellItem) items.get(0)).getBounds().getMinX();
        }

        double getLowestEnd() {
            return ((PageContent.CellItem) items.get(0)).getBounds().getMaxX();
        }

        protected double getMax() {
            return ((PageContent.CellItem) items.get(items.size() - 1)).getBounds().getMaxX();
        }

    }

    static class Horizontal extends PageIndexer {

        /**
         * The page size serves as the first break position, and the later pages are
         * sizeAvailableForCells apart.
         */
        Horizontal(double sizeAvailableForCells, int pageSize, PageContent.CellItem items[], int widowsAndOrphans)
                throws VisualizationWidowsAndOrphansException, VisualizationKeepTogetherException {
            super(sizeAvailableForCells, pageSize, widowsAndOrphans);
            setup(items);
        }

        int getPageIndex(PageContent.CellItem item) {
            return getPageIndex(item.getBounds().getMaxX());
        }

        private void setup(PageContent.CellItem items[]) throws VisualizationWidowsAndOrphansException, VisualizationKeepTogetherException {
            if (items == null || items.length == 0)
                return;
            // Sorting a copy leaves the caller's array order unchanged. The ascending right-edge
            // order is what the column grouping below relies on.
            items = (PageContent.CellItem[]) items.clone();
            Arrays.sort(items, new Comparator<PageContent.CellItem>() {

                public int compare(PageContent.CellItem item1, PageContent.CellItem item2) {
                    return Double.compare(item1.getBounds().getMaxX(), item2.getBounds().getMaxX());
                }

            });
            // items whose right edges lie within maxError of the furthest edge so far share a column
            double maxError = 2D;
            List<Column> columns = new ArrayList<PageIndexer.Column>();
            PageIndexer.Column column = null;
            // Furthest right edge seen so far; after the loop it is the total width passed to
            // makePageBreaks.
            double startLinePos = 0.0D;
            for (Iterator it = Arrays.asList(items).iterator(); it.hasNext(); ) {
                PageContent.CellItem item = (PageContent.CellItem) it.next();
                double maxX = item.getBounds().getMaxX();
                // A new column starts when this right edge is more than maxError past the furthest
                // edge so far, or when no column exists yet.
                if (column == null || maxX - startLinePos > maxError) {
                    column = new PageIndexer.Column();
                    columns.add(column);
                }
                column.add(item);
                // Tracking the furthest edge rather than the column's first edge lets a column
                // grow by chaining. Right edges 10, 11.5 and 13 share one column because each step
                // is 1.5, while 20 then opens another.
                startLinePos = Math.max(startLinePos, maxX);
            }

            Collection<PageBreakGroup> gs[] = makePageBreakGroups(columns);
            // Columns pass false for pagesInCss, so the span check in shiftForWidowsAndOrphans
            // does not apply, and false for areRows, which goes to the keep-together exception.
            Double rawBreaks[] = makePageBreaks(columns, startLinePos, false, gs[0], gs[1], false);
            pageBreaks = convertAndTrim(rawBreaks);
        }

    }

    static class Vertical extends PageIndexer {

        Vertical(boolean firstPageSizeSpecified, double sizeAvailableForCells, int sizeOfFirstPage, int sizeOfOtherPage,
                PageContent.CellItem items[], int widowsAndOrphans)
                throws VisualizationWidowsAndOrphansException, VisualizationKeepTogetherException {

            super(sizeAvailableForCells, sizeOfFirstPage, widowsAndOrphans);
            // The first break sits at sizeOfFirstPage only when the caller marks it as specified.
            // Otherwise sizeOfOtherPage replaces the value the superclass constructor stored.
            firstPageSize = !firstPageSizeSpecified ? sizeOfOtherPage : sizeOfFirstPage;
            setup(items);
        }

        int getPageIndex(PageContent.CellItem item) {
            return getPageIndex(item.getBounds().getMaxY());
        }

        private void setup(PageContent.CellItem items[]) throws VisualizationWidowsAndOrphansException, VisualizationKeepTogetherException {
            if (items == null || items.length == 0)
                return;
            items = (PageContent.CellItem[]) items.clone();
            Arrays.sort(items, new Comparator<PageContent.CellItem>() {

                public int compare(PageContent.CellItem item1, PageContent.CellItem item2) {
                    return Double.compare(item1.getBounds().getMaxY(), item2.getBounds().getMaxY());
                }

            });
            // items whose bottom edges lie within maxError of the lowest edge so far share a row
            double maxError = 2D;
            List<Row> rows = new ArrayList<PageIndexer.Row>();
            PageIndexer.Row row = null;
            double start = 0.0D;
            for (Iterator it = Arrays.asList(items).iterator(); it.hasNext(); ) {
                PageContent.CellItem item = (PageContent.CellItem) it.next();
                double maxY = item.getBounds().getMaxY();
                if (row == null || maxY - start > maxError) {
                    row = new PageIndexer.Row();
                    rows.add(row);
                }
                row.add(item);
                // start ends as the lowest bottom edge seen, which becomes the total height passed
                // on.
                start = Math.max(start, maxY);
            }

            Collection<PageBreakGroup> gs[] = makePageBreakGroups(rows);
            // Rows pass true for pagesInCss, so shiftForWidowsAndOrphans also rejects a trailing
            // block taller than one page.
            Double rawBreaks[] = makePageBreaks(rows, start, true, gs[0], gs[1], true);
            pageBreaks = convertAndTrim(rawBreaks);
        }

    }

    /**
     * Lets single rows and whole groups be sorted and placed as the same kind of unbreakable unit.
     */
    interface Rangeable {

        Range getRange();
    }

    /**
     * Spacing between natural breaks after the first, and also the largest span a keep-together
     * unit may have.
     */
    protected double sizeAvailableForCells;
    /**
     * Position of the first natural break.
     */
    protected int firstPageSize;
    /**
     * Number of trailing rows that must stay on one page.
     */
    protected int widowsAndOrphans;

    /**
     * Ascending break positions set by setup; stays null when there are no items.
     */
    protected double pageBreaks[];

    abstract int getPageIndex(PageContent.CellItem cellitem);

    /**
     * The constructor is private, so only the nested Horizontal and Vertical subclasses can build
     * an indexer.
     */
    private PageIndexer(double sizeAvailableForCells, int sizeOfFirstPage, int widowsAndOrphans) {
        this.sizeAvailableForCells = sizeAvailableForCells;
        this.widowsAndOrphans = widowsAndOrphans;
        firstPageSize = sizeOfFirstPage;
    }

    /**
     * Returns the index of the first break lying strictly past the position, or the break count
     * when none does. With breaks 100 and 300, position 150 is page 1 and position 300 is page 2.
     */
    int getPageIndex(double separator) {
        for (int i = 0; i < pageBreaks.length; i++)
            if (separator < pageBreaks[i])
                return i;

        return pageBreaks.length;
    }

    /**
     * Moves breaks so the unit spanning range does not straddle one, starting from the first break
     * past the unit's end. If the break before that lies more than epsilon past the unit's start,
     * the unit is cut. That break and all later ones then shift back to just after the unit's
     * start, or to a preferred facet break when that leaves a page more than half full. A hard
     * break then pulls the following break up to just past the unit's end.
     */
    void findPage(Range range, Rangeable existingPointsCandidates[], Double newPoints[], double totalSize, boolean isHardBreak) {
        int epsilon = 2;
        double endPoint = range.getMax();
        for (int i = 0; i < newPoints.length; i++)
            if (newPoints[i] > endPoint) {
                if (i > 0) {
                    double startPoint = range.getMin();
                    // The earlier break is before the unit's start or within epsilon past it, so
                    // the unit is not split and only a hard break may apply.
                    if (newPoints[i - 1] < startPoint + (double) epsilon) {
                        handleHardBreak(newPoints, totalSize, endPoint, i, isHardBreak);
                        return;
                    }
                    // This is a negative shift that puts break i-1 at 0.1 past the unit's start.
                    // With start 480 and break 500 the delta is -19.9, and the break lands at
                    // 480.1.
                    double delta = (startPoint - newPoints[i - 1]) + 0.10000000000000001D;
                    Rangeable candidate = null;
                    // Picks the last preferred break starting at or before the unit's start. The
                    // scan stops at the first one past it, so it expects the candidates in
                    // ascending start order.
                    for (int j = 0; j < existingPointsCandidates.length; j++)
                        if (existingPointsCandidates[j].getRange().getMin() <= startPoint)
                            candidate = (Rangeable) existingPointsCandidates[j];
                        else
                            break;

                    if (candidate != null) {
                        double targetMin = candidate.getRange().getMin();
                        // Length of the page that would end at the candidate's start, measured
                        // from the break before i-1, or from zero on the first page.
                        double extraDelta = i != 1 ?
                                targetMin - newPoints[i - 2].doubleValue() :
                                targetMin;
                        // The candidate is used only when that page would exceed half of
                        // sizeAvailableForCells. With page size 500, an earlier break at 100 and a
                        // candidate start of 400, the page is 300 long, so break i-1 moves to
                        // 400.1.
                        if (extraDelta > sizeAvailableForCells / 2D) {
                            extraDelta = (targetMin - newPoints[i - 1]) + 0.10000000000000001D;
                            delta = extraDelta;
                        }
                    }
                    shiftPageBreaksAddBreakIfNeeded(newPoints, i - 1, delta, totalSize);
                    // The break at i has already been shifted by the same delta before the
                    // hard-break check reads it.
                    handleHardBreak(newPoints, totalSize, endPoint, i, isHardBreak);
                } else {
                    // The unit ends before the first break, so no break lies inside it.
                    handleHardBreak(newPoints, totalSize, endPoint, i, isHardBreak);
                }
                return;
            }

    }

    /**
     * For a hard break, moves break i to 0.1 past the unit's end and shifts every later break by
     * the same amount, so the next unit starts a new page.
     */
    private void handleHardBreak(Double newPoints[], double totalSize, double endPoint, int i, boolean isHardBreak) {
        if (isHardBreak) {
            double delta = (endPoint - newPoints[i]) + 0.10000000000000001D;
            shiftPageBreaksAddBreakIfNeeded(newPoints, i, delta, totalSize);
        }
    }

    /**
     * Returns the index of the first point strictly greater than key. A key at or past every point
     * maps to the last index rather than one beyond it.
     */
    int findPage(Double key, Double existingPoints[]) {
        for (int i = 0; i < existingPoints.length; i++)
            if (existingPoints[i] > key)
                return i;

        return existingPoints.length - 1;
    }

    /**
     * Drops the trailing null slots left by makePageBreaks, keeping everything up to the last
     * non-null entry, so [400, 900, null] becomes [400, 900].
     */
    double[] convertAndTrim(Double pts[]) {
        int max = 0;
        for (int i = 0; i < pts.length; i++)
            if (pts[i] != null)
                max = i + 1;

        double pageBreaks[] = new double[max];
        for (int i = 0; i < pageBreaks.length; i++)
            pageBreaks[i] = pts[i];

        return pageBreaks;
    }

    /**
     * With firstPageSize 400 and sizeAvailableForCells 500, index 0 gives 400 and index 2 gives
     * 1400.
     */
    double getNaturalBreak(int index) {
        if (index == 0)
            return firstPageSize;
        else
            return (double) firstPageSize + (double) index * sizeAvailableForCells;
    }

    /**
     * Index of the natural break at or past totalSize. A total of 1200 with first page 400 and
     * page size 500 gives ceil(800 / 500) = 2, so breaks 400, 900 and 1400 cover it; content
     * fitting on the first page gives 0.
     */
    int getRawIndex(double totalSize) {
        double sizeBeyondFirstPage = totalSize - (double) firstPageSize;
        if (sizeBeyondFirstPage <= 0.0D)
            return 0;
        else
            return (int) Math.ceil(sizeBeyondFirstPage / sizeAvailableForCells);
    }

    /**
     * Returns two collections: index 0 holds the keep-together groups and index 1 the user-break
     * groups. A row carrying both break kinds lands in both.
     */
    Collection<PageBreakGroup>[] makePageBreakGroups(List<? extends Row> rows) {
        List<Row> keeptogether = new ArrayList<Row>();
        List<Row> breaks = new ArrayList<Row>();
        for (Iterator it = rows.iterator(); it.hasNext(); ) {
            Row row = (Row) it.next();
            if (row.isKeepTogether())
                keeptogether.add(row);
            if (row.isUserBreak())
                breaks.add(row);
        }

        Collection result[] = new Collection[2];
        result[0] = makePageBreakMap(keeptogether, true).values();
        result[1] = makePageBreakMap(breaks, false).values();
        return ((Collection[]) (result));
    }

    /**
     * Groups rows by each set-cell property id that their items carry for the relevant break type.
     * One row may join several groups, and rows sharing an id join the same group.
     */
    private Map<String, PageBreakGroup> makePageBreakMap(List<Row> rows, boolean isKeepTogeher) {
        Map<String, PageBreakGroup> pbgMap = new HashMap<String, PageBreakGroup>();
        if (rows.isEmpty())
            return pbgMap;
        for (Iterator it = rows.iterator(); it.hasNext(); ) {
            Row row = (Row) it.next();
            PageBreakType pbt = isKeepTogeher ? row.getKeepTogetherType() : row.getUserBreakType();
            for (Iterator sit = row.getSetCellPropertiesForBreaks(pbt).iterator(); sit.hasNext(); ) {
                String setCellId = (String) sit.next();
                PageBreakGroup pbg = (PageBreakGroup) pbgMap.get(setCellId);
                if (pbg == null) {
                    pbg = new PageBreakGroup(setCellId, pbt);
                    pbgMap.put(setCellId, pbg);
                }
                pbg.add(row);
            }

        }

        return pbgMap;
    }

    /**
     * Builds the break array in three passes. First come natural breaks at even spacing, then an
     * adjustment through findPage for each unbreakable unit in start order, then a
     * widows-and-orphans check on the last rows. The array may end in null slots, which
     * convertAndTrim removes.
     */
    Double[] makePageBreaks(List<? extends Row> rows, double totalSize, boolean pagesInCss, Collection<PageBreakGroup> keepTogetherGroups, Collection<PageBreakGroup> breakGroups, boolean areRows)
            throws VisualizationWidowsAndOrphansException, VisualizationKeepTogetherException {
        int naturalBreakIndex = getRawIndex(totalSize);
        // One slot per row, or per natural break when there are more natural breaks than rows.
        Double newPoints[] = new Double[Math.max(rows.size(), naturalBreakIndex + 1)];
        // Slots past the natural breaks stay null until shiftPageBreaksAddBreakIfNeeded fills
        // them, which happens when shifts leave content past the last break.
        for (int i = 0; i < naturalBreakIndex + 1; i++)
            newPoints[i] = Double.valueOf(getNaturalBreak(i));

        Rangeable existingPointsCandidates[] = calcuatePreferredBreaks(rows);
        Rangeable keepTogetherChained[] = makeUnbreakableItems(rows, keepTogetherGroups);
        for (int i = 0; i < keepTogetherChained.length; i++) {
            Rangeable curCandidate = keepTogetherChained[i];
            Range range = curCandidate.getRange();
            // A unit longer than a page can never fit, so it is rejected before any break moves.
            if (range.getRange() > sizeAvailableForCells)
                throw new VisualizationKeepTogetherException(!areRows, areRows);
            boolean isHardBreak = false;
            // The unit is followed by a hard break when it ends on the same row as any user-break
            // group.
            for (Iterator it = breakGroups.iterator(); it.hasNext(); ) {
                PageBreakGroup pbg = (PageBreakGroup) it.next();
                if (pbg.breakAfter(curCandidate))
                    isHardBreak = true;
            }

            findPage(range, existingPointsCandidates, newPoints, totalSize, isHardBreak);
        }

        int length = rows.size();
        int pageIndex[] = new int[length];
        // Page of each row, judged by its end against the adjusted breaks.
        for (int i = 0; i < length; i++)
            pageIndex[i] = findPage(Double.valueOf(((Row) rows.get(i)).getMax()), newPoints);

        // Only tables with more than twice widowsAndOrphans rows are checked. The loop reads the
        // rows just before the last one, covering the last widowsAndOrphans rows in all; with a
        // value of 3 and 10 rows it reads rows 8 and 7. A user break among them throws. If all of
        // them share the last row's page, nothing moves.
        if (length > widowsAndOrphans * 2) {
            boolean isAllTheSamePage = true;
            int backIndex = pageIndex[length - 1];
            for (int i = length - 2; i > length - widowsAndOrphans - 1; i--) {
                Row backRow = (Row) rows.get(i);
                if (backRow.isUserBreak())
                    throw new VisualizationWidowsAndOrphansException(widowsAndOrphans);
                if (backIndex != pageIndex[i]) {
                    isAllTheSamePage = false;
                    break;
                }
            }

            if (!isAllTheSamePage)
                shiftForWidowsAndOrphans(rows, newPoints, pageIndex, totalSize, pagesInCss);
        }
        return newPoints;
    }

    /**
     * Marks rows where the faceting changes more than usual. The difference between a reference
     * row and its successor sets a baseline. A later row that differs from the reference by more
     * becomes a preferred break and the new reference, and the baseline is recomputed against its
     * successor, which is then skipped. Fewer than two rows give none, and results stay in row
     * order.
     */
    private Rangeable[] calcuatePreferredBreaks(List<? extends Row> rows) {
        List<Row> preferredBreaks = new ArrayList<Row>();
        int size = rows.size();
        if (size < 2)
            return new Rangeable[0];
        Row curRow = (Row) rows.get(0);
        int maxDiff = calculateFacetingDifferenceCount(curRow, (Row) rows.get(1));
        for (int i = 2; i < size; i++) {
            Row newRow = (Row) rows.get(i);
            int curDiff = calculateFacetingDifferenceCount(curRow, newRow);
            if (curDiff > maxDiff) {
                preferredBreaks.add(newRow);
                if (size < i + 2)
                    break;
                curRow = newRow;
                maxDiff = calculateFacetingDifferenceCount(curRow, (Row) rows.get(i + 1));
                i++;
            }
        }

        return (Rangeable[]) preferredBreaks.toArray(new Rangeable[preferredBreaks.size()]);
    }

    /**
     * Counts the extra length of the longer facet array plus each shared position where the values
     * differ, with one null against one value counting as a difference. [A,null] against [A,B,C]
     * gives 1 + 1 = 2.
     */
    private int calculateFacetingDifferenceCount(Row row1, Row row2) {
        String facets1[] = row1.getFacets();
        String facets2[] = row2.getFacets();
        int minLen = Math.min(facets1.length, facets2.length);
        int count = minLen >= facets1.length ? facets2.length - minLen : facets1.length - minLen;
        for (int i = 0; i < minLen; i++)
            if (facets2[i] == null) {
                if (facets1[i] != null)
                    count++;
            } else if (facets1[i] == null) {
                count++;
            } else {
                if (!facets2[i].equals(facets1[i]))
                    count++;
            }

        return count;
    }

    /**
     * Each keep-together group stands in for its rows. The result is the rows outside every group
     * plus the groups themselves, sorted by start with the same away-from-zero rounding as
     * Row.compareTo.
     */
    private Rangeable[] makeUnbreakableItems(List<? extends Row> rows, Collection<PageBreakGroup> groups) {
        List preferredBreaks = new ArrayList();
        for (Iterator it = rows.iterator(); it.hasNext(); ) {
            Row row = (Row) it.next();
            boolean isBroken = false;
            for (Iterator it2 = groups.iterator(); it2.hasNext(); ) {
                PageBreakGroup btc = (PageBreakGroup) it2.next();
                if (btc.contains(row)) {
                    isBroken = true;
                    break;
                }
            }

            if (!isBroken)
                preferredBreaks.add(row);
        }

        preferredBreaks.addAll(groups);
        Rangeable ret[] = (Rangeable[]) preferredBreaks.toArray(new Rangeable[preferredBreaks.size()]);
        Arrays.sort(ret, new Comparator<Rangeable>() {

            public int compare(Rangeable arg0, Rangeable arg1) {
                Range r1 = arg0.getRange();
                Range r2 = arg1.getRange();
                double diff = r1.getMin() - r2.getMin();
                if (diff < 0.0D)
                    return (int) Math.floor(diff);
                else
                    return (int) Math.ceil(diff);
            }
        });
        return ret;
    }

    /**
     * Adds delta to every break from pageIndex on. A null slot is filled one page after the
     * previous break while that break is still short of totalSize, and the filled slot is not
     * itself shifted. Once a slot stays null, every later slot does too. Because a null slot reads
     * the one before it, slot pageIndex must be non-null when pageIndex is 0.
     */
    void shiftPageBreaksAddBreakIfNeeded(Double pageBreaks[], int pageIndex, double delta, double totalSize) {
        for (int i = pageIndex; i < pageBreaks.length; i++)
            if (pageBreaks[i] == null) {
                if (pageBreaks[i - 1] != null) {
                    if (pageBreaks[i - 1].doubleValue() < totalSize)
                        pageBreaks[i] = Double.valueOf(pageBreaks[i - 1].doubleValue() + sizeAvailableForCells);
                }
            } else {
                pageBreaks[i] = Double.valueOf(pageBreaks[i].doubleValue() + delta);
            }

    }

    /**
     * Moves a break so the last widowsAndOrphans rows start a new page together. Only rows after
     * the last user break count as the table, and fewer than twice widowsAndOrphans of them throws
     * with half that count.
     */
    void shiftForWidowsAndOrphans(List<? extends Row> rows, Double pageBreaks[], int pageIndex[], double totalSize, boolean pagesInCss)
            throws VisualizationWidowsAndOrphansException {
        Integer breakPage = null;
        for (int i = pageIndex.length - 1; i > -1; i--) {
            Row row = (Row) rows.get(i);
            if (row.isUserBreak()) {
                breakPage = Integer.valueOf(i);
                break;
            }
        }

        int size = rows.size();
        int tableSize = breakPage == null ?
                size :
                size - 1 - breakPage.intValue();
        if (tableSize < widowsAndOrphans * 2)
            throw new VisualizationWidowsAndOrphansException(tableSize / 2);
        Row row = (Row) rows.get(size - widowsAndOrphans);
        double gpMin = row.getMin();
        double gpMax = ((Row) rows.get(size - 1)).getMax();
        // For rows, the trailing block must also fit within one page.
        if (pagesInCss && gpMax - gpMin > sizeAvailableForCells)
            throw new VisualizationWidowsAndOrphansException(widowsAndOrphans);
        // The break of the page holding the row just before the block moves to 0.1 past that row's
        // end, and later breaks shift by the same amount. With that row ending at 880 on a page
        // breaking at 900, toShift is -19.9 and the break lands at 880.1.
        double previousLineEnd = ((Row) rows.get(size - widowsAndOrphans - 1)).getMax() + 0.10000000000000001D;
        int separator = pageIndex[size - widowsAndOrphans - 1];
        double toShift = previousLineEnd - pageBreaks[separator].doubleValue();
        shiftPageBreaksAddBreakIfNeeded(pageBreaks, separator, toShift, totalSize);
    }
}
