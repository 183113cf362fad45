/*
 * Turns visibility aesthetics that hide data through selectValues(...) or selectIndex(...)
 * expressions into excluding filters on the data source. modifyElement passes each
 * VisibilityAestheticSpecification under an element to convert, which finds the data spec and
 * dispatches on the expression prefix. Each conversion first removes matching filters through
 * getExisting and merges their categories with the new ones into one replacement filter. It then
 * detaches the aesthetic from its parent. Index positions are remapped through makeSkipMap,
 * because positions in a new selectIndex count only rows still visible after earlier filters.
 */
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
import com.qualara.vis.util.Copyright;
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
 * An action that converts any selectValues and selectIndex expressions to
 * Filters.
 */
@Copyright
    //@formatter:off
    ("\r\n\r\n"
    + "Licensed Materials - Property of Acme\r\n\r\n"
    + "Acme Products: Visualization Platform\r\n\r\n"
    + "(C) Copyright Acme Corp. 2003, 2011\r\n\r\n" 
    + "US Government Users Restricted Rights - Use, duplication or\r\n"
    + "disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
    //@formatter:on
public class ConvertHiddenToFilterAction extends SpecificationAction
{

    // Formats index numbers as plain integers: pattern "0" with grouping off gives "1234" rather
    // than "1,234", so getExisting can parse them back with new Integer on a later conversion.
    private NumberFormat                                            number;

    // Both prefixes are matched against the start of a derived variable's value, which must also
    // end with ")" to be converted.
    protected final String                                          INDEXING_PREFIX   = "selectIndex(";

    protected final String                                          BY_VALUES_PREFIX  = "selectValues(";

    public ConvertHiddenToFilterAction()
    {
        super(ACTS_ON_MULTIPLE_ELEMENTS);
        number = new DecimalFormat("0");
        number.setGroupingUsed(false);
    }

    // Converts every visibility aesthetic below the element and returns the last one handled, or
    // null when there is none. By the time it is returned, that aesthetic has been detached from
    // its parent if its expression was converted.
    @Override
    public Specification modifyElement(final ElementSpecification elSpec,
            final GraphSpecification graphSpec,
            final VisualizationSpecification vizSpec)
            throws VisualizationException
    {

        final VisibilityAestheticSpecification[] visSpecs = (VisibilityAestheticSpecification[]) elSpec
                .findDescendantsOfType(VisibilityAestheticSpecification.class);
        VisibilityAestheticSpecification neededVisSpec = null;
        for (int i = 0; i < visSpecs.length; i++) {
            neededVisSpec = visSpecs[i];
            convert(neededVisSpec, vizSpec);
        }

        return neededVisSpec;
    }

    private void convert(final VisibilityAestheticSpecification visSpec,
            VisualizationSpecification vizSpec)
    {

        // Only derived variables carry these expressions; any other variable type leaves the
        // aesthetic unchanged.
        VariableSpecification mVarSpec = visSpec.getVariable();

        if (mVarSpec instanceof DerivedVariableSpecification) {
            final DerivedVariableSpecification derivedVarSpec = (DerivedVariableSpecification) mVarSpec;
            final String value = derivedVarSpec.getValue();

            DataSpecification dataSpec = derivedVarSpec.getSource();
            if (dataSpec == null) {
                // The visibility aesthetic is directly contained by the
                // elementSpec.
                final ElementSpecification mElSpec = (ElementSpecification) visSpec
                        .findAncestorOfType(ElementSpecification.class);
                dataSpec = ActionHelper.getSourceForElement(mElSpec);
            }
            // Without a data spec there is nowhere to put the filter, so the aesthetic is left in
            // place.
            if (dataSpec == null) {
                return;
            }

            // Values matching neither prefix, or lacking the closing parenthesis, are left as they
            // are.
            if (value.startsWith(BY_VALUES_PREFIX) && value.endsWith(")")) {
                convertGrouping(value, dataSpec, visSpec, vizSpec);
            } else if (value.startsWith(INDEXING_PREFIX) && value.endsWith(")")) {
                convertIndexing(value, dataSpec, visSpec);
            }
        }
    }

    // The first argument is a variable ID that must resolve to a source variable. Its hidden
    // values are merged with the values of existing filters on that variable, which getExisting
    // removes, into a single excluding filter.
    private void convertGrouping(final String value,
            final DataSpecification dataSpec,
            final VisibilityAestheticSpecification visSpec,
            final VisualizationSpecification vizSpec)
    {
        // selectValues (var, val1, val2, val3 ...)
        final String innards = value.substring(BY_VALUES_PREFIX.length(),
                value.length() - 1);
        // innards:: var, val1, val2, val3 ...
        final int split = innards.indexOf(',');
        // A selectValues with only a variable and no values to hide is rejected, and the aesthetic
        // is kept.
        if (split < 0) {
            Log.warning("Bad selectValues() parameters");
            return;
        }

        // Text before the first comma is the variable ID; neither it nor the values split below
        // are trimmed.
        final String subVarID = innards.substring(0, split);
        final VariableSpecification varSpec = ActionHelper.getVariableByID(
                vizSpec, subVarID);
        if ((varSpec != null) && (varSpec instanceof SourceVariableSpecification)) {
            final SourceVariableSpecification sourceSpec = (SourceVariableSpecification) varSpec;
            // Existing filters on the same source name are removed now and their categories seed
            // the set, so the new filter replaces them. The TreeSet also drops duplicate values
            // and sorts them.
            final TreeSet neededSet = getExisting(dataSpec, false, sourceSpec.getSourceName());
            final String[] neededValsToHide = innards.substring(split + 1)
                    .split(",");
            for (int i = 0; i < neededValsToHide.length; i++) {
                neededSet.add(neededValsToHide[i]);
            }
            final String[] trueValuesToHide = (String[]) neededSet
                    .toArray(new String[neededSet.size()]);
            // We have the values we want to hide. Create a Filter and get the
            // derived variable removed.

            final FilterSpecification filterSpec = new FilterSpecification();
            final DomainSpecification domainSpec = new CategoricalDomainSpecification(
                    trueValuesToHide);
            filterSpec.setDomain(domainSpec);
            filterSpec.setExclude(Boolean.TRUE);

            // The filter uses the source variable's name.
            final String sourceName = sourceSpec.getSourceName();
            filterSpec.setSourceName(sourceName);

            // Add the filter to the data spec and remove the visibility
            // aesthetic spec
            dataSpec.addFilter(filterSpec);

            // The aesthetic is detached from its parent, so later passes that search the element
            // no longer find it.
            final Specification container = visSpec.getParent();
            container.remove(visSpec);

        } else {
            Log.warning("Could not get source variable: " + subVarID);
            return;
        }
    }

    // Merges selectIndex positions into a single excluding filter with no source name. For
    // example, with an existing index filter {1, 3} and selectIndex(0,1,2), the new positions map
    // to 0, 2 and 4. The new filter then excludes {0, 1, 2, 3, 4}.
    private void convertIndexing(final String value,
            final DataSpecification dataSpec,
            final VisibilityAestheticSpecification visSpec)
    {
        // The text between the parentheses is split on commas; each piece must parse as an integer
        // in addToExistingIndices, where new Integer throws NumberFormatException otherwise.
        final String[] currentIndices = value.substring(
                INDEXING_PREFIX.length(), value.length() - 1).split(",");
        // Removes the existing index filters (no source name); categories that are not integers
        // are logged and lost.
        final TreeSet indices = getExisting(dataSpec, true, null);
        addToExistingIndices(indices, currentIndices);

        final FilterSpecification filterSpec = new FilterSpecification();
        final DomainSpecification domainSpec = new CategoricalDomainSpecification(
                numbersAsStrings(indices));
        filterSpec.setDomain(domainSpec);
        filterSpec.setExclude(Boolean.TRUE);
        dataSpec.addFilter(filterSpec);

        final Specification container = visSpec.getParent();
        container.remove(visSpec);

    }

    /**
     * Adds the indices of the current batch to the already filtered indices,
     * shifting each one past the indices that are already filtered out.
     * 
     * @param currentBatch
     */
    private void addToExistingIndices(final SortedSet existingNumbers,
            final String[] currentBatch)
    {
        // Positions below the largest hidden index are looked up in the skip map. Any position
        // beyond it lies past every hidden index, so adding the hidden count gives its full-data
        // index.
        final Map alignmentMap = makeSkipMap(existingNumbers);
        // Both the map and this count are taken before the loop adds anything, so every position
        // in the batch is read against the earlier filters only.
        final int hiddenCount = existingNumbers.size();
        for (int i = 0; i < currentBatch.length; i++) {
            final Integer aNumber = new Integer(currentBatch[i]);
            final Integer foundNumber = (Integer) alignmentMap.get(aNumber);
            if (foundNumber != null) {
                existingNumbers.add(foundNumber);
            } else {
                final int aligned = aNumber.intValue() + hiddenCount;
                existingNumbers.add(new Integer(aligned));
            }
        }
    }

    /**
     * Maps each visible position below the largest given index to its index in
     * the full data, skipping the indices in the given set.
     */
    static Map makeSkipMap(final SortedSet indices)
    {
        // For indices {1, 3} the result is {0->0, 1->2}: visible position 1 is full index 2
        // because index 1 is hidden. No entry is made at or beyond the largest index, and an empty
        // set gives an empty map. The set is read in ascending order.
        final Map storageMap = new HashMap();
        int cur = 0, mapped = 0;
        Integer next;

        for (final Iterator itr = indices.iterator(); itr.hasNext();) {
            next = (Integer) itr.next();

            // cur is the visible position and mapped counts the hidden indices already passed, so
            // cur + mapped is the full-data index. Positions are filled until that index reaches
            // the next hidden one.
            while ((cur + mapped) < next.intValue()) {
                // create a mapping from cur --> cur+mapped
                storageMap.put(new Integer(cur), new Integer(cur + mapped));
                cur++;
            }
            ++mapped;
        }
        return storageMap;
    }

    // Writes the indices in the set's ascending order, each through the shared DecimalFormat.
    private String[] numbersAsStrings(final TreeSet indices)
    {
        final String[] strings = new String[indices.size()];

        int index = 0;
        for (final Iterator itr = indices.iterator(); itr.hasNext();) {
            final Integer indexingElement = (Integer) itr.next();
            strings[index++] = number.format(indexingElement.intValue());
        }
        return strings;
    }

    /**
     * Get the filters of this dataspec on the named variable, or the index filters
     * when sourceName is null. Return all of their categories, as a SortedSet and
     * destroy the filter
     */
    private TreeSet getExisting(final DataSpecification dataSpec,
            boolean wantIntegers, final String sourceName)
    {
        // The TreeSet orders Integers numerically and Strings lexically, so in the string case
        // "10" sorts before "9".
        final TreeSet hidden = new TreeSet();
        final FilterSpecification[] fSpecs = dataSpec.getFilters();
        for (int i = 0; i < fSpecs.length; i++) {
            final FilterSpecification filter = fSpecs[i];

            final DomainSpecification dSpec = fSpecs[i].getDomain();
            // Objects.equals lets a null sourceName match only filters without a source name, and
            // a non-null one only filters with that same name. Filters without a domain are
            // skipped and kept.
            if (dSpec != null && Objects.equals(sourceName, filter.getSourceName())) {
                final FixedCategorySpecification[] fixedSpecs = (FixedCategorySpecification[]) dSpec
                        .findDescendantsOfType(FixedCategorySpecification.class);
                for (int k = 0; k < fixedSpecs.length; k++) {
                    final String[] categories = fixedSpecs[k].getCategories();
                    for (int c = 0; c < categories.length; c++) {
                        try {
                            if (wantIntegers) {
                                hidden.add(new Integer(categories[c]));
                            } else {
                                final String stored = categories[c];
                                hidden.add(stored);
                            }
                        } catch (final java.lang.NumberFormatException nfe) {
                            Log.warning("Found non-index value: "
                                    + categories[c]);
                        }
                    }

                }
                // Every matching filter with a domain is removed, whether or not it was excluding,
                // so its categories survive only in the returned set.
                filter.getParent().remove(filter);

            }
        }
        return hidden;
    }

}
