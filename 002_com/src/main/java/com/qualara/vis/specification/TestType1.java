package com.qualara.vis.specification;

/**
 * Test Type extension
 */
class TestType1 extends EnumeratedType
{
    /** type **/
    final static TestType1 t1 = new TestType1("one");
    /** type **/
    final static TestType1 t2 = new TestType1("two");
    /** type **/
    final static TestType1 t = new TestType1("a");

    /**
     * hidden constructor
     *
     * @param name name
     */
    private TestType1(final String name)
    {
        // The instances here are fixed static members. contains() and get() resolve names such as
        // "one" or "a" only against them.
        super(name);
    }

    /**
     * Get the singupleton test type.
     *
     * @param name enumerated name
     *
     * @return instance
     */
    public static TestType1 get(final String name)
    {
        // The lookup is scoped to TestType1.class, so the same name "one" in TestType2 gives a
        // different instance.
        return get(name, TestType1.class);
    }

    /**
     * Returns true is the string is one of the static members.
     * @param name string to check
     * @return true iff the string is one of the static members
     */
    public static boolean contains(final String name)
    {
        return contains(TestType1.class, name);
    }
}
