package com.qualara.vis.action.filter;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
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
 * This action converts visibility aesthetics that hide data into filters
 * on the data source that exclude the same rows.
 * 
 * There are two functions that can be converted: selectIndex(indices) and
 * selectValues(var, values). They are treated differently here.
 * selectValues puts the listed values, together with those of any existing
 * filters on that variable, into an excluding filter on the variable. selectIndex maps the listed
 * positions past the rows that are already excluded and excludes the resulting rows.
 * 
 */
public class ConvertHiddenToFilterAction extends SpecificationAction {
    /**
     * Formats row indices as plain integers, with no grouping or decimals.
     */
    private NumberFormat number;
    
    /**
     * The string in an selectIndex() function before the values
     */
    final protected String INDEXING_PREFIX = "selectIndex(";

    /**
     * The string in an selectValues() function before the values
     */
	final protected String BY_VALUES_PREFIX = "selectValues(";

    /**
     * Create the action
     */
    public ConvertHiddenToFilterAction() {
        super(SpecificationAction.ACTS_ON_MULTIPLE_ELEMENTS);
        this.number = new DecimalFormat("0");
        // Without this, a large index such as 1000 could be written with a grouping separator and
        // would no longer match the row.
        this.number.setGroupingUsed(false);
    }

    @Override
    public Specification modifyElement(ElementSpecification element, GraphSpecification graph, VisualizationSpecification spec) throws VisualizationException {
        VisibilityAestheticSpecification[] vis = element.findDescendantsOfType(VisibilityAestheticSpecification.class);
        VisibilityAestheticSpecification target = null;
        // Every visibility aesthetic on the element is converted; the last one is returned.
        for(int i = 0; i < vis.length; i++) {
            target = vis[i];
            convert(target, spec);
        }
        return target;
    }

    /**
     * Convert one visibility specification.
     * @param target
     */
    private void convert(VisibilityAestheticSpecification target, VisualizationSpecification spec) {
        VariableSpecification variable = target.getVariable();
        if(variable instanceof DerivedVariableSpecification) {
            DerivedVariableSpecification v = (DerivedVariableSpecification)variable;
            String value = v.getValue();
            DataSpecification source = v.getSource();
            // With no source on the variable, the element's data source is used; with neither,
            // nothing changes.
            if(source == null)
                source = ActionHelper.getSourceForElement(target.findAncestorOfType(ElementSpecification.class));
            if(source == null)
                return;
            // The value must be a whole call: it starts with the prefix and ends with ")".
            if(value.startsWith(BY_VALUES_PREFIX) && value.endsWith(")")) {
                convertGrouping(value, source, target, spec);
            } else if(value.startsWith(INDEXING_PREFIX) && value.endsWith(")")) {
                convertIndexing(value, source, target);
            }
        }
    }

    /**
     * Convert a selectValues() value. This should have two parameters, the ID
     * of a variable and a list of selected levels.
     * @param value
     * @param source
     * @param target
     */
    private void convertGrouping(String value, DataSpecification source, VisibilityAestheticSpecification target, VisualizationSpecification spec) {
        // The text between the parentheses is taken as "variableID,v1,v2,...".
        String inner = value.substring(BY_VALUES_PREFIX.length(), value.length() - 1);
        int div = inner.indexOf(',');
        // A call with no comma has no value list, so it is logged and left unchanged.
        if(div < 0) {
            Log.warning("ConvertHiddenToFilterAction", "convertGrouping", "Bad selectValues() parameters");
            return;
        }
        String variableID = inner.substring(0, div);
        VariableSpecification variable = ActionHelper.getVariableByID(spec, variableID);
        if(variable == null || !(variable instanceof SourceVariableSpecification)) {
            Log.warning("ConvertHiddenToFilterAction", "convertGrouping", "Could not get source variable: " + variableID);
        } else {
            // Existing domain filters on this variable are removed here and their values merged, so
            // only one excluding filter remains for it.
            String sourceName = ((SourceVariableSpecification)variable).getSourceName();
            TreeSet existing = getExisting(source, false, sourceName); // Any existing ones have to be added in
            String[] categories = inner.substring(div + 1).split(",");
            for(int i = 0; i < categories.length; i++) {
                existing.add(categories[i]);
            }
            String[] combined = (String[])existing.toArray(new String[existing.size()]);
            FilterSpecification filter = new FilterSpecification();
            filter.setDomain(new CategoricalDomainSpecification(combined));
            filter.setExclude(Boolean.TRUE);
            filter.setSourceName(((SourceVariableSpecification)variable).getSourceName());
            source.addFilter(filter);
            // The aesthetic is removed only after its filter has been added.
            target.getParent().remove(target);
        }
    }

