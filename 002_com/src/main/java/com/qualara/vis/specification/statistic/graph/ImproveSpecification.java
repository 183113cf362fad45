package com.qualara.vis.specification.statistic.graph;

import com.qualara.vis.specification.AbstractSpecification;

/**
 * Contains common parameters for graph layout algorithms that improve an existing layout.
 *
 */

public abstract class ImproveSpecification extends AbstractSpecification {

    /**
     * Attribute names are shared by the getter and setter, so renaming one constant renames the
     * stored attribute for both and changes the serialized attribute name.
     */
    private static final String MAX_TIME = "maxTime";

    private static final String MAX_ITERATIONS = "maxIterations";

    /**
     * Get whether to ignore link crossings in this layout.
     *
     * @return whether link crossings should be ignored
     */

    public Boolean getIgnoreLinkCrossings() {
        // The attribute is read back with getAttributeAsBoolean, so the boxed result may be null
        // when the attribute was never set.
        return getAttributeAsBoolean("ignoreLinkCrossings");
    }

    /**
     * Set whether to ignore link crossings for this graph layout algorithm.
     *
     * @param ignore whether or not to ignore link crossings
     */

    public void setIgnoreLinkCrossings(Boolean ignore) {
        setAttribute("ignoreLinkCrossings", ignore);
    }

    /**
     * Get the maximum number of iterations for the layout algorithm.
     *
     * @return maximum number of iterations.
     */

    public Integer getMaxIterations() {
        // The boxed Integer lets an unset limit be told apart from a limit of zero.
        return getAttributeAsInt(MAX_ITERATIONS);
    }

    /**
     * Set the maximum number of iterations for the layout algorithm.
     *
     * @param maxIterations maximum number of iterations
     */

    public void setMaxIterations(Integer maxIterations) {
        // Passing null is accepted here and stored like any other value; no range check is made.
        setAttribute(MAX_ITERATIONS, maxIterations);
    }

    /**
     * Get the maximum time to run the layout algorithm.
     *
     * @return maximum time
     */

    public Double getMaxTime() {
        // The unit of the time limit is not fixed by this class, only its type as a Double.
        return getAttributeAsDouble(MAX_TIME);
    }


    /**
     * Set the maximum time to run the layout algorithm.
     *
     * @param maxTime maximum time
     */

    public void setMaxTime(Double maxTime) {
        setAttribute(MAX_TIME, maxTime);
    }

    /**
     * Get whether to respect groups in this layout.
     *
     * @return whether groups are respected
     */

    public Boolean getRespectGroups() {
        // Like ignoreLinkCrossings, this name is an inline literal rather than a constant, so the
        // getter and setter must be kept spelled alike.
        return getAttributeAsBoolean("respectGroups");
    }

    /**
     * Set whether to respect groups for this graph layout algorithm.
     *
     * @param respect whether or not to respect groups.
     */

    public void setRespectGroups(Boolean respect) {
        setAttribute("respectGroups", respect);
    }


}
