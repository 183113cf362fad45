package com.qualara.vis.specification;

/**
 * Type of Structural Specification Change
 */
public final class SpecificationChangeType extends EnumeratedType
{
    /**
     * A new Child was added
     */
    public final static SpecificationChangeType CHILD_ADDED = new SpecificationChangeType(
            "Child Added");
    /**
     * A Child was removed
     */
    public final static SpecificationChangeType CHILD_REMOVED = new SpecificationChangeType(
            "Child Removed");

    /**
     * An attribute changed.
     */
    public final static SpecificationChangeType ATTRIBUTE_CHANGED = new SpecificationChangeType(
            "Attribute changed");

    /**
     * Everything changed.
     */
    public final static SpecificationChangeType ALL_CHANGED = new SpecificationChangeType(
            "Everything changed");


    /**
     * Constructor
     *
     * @param aName the specification change type
     */
    private SpecificationChangeType(final String aName)
    {
        // The name is passed to EnumeratedType, which contains() later matches against, e.g.
        // contains("Child Added") is true.
        super(aName);
    }

    /**
     * Contains the string a specification change type
     *
     * @param name any string.
     *
     * @return true if the string is one of the static members of this class.
     */
    public static boolean contains(final String name)
    {
        return EnumeratedType.contains(SpecificationChangeType.class, name);
    }
}
