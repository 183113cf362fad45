/*
 * Wraps another source and passes through only the rows that every active filter accepts, while
 * other queries go straight to the wrapped source. Filters are first collected in a pending list
 * by postProcess, addFilter or setFilter, and refreshInternal copies that list into the active
 * list the first time rows, sizes or labels are needed. The count of accepted rows is cached in
 * size and cleared whenever the active filters change or the wrapped source reports a refresh.
 * Rows are numbered from 1 in wrapped order, and filters with a null source name test that number
 * instead of a column value.
 */
package com.qualara.vis.model.data.source;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.labels.Describable;
import com.qualara.vis.model.data.domain.DataDomain;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.text.DateFormat;
import java.text.ParseException;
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

/**
 * Source wrapper that applies data filters to the rows of the wrapped source.
 */
public final class FilteredSource extends WrappedSource implements DecoratedSource, Refreshable, Describable {
	/**
	 * Active filters. Null until refreshInternal first runs, and reset to null by postProcess so
	 * that the next read rebuilds it.
	 */
	private List<Filter> filters;
	/**
	 * Pending filters, built up here and only copied into filters by refreshInternal.
	 */
	private final List<Filter> nextFilters = new LinkedList<Filter>();
	/**
	 * Cached count of accepted rows; null means it must be recounted by a full pass over the
	 * wrapped source.
	 */
	private Integer size;
	/**
	 * Set once filters are configured; refresh only reapplies pending filters after this is true.
	 */
	private boolean ready = false;

	public FilteredSource(Source wrapped) {
		super(wrapped);
	}

	public int getItemCount() throws VisualizationException {
		if(filters == null) refreshInternal();
		// Missing-value filters are not counted, so indexes here line up with those used by
		// describe.
		return getDescribableFilters().size();
	}

	/**
	 * @return the filters other than missing-value filters
	 */
	private List<Filter> getDescribableFilters() {
		LinkedList<Filter> result = new LinkedList<Filter>();
		for(Filter filter : filters) {
			if(!(filter instanceof MissingFilter)) {
				result.add(filter);
			}
		}
		return result;
	}

	public AString describe(String property, int index, Format format) {
		if(filters == null) refreshInternal();
		// The index counts only non-missing filters, in pending order, matching getItemCount.
		Filter filter = getDescribableFilters().get(index);
		return filter.describe(property, index, format);
	}

	public Iterator<? extends Row> iterator(Collection<String> columns) throws VisualizationException {
		if(filters == null) refreshInternal();
		// Filter columns are loaded together with the requested ones so that isIncluded can read
		// them; a row-index filter adds a null name to this list.
		final Collection<String> variablesToLoad = getSourceNames();
		variablesToLoad.addAll(columns);
		// The iterator's length comes from size(), which may first scan the whole wrapped source
		// once to count accepted rows.
		return new FilteredIterator(wrapped.iterator(variablesToLoad), size());
	}

