package com.qualara.vis.specification.label;

import com.qualara.vis.specification.EnumeratedType;
import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
public class DescriptionNameType extends EnumeratedType
{

    public static final DescriptionNameType NAME = new DescriptionNameType("name");

    public static final DescriptionNameType SIZE = new DescriptionNameType("size");

    public static final DescriptionNameType LABEL = new DescriptionNameType("label");

    public static final DescriptionNameType VARIABLE = new DescriptionNameType("variable");

    public static final DescriptionNameType VALUE = new DescriptionNameType("value");

    public static final DescriptionNameType FILTER_VARIABLE = new DescriptionNameType("filterVariable");

    public static final DescriptionNameType FILTER_DOMAIN = new DescriptionNameType("filterDomain");

    public static final DescriptionNameType MEAN = new DescriptionNameType("mean");

    public static final DescriptionNameType COUNT = new DescriptionNameType("count");

    public static final DescriptionNameType STDEV = new DescriptionNameType("stdev");

    public static final DescriptionNameType MIN = new DescriptionNameType("min");

    public static final DescriptionNameType MAX = new DescriptionNameType("max");

    public static final DescriptionNameType MEDIAN = new DescriptionNameType("median");

    public static final DescriptionNameType RSQUARED = new DescriptionNameType("rsquared");


    /**
     * Constructs an DescriptionNameType instance with the specified String.
     *
     * @param label The String to use as the label for this DescriptionNameType.
     */
    private DescriptionNameType( String label )
    {
        super(label);
    }


    /**
     * Checks for a recognised DescriptionNameType object with the specified label.
     *
     * @param key The object to check for containment.
     *
     * @return <code>true</code> if there is an DescriptionNameType object with the
     *         specified label.
     */
    public static boolean contains( String key )
    {
        return contains(DescriptionNameType.class, key);
    }

    /**
     * Unlike contains, this never fails for an unknown name: any exception from the lookup,
     * including one for a null key, yields LABEL.
     */
    public static DescriptionNameType get( String key ) {
    	try {
    		return get(key, DescriptionNameType.class );
    	} catch (Exception e) {
    		// Unrecognised names fall back to LABEL.
    		return LABEL;
    	}

    }

}
