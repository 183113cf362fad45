package com.qualara.vis.model.data.domain;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.IntersectSpecification;
import com.qualara.vis.specification.facet.IntersectWhereSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesRuleSpecification;
import com.qualara.vis.specification.facet.UnionSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.util.Copyright;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 Evaluates a {@link UnionSpecification} in the context of a {@link VariableProvider}.
 */
@Copyright("\r\n" + 
        "\r\n" + 
        "Licensed Materials - Property of Example\r\n" + 
        "\r\n" + 
        "Example Products: Visualization Platform\r\n" + 
        "\r\n" + 
        "(C) Copyright Example Corp. 2003, 2011\r\n" + 
        "\r\n" + 
        "US Government Users Restricted Rights - Use, duplication or\r\n" + 
        "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" + 
        "\r\n")
final class FilterEvaluator {
    
    /**
     * Supplies columns by VariableSpecification; every column is expected to hold at least length
     * rows.
     */
    private final VariableProvider variableProvider;
    private final int length;

    /**
     * 
     * @param length the number of rows, not negative.
     * @param variableProvider not null.
     */
    FilterEvaluator(int length, VariableProvider variableProvider) {
        assert variableProvider != null;
        assert length >= 0;
        this.length = length;
        this.variableProvider = variableProvider;
    }

    /**
     * 
     * @param unionSpecification
     * @return The values in the filter mask corresponding to 
     * <code>unionSpecification</code>.
     * @throws com.qualara.vis.exception.VisualizationException
     */
    boolean[] evalUnion(UnionSpecification unionSpecification) throws VisualizationException {
        assert unionSpecification != null;
        // Starts from all false, the identity of OR, so a union with no intersects keeps no rows.
        boolean[] filterMask = makeBooleanArray(false);
        IntersectSpecification[] intersects = unionSpecification.getIntersectSpecifications();
        for (IntersectSpecification is:intersects)
            filterMask = or(filterMask, evalIntersect(is));
        return filterMask;
    }
    
    /**
     * 
     * @param intersectSpecification
     * @return The values in the filter mask corresponding to
     * <code>intersectSpecification</code>.
     * @throws com.qualara.vis.exception.VisualizationException 
     */
    private boolean[] evalIntersect(IntersectSpecification intersectSpecification) throws VisualizationException {
        assert intersectSpecification != null;
        // Starts from all true, the identity of AND, so an intersect with no rules keeps every
        // row.
        boolean[] filterMask = makeBooleanArray(true);
        SetCellPropertiesRuleSpecification[] whereSpecs = intersectSpecification.getWhereSpecifications();
        for (SetCellPropertiesRuleSpecification csr:whereSpecs)
            filterMask = and(filterMask, evalCellPropertiesRule(csr));
        return filterMask;
    }
    
    /**
     * 
     * @param cellPropertiesRuleSpecification
     * @return The values in the filter mask corresponding to
     * <code>cellPropertiesRuleSpecification</code>.
     * @throws com.qualara.vis.exception.VisualizationException
     */
    private boolean[] evalCellPropertiesRule(SetCellPropertiesRuleSpecification cellPropertiesRuleSpecification) throws VisualizationException {
        assert cellPropertiesRuleSpecification != null;
        // Only the two known rule kinds are evaluated; any other subclass throws.
        if (cellPropertiesRuleSpecification instanceof WhereSpecification)
            return evalWhere((WhereSpecification) cellPropertiesRuleSpecification);
        else if (cellPropertiesRuleSpecification instanceof IntersectWhereSpecification)
            return evalIntersectWhere((IntersectWhereSpecification) cellPropertiesRuleSpecification);
        else
            throw new UnsupportedOperationException("Unsupported cell properties rule: " + cellPropertiesRuleSpecification);
    }

