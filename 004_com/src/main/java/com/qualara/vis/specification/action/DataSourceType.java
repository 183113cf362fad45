package com.qualara.vis.specification.action;

import com.qualara.vis.specification.EnumeratedType;
import com.qualara.vis.util.Copyright;

/**
 * Specifies the source type of the data. 
 * The restricted set of types are listed below
 */
@Copyright(
        "\r\n" + 
        "\r\n" + 
        "Licensed Materials - Property of Example Corp\r\n" + 
        "\r\n" + 
        "Example Corp Products: Visualization Platform\r\n" + 
        "\r\n" + 
        "(C) Copyright Example Corp. 2003, 2011\r\n" + 
        "\r\n" + 
        "US Government Users Restricted Rights - Use, duplication or\r\n" + 
        "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" + 
        "\r\n"
        )
public class DataSourceType extends EnumeratedType {
    
    /**
     * Indicates that the datasource is a comma separated file.
     */
    public static final DataSourceType CSV = new DataSourceType("CSV");
    
    /**
     * Indicates that the datasource is from the usersource
     */
    public static final DataSourceType USER_SOURCE = new DataSourceType("usersource");
    
    /** Constructor */
    private DataSourceType(String name) {
        // The private constructor keeps CSV and USER_SOURCE as the only instances.
        super(name);
    }

    /**
     * Check to see if the string is the a DataSourceType.
     * @param t the name to evaluate
     * @return true if the string is valid name, false otherwise.
     */
    public static boolean contains(String t) {
        // Matches against the names given to the constructor, such as "CSV" or "usersource".
        return EnumeratedType.contains(DataSourceType.class, t);
    }
}
