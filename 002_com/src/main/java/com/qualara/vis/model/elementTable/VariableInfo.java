package com.qualara.vis.model.elementTable;

import com.qualara.vis.model.algebra.Purpose;

/**
 * Keeps track of information about a dimension in the algebra model
 * that is needed to build element tables.
 *
 */
class VariableInfo {

    private final String name;
    private final Purpose purpose;
    private final boolean special;

    /**
     * Create dimension info for one variable from a model.
     *
     * @param name name of the variable
     * @param purpose purpose related to the variable
     * @param special is this a special dimension
     */
    VariableInfo(
            String name,
            Purpose purpose,
            boolean special) {
        this.name = name;
        this.purpose = purpose;
        this.special = special;
    }

    /**
     * @return purpose related to the variable
     */
    Purpose getPurpose() {
        return this.purpose;
    }

    /**
     * @return true if variable is special
     */
    private boolean isSpecial() {
        return this.special;
    }

    /**
     * Determine if this variable has one of the given purposes
     * and, unless special dimensions are included, is not special.
     *
     * @param purpose purpose
     * @param cannonPurpose cannonical purpose
     * @param includeSpecialDimensions whether special dimensions may match
     * @return true if the variable matches
     */
    boolean matchesPurposes(
            Purpose purpose,
            Purpose cannonPurpose,
            boolean includeSpecialDimensions
    ) {
        // Purposes are compared by identity. A special variable matches only when special
        // dimensions are included.
        return ((this.getPurpose() == purpose) || (this.getPurpose() == cannonPurpose)) &&
                (includeSpecialDimensions || !this.isSpecial());
    }

    public String toString() {
        if (special) {
            return name + '(' + purpose + ", SPECIAL)";
        } else {
            return name + '(' + purpose + ')';
        }
    }

    /**
     * Names are not checked for null here.
     */
    public String getName() {
        return name;
    }
}
