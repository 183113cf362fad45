package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.model.scales.ScaleSystem;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.util.Range;

import java.util.Collection;
import java.util.Iterator;

/**
 * Base for statistics that turn one data split into a subgraph; subclasses override the defaults
 * that return null or false.
 */
public abstract class Statistic {

    private Collection columns;

    /**
     * Compute the summary data for one split of the data.
     *
     * @param data               The data subset for this split.
     * @param coordinateSystem   The coordinate system
     * @return the computed subgraph
     * @throws com.qualara.vis.exception.VisualizationException
     */
    public SubGraph computeOnSplit(DataSubset data, ScaleSystem coordinateSystem) throws VisualizationException {
        return compute(data, coordinateSystem);
    }

    /**
     * @param data the data
     * @param coordinateSystem coordinate transform
     * @return the computed subgraph
     */
    public abstract SubGraph compute(DataSubset data, ScaleSystem coordinateSystem);

    /**
     * @return Area under the curve from data, or null.
     */
    public Double getAreaUnderCurve() {
        return null;
    }

    /**
     * @return true if this statistic should add extra dimensions to the graph.
     */
    public boolean isDimensionAddingStatistic() {
        return false;
    }

    /**
     * Sets the columns that getVariable looks up by id.
     * @param columns
     */
    public void setAllColumns(Collection columns) {
        this.columns = columns;
    }

    /**
     * Null means this statistic does not report a result range.
     */
    public Range getResultRange() {
        return null;
    }

    public Boolean isCategoricalResult() {
        return null;
    }

    public void initialize() {
        //by default, do nothing
    }

    /**
     * @return true if the result range returned from getResultRange() refers to a range that is estimated over the entire graph
     */
    public boolean resultRangeIsForEntireGraph() {
        return false;
    }

    /**
     * Matches the given name against column ids, not display names; setAllColumns must be called
     * before this. Returns the first match, or null if none.
     */
    protected Column getVariable(final String name) {
        Iterator iterator = columns.iterator();
        while (iterator.hasNext()) {
            Column c = (Column)iterator.next();
            if (c.getId().equals(name))
                return c;
            }
        return null;
        }

    }
