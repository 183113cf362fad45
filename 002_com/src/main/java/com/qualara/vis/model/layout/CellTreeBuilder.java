/*
 * Collects facet labels by tree level and then builds the root Cell from a VarSet, passing it the
 * labels and the flip flag.
 */
package com.qualara.vis.model.layout;

import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.graphics.guides.FacetLabel;

import java.util.HashMap;
import java.util.Map;

class CellTreeBuilder {

    private Map<Integer, FacetLabel> facetLabelMap = new HashMap<Integer, FacetLabel>();

    /**
     * A second label for the same level replaces the first.
     */
    public void addFacetLabel(int level, FacetLabel facetLabel) {
        facetLabelMap.put(level, facetLabel);
    }

    public Cell build(VarSet rootVarset, boolean doFlip, boolean startInlineInTable) {
        Cell root = new Cell(rootVarset, facetLabelMap, doFlip);
        // Adjacency is set after construction, from the finished structure.
        root.setAdjacenciesUsingStructure(startInlineInTable);
        return root;
    }
}
