/*
 * Wraps another Source and passes on only the rows that satisfy every filter in a list, handing
 * variable metadata, naming and memory release to the wrapped source. Filters are first staged in
 * nextFilters by addFilter, the setFilter variants or postProcess. They take effect only when
 * refreshInternal copies them into filters, which any reading method does lazily while filters is
 * null, and refresh does once ready is set. size scans the wrapped rows once and caches the count,
 * and FilteredIterator relies on that count to know when to stop. Rows are numbered from 1 in
 * wrapped order, so filters without a source column select by row position.
 */
package com.qualara.vis.model.data.source;

import com.qualara.vis.specification.format.FormatSpecification;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.labels.Describable;
import com.qualara.vis.model.data.domain.Domain;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedSet;

public class FilteredSource implements Source, DecoratedSource, Refreshable, Describable {

    /**
     * Source whose rows are tested; it is read through an iterator limited to the filter columns
     * plus the columns the caller asks for.
     */
    private Source wrapped;
    /**
     * Active filter list; null until the first refresh, and again after postProcess so that the
     * next read rebuilds it from nextFilters.
     */
    private List<Filter> filters;
    /**
     * Filters being prepared; changes here do not affect which rows pass until refreshInternal
     * copies them into filters.
     */
    private final List<Filter> nextFilters = new LinkedList<Filter>();
    /**
     * Cached count of included rows, cleared whenever the active filters change so that size
     * rescans.
     */
    private Integer size;
    /**
     * Set once filters have been configured or activated; until then refresh does nothing and
     * returns false.
     */
    private boolean ready = false;

    public FilteredSource(Source wrapped) {
        this.wrapped = wrapped;
    }

    /**
     * Counts only describable filters, so those added for a missing domain are left out; one
     * CategoricalFilter plus one MissingFilter gives 1.
     */
    public int getItemCount() throws VisualizationException {
        if (filters == null) {
            refreshInternal();
        }
        return getDescribableFilters().size();
    }

    /**
     * Builds a new list on each call, in active-filter order, skipping MissingFilter instances;
     * filters must be non-null here.
     */
    private List<Filter> getDescribableFilters() {
        LinkedList<Filter> result = new LinkedList<Filter>();
        for (Filter temp : filters) {
            if (!(temp instanceof MissingFilter)) {
                result.add(temp);
            }
        }
        return result;
    }

    /**
     * The item index counts describable filters only, after MissingFilter entries are removed; an
     * index past the end throws from List.get.
     */
    public AString describe(String descriptor, int item, Format formatSpec) {
        if (filters == null) {
            refreshInternal();
        }
        Filter filter = getDescribableFilters().get(item);
        return filter.describe(descriptor, item, formatSpec);
    }

    /**
     * Unlike describe, item indexes the full active list; at or past its size the category text is
     * returned as is, otherwise the filter wraps it with no Format.
     */
    public AString getFormattedCategory(String category, int item) {
        if (filters == null) {
            refreshInternal();
        }
        if (item >= filters.size()) {
            return new AString(category);
        }
        Filter filter = filters.get(item);
        return filter.format(category, null);
    }

    /**
     * The wrapped iterator is asked for the filter columns as well as the requested variables, so
     * every filter can read its column; getSourceNames returns a fresh list, so adding to it
     * leaves the filters untouched. The call to size may scan the whole wrapped source once before
     * iteration begins.
     */
    public Iterator iterator(Collection variables) throws VisualizationException {
        if (filters == null) {
            refreshInternal();
        }
        Collection<String> sourceNames = getSourceNames();
        sourceNames.addAll(variables);
        return new FilteredIterator(wrapped.iterator(sourceNames), this.size());
    }

    public String getID() {
        return wrapped.getID();
    }

    public Source getWrapped() {
        return wrapped;
    }

    /**
     * Counts with the same inclusion test and 1-based numbering as FilteredIterator, so the count
     * matches what iteration returns; it stays cached until the filters change.
     */
    public int size() throws VisualizationException {
        if (filters == null) {
            refreshInternal();
        }
        if (size == null) {
            Iterator it = wrapped.iterator(getSourceNames());
            int wrappedIndex = 0;
            int count = 0;
            while (it.hasNext()) {
                // Incremented before the test so the first row is index 1, matching the row
                // numbers used by index filters.
                wrappedIndex++;
                Row row = (Row) it.next();
                if (isIncluded(row, wrappedIndex)) {
                    count++;
                }
            }
            size = count;
        }
        return size.intValue();
    }