    /**
     * 
     * @param whereSpecification
     * @return true for those values which satisfy <code>whereSpecification</code>.
     * @throws VisualizationException 
     */
    private boolean[] evalWhere(WhereSpecification whereSpecification) throws VisualizationException {        
        List<?> excludes = Arrays.asList(whereSpecification.getExcludeCategories());
        List<?> includes = Arrays.asList(whereSpecification.getIncludeCategories());
        // With neither includes nor excludes the rule keeps every row.
        if (excludes.isEmpty() && includes.isEmpty())
            return makeBooleanArray(true);
            
        // With includes present, excludes are ignored and only included values are kept.
        assert excludes.isEmpty() || includes.isEmpty():"Cannot specify both includes=" + includes + " and excludes=" + excludes;
        boolean haveIncludes = !includes.isEmpty();
        VariableSpecification varSpec = whereSpecification.getVariableSpecification();
        // For a numeric variable, both the column and the lists compare as Doubles, so "1" and
        // "1.0" match.
        boolean isNumeric = !variableProvider.getVariable(varSpec).isCategorical();
        if (isNumeric) {
            // DV column only contains numbers converted to strings
            // Need to ensure that the excludes/include lists contain Doubles
            excludes = (changeListToDouble(excludes));
            // A list string that is not a number throws NumberFormatException here.
            includes = (changeListToDouble(includes));
        }
        
        String[] columnAsStrings = variableProvider.getVariable(varSpec).getColumn().getValuesAsStrings();
        boolean[] filterMask = new boolean[length]; 
        // Keep data items that match includes, or that don't match excludes.
        for (int i = 0; i < length; i++) {
            // A null cell becomes null and only matches a null entry in the lists.
            Object value = isNumeric ? convertFromString(columnAsStrings[i]) : columnAsStrings[i];
            if (haveIncludes) {
                filterMask[i] = includes.contains(value);
            } else {
                filterMask[i] = !excludes.contains(value);
            }
        }

        return filterMask;
    }

    /**
     * 
     * @param intersectWhereSpecification
     * @return The values in the filter mask corresponding to <code>intersectWhereSpecification</code>.
     * @throws VisualizationException 
     */
    private boolean[] evalIntersectWhere(IntersectWhereSpecification intersectWhereSpecification) throws VisualizationException {
        VariableSpecification varSpec1 = intersectWhereSpecification.getVariableSpecification();
        VariableSpecification varSpec2 = intersectWhereSpecification.getSecondVariable();
        assert varSpec1 != null;
        assert varSpec2 != null;
        
        // Unlike evalWhere, this rule compares the raw strings even for numeric variables.
        String[] columnAsStrings1 = variableProvider.getVariable(varSpec1).getColumn().getValuesAsStrings();
        String[] columnAsStrings2 = variableProvider.getVariable(varSpec2).getColumn().getValuesAsStrings();
        
        assert columnAsStrings1.length == columnAsStrings2.length;
        // Sized from the column, not from length; the and in evalIntersect asserts that the two
        // agree.
        boolean[] filterMask = new boolean[columnAsStrings1.length];
        
        // Evaluates to true if both values are equal. Null values are considered to be the same too.
        for (int i = 0; i < columnAsStrings1.length; i++) {
            if (columnAsStrings1[i] != null && columnAsStrings2[i] != null) {
                filterMask[i] = columnAsStrings1[i].equals(columnAsStrings2[i]);
            } else {
                // Two null cells count as equal; a single null never matches.
                filterMask[i] = (columnAsStrings1[i] == null && columnAsStrings2[i] == null);
            }
        }
        return filterMask;
    }

    /**
     * 
     * @param value
     * @return A boolean array filled with <code>value</code>.
     */
    private boolean[] makeBooleanArray(boolean value) {
        boolean[] filterMask = new boolean[length];
        Arrays.fill(filterMask, value);
        return filterMask;
    }

    /**
     * Perform logical or of listA and listB.
     * 
     * @param listA
     * @param listB
     * @return The Logical OR of listA and listB.
     */
    private static boolean[] or(boolean[] listA, boolean[] listB) {
        assert listA != null;
        assert listB != null;
        assert listA.length == listB.length;
        boolean[] filterMask = new boolean[listA.length];
        for (int i = 0; i < listA.length; i++) {
            // Both masks must share one length, which the asserts check only when assertions are
            // enabled.
            filterMask[i] = listA[i] || listB[i];
        }
        return filterMask;
    }

    /**
     * 
     * @param listA
     * @param listB
     * @return the logical and of the elements of the arrays.
     */
    private static boolean[] and(boolean[] listA, boolean[] listB) {
        assert listA != null;
        assert listB != null;
        assert listA.length == listB.length;
        boolean[] filterMask = new boolean[listA.length];
        for (int i = 0; i < listA.length; i++) {
            filterMask[i] = listA[i] && listB[i];
        }
        return filterMask;
    }

    /**
     * 
     * @param list A list of strings. 
     * @return A list of Doubles corresponding to the strings in <code>list</code> using {@link #convertFromString(java.lang.String) }.
     */
    private static List< ? > changeListToDouble(List< ? > list) {
        List<Double> doubleList = new ArrayList<Double>(list.size());
        // The unchecked cast assumes a list of Strings; any other element throws
        // ClassCastException.
        for (String val1 : (List<String>) list) {
            doubleList.add(convertFromString(val1));
        }
        return doubleList;
    }

    private static Double convertFromString(String val) {
        if (val == null) {
            return null;
        }
        // Accepts the forms Double.parseDouble takes, such as "NaN" or "1e3".
        return Double.parseDouble(val);
    }
}
