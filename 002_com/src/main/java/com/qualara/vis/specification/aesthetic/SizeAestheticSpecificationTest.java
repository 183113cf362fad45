/*
 * Runs the shared aesthetic tests once with no size type and then once for each SizeType value.
 * Each run builds a size aesthetic of its own type and maps one category to a length.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.Length;

import java.util.Enumeration;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Run the standard tests for each aesthetic specification.
 */
public class SizeAestheticSpecificationTest extends AestheticSpecificationAbstractTest
{
    public static Test suite()
    {
        TestSuite suite = new TestSuite();

        // For each type, create a test process...
        Enumeration enumeration = SizeType.getEnumeration(SizeType.class);
        // The untyped run is added first, and each element the SizeType enumeration yields then
        // adds one more test.
        suite.addTest(new SizeAestheticSpecificationTest(null));
        while(enumeration.hasMoreElements())
        {
            suite.addTest(new SizeAestheticSpecificationTest((SizeType) enumeration.nextElement()));
        }

        return suite;
    }

    /**
     * Size type under test: null for the untyped run, and passed unchanged to setType in
     * getInstance.
     */
    private SizeType type;

    private SizeAestheticSpecificationTest(SizeType type)
    {
        super();
        this.type = type;
    }

    public String toString()
    {
        // Appends the type so the runs can be told apart in reports. For example, the untyped run
        // ends in "-null".
        return super.toString() + "-" + type;
    }

    public String getExpectedIdType()
    {
        return "size";
    }

    protected String getAllowableMissingValueAsString()
    {
        return "20px";
    }

    public AestheticSpecification getInstance()
    {
        SizeAestheticSpecification size = new SizeAestheticSpecification();
        size.setType(type);
        return size;
    }

    public void addAestheticMappingSpecification(AestheticSpecification aestheticSpecification)
    {
        // Test that sizes can be mapped to a category
        LengthMappingSpecification lengthMappingSpec = new LengthMappingSpecification();
        lengthMappingSpec.setFrom(new DataValue("category1"));
        lengthMappingSpec.setToAesthetic(new Length("10%"));
        ((SizeAestheticSpecification) aestheticSpecification).addAestheticMapping(lengthMappingSpec);
        // Fails unless the aesthetic holds exactly one mapping after this single add.
        assertTrue(((SizeAestheticSpecification) aestheticSpecification).getAestheticMappings().length == 1);
    }
}