    /**
     * Filters that select by row index contribute a null entry.
     */
    private Collection<String> getSourceNames() {
        List<String> result = new LinkedList<String>();
        for (Filter temp : filters) {
            result.add(temp.getSourceName());
        }
        return result;
    }

    public void freeContents() {
        wrapped.freeContents();
    }

    /**
     * @param id may be null
     */
    void addFilter(Domain domain, String sourceName, boolean exclude, String id) {

        // Appends to the staged filters rather than replacing them, so several calls combine with
        // AND; categorical domains test category membership and all others the domain's numeric
        // range, and a null sourceName makes the filter test row numbers.
        if (domain.isCategorical()) {
            nextFilters.add(new CategoricalFilter(sourceName, exclude, domain.getCategories(), id));
        } else {
            nextFilters.add(new ContinuousFilter(sourceName, exclude, domain.getRange(), id));
        }
    }

    /**
     * Replaces every staged filter with the single given one, so the public setFilter methods
     * discard filters staged earlier.
     */
    private void setFilter(Filter filter){
        nextFilters.clear();
        nextFilters.add(filter);
    }

    /**
     * Keeps rows whose date lies from start up to, but not including, end.
     */
    public void setFilter(Date start, Date end, String sourceColumn, String id, DateFormat inputFormat, Format outputFormat, String label) {
        setFilter(new ContinuousDateFilter(sourceColumn, false, start, end, inputFormat, outputFormat, id, label));
    }

    public void setFilter(double start, double end, String sourceColumn, Format format, String label) {
        setFilter(new ContinuousFilter(sourceColumn, false, new Range(start, end), null));
    }

    /**
     * Returns true only when staged filters differing from the active ones were copied in; before
     * the source is configured it neither activates anything nor reports a change.
     */
    public boolean refresh() throws VisualizationException {
        if (ready) {
            return refreshInternal();
        }
        return false;
    }

    /**
     * No filter class overrides equals, so the comparison needs the same instances in the same
     * order; freshly built filters always count as a change. While filters is null the comparison
     * is false, so the first call always activates.
     */
    private boolean refreshInternal() {
        if (nextFilters.equals(filters)) {
            return false;
        }
        // A copy is taken so later staging does not alter the active list.
        filters = new LinkedList<Filter>();
        filters.addAll(nextFilters);
        // Dropping the cached count makes size rescan with the new filters.
        size = null;
        ready = true;
        return true;
    }

