/*
 * Works out, from the rows a user has brushed in a visualization, an AND of per-variable
 * conditions that picks out exactly those rows, and collects which source names feed each axis of
 * a graph or guide. getSource finds the brushing source, whose augmentation array marks brushed
 * rows with values above zero. getSelectStatement builds a column map with makeDataMap, fits one
 * candidate Values per column with the two fit overloads, then greedily ANDs candidates while
 * countErrors keeps falling. The static helpers walk specification trees (coordinates, elements,
 * domains, derived and expression variables) into maps keyed by axis or conditional-style key. One
 * static Format is shared by every instance: fit may replace it with a date column's format, and
 * Values uses it for dates and text.
 */
package com.qualara.vis.action.interactivity;

import com.qualara.vis.Source;
import com.qualara.vis.Visualization;
import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.engine.builder.Pool;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.model.data.source.BrushingSource;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.guide.RectangleGuideSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.format.Format;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class BrushingInfo {
	/**
	 * Shared by all instances and by every Values. getFormat creates it lazily with the US locale,
	 * fit replaces it when a fitted column has an input date pattern, and Values.toString changes
	 * its settings.
	 */
	private static Format format;
	
    /**
     * The visualization whose brushing source and columns are read
     */
    private final Visualization vis;
    
    /**
     * Source names whose variables may form conditions; null lets every source variable through. A
     * variable passes if either its source name or its original source name is listed.
     */
    private final Collection<String> sourceNamesToConsider; 
    public BrushingInfo(Visualization vis, 
    		Collection<String> sourceNamesToConsider) {
        this.vis = vis;
        this.sourceNamesToConsider = sourceNamesToConsider;
    }

    /**
     * @return The values for the brushing column
     */
    public double[] getBrushingValues() {
        // Null when the visualization holds no brushing source; otherwise the source's
        // augmentation array, read index by index alongside the column data, where a value above
        // zero marks a brushed row.
        BrushingSource bSource = getSource();
        if (bSource == null) return null;
        return bSource.getAugmentation();
    }

    /**
     * Returns the first source, in data-specification order, that is a BrushingSource. Any
     * exception while reading specifications or sources is swallowed, so callers see null both
     * when there is no brushing source and when the lookup fails.
     */
    public BrushingSource getSource() {
        try {
            for (DataSpecification dataSpec : vis.getSpecification().getDataSpecifications()) {
                Source source = vis.getSource(dataSpec.getId());
                if (source instanceof BrushingSource) return (BrushingSource) source;
            }
        } catch (Exception e) {
            // don't do anything more
        }
        return null;
    }

    /**
     * Returns null when there is no brushing source, when no column yields a candidate condition,
     * or when the best AND found still matches some unbrushed row; otherwise a list holding one
     * BrushGroup that matches no unbrushed row. Only wrongly included unbrushed rows count as
     * errors, because each candidate is built to contain every brushed row with non-null data.
     */
    public Collection<BrushGroup> getSelectStatement() throws VisualizationException {
        // Collect data
        BrushingSource bSource = getSource();
        if (bSource == null) return null;
        
        // Collect identifiers
        Map<String, Object> dataMap = makeDataMap();

        // Check to see which of these columns will allow a selection statement to fix all errors
        // This is done greedily, adding the column that reduces the errors the most
        double[] brushingValues = bSource.getAugmentation();
        
        // One candidate per column that can separate brushed from unbrushed rows; columns for
        // which fit returns null are left out.
        LinkedList<Values> consideredValues = new LinkedList<Values>();
        for (Map.Entry<String, Object> e : dataMap.entrySet()) {
        	Values vals;
        	Object data = e.getValue();
        	// makeDataMap stores String[] for categorical variables and double[] otherwise, so the
        	// array type selects the fit overload.
        	if (data instanceof String[]) {
        		vals = fit(e.getKey(), (String[]) data, brushingValues);
        		if (vals != null) consideredValues.add(vals);
        	} else {
        		vals = fit(e.getKey(), (double[]) data, brushingValues);
        		if (vals != null) consideredValues.add(vals);            		
        	}
        }
        // if there are no values, there's no involvement of the brushed roles in this plot
        if (consideredValues.isEmpty()) return null;
        
        // Values compare by error count, so the head is the single condition that wrongly includes
        // the fewest unbrushed rows.
        Collections.sort(consideredValues);

        // Take the most promising value
        LinkedList<Values> useValues = new LinkedList<Values>();
        Values values = consideredValues.removeFirst();
        useValues.add(values);

        int nBestErrors = values.errorCount;
        // and keep adding for as long as the conditions improve and there are better 
        while (nBestErrors > 0 && !consideredValues.isEmpty()) {
        	Values bestValues = null;
        	int nLocalErrors = nBestErrors;
        	for (Values toAdd : consideredValues) {
        		useValues.addLast(toAdd);
        		// compute count errors
        		int nCountErrors = countErrors(useValues, dataMap, brushingValues);
        		useValues.removeLast();
        		if (nCountErrors < nLocalErrors) {
        			nLocalErrors = nCountErrors;
        			bestValues = toAdd;
        		}
        	}
    		// No candidate lowers the count, so adding more conditions cannot help.
    		if (bestValues == null) {
    			break;
    		}
    		
    		// this can be added to improve the conditions
			nBestErrors = nLocalErrors;
			// remove the values from the consideredList
			consideredValues.remove(bestValues);
			useValues.addLast(bestValues);
        }
    	LinkedList<BrushGroup> values2 = new LinkedList<BrushGroup>();

        // The group records the final error count, which is zero whenever the list is returned.
        values2.add(new BrushGroup(useValues, nBestErrors));
    	
        // The loop body runs at most once: nCountErrors starts at Integer.MAX_VALUE and is then
        // set to nBestErrors, which ends the loop. It only logs the remaining error count when
        // that count is above zero.
        int nCountErrors = Integer.MAX_VALUE;
        for (; nBestErrors != nCountErrors && nBestErrors > 0; nCountErrors = nBestErrors) {
            Log.finer("# wrongly included = " + nBestErrors);
        }
        // A partial match is not returned; callers get null rather than a condition that also
        // selects unbrushed rows.
        if (nBestErrors != 0) {
            return null;
        }
        return values2;
    }

    /**
     * @return A list of identifiers and their data
     * @throws VisualizationException
     */
    private Map<String, Object> makeDataMap() throws VisualizationException {
        // Keys are the original source name when set, else the source name, and the fitted Values
        // carry the same keys. If two variables map to one key, the later one overwrites the
        // earlier. Variables whose column comes back null are skipped.
        VariableSpecification[] variables = vis.getSpecification().getVariableSpecifications();
        Map<String, Object> dataMap = new HashMap<String, Object>();
        for (VariableSpecification variable : variables) {
            if (! (variable instanceof SourceVariableSpecification)) continue;
        	SourceVariableSpecification sourceSpecification = (SourceVariableSpecification) variable;
			String originalSourceName = sourceSpecification.getOriginalSourceName();

			// Skip variables whose source name (or original source name) is not among the source names to consider
        	if (sourceNamesToConsider != null && 
        			(!sourceNamesToConsider.contains(sourceSpecification.getSourceName())) &&  
        			(originalSourceName == null || !sourceNamesToConsider.contains(originalSourceName))) {
        		continue;
        	}
        	
            // Only an explicit TRUE counts as categorical; a null flag reads the column as
            // doubles.
            if (Boolean.TRUE.equals(variable.getCategorical())) {
                String[] stringArray = vis.getColumnAsString(variable.getId());
                if (stringArray == null) continue;
                dataMap.put(getSourceName(sourceSpecification), stringArray);
            } else {
                double[] data = vis.getColumnAsDouble(variable.getId());
                if (data == null) continue;
                dataMap.put(getSourceName(sourceSpecification), data);
            }
        }
        return dataMap;
    }
    
    /**
     * Same naming rule as addSourceNameToList: the original source name wins over the source name,
     * and a null spec gives null.
     */
    private String getSourceName(SourceVariableSpecification spec) {
    	if (spec == null) {
    		return null;
    	}
    	
    	String originalSourceName = spec.getOriginalSourceName();
    	return originalSourceName == null ? spec.getSourceName() : originalSourceName;
    }
    
    /**
     * One condition on one variable, either a set of categories or a numeric range, plus the
     * number of unbrushed rows it wrongly includes. The class is non-static because date
     * conversion and text go through the enclosing instance's getFormat, which reads the shared
     * static format.
     */
    public class Values implements Comparable {
    	private final Set<String> values;
    	private final String variable;
    	private final Range range;
    	private final int errorCount;
    	private final String dateFormat;
    	/**
    	 * Categorical constructor: range stays null, so the numeric and date getters must not be
    	 * called on such a value.
    	 */
    	public Values(String variable, Set<String> values, int errorCount) {
    		this.variable = variable;
    		this.errorCount = errorCount;
    		this.values = values;
    		this.range = null;
    		this.dateFormat = null;
    	}

    	public Values(String variable, Range range, int errorCount) {
    		this.variable = variable;
    		this.range = range;
    		this.errorCount = errorCount;
    		this.values = null;
    		this.dateFormat = null;
    	}
    	
    	/**
    	 * dateFormat is a SimpleDateFormat pattern; when it is non-null, toString shows the range
    	 * bounds as dates.
    	 */
    	public Values(String variable, Range range, int errorCount, String dateFormat) {
    		this.variable = variable;
    		this.range = range;
    		this.errorCount = errorCount;
    		this.values = null;
    		this.dateFormat = dateFormat;
    	}
    	
    	public boolean isCategorical() {
    		return values != null;
    	}
    	
    	public boolean isDateFormat() {
    		return dateFormat != null;
    	}
    	
    	/**
    	 * Converts the numeric bound through the shared Format, which fit may have replaced with a
    	 * date column's format.
    	 */
    	public java.util.Date getDateMin() {
    		return getFormat().doubleToDate(range.getMin());
    	}
    	
    	public java.util.Date getDateMax() {
    		return getFormat().doubleToDate(range.getMax());
    	}
    	
    	public double getNumericMin() {
    		return range.getMin();
    	}
    	
    	public double getNumericMax() {
    		return range.getMax();
    	}
    	public Set<String> getCategoricalValues() {
    		return values;
    	}
    	
    	public String getVariable() {
    		return variable;
    	}
    	
		/**
		 * Returns the int count widened to double.
		 */
		public double getErrorCount() {
			return errorCount;
		}

		/**
		 * Ascending by error count. Counts are numbers of rows and never negative, so the
		 * subtraction stays within int range.
		 */
		public int compareTo(Object other) {
			return errorCount-((Values) other).errorCount;
		}
		
		/**
		 * Gives var=[a, b] for categories and min<var<max otherwise. Dates are formatted with the
		 * stored pattern; numbers use the shared Format, limited to four fraction digits without
		 * grouping, and those two settings stay on the shared Format after the call.
		 */
		public String toString() {
			getFormat().setMaximumFractionDigits(4);
			getFormat().setUseGrouping(false);
			StringBuilder buffer = new StringBuilder();
			if (isCategorical()) {
				buffer.append(variable);
				buffer.append("=");
				buffer.append(values);
			} else {
				if (isDateFormat()) {
					SimpleDateFormat format = new SimpleDateFormat(dateFormat);
					buffer.append(format.format(getDateMin()));
					buffer.append("<");
					buffer.append(variable);
					buffer.append("<");
					buffer.append(format.format(getDateMax()));
				} else {
					buffer.append(getFormat().format(getNumericMin()));
					buffer.append("<");
					buffer.append(variable);
					buffer.append("<");
					buffer.append(getFormat().format(getNumericMax()));
				}
			}
			return buffer.toString();
		}
	}

    /**
     * A list of Values joined by AND, copied from the given collection so later changes to that
     * collection do not reach the group, plus the error count it was built with.
     */
    public static class BrushGroup {
    	private final List<Values> values = new LinkedList<Values>();
    	private final int error;
    	public BrushGroup(Collection<Values> values, int error) {
    		this.error = error;
    		this.values.addAll(values);
    	}

    	/**
    	 * List of values, combined with AND.
    	 */
    	public Collection<Values> getValues() {
    		return values;
    	}
    	
    	/**
    	 * Prints the conditions in parentheses separated by &&, for example (color=[red] &&
    	 * min<x<max).
    	 */
    	public String toString() {
    		StringBuilder buffer = new StringBuilder();
    		buffer.append("(");
    		boolean isFirst = true;
    		for (Values value : values) {
    			if (!isFirst) {
    				buffer.append(" && ");
    			}
    			buffer.append(value.toString());
    			isFirst = false;
    		}
    		buffer.append(")");
    		return buffer.toString();
    	}
    }

    /**
     * Gets the set of unique categories of the selected rows
     */
    private Values fit(String variable, String[] data, double[] augmentation) {
        // Determine the values of positive and negative selections
        Set<String> values = new HashSet<String>();
        // Set once any row is unbrushed or has a null category; without such a row a condition
        // would exclude nothing.
        boolean negatives = false;
        for (int i = 0; i < data.length; i++) {
            if (augmentation[i] > 0 && data[i] != null) {
                values.add(data[i]);
            } else {
                negatives = true;
            }
        }
        // No condition when no brushed row has a category, or when no row falls outside the
        // selection.
        if (values.isEmpty() || !negatives) return null;

        // Errors are unbrushed rows whose category is in the set; null categories are never added
        // to it. Example: data a, b, a, c with only the first row brushed gives {a} and one error,
        // from the third row.
        int nCountErrors = 0;
        for (int i = 0; i < data.length; i++) {
            if (augmentation[i] <= 0 && values.contains(data[i])) {
                nCountErrors++;
            }
        }
        return new Values(variable, values, nCountErrors);
    }

    /**
     * Gets the range of selection values
     */
    private Values fit(String variable, double[] data, double[] augmentation) {
        // Determine the values of positive and negative selections
        Range range = Range.EMPTY;
        // Range of brushed values; it stays Range.EMPTY when nothing is brushed.
        for (int i = 0; i < data.length; i++) {
            if (augmentation[i] > 0) {
                range = range.union(data[i]);
            }
        }
        if (Double.isNaN(range.getRange())) {
            // no selection, so there's no condition
            return null;
        }
        // Nearest unbrushed values outside the brushed range: otherMin is the largest value below
        // its minimum, otherMax the smallest value above its maximum. Each stays infinite when no
        // such value exists.
        double otherMin = Double.NEGATIVE_INFINITY;
        double otherMax = Double.POSITIVE_INFINITY;
        for (int i = 0; i < data.length; i++) {
            if (augmentation[i] <= 0) {
                if (data[i] < range.getMin()) {
                    otherMin = Math.max(data[i], otherMin);
                }
                if (data[i] > range.getMax()) {
                    otherMax = Math.min(data[i], otherMax);
                }
            }
        }
        // Each bound is moved to a rounded value in the gap between the brushed range and the
        // nearest unbrushed value. Example: brushed 3 and 5, unbrushed 1, 4 and 9 give otherMin 1
        // and otherMax 9, with bounds chosen in [1, 3] and [5, 9]; the unbrushed 4 lies inside and
        // counts as one error.
        double actualMin = getBetween(otherMin, range.getMin()); 
        double actualMax = getBetween(range.getMax(), otherMax);
        // An infinite side means no unbrushed value lies beyond it, so that bound is left open at
        // infinity and the value getBetween produced for it is dropped.
        if (Double.isInfinite(otherMin) && Double.isInfinite(otherMax)) {
            // no values outside the range
            return null;
        } else if (Double.isInfinite(otherMin)) {
            actualMin = otherMin;
        } else if (Double.isInfinite(otherMax)) {
            actualMax = otherMax;
        }
        Range actualRange = new Range(actualMin, actualMax);
        
        // count the unselected rows that fall inside the range
        int nCountErrors = 0;
        for (int i = 0; i < data.length; i++) {
            if (augmentation[i] <= 0 && actualRange.contains(
                    data[i])) {
                nCountErrors++;
            }
        }
        // Looks up the source variable for this name to learn its input date pattern; the loop
        // stops at the first SourceVariableSpecification whose source name matches.
        VariableSpecification[] variables = vis.getSpecification().getVariableSpecifications();
        SourceVariableSpecification sourceVar = null;
        for (VariableSpecification var : variables) {
        	if (var instanceof SourceVariableSpecification) {
	        	sourceVar = (SourceVariableSpecification) var;
	        	if (variable.equals(sourceVar.getSourceName())) {
	        		break;
	        	}
        	}
        }
        // For a dated variable the shared static format is replaced with the column's format from
        // the pool, so later date conversions in every Values use it.
        if (sourceVar.getInputDateFormatPattern() != null) {
        	Column column = (Column) ((VisualizationImplementation) vis).getPool().get(Pool.COLUMN, sourceVar.getId());
        	format = column.getFormat();
        }

        return new Values(variable, actualRange, nCountErrors, sourceVar.getInputDateFormatPattern());
    }

    /**
     * Picks a round number inside [min, max]. It tries the midpoint rounded by SMath.roundMax with
     * the nicest delta for the bounds, then max rounded by roundMin, then min rounded by roundMax.
     * If none of these falls inside, it returns the plain midpoint, which lies inside for finite
     * bounds.
     */
    private double getBetween(double min, double max) {
        assert min <= max;
        
    	Range bounds = new Range(min, max);
        double delta = NiceRange.getNicestDelta(bounds, true);
        double vMiddle = SMath.roundMax((min+max)/2.0, delta, 0.0);
        if (bounds.contains(vMiddle)) {
            return vMiddle;
        }
        vMiddle = SMath.roundMin(max, delta, 0.0);
        if (bounds.contains(vMiddle)) {
            return vMiddle;
        }
        vMiddle = SMath.roundMax(min, delta, 0.0);
        if (bounds.contains(vMiddle)) {
            return vMiddle;
        }
        return (min+max)/2;
    }

    /**
     * Counts unbrushed rows that meet every condition in values; brushingValues sets the number of
     * rows, and each column array is read at the same index.
     */
    private int countErrors(List<Values> values, Map<String, Object> data, double[] brushingValues) {
        int nCountErrors = 0;
        for (int i = 0; i < brushingValues.length; i++) {
            if (brushingValues[i] <= 0 && included(values, data, i)) {
                nCountErrors ++;
            }
        }
        return nCountErrors;
    }

    /**
     * True only when the row meets all conditions; an empty list includes every row. Each stored
     * array is cast according to the condition's kind, which matches how makeDataMap stored it.
     */
    private boolean included(List<Values> values, Map<String, Object> data, int offset) {
    	for (Values value : values) {
    		Object o = data.get(value.getVariable());
    		if (value.isCategorical()) {
    			if (!value.getCategoricalValues().contains(((String[]) o)[offset])) return false;
    		} else {
    			if (!value.range.contains(((double[]) o)[offset])) return false; 
    		}
    	}
        return true;
    }

    /**
     * Sets the Brushing Values
     */
    public void setBrushingValues(double[] newAugmentation) {
        // Does nothing when the visualization has no brushing source.
        BrushingSource bSource = getSource();
        if (bSource != null) {
            bSource.setAugmentation(newAugmentation);
        }
        
    }
    
    /**
     * Keys of the maps returned by the static source-name helpers; CONDITIONAL_STYLE holds the
     * facet variables of a line guide.
     */
    public static final String X_KEY = "x";
    public static final String Y_KEY = "y";
    public static final String Z_KEY = "z";
    public static final String CONDITIONAL_STYLE = "conditionalStyle";

    
    
    /**
     * Source names a line guide depends on, by axis key. Facet styles come first and, if they
     * yield any names, form the only entry. Otherwise the guide's own coordinates are used, then
     * the elements of the nearest enclosing graph, then that graph's first coordinates. In the
     * coordinate and element steps only axes the guide sets, through any of x, x1 or x2 and so on,
     * are read.
     */
    public static Map<String, List<String>> getSourceNamesForLineGuide(LineGuideSpecification spec) {
      	ConditionalStyleSpecification [] facetStyles = spec.getFacetStyles();
      	
    	/* first check if the line guide has any facet styles, # of facet styles in line guide takes precedence over associated graph
    	   if it has any we use those as the variables to consider */
    	
    	Map<String, List<String>> sourceNames = new HashMap<String, List<String>>();

    	List<String> facetVariables = new ArrayList<String>();
    	for (ConditionalStyleSpecification conditionalStyleSpecification : facetStyles) {
    		// strip out all the quotes
    		String [] elements = conditionalStyleSpecification.getWhen().split("\"|&quot;");
    		for (String element : elements) {
    			element = element.trim();
    			if (!element.toLowerCase().contains("facet")) {
    				if (!facetVariables.contains(element)) {
    					facetVariables.add(element);
    				}
    			}
    		}
    	}
    	
    	if (!facetVariables.isEmpty()) {
			sourceNames.put(CONDITIONAL_STYLE, facetVariables);
			return sourceNames;
    	}
    	
		VisualizationSpecification top = spec.getTop();

		// Nearest enclosing graph; its elements and coordinates serve as the fallback when the
		// guide has no coordinates of its own.
		GraphSpecification ancestor = spec.findAncestorOfType(GraphSpecification.class);
    	CoordinatesSpecification coordinates = spec.getCoordinates();
    	
    	if (coordinates != null) {
    		addSourceNamesFromCoordinates(spec, sourceNames, coordinates, top);
    		return sourceNames;
    	}

    	boolean found = getSourceNamesFromElements(ancestor, spec,
				sourceNames, top);
    	if (!found) {
        	// there is no coordinate or involved element specification, so use the default coordinates
    		CoordinatesSpecification[] coordinateSpecifications = ancestor.getCoordinatesSpecifications();
    		if (coordinateSpecifications.length > 0) {
    			addSourceNamesFromCoordinates(spec, sourceNames, coordinateSpecifications[0], top);
    		}
    	}

		return sourceNames;
	}

	/**
	 * Returns the axis names of the first element that contributes any, ignoring later elements.
	 * Failing that, the dimensions of the first coordinates feed x, y and z by position; these are
	 * put directly, so an axis whose dimension yields no names maps to null.
	 */
	public static Map<String, List<String>> getSourceNamesFromGraph(GraphSpecification graph) {
    	Map<String, List<String>> sourceNames = new HashMap<String, List<String>>();
		VisualizationSpecification top = graph.getTop();

        // first get the element variables linked to the graph
    	ElementSpecification [] elements = graph.getElementSpecifications();
    	
    	for (ElementSpecification element : elements) {
    		if (addSourceNamesFromElements(sourceNames, element, top)) {
    			return sourceNames;
    		}
    	}

    	// there is no involved element specification, so use the default coordinates
    	DimensionSpecification [] dimensionSpecifications = graph.getCoordinatesSpecifications()[0].getDimensionSpecifications();
    	if (dimensionSpecifications.length > 0) {
    		sourceNames.put(X_KEY, getSourceNames(dimensionSpecifications[0], top));
    	}
    	if (dimensionSpecifications.length > 1) {
    		sourceNames.put(Y_KEY, getSourceNames(dimensionSpecifications[1], top));
    	}
    	if (dimensionSpecifications.length > 2) {
    		sourceNames.put(Z_KEY, getSourceNames(dimensionSpecifications[2], top));
    	}

		return sourceNames;
	}

	/**
	 * Merges names from every element of the graph for the axes the guide sets. The
	 * non-short-circuit |= lets every element contribute even after the first hit; the result is
	 * true when any element added a name.
	 */
	private static boolean getSourceNamesFromElements(GraphSpecification ancestor,
			LineGuideSpecification spec, Map<String, List<String>> sourceNames,
			VisualizationSpecification top) {
		boolean found = false;
		ElementSpecification []  elementSpecifications = ancestor.getElementSpecifications();
    	for (ElementSpecification elementSpecification : elementSpecifications) {
			found |= addSourceNamesFromElements(spec, sourceNames, elementSpecification, top);
    	}
		return found;
	}
	

	/**
	 * Like the line-guide case but without facets or axis filtering: the guide's own coordinates
	 * (x and y only), else names from all elements of the enclosing graph, else that graph's first
	 * coordinates.
	 */
	public static Map<String, List<String>> getSourceNamesForRectangleGuide(RectangleGuideSpecification spec) {
		VisualizationSpecification top = spec.getTop();

		GraphSpecification ancestor = spec.findAncestorOfType(GraphSpecification.class);
		HashMap<String,List<String>> sourceNames = new HashMap<String, List<String>>();
    	CoordinatesSpecification coordinates = spec.getCoordinates();
    	
    	if (coordinates != null) {
    		addSourceNamesFromCoordinates(sourceNames, coordinates, top);
    		return sourceNames;
    	}

    	ElementSpecification []  elementSpecifications = ancestor.getElementSpecifications();
    	boolean found = false;
    	for (ElementSpecification elementSpecification : elementSpecifications) {
			found |= addSourceNamesFromElements(sourceNames, elementSpecification, top);
    	}
    	if (!found) {
        	// there is no coordinate or involved element specification, so use the default coordinates
    		CoordinatesSpecification[] coordinateSpecifications = ancestor.getCoordinatesSpecifications();
    		if (coordinateSpecifications.length > 0) {
    			addSourceNamesFromCoordinates(sourceNames, coordinateSpecifications[0], top);
    		}
    	}

		return sourceNames;
	}

	/**
	 * Reads only the element dimensions for axes the line guide sets; returns true if any axis
	 * gained names.
	 */
	private static boolean addSourceNamesFromElements(LineGuideSpecification spec,
			Map<String, List<String>> sourceNames, ElementSpecification elementSpecification, VisualizationSpecification top) {
		boolean found = false;
		if (isLineGuideX(spec)) {
			found |= addDimensionToMap(elementSpecification.getX(), sourceNames, X_KEY, top);
		}
		
		if (isLineGuideY(spec)) {
			found |= addDimensionToMap(elementSpecification.getY(), sourceNames, Y_KEY, top);
		}
		
		if (isLineGuideZ(spec)) {
			found |= addDimensionToMap(elementSpecification.getZ(), sourceNames, Z_KEY, top);
		}
		return found;
	}	

	private static boolean addSourceNamesFromElements(
			Map<String, List<String>> sourceNames,
			ElementSpecification elementSpecification,
			VisualizationSpecification top) {

		boolean found = false;
		found |= addDimensionToMap(elementSpecification.getX(), sourceNames, X_KEY, top);
		found |= addDimensionToMap(elementSpecification.getY(), sourceNames, Y_KEY, top);
		found |= addDimensionToMap(elementSpecification.getZ(), sourceNames, Z_KEY, top);
		return found;
	}

	/**
	 * A null dimension adds nothing; otherwise its names are gathered into a new list and merged
	 * under the label.
	 */
	private static boolean addDimensionToMap(VariableSpecification dimension,
			Map<String, List<String>> sourceNames, String dimensionLabel, VisualizationSpecification top) {
		if (dimension != null) {
			List<String> names = new ArrayList<String>();
			addSourceNameToList(dimension, names, top);
			return addToMap(sourceNames, dimensionLabel, names);
		}
		return false;
	}

	/**
	 * Dimension indexes 0, 1 and 2 map to x, y and z, so an axis the guide sets needs a dimension
	 * at that index.
	 */
	private static void addSourceNamesFromCoordinates(
			LineGuideSpecification spec, Map<String, List<String>> sourceNames,
			CoordinatesSpecification coordinates, VisualizationSpecification top) {
		DimensionSpecification[] dimensionSpecifications = coordinates.getDimensionSpecifications();
		
		if (isLineGuideX(spec)) {
			addToMap(sourceNames, X_KEY, getSourceNames(dimensionSpecifications[0], top));
		}
		
		if (isLineGuideY(spec)) {
			addToMap(sourceNames, Y_KEY, getSourceNames(dimensionSpecifications[1], top));
		}
		
		if (isLineGuideZ(spec)) {
			addToMap(sourceNames, Z_KEY, getSourceNames(dimensionSpecifications[2], top));
		}
	}

	private static void addSourceNamesFromCoordinates(
			Map<String, List<String>> sourceNames,
			CoordinatesSpecification coordinates,
			VisualizationSpecification top) {
		
		DimensionSpecification[] dimensionSpecifications = coordinates.getDimensionSpecifications();
		
		addToMap(sourceNames, X_KEY, getSourceNames(dimensionSpecifications[0], top));
		addToMap(sourceNames, Y_KEY, getSourceNames(dimensionSpecifications[1], top));
	}

	private static boolean isLineGuideZ(LineGuideSpecification spec) {
		return spec.getZ() != null || spec.getZ1() != null 
				|| spec.getZ2() != null;
	}

	private static boolean isLineGuideY(LineGuideSpecification spec) {
		return spec.getY() != null || spec.getY1() != null 
				|| spec.getY2() != null;
	}

	private static boolean isLineGuideX(LineGuideSpecification spec) {
		return spec.getX() != null || spec.getX1() != null 
				|| spec.getX2() != null;
	}

	/**
	 * Names behind a dimension's domain, which is either a domain specification or a variable.
	 * Returns null instead of an empty list, so addToMap skips it.
	 */
	private static List<String> getSourceNames(DimensionSpecification dimension,
			VisualizationSpecification top) {
		AbstractSpecification domain = dimension.getDomain();
		
		List<String> sourceNames = new ArrayList<String>();
		
		if (domain instanceof DomainSpecification) {
			addSourceNameToList((DomainSpecification) domain, sourceNames, top);
		} else {
			addSourceNameToList((VariableSpecification) domain, sourceNames, top);
		}
		return sourceNames.isEmpty() ? null : sourceNames;
	}

	/**
	 * Recurses through variable references first and then nested domain references, appending
	 * names in that order.
	 */
	private static void addSourceNameToList(DomainSpecification domain, List<String> sourceNames, VisualizationSpecification top) {
		VariableSpecification[] variableReferences = domain.getVariableReferences();
		for (VariableSpecification ref : variableReferences) {
			addSourceNameToList(ref, sourceNames, top);
		}
		DomainSpecification [] subDomains = domain.getDomainReferences();
		for (DomainSpecification subDomain : subDomains) {
			addSourceNameToList(subDomain, sourceNames, top);
		}
	}

	/**
	 * Source variables give their original or source name, derived variables are followed to what
	 * they depend on, and expression variables add the names ActionHelper extracts. Other kinds,
	 * and null, add nothing.
	 */
	private static void addSourceNameToList(VariableSpecification spec,
			List<String> sourceNames, VisualizationSpecification top) {
		if (spec instanceof SourceVariableSpecification) {
			SourceVariableSpecification sourceVariableSpecification = (SourceVariableSpecification) spec;
			String originalSourceName = sourceVariableSpecification.getOriginalSourceName();
			sourceNames.add(originalSourceName == null ? sourceVariableSpecification.getSourceName() : originalSourceName);
		} else if (spec instanceof DerivedVariableSpecification) {
			addSourceNames((DerivedVariableSpecification) spec, sourceNames, top);
		} else if (spec instanceof ExpressionVariableSpecification) {
			List<String> nestedSourceNames = ActionHelper.extractVariablesFromNestedExpressionVariable((ExpressionVariableSpecification)spec, top, true);
			if (nestedSourceNames != null && !nestedSourceNames.isEmpty()) {
				sourceNames.addAll(nestedSourceNames);
			}
		}
	}

	private static void addSourceNames(
			DerivedVariableSpecification spec, List<String> sourceNames, VisualizationSpecification top) {
		// dependsOn takes precedence; the domain is used only when there is no dependsOn.
		VariableSpecification dependsOn = spec.getDependsOn();
		if (dependsOn != null) {
			addSourceNameToList(dependsOn, sourceNames, top);
		} else {
			DomainSpecification domain = spec.getDomain();
			if (domain != null) {
				addSourceNameToList(spec.getDomain(), sourceNames, top);
			}
		}
	}

	/**
	 * Null or empty lists are ignored and give false. The first list for a key is stored as is and
	 * later lists are appended to it, so duplicates across elements are kept.
	 */
	private static boolean addToMap(Map<String, List<String>> scaleNames,
			String key, List<String> names) {
		if (names == null || names.isEmpty()) {
			return false;
		}
		List<String> list = scaleNames.get(key);
		if (list == null) {
			scaleNames.put(key, names);
		} else {
			list.addAll(names);
		}
		return true;
	}

	/**
	 * Lazily creates the shared format with the US locale on first use; afterwards it returns
	 * whatever fit last stored there.
	 */
	public Format getFormat() {
		if (format == null) {
			format = new Format(Locale.US);
		}
		return format;
	}
}
