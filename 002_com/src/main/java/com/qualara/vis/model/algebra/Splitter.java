/*
 * Splits a var set along one dimension into one var set per category, keyed by label in an ordered
 * map. makeSplits chooses the path. A special dimension is simply dropped, with no row filtering,
 * and comes back under the empty key. Otherwise the category labels and the row indices for each
 * label come from the domain and data array (categorical) or from the data's category mapper
 * (continuous). For each label the helpers build a split domain, filtered cases, filtered data for
 * the other dimensions, and dimension data without the split dimension, carrying over the original
 * source info.
 */
package com.qualara.vis.model.algebra;

import com.qualara.vis.model.SimpleCases;
import com.qualara.vis.model.algebra.dataArray.CategoryMapper;
import com.qualara.vis.model.algebra.dataArray.DataArray;
import com.qualara.vis.model.algebra.domain.Domain;
import com.qualara.vis.util.IntList;
import com.qualara.vis.util.OrderedMap;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

final class Splitter {

    private Splitter() {
    }

    /**
     * The dimension indexes the data arrays, the domain and the dimension data alike. Entries
     * follow the category order, so callers see pieces in domain or mapper order.
     */
    public static OrderedMap<String,VarSet> makeSplits(VarSet varSet, int dimension) {
        VarSetInfo info = varSet.getInfo();
        if (info.isSpecial(dimension)) {
            return splitSpecial(varSet, dimension);
        } else {
            return splitNormal(varSet, dimension);
        }
    }

    private static OrderedMap<String,VarSet> splitNormal(VarSet varSet, int dimension) {
        Domain domain = varSet.getDomain();
        OrderedMap<String,VarSet> result = new OrderedMap<String,VarSet>();
        DataArray dataArray = varSet.getData()[dimension];

        if (varSet.isCategorical(dimension)) {
            // Split on categorical variable
            Collection<String>categories = domain.getCategories(dimension);
            // Maps each category label to the row indices that hold it.
            Map<String,IntList> filterIndices = dataArray.makeFilterIndices();
            for (String category : categories) {
                IntList indices = filterIndices.get(category);
		// A domain category with no rows gets an empty index list, so every category still yields
		// a piece, possibly with zero cases.
		if (indices == null) {
		    indices = new IntList();
		}
                Domain newDomain = makeNewDomain(varSet, dimension, category);
                SimpleCases newCases = varSet.getCases().filterCases(indices);
                DataArray[] newData = filterData(varSet, dimension, indices);
                List<DimensionData> newList = dropDimensionData(varSet, dimension);
                VarSet v = new VarSet(newDomain, newCases,newData, new VarSetInfo(newList, varSet.getInfo().sourceInfo()));
                result.put(category, v);
            }
        } else {		// Split on continuous variable
            // For a continuous dimension, both the labels and the indices come from the data
            // array's category mapper rather than from the domain.
            CategoryMapper mapper = dataArray.getCategoryMapper();
            List<String> categories = mapper.getCategories();
            Map<String,IntList> filterIndices = mapper.makeFilterIndices();
            for (String category : categories) {
                IntList indices = filterIndices.get(category);
		if (indices == null) {
		    indices = new IntList();
		}
                Domain newDomain = makeNewDomain(varSet, dimension, category);
                SimpleCases newCases = varSet.getCases().filterCases(indices);
                DataArray[] newData = filterData(varSet, dimension, indices);
                List<DimensionData> newList = dropDimensionData(varSet, dimension);
                VarSet v = new VarSet(newDomain, newCases, newData, new VarSetInfo(newList, varSet.getInfo().sourceInfo()));
                result.put(category, v);
            }
        }
        return result;
    }

    /**
     * Works on a copy so the original info's list is not changed. remove is called with an int, so
     * it removes by position, not by value.
     */
    private static List<DimensionData> dropDimensionData(VarSet varSet, int dimension) {
        VarSetInfo info = varSet.getInfo();
        List<DimensionData> list = new LinkedList<DimensionData>(info.getDimensionData());
        list.remove(dimension);
        return list;
    }

    /**
     * Filters every column except the split one. For example, with three arrays and dimension 1,
     * i=0 reads index 0, and at i=1 index jumps to 2.
     */
    private static DataArray[] filterData(VarSet varSet, int dimension, IntList filterIndices) {
        DataArray[] newData = new DataArray[varSet.getData().length - 1];
        for (int i = 0, index = 0; i < newData.length; i++, index++) {
            if (index == dimension) index++;
            newData[i] = varSet.getData()[index].filter(filterIndices);
        }
        return newData;
    }

    /**
     * The nest flag from the info tells splitDomain how this dimension was combined.
     */
    private static Domain makeNewDomain(VarSet varSet, int dimension, String category) {
        VarSetInfo info = varSet.getInfo();
        Domain domain = varSet.getDomain();
        boolean nest = info.isNest(dimension);
        return domain.splitDomain(nest, dimension, category);
    }

    /**
     * Rows are not filtered here. The same cases and the remaining data arrays are reused as they
     * are.
     */
    private static OrderedMap<String,VarSet> splitSpecial(VarSet varSet, int dimension) {
        Domain domain = varSet.getDomain();
        Domain newDomain = domain.dropDimension(dimension);
        VarSetInfo info = varSet.getInfo();
        List<DimensionData> list = new LinkedList<DimensionData>(info.getDimensionData());
        list.remove(dimension);
        DataArray[] newData = new DataArray[varSet.getData().length - 1];
        for (int i = 0, index = 0; i < newData.length; i++, index++) {
            if (index == dimension) index++;
            newData[i] = varSet.getData()[index];
        }
        VarSet v = new VarSet(newDomain, varSet.getCases(), newData, new VarSetInfo(list, varSet.getInfo().sourceInfo()));
        OrderedMap<String,VarSet> map = new OrderedMap<String,VarSet>();
        map.put("", v);
        return map;
    }
}
