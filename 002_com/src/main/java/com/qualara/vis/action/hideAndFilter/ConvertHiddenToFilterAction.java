package com.qualara.vis.action.hideAndFilter;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.SpecificationActionResult;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.VisibilityAestheticSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Converts existing hides that use selectIndex() or selectValues() into filters
 */
public class ConvertHiddenToFilterAction extends SpecificationAction {

    /**
     * Formats integer indices as plain digits with no grouping separators, so 1234 becomes "1234"
     * rather than "1,234".
     */
    private NumberFormat number;

    protected final String INDEXING_PREFIX = "selectIndex(";
    protected final String BY_VALUES_PREFIX = "selectValues(";

    /**
     * The pattern "0" with grouping off keeps every formatted index free of separators and
     * decimals, so it can be parsed back with new Integer().
     */
    public ConvertHiddenToFilterAction() {
        number = new DecimalFormat("0");
        number.setGroupingUsed(false);
    }

    public SpecificationActionResult modify(VisualizationSpecification spec) throws VisualizationException {

        // Look at every visibility aesthetic and convert those that use selectIndex or selectValues
        VisibilityAestheticSpecification[] visibilities = spec.findDescendantsOfType(VisibilityAestheticSpecification.class);
        // Ends up holding the last visibility processed, even if that one was removed by the
        // conversion.
        VisibilityAestheticSpecification newVisibility = null;
        for (int i = 0; i < visibilities.length; i++) {

            newVisibility = visibilities[i];
            convert(visibilities[i], spec);


        }

        // Returns null only when the specification holds no visibility aesthetics at all.
        return newVisibility == null ? null : new SpecificationActionResult(newVisibility);
    }


    private void convert(VisibilityAestheticSpecification visibility, VisualizationSpecification rootSpecification) {
        VariableSpecification visibilityVariable = visibility.getVariable();

        // Only derived variables carry a selectIndex/selectValues expression; any other variable
        // is left unchanged.
        if (visibilityVariable instanceof DerivedVariableSpecification) {
            DerivedVariableSpecification derived = (DerivedVariableSpecification)visibilityVariable;
            String value = derived.getValue();
            DataSpecification dataSpec = derived.getSource();
            if (dataSpec == null) {
                // Data not set on the variable, so look for a source at the same level as the visibility spec
                dataSpec = ActionHelper.getSourceForElement(visibility.findAncestorOfType(ElementSpecification.class));
            }

            // Without a data source there is nowhere to attach the filter, so the visibility is
            // kept as it is.
            if (dataSpec == null) {
                return;
            }

            // The selectValues check comes first; both branches need the closing parenthesis so
            // the substring that strips it is valid.
            if (value.startsWith(BY_VALUES_PREFIX) && value.endsWith(")")) {
                convertGrouping(value, dataSpec, visibility, rootSpecification);
            }
            else if (value.startsWith(INDEXING_PREFIX) && value.endsWith(")")) {
                convertIndexing(value, dataSpec, visibility);
            }
        }
    }

    /**
     * Replaces a selectValues(varId,v1,v2,...) hide with an excluding filter on the named source
     * variable. The merged set of names is sorted as strings.
     */
    private void convertGrouping(String value, DataSpecification source, VisibilityAestheticSpecification visibility, VisualizationSpecification root) {
        String inside = value.substring(BY_VALUES_PREFIX.length(), value.length()-1);

        // First value should be source var
        int firstComma = inside.indexOf(',');
        // Expects at least "varId," inside the parentheses; anything else is logged and left
        // unconverted.
        if (firstComma < 0) {
            Log.warning("ConvertHiddenToFilterAction", "convertGrouping", "Bad selectValues() parameters");
            return;
        }
        String variableId = inside.substring(0, firstComma);
        VariableSpecification variable = ActionHelper.getVariableByID(root, variableId);
        // Only a source variable has a source name the filter can refer to.
        if (variable == null || !(variable instanceof SourceVariableSpecification)) {
            Log.warning("ConvertHiddenToFilterAction", "convertGrouping", "Could not get source variable: " + variableId);
            return;
        }

        // Get any existing items in filters on this variable, hidden or not
        String sourceName = ((SourceVariableSpecification)variable).getSourceName();
        TreeSet existing = getExisting(source, false, sourceName);

        // Add hidden values
        String [] values = inside.substring(firstComma + 1).split(",");
        for (int i = 0; i < values.length; i++) {
            // The TreeSet drops duplicates, so a value that is both hidden and already filtered
            // appears once.
            existing.add(values[i]);
        }

        String[] categories = (String[])existing.toArray(new String[existing.size()]);
        FilterSpecification newFilter = new FilterSpecification();
        newFilter.setDomain(new CategoricalDomainSpecification(categories));
        newFilter.setExclude(Boolean.TRUE);
        newFilter.setSourceName(sourceName);
        // getExisting has already removed the earlier filters on this variable that had a domain,
        // so this one replaces them.
        source.addFilter(newFilter);

        // Get rid of this visibility specification
        visibility.getParent().remove(visibility);
    }


