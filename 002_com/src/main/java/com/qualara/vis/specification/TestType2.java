package com.qualara.vis.specification;

/**
 * Test Type extension
 */
class TestType2 extends EnumeratedType
{
    /** type **/
    public static TestType2 t1 = new TestType2("one");
    /** type **/
    public static TestType2 t2 = new TestType2("two");

    /**
     * hidden constructor
     *
     * @param name name 
     */
    private TestType2(final String name)
    {
        // These members are public and not final, so they can be reassigned, unlike those of
        // TestType1.
        super(name);
    }

    /**
     * Get the singupleton test type.
     *
     * @param name enumerated name
     *
     * @return instance
     */
    public static TestType2 get(final String name)
    {
        return get(name, TestType2.class);
    }

    /**
     * Returns true is the string is one of the static members.
     * @param name string to check
     * @return true iff the string is one of the static members
     */
    public static boolean contains(final String name)
    {
        return contains(TestType2.class, name);
    }

}
