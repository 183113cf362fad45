package com.qualara.gpl.syntax.primitive;

/**
 * A SystemConstantPair is used to make a SystemConstant fully
 * qualified with a category name.
 *
 */
public final class SystemConstantPair extends Primitive {

    // category name
    private final String category;

    // the SystemConstant
    private final SystemConstant systemConstant;

    /**
     * Create a new SystemConstantPair.
     *
     * @param category category to add to systemConstant
     * @param systemConstant SystemConstant to make fully-qualified
     */
    public SystemConstantPair(final String category, final SystemConstant systemConstant) {

        // Neither argument is checked here; a null systemConstant fails only later, when toString
        // is called.
        this.category = category;
        this.systemConstant = systemConstant;
    }

    /**
     * Gets the SystemConstant for this SystemConstantPair.
     *
     * @return the SystemConstant
     */
    public SystemConstant getSystemConstant() {
        return systemConstant;
    }

    @Override
    public String toString() {
        // The category is wrapped in double quotes and the constant's own text follows, so
        // ("cat","x") keeps the two parts apart in output.
        return "(\"" + category + "\"," + systemConstant.toString() + ")";
    }

    /**
     * Gets the category for this pair
     *
     * @return the category
     */
    public final String getCategory() {
        return category;
    }

}