	public String getID() {
		return wrapped.getID();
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

	public int size() throws VisualizationException {
		if(filters == null) refreshInternal();
		if(size == null) {
			// Counting starts at 1 so that row-index filters see the same numbers here as in
			// FilteredIterator; e.g. the third wrapped row is tested as rowIndex 3.
			int rowIndex = 0;
			int includedCount = 0;
			Iterator<? extends Row> iterator = wrapped.iterator(getSourceNames());
			while (iterator.hasNext()) {
				rowIndex++;
				Row row = iterator.next();
				if(isIncluded(row, rowIndex)) includedCount++;
			}

			size = includedCount;
		}

		return size;
	}

	private Collection<String> getSourceNames() {
		List<String> columns = new LinkedList<String>();
		// One entry per filter, so two filters on the same column add that name twice.
		for(Filter filter : filters) columns.add(filter.getSourceName());
		return columns;
	}

	public void freeContents() {
		wrapped.freeContents();
	}

	void addFilter(DataDomain domain, String sourceName, boolean negate, String id) {
		// Appends to the pending list without clearing it, unlike setFilter.
		if(domain.isCategorical()) {
			nextFilters.add(new CategoricalFilter(sourceName, negate, domain.getCategories(), id));
		}
		else {
			nextFilters.add(new ContinuousFilter(sourceName, negate, domain.getRange(), id));
		}
	}

	private void setFilter(Filter filter) {
		// Replaces every pending filter with the single given one; it takes effect at the next
		// refreshInternal.
		nextFilters.clear();
		nextFilters.add(filter);
	}

	public void setFilter(Date lower, Date upper, String sourceName, String id, DateFormat inputFormat) {
		setFilter(new ContinuousDateFilter(sourceName, false, lower, upper, inputFormat, id));
	}

	public void setFilter(double lower, double upper, String sourceName) {
		setFilter(new ContinuousFilter(sourceName, false, new Range(lower, upper), null));
	}

	public String[] getVariables() {
		return getWrapped().getVariables();
	}

	public VariableType[] getType() {
		return getWrapped().getType();
	}

	public String[] getDateInputFormats() {
		return getWrapped().getDateInputFormats();
	}

	public String getName() {
		return getWrapped().getName();
	}

	public boolean refresh() throws VisualizationException {
		boolean refreshed = false;
		if(wrapped instanceof Refreshable) {
			try {
				refreshed = ((Refreshable)wrapped).refresh();
			}
			catch(VisualizationException e) {
				Log.warning("Refreshing base failed.");
			}
		}
		// A refreshed base may hold different rows, so the cached count is dropped.
		if(refreshed) size = null;
		// The non-short-circuit | makes refreshInternal run even when the base was refreshed; the
		// result is true if either changed.
		return ready ? refreshInternal() | refreshed : refreshed;
	}

	/**
	 * Applies the pending filters if they differ from the current ones.
	 */
	private boolean refreshInternal() {
		// The shown filter classes do not override equals, so this holds only when the pending
		// list has the same filter objects in the same order. When filters is null the test is
		// false, so the first call always copies.
		if(nextFilters.equals(filters)) return false;

		// A new list is used so that later edits to nextFilters do not change the filters in use.
		filters = new LinkedList<Filter>();
		filters.addAll(nextFilters);
		size = null;

		ready = true;
		return true;
	}

	private boolean isIncluded(Row row, int rowIndex) {
		try {
			// Filters are combined with AND: the first one that rejects the row ends the check.
			for (Filter filter : filters) if(!filter.included(row, rowIndex)) return false;
			return true;
		} catch (VisualizationException e) {
			// A row whose value cannot be read is treated as excluded rather than stopping the
			// count or iteration.
			return false;
		}
	}

	public void postProcess(DataSpecification dataSpecification, DomainProvider domainProvider) throws VisualizationException {
		FilterSpecification[] filtersSpec = dataSpecification.getFilters();
		// With no filter specifications, any filters already set are kept; otherwise both lists
		// are cleared and rebuilt from the specification.
		if(filtersSpec.length > 0) {
			filters = null;
			nextFilters.clear();
			for (FilterSpecification filterSpec : filtersSpec) {
				addFilter(domainProvider, filterSpec);
			}
		}

		ready = true;
	}

	private void addFilter(DomainProvider domainProvider, FilterSpecification filterSpecification) throws VisualizationException {
		String sourceName = filterSpecification.getSourceName();
		// Exclude defaults to false when the specification leaves it unset.
		boolean negate = ParameterUtil.get(filterSpecification.getExclude(), false);
		String id = filterSpecification.getId();
		DomainSpecification domainSpec = filterSpecification.getDomain();
		// A specification with no domain creates a missing-value filter, which drops rows whose
		// value reads as null.
		if(domainSpec == null) {
			// Missing data filter.
			nextFilters.add(new MissingFilter(sourceName, id));
		}
		else {
			DataDomain domain = domainProvider.getDomain(domainSpec);
			if(domain.isCategorical()) {
				nextFilters.add(new CategoricalFilter(sourceName, negate, domain.getCategories(), id));
			}
			else {
				nextFilters.add(new ContinuousFilter(sourceName, negate, domain.getRange(), id));
			}
		}
	}

	public SourceVariableSpecification[] getAdditionalSourceVariables() {
		return new SourceVariableSpecification[0];
	}

	public void setFilter(Collection<String> values, String sourceName) {
		setFilter(new CategoricalFilter(sourceName, false, values, null));
	}

	public Map<String, Filter> getDescribables() {
		HashMap<String, Filter> map = new HashMap<String, Filter>();
		// Before the first refreshInternal the pending filters are reported instead; filters
		// without an id are skipped and a repeated id keeps the later filter.
		List<Filter> filters = this.filters == null ? nextFilters : this.filters;
		for (Filter filter : filters) {
			if(filter.getId() != null) {
				map.put(filter.getId(), filter);
			}
		}
		return map;
	}

	public static abstract class Filter {
		private final String sourceName;
		private final boolean negate;
		private final String id;

		private Filter(String sourceName, boolean negate, String id) {
			this.sourceName = sourceName; this.negate = negate; this.id = id;
		}

		public final boolean included(Row row, int rowIndex) throws VisualizationException {
			// Negation turns the test around, so a negated filter keeps the rows that contained
			// rejects.
			if(negate) return !contained(row, rowIndex);
			else return contained(row, rowIndex);
		}

		abstract boolean contained(Row row, int rowIndex) throws VisualizationException;

		final String getSourceName() {
			return sourceName;
		}

		final String getId() {
			return id;
		}

		/**
		 * Returns the labeling information.
		 *
		 * @param property the requested label; the supported value is "filterVariable"
		 * @param index the index of the label to return
		 * @param format the format to apply, or null
		 * @return the label
		 * @see Describable
		 */
		AString describe(String property, int index, Format format) {
			if(property.equals("filterVariable")) {
				return format(sourceName, format);
			}
			else {
				// Every property other than "filterVariable" gives this placeholder label.
				return AString.getInstance("?????");
			}
		}

		private static AString format(String input, Format format) {
			if(format == null) {
				return AString.getInstance(input);
			}
			else {
				return format.format(input);
			}
		}
	}

	/**
	 * Returns only accepted rows, skipping the rest of the wrapped iterator as it goes.
	 */
	private final class FilteredIterator implements Iterator<Row> {
		private final Iterator wrappedIterator;
		private int localIndex;
		private int wrappedIndex;
		private final int count;
		private FilteredIterator(Iterator wrappedIterator, int count) {
			this.count = count;
			this.wrappedIterator = wrappedIterator;
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

		public boolean hasNext() {
			// The end is set by the count taken from size() when the iterator was made, not by the
			// wrapped iterator.
			return localIndex < count;
		}

		public Row next() {
			// Advances the local count even when NoSuchElementException is thrown below.
			localIndex++;
			while(wrappedIterator.hasNext()) {
				// Numbered from 1, the same way as in size().
				wrappedIndex++;
				Row row = (Row) wrappedIterator.next();
				if(isIncluded(row, wrappedIndex)) {
					return row;
				}
			}
			throw new NoSuchElementException();
		}
	}

	private static final class CategoricalFilter extends Filter {
		private final Set<?> categories;

		private CategoricalFilter(String sourceName, boolean negate, Collection<String> categories, String id) {
			super(sourceName, negate, id);
			assert categories != null;
			// With no source name the categories are read as row numbers; otherwise they are
			// matched as strings against the column value.
			this.categories = sourceName == null ? toIntegers(categories) : new HashSet<String>(categories);
		}

		private static Set<Integer> toIntegers(Collection<String> categories) {
			Set<Integer> result = new HashSet<Integer>();
			for (String category : categories) {
				try {
					// A category such as "abc" cannot be parsed, so it is logged and left out; "3"
					// matches the third wrapped row.
					result.add(new Integer(category));
				} catch (NumberFormatException e) {
					Log.warning("cannot convert to row index: " + category);
				}
			}
			return result;
		}

		boolean contained(Row row, int rowIndex) throws VisualizationException {
			if (getSourceName() == null) {
				return categories.contains(new Integer(rowIndex));
			}
			else {
				// A null value is looked up like any other, so it matches only if the categories
				// hold null.
				String value = row.getString(getSourceName());
				return categories.contains(value);
			}
		}

		/**
		 * Returns the formatted filter information.
		 *
		 * @param property the requested label; supported values are "filterVariable" and "filterDomain"
		 * @param index the index of the label to return
		 * @param format the format to apply, or null
		 * @return the label
		 * @see Describable
		 */
		AString describe(String property, int index, Format format) {
			if(property.equals("filterDomain")) {
				// A single category is shown by itself, for example "a"; several are shown as the
				// set's text, whose order comes from the HashSet.
				String categoryString = categories.size() == 1 ? categories.iterator().next().toString() : categories.toString();
				return format == null ? AString.getInstance(categoryString) : format.format(categoryString);
			}
			else {
				return super.describe(property, index, format);
			}
		}
	}

	private static final class ContinuousFilter extends Filter {
		private final Range range;

		private ContinuousFilter(String sourceName, boolean negate, Range range, String id) {
			super(sourceName, negate, id);
			this.range = range;
		}

		boolean contained(Row row, int rowIndex) throws VisualizationException {
			// With no source name the range is tested against the 1-based row number.
			if(getSourceName() == null) return range.contains(rowIndex);
			double value = row.getDouble(getSourceName());
			return range.contains(value);
		}

		/**
		 * Formats the filter information.
		 *
		 * @param property the requested label; supported values are "filterVariable" and "filterDomain"
		 * @param index the index of the label to return
		 * @param format the format to apply, or null
		 * @return the label
		 * @see Describable
		 */
		AString describe(String property, int index, Format format) {
			if(property.equals("filterDomain")) {
				// Three parts are built: the minimum, a comma and the maximum, raw or through the
				// format.
				List<String> minMax = new ArrayList<String>(3);
				if(format == null) {
					minMax.add(Double.toString(range.getMin()));
					minMax.add(",");
					minMax.add(Double.toString(range.getMax()));
				}
				else {
					minMax.add(format.format(range.getMin()));
					minMax.add(",");
					minMax.add(format.format(range.getMax()));
				}
				return AString.concat(minMax, null);
			}
			else {
				return super.describe(property, index, format);
			}
		}
	}

	private static final class ContinuousDateFilter extends Filter {
		private final Date lower;
		private final Date upper;
		private final DateFormat inputFormat;

		private ContinuousDateFilter(String sourceName, boolean negate, Date lower, Date upper, DateFormat inputFormat, String id) {
			super(sourceName, negate, id);
			this.lower = lower;
			this.upper = upper;
			this.inputFormat = inputFormat;
		}

		boolean contained(Row row, int rowIndex) throws VisualizationException {
			// Unlike the other filters, this one has no row-number mode and requires a column
			// name.
			if(getSourceName() == null) throw new BadParameterException("name", null);
			String value = row.getString(getSourceName());
			// Null and unparseable values are both rejected before negation is applied.
			if(value == null) return false;
			try {
				Date date = inputFormat.parse(value);
				// Both comparisons are strict, so a date equal to a bound is accepted; a null
				// bound leaves that side open.
				if(lower != null && date.before(lower)) return false;
				if(upper != null && date.after(upper)) return false;
			} catch (ParseException e) {
				return false;
			}
			return true;
		}

		/**
		 * Formats the filter information.
		 *
		 * @param property the requested label; supported values are "filterVariable" and "filterDomain"
		 * @param index the index of the label to return
		 * @param format the format to apply, or null
		 * @return the label
		 * @see Describable
		 */
		AString describe(String property, int index, Format format) {
			if(property.equals("filterDomain")) {
				List<String> minMax = new ArrayList<String>(3);
				if(format == null) {
					minMax.add(lower.toString());
					minMax.add(",");
					minMax.add(upper.toString());
				}
				else {
					minMax.add(format.format(lower));
					minMax.add(",");
					minMax.add(format.format(upper));
				}
				return AString.concat(minMax, null);
			}
			else {
				return super.describe(property, index, format);
			}
		}
	}

	private static final class MissingFilter extends Filter {

		private MissingFilter(String sourceName, String id) {
			// Negation is always on: contained reports a missing value, so included keeps only
			// rows whose value is not null.
			super(sourceName, true, id);
		}

		@Override
		boolean contained(Row row, int index) throws VisualizationException {
			return (row.getString(getSourceName()) == null);
		}
	}

	/**
	 * Exposes the private filter constructors so that filters can be built outside this class.
	 */
	public static final class StaticDebugger {

		public static CategoricalFilter makeCategoricalFilter(String sourceName, boolean negate,
															  Collection<String> categories, String id) {
			return new CategoricalFilter(sourceName, negate, categories, id);
		}

		public static ContinuousFilter makeContinuousFilter(String sourceName, boolean negate,
															Range range, String id) {
			return new ContinuousFilter(sourceName, negate, range, id);
		}

		public static ContinuousDateFilter makeContinuousDateFilter(String sourceName, boolean negate,
																	Date lowerValue, Date upperValue,
																	DateFormat dateFormat, String id) {
			return new ContinuousDateFilter(sourceName, negate, lowerValue, upperValue, dateFormat, id);
		}
	}
}
