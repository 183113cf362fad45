/*
 * Defines three named values, true, false and trueCentered. The private constructor keeps these
 * the only instances, and contains checks a name only against this class's constants.
 */
package com.qualara.vis.specification.coordinate;

import com.qualara.vis.specification.EnumeratedType;

public class SameRatioType extends EnumeratedType
{
    public static final SameRatioType TRUE = new SameRatioType( "true" );
    public static final SameRatioType FALSE = new SameRatioType( "false" );
    public static final SameRatioType TRUE_CENTERED = new SameRatioType( "trueCentered" );
    
    private SameRatioType(String name)
    {
        super(name);
    }

    public static boolean contains(String name)
    {
        return EnumeratedType.contains( SameRatioType.class, name );
    }

}