    /**
     * Convert a selectIndex() value. This only has one parameter, a list of row indices.
     * @param value the old value
     * @param source the DataSource
     * @param target the VisibilityAestheticsSpecification
     */
    private void convertIndexing(String value, DataSpecification source, VisibilityAestheticSpecification target) {
        String[] indices = value.substring(INDEXING_PREFIX.length(), value.length() - 1).split(",");
        // Existing index filters are replaced by one combined filter; values that are not integers
        // are logged and dropped.
        TreeSet existing = getExisting(source, true, null); // Any existing ones have to be added in
        addToExistingIndices(existing, indices);
        FilterSpecification filter = new FilterSpecification();
        filter.setDomain(new CategoricalDomainSpecification(numbersAsStrings(existing)));
        filter.setExclude(Boolean.TRUE);
        source.addFilter(filter);
        target.getParent().remove(target);
    }

    /**
     * Add to the indices, but taking into account any existing exclusions
     * @param existing the rows that are already excluded; the new rows are added to it
     * @param indices the positions among the remaining rows to exclude
     */
    private void addToExistingIndices(SortedSet existing, String[] indices) {
        // The map is built before any new rows are added, so every new position is read against
        // the rows hidden before this call.
        Map map = makeSkipMap(existing);
        // positions beyond the map are shifted by all previously excluded rows
        int skipped = existing.size();
        for(int i = 0; i < indices.length; i++) {
            Integer v = new Integer(indices[i]);
            Integer mapped = (Integer)map.get(v);
            if(mapped != null) {
                existing.add(mapped);
            } else {
                // Positions not in the map lie past the last hidden row, so they shift by the full
                // count.
                existing.add(new Integer(v.intValue() + skipped));
            }
        }
    }

    /**
     * Make a Map to map skipped positions.
     * @param existing the set of integer to skip
     * @return the map which uses the input position as the key and the
     * mapped position as the values.
     */
    static Map makeSkipMap(SortedSet existing) {
        // With {2,4} hidden, the map is {0:0, 1:1, 2:3}; position 2 skips row 2 and lands on row
        // 3.
        Map map = new HashMap();
        int currentIndex = 0;
        int skipped = 0;
        Iterator iterator = existing.iterator();

        while(iterator.hasNext()) {
            Integer skipThis = (Integer)iterator.next();
            // Visible positions are recorded up to the next hidden row; hidden rows are never
            // values in the map.
            for( ; currentIndex + skipped < skipThis.intValue(); currentIndex++) {
                map.put(new Integer(currentIndex), new Integer(currentIndex + skipped));
            }
            skipped++;
        }
        return map;
    }

    /**
     * Convert the indices as string, formatted properly.
     * @param set the set of integer indices
     * @return the filter values as strings.
     */
    private String[] numbersAsStrings(TreeSet set) {
        String[] result = new String[set.size()];
        int index = 0;
        Iterator iterator = set.iterator();
        while(iterator.hasNext()) {
            Integer integer = (Integer)iterator.next();
            // The TreeSet order gives the strings in ascending numeric order.
            result[index++] = this.number.format(integer.intValue());
        }
        return result;
    }

    /**
     * Get the values of the existing filters in the data source as a sorted set,
     * removing those filters
     * @param source the source
     * @param convertToInteger create Integers instead of Strings
     * @param sourceName the variable whose filters are read, or null for the row-index filters
     * @return a sorted set of the values
     */
    private TreeSet getExisting(DataSpecification source, boolean convertToInteger, String sourceName) {
        TreeSet existing = new TreeSet();
        FilterSpecification[] filters = source.getFilters();
        // Filters without a domain are left in place
        for(int i = 0; i < filters.length; i++) {
            FilterSpecification filter = filters[i];
            DomainSpecification domain = filters[i].getDomain();
            // Filters with no domain are neither read nor removed.
            if(domain != null && Objects.equals(sourceName, filter.getSourceName())) {
                FixedCategorySpecification[] fixed = domain.findDescendantsOfType(FixedCategorySpecification.class);
                for(int j = 0; j < fixed.length; j++) {
                    String[] categories = fixed[j].getCategories();
                    for(int k = 0; k < categories.length; k++) {
                        try {
                            if (convertToInteger)
                                existing.add(new Integer(categories[k]));
                            else
                                existing.add(categories[k]);
                        } catch(NumberFormatException e) {
                            Log.warning("ConvertHiddenToFilterAction", "getExisting", "Found non-index value: " + categories[k]);
                        }
                    }
                }
                // The filter is removed even if some of its values were logged and dropped.
                filter.getParent().remove(filter);
            }
        }
        return existing;
    }
}