    /**
     * A row passes only if every filter includes it, stopping at the first refusal; a
     * VisualizationException from any filter, such as a date filter without a column, counts as
     * exclusion instead of ending the scan.
     */
    private boolean isIncluded(Row row, int rowIndex) {
        try {
            for (Filter filter : filters) {
                if (!filter.included(row, rowIndex)) {
                    return false;
                }
            }
        } catch (VisualizationException ignored) {
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the staged filters from the specification in its order and leaves filters null, so
     * the next read activates them and drops the cached size.
     */
    public void postProcess(DataSpecification data, DomainProvider dataPool) throws VisualizationException {
        filters = null;
        nextFilters.clear();
        FilterSpecification[] filterSpecs = data.getFilters();
        for (FilterSpecification filter : filterSpecs) {
            addFilter(dataPool, filter);
        }
        ready = true;
    }

    private void addFilter(DomainProvider dataPool, FilterSpecification filter) throws VisualizationException {
        String sourceName = filter.getSourceName();
        // An absent exclude flag means include.
        boolean exclude = ParameterUtil.get(filter.getExclude(), false);
        String id = filter.getId();
        DomainSpecification domainSpec = filter.getDomain();
        // With no domain a MissingFilter is added, which drops rows whose column value is null and
        // is hidden from getItemCount and describe.
        if (domainSpec == null) {
            nextFilters.add(new MissingFilter(sourceName, id));
        } else {
            Domain domain = dataPool.getDomain(domainSpec);
            if (domain.isCategorical()) {
                nextFilters.add(new CategoricalFilter(sourceName, exclude, domain.getCategories(), id));
            } else {
                nextFilters.add(new ContinuousFilter(sourceName, exclude, domain.getRange(), id));
            }
        }
    }

    public SourceVariableSpecification[] getAdditionalSourceVariables() {
        return new SourceVariableSpecification[0];
    }

    public void setFilter(SortedSet categories, String sourceColumn, Format format, String label) {
        setFilter(new CategoricalFilter(sourceColumn, false, categories, null));
    }

    /**
     * Reads the active filters if present, else the staged ones, so it reflects filters added
     * before the first refresh; filters without an id are skipped and a repeated id keeps the last
     * filter.
     */
    public Map<String, Filter> getDescribables() {
        HashMap<String, Filter> result = new HashMap<String, Filter>();
        List<Filter> targets = filters == null ? nextFilters : filters;
        for (Filter target : targets) {
            if (target.getId() != null) {
                result.put(target.getId(), target);
            }
        }
        return result;
    }

    /**
     * Base for a single row test: subclasses decide membership, and the exclude flag turns it into
     * its opposite.
     */
    public static abstract class Filter {

        private final String sourceName;

        private final boolean exclude;

        private final String id;

        protected Filter(String sourceName, boolean exclude, String id) {
            this.sourceName = sourceName;
            this.exclude = exclude;
            this.id = id;
        }

        /**
         * With exclude set and contained true this returns false, dropping the row.
         */
        public final boolean included(Row row, int rowIndex) throws VisualizationException {
            if (exclude) {
                return !contained(row, rowIndex);
            }
            return contained(row, rowIndex);
        }

        protected abstract boolean contained(Row row, int rowIndex) throws VisualizationException;

        public final String getSourceName() {
            return sourceName;
        }

        public String getId() {
            return id;
        }

        /**
         * Only filterVariable is answered here, with the column name formatted; subclasses add
         * filterDomain, and any other descriptor yields a fixed placeholder.
         */
        public AString describe(String descriptor, int item, Format format) {
            if (descriptor.equals("filterVariable")) {
                return this.format(sourceName, format);
            }
            return new AString("?????");
        }

        public AString format(String string, Format format) {
            if (format == null) {
                return new AString(string);
            } else {
                return format.format(string);
            }
        }
    }

    private static final class CategoricalFilter extends Filter {

        private final Set categories;

        private CategoricalFilter(String sourceName, boolean exclude, Collection categories, String id) {
            super(sourceName, exclude, id);
            // Without a column the categories are row numbers and are converted to Integers; with
            // a column they are kept as given and compared with the row's string value.
            this.categories = sourceName == null ? toIntegers(categories) : new HashSet(categories);
        }

        /**
         * Each element must be a String; entries that do not parse as integers are logged and
         * dropped, so "x" among "3" and "4" leaves {3, 4}.
         */
        private static Set<Integer> toIntegers(Collection domainCats) {
            HashSet<Integer> hashSet = new HashSet<Integer>();
            for (Object domainCat : domainCats) {
                String s = (String) domainCat;
                try {
                    hashSet.add(new Integer(s));
                } catch (NumberFormatException e) {
                    Log.warning("CategoricalFilter", "toIntegers", "cannot covert to row index: " + s);
                }
            }
            return hashSet;
        }

        protected boolean contained(Row row, int rowIndex) throws VisualizationException {
            if (getSourceName() == null) {
                // rowIndex is 1-based, as supplied by size and FilteredIterator.
                return categories.contains(new Integer(rowIndex));
            }
            // A null value counts as contained only if the set holds null, so with exclude set a
            // row with a null value is kept.
            return categories.contains(row.getString(getSourceName()));
        }

        public AString describe(String descriptor, int item, Format format) {
            if (descriptor.equals("filterDomain")) {
                // One category prints as itself; several print in Set.toString form, such as "[3,
                // 4]", in the set's iteration order.
                String value = categories.size() == 1 ? categories.iterator().next().toString() : categories.toString();
                if (format == null) {
                    return new AString(value);
                } else {
                    return format.format(value);
                }
            }
            return super.describe(descriptor, item, format);
        }
    }

    /**
     * Always created with exclude set, so a row is included exactly when its column value is
     * non-null.
     */
    private static final class MissingFilter extends Filter {

        private MissingFilter(String sourceName, String id) {
            super(sourceName, true, id);
        }

        protected boolean contained(Row row, int rowIndex) throws VisualizationException {
            return row.getString(getSourceName()) == null;
        }
    }

    private static final class ContinuousFilter extends Filter {

        private final Range range;

        private ContinuousFilter(String sourceName, boolean exclude, Range range, String id) {
            super(sourceName, exclude, id);
            this.range = range;
        }

        protected boolean contained(Row row, int rowIndex) throws VisualizationException {
            if (getSourceName() == null) {
                // Row position, from 1, is tested against the range; a range of 1.5 to 5.5 matches
                // rows 2 to 5.
                return range.contains(rowIndex);
            }
            return range.contains(row.getDouble(getSourceName()));
        }

        public AString describe(String descriptor, int item, Format format) {
            if (descriptor.equals("filterDomain")) {
                // Produces "min,max", for example "1.5,5.5" when unformatted.
                List parts = new ArrayList(3);
                if (format == null) {
                    parts.add(Double.toString(range.getMin()));
                    parts.add(",");
                    parts.add(Double.toString(range.getMax()));
                } else {
                    parts.add(format.format(range.getMin()));
                    parts.add(",");
                    parts.add(format.format(range.getMax()));
                }
                return AString.concat(parts, null);
            }
            return super.describe(descriptor, item, format);
        }
    }

    /**
     * Matches rows whose column text parses, with inputFormat, to a date from start inclusive to
     * end exclusive.
     */
    private static final class ContinuousDateFilter extends Filter {

        private Date start;

        private Date end;

        private DateFormat inputFormat;

        ContinuousDateFilter(String sourceColumn, boolean exclude, Date start, Date end, DateFormat inputFormat,
                             Format outputFormat, String id, String label) {
            super(sourceColumn, exclude, id);
            this.start = start;
            this.end = end;
            this.inputFormat = inputFormat;
        }

        protected boolean contained(Row row, int rowIndex) throws VisualizationException {
            if (getSourceName() == null) {
                // Date filters need a column; isIncluded catches this exception, so such a filter
                // drops every row whatever its exclude flag.
                throw new BadParameterException("name", null);
            }
            String string = row.getString(getSourceName());
            try {
                Date date = inputFormat.parse(string);
                // With start and end one day apart, a value equal to start matches and one equal
                // to end does not; null or unparseable text lands in the catch.
                return (!date.before(start) && date.before(end));
            } catch (Exception e) {
                // unparseable or missing values are not contained
            }
            return false;
        }

        public AString describe(String descriptor, int item, Format format) {
            if (descriptor.equals("filterDomain")) {
                List parts = new ArrayList(3);
                if (format == null) {
                    parts.add(start.toString());
                    parts.add(",");
                    parts.add(end.toString());
                } else {
                    parts.add(format.format(start));
                    parts.add(",");
                    parts.add(format.format(end));
                }
                return AString.concat(parts, null);
            }
            return super.describe(descriptor, item, format);
        }
    }

    /**
     * Walks the wrapped iterator on demand, skipping rows that fail the filters; the number of
     * rows to return is fixed when it is created.
     */
    private final class FilteredIterator implements Iterator {

        private Iterator wrappedIterator;

        private int localIndex;

        private int wrappedIndex;

        private int count;

        private FilteredIterator(Iterator wrapped, int count) {
            this.count = count;
            wrappedIterator = wrapped;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        public boolean hasNext() {
            // Relies on the count from size rather than looking ahead, so hasNext never touches
            // the wrapped iterator.
            return localIndex < count;
        }

        public Object next() {
            // Counted before scanning so that hasNext turns false after count rows.
            localIndex++;
            while (wrappedIterator.hasNext()) {
                wrappedIndex++;
                Row row = (Row) wrappedIterator.next();
                if (isIncluded(row, wrappedIndex)) {
                    return row;
                }
            }
            // Reached only if the wrapped source yields fewer matching rows than the counted size.
            throw new NoSuchElementException();
        }
    }

    /*
     * The variables and their descriptions are those of the filtered source.
     */

    public String[] getVariables() {
        return wrapped.getVariables();
    }

    public VariableType[] getType() {
        return wrapped.getType();
    }

    public String[] getDateInputFormats() {
        return wrapped.getDateInputFormats();
    }

    public String getName() {
        return wrapped.getName();
    }

    public FormatSpecification[] getOutputFormats() {
        return wrapped.getOutputFormats();
    }

    public String[] getVariableLabels() {
        return wrapped.getVariableLabels();
    }

    public String[] getColumnLabels() {
        return wrapped.getColumnLabels();
    }

    public String[][] getMultipleResponseComponents() {
        return wrapped.getMultipleResponseComponents();
    }
}
