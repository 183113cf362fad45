package com.qualara.vis.accelerator.query.group;

import com.qualara.vis.accelerator.Dimension;
import com.qualara.vis.accelerator.query.data.Data;
import com.qualara.vis.accelerator.query.data.Field;
import com.qualara.vis.util.Copyright;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Superclass for Group types that participate in binning.
 * <p>
 * <code>BinnedGroup</code>s must be mutually distinguishable based on
 * their <code>DimensionBinning</code>.
 * <p>
 * Declared abstract to prevent instantiation.
 * <p>
 * Immutable. Thread-safe.
 */
@Copyright
public abstract class BinnedGroup<DB extends DimensionBinning> extends Group {
    /**
     * Key order follows Dimension's natural ordering; wrapped unmodifiable so the group cannot
     * change after construction.
     */
    private final SortedMap<Dimension, DB> dimensionBinnings;

    /**
     * The <code>inputs</code> and <code>dimensionBinnings</code> are concurrently
     * created upon construction of the underlying {@link Group}.
     */
    BinnedGroup(List<? extends Data> inputs, SortedMap<? extends Dimension, DB> dimensionBinnings) {
        super(inputs);
        assert dimensionBinnings != null;
        // Copies into a TreeMap so the caller's map is left untouched and checkOutputFields can
        // rewrite entries.
        TreeMap<Dimension, DB> map = new TreeMap<Dimension, DB>(dimensionBinnings);
        // Must run before wrapping, since it replaces values in the mutable map.
        checkOutputFields(map);
        this.dimensionBinnings = Collections.unmodifiableSortedMap(map);
    }

    private void checkOutputFields(SortedMap<Dimension, DB> dimensionBinnings) {
        // Group by output field
        Map<Field, List<Entry<Dimension, DB>>> grouping = new HashMap<Field, List<Entry<Dimension, DB>>>(dimensionBinnings.size());
        for (Entry<Dimension, DB> entry : dimensionBinnings.entrySet()) {
            DB dimensionBinning = entry.getValue();
            Field outputField = dimensionBinning.getOutputField();
            // Entries are visited in Dimension order, so the first in each list is the lowest
            // Dimension sharing that field.
            List<Entry<Dimension, DB>> list = grouping.get(outputField);
            if (list == null) {
                list = new ArrayList<Entry<Dimension, DB>>(1);
                grouping.put(outputField, list);
            }
            list.add(entry);
        }

        // For each output field that had multiple hits, leave the first dimension
        // as is, and replace its DimensionBinnings with (presumably) corrected
        // values.
        for (List<Entry<Dimension, DB>> list : grouping.values()) {
            assert !list.isEmpty();
            // Only insert the sequence number when it is >= 2
            if (list.size() == 1) {
                continue;
            }

            // Iterate over all but the 1st entry, replacing each with a Binning
            //  version that includes a sequence number
            int size = list.size();
            // The first entry keeps its plain output field; later ones get sequence numbers 2, 3,
            // ... so three clashes give fields unchanged, 2 and 3.
            for (int i = 1; i < size; i++) {
                Entry<Dimension,DB> entry = list.get(i);
                // Only replaces the value of an existing key, so iterating the grouping lists
                // while changing the map is allowed.
                replaceDimensionBinning(dimensionBinnings, entry.getKey(), i + 1);
            }
        }
    }

    // A <= 1 value indicates that no sequence number should be added.
    private void replaceDimensionBinning(SortedMap<Dimension, DB> map, Dimension dimension, int sequenceNumber) {
        assert sequenceNumber >= 2;
        DB binning = map.get(dimension);
        binning = replace(binning, sequenceNumber);
        map.put(dimension, binning);
    }

    /**
     * Must return a binning equivalent to the given one except that its output field carries
     * sequenceNumber.
     */
    protected abstract DB replace(DB binning, int sequenceNumber);

    public final SortedMap<Dimension, DB> getDimensionBinnings() {
        return dimensionBinnings;
    }

    /** Returns the distinct output fields of the dimension binnings.
     *  @return a new List
     */
    @Override
    public final List<? extends Field> getOutputFields() {
        // May have duplicates: de-dup
        List<Field> outputFields = new ArrayList<Field>(dimensionBinnings.size());
        // Keeps the first occurrence in Dimension order; contains makes this quadratic in the
        // number of dimensions.
        for (Entry<Dimension,DB> entry : dimensionBinnings.entrySet()) {
            DB binning = entry.getValue();
            Field outputField = binning.getOutputField();
            if (!outputFields.contains(outputField)) {
                outputFields.add(outputField);
            }
        }
        return outputFields;
    }

    /**
     * Compares only the dimension binnings, ignoring
     * all other attributes.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BinnedGroup<?>)) {
            return false;
        }
        BinnedGroup<?> binnedGroup = (BinnedGroup<?>) obj;
        // Inputs and hexBinned are not compared here; subclasses add their own fields.
        return this.dimensionBinnings.equals(binnedGroup.dimensionBinnings);
    }

    /**
     * Uses only the dimension binnings, ignoring
     * all other attributes.
     */
    @Override
    public int hashCode() {
        int hashCode = 3;
        hashCode += dimensionBinnings.hashCode();
        return hashCode;
    }
}