    /**
     * Replaces a selectIndex(...) hide with an excluding filter. The existing filtered indices are
     * merged in, and the hidden indices are remapped past them.
     */
    private void convertIndexing(String value, DataSpecification source, VisibilityAestheticSpecification visibility) {
        String inside = value.substring(INDEXING_PREFIX.length(), value.length()-1);
        String [] values = inside.split(",");

        // Get existing filters - they're index values, so they need adjusting to real values
        TreeSet existing = getExisting(source, true, null);
        // This must run after getExisting, because the remapping needs the full set of indices
        // already excluded.
        addToExistingIndices(existing, values);

        // Now create a new filter that excludes all the collected categories
        FilterSpecification filter = new FilterSpecification();
        filter.setDomain(new CategoricalDomainSpecification(numbersAsStrings(existing)));
        filter.setExclude(Boolean.TRUE);
        source.addFilter(filter);

        // Get rid of this visibility specification
        visibility.getParent().remove(visibility);
    }


    /**
     * Add to tree set that is presently selecting "otherNumbers" by index, add set of indices that would represent the set of otherNumbers
     */
    private void addToExistingIndices(SortedSet existing, String[] otherNumbers) {
        // Get the map of numbers that should be skipped, and what they translate to
        Map skipMap = makeSkipMap(existing);
        int skipCount = existing.size();

        // Each hidden index counts only the rows still visible, so it is moved past the indices
        // that are already excluded.
        for (int i = 0; i < otherNumbers.length; i++) {
            // A non-numeric entry throws NumberFormatException here, and nothing catches it.
            Integer number = new Integer(otherNumbers[i]);
            Integer translated = (Integer)skipMap.get(number);
            // A value found in the map is an index that lies before the last excluded index.
            if (translated != null) {
                // Index lies before the last skipped index, so use its translated value
                existing.add(translated);
            }
            else {
                // Index lies beyond the mapped range, so shift it by the number of skipped indices
                existing.add(new Integer(number.intValue() + skipCount));
            }
        }
    }

    /**
     * Maps each index among the non-skipped entries to its real index, counting the skipped indices in between
     */
    static Map makeSkipMap(SortedSet skipSet) {
        // Walks the sorted skip set and gives each visible position its real index. For example,
        // with skip {2,4}, the map is 0->0, 1->1, 2->3, and positions past the map are shifted by
        // the skip count (2), which the caller applies.
        int realCount = 0;
        int skipCount = 0;
        Map result = new HashMap();
        for (Iterator iter = skipSet.iterator(); iter.hasNext();) {
            Integer skipIndex = (Integer)iter.next();
            // The visible positions before this skip index are filled in; then the skip index
            // itself is counted.
            while (realCount + skipCount < skipIndex.intValue()) {
                result.put(new Integer(realCount), new Integer(realCount + skipCount));
                realCount++;
            }
            // Another group to skip
            skipCount++;
        }

        // An empty skip set gives an empty map, so indices pass through unshifted.
        return result;
    }




    /**
     * Relies on the TreeSet holding only Integers, as it does in index mode; the output is in
     * ascending numeric order.
     */
    private String[] numbersAsStrings(TreeSet existing) {
        String[] names = new String[existing.size()];
        int counter = 0;
        for (Iterator iter = existing.iterator(); iter.hasNext();) {
            Integer value = (Integer)iter.next();
            names[counter++] = number.format(value.intValue());
        }

        return names;
    }

    /**
     * Collects the categories of the filters on the source that are on sourceName (those on no
     * variable when it is null) and removes those filters, except that in index mode a filter
     * holding a non-numeric category is kept. It collects Integers when indexBased is true and
     * Strings otherwise. Mixing the two kinds in one TreeSet would throw ClassCastException.
     */
    private TreeSet getExisting(DataSpecification source, boolean indexBased, String sourceName) {
        TreeSet existing = new TreeSet();
        FilterSpecification[] filters = source.getFilters();
        for (int i = 0; i < filters.length; i++) {
            FilterSpecification filter = filters[i];

            // Get categories
            DomainSpecification filterDomain = filters[i].getDomain();
            if (filterDomain != null && Objects.equals(sourceName, filter.getSourceName())) {
                boolean keepFilter = false;
                FixedCategorySpecification[] categoryArray = filterDomain.findDescendantsOfType(FixedCategorySpecification.class);
                for (int j = 0; j < categoryArray.length; j++) {
                    String[] categories = categoryArray[j].getCategories();
                    for (int k = 0; k < categories.length; k++) {
                        try {
                            if (indexBased) {
                                // In index mode, a category that is not numeric is logged and
                                // skipped. Its filter is kept, so that category still applies.
                                existing.add(new Integer(categories[k]));
                            }
                            else {
                                existing.add(categories[k]);
                            }
                        }
                        catch (NumberFormatException e) {
                            Log.warning("ConvertHiddenToFilterAction", "getExisting", "Found non-index value: " + categories[k]);
                            keepFilter = true;
                        }
                    }

                }

                // Now remove the filter - it'll be re-added later
                if (!keepFilter) {
                    filter.getParent().remove(filter);
                }
            }
        }
        return existing;
    }

}
