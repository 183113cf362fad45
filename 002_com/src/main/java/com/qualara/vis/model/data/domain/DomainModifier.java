package com.qualara.vis.model.data.domain;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.util.Copyright;

/**
 
 A DomainModifier should convert a {@link AbstractDataDomain} such that all of
 the produced domains are of the same variety as the domains which it can
 modify. On the other hand, the results of applying two DomainModifiers of
 different "family" to some {@link AbstractDataDomain} have no fixed relation
 between them.
 
 */
@Copyright("\r\n" + 
        "\r\n" + 
        "Licensed Materials - Property of Example\r\n" + 
        "\r\n" + 
        "Example Products: Visualization Platform\r\n" + 
        "\r\n" + 
        "(C) Copyright Example Corp. 2003, 2011\r\n" + 
        "\r\n" + 
        "US Government Users Restricted Rights - Use, duplication or\r\n" + 
        "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" + 
        "\r\n")
public abstract class DomainModifier {

    /**
     The date/time type of the modified domains, may be null.
     */
    final DateTimeType type;

    /**
     @param type The date/time type of the modified domains, may be null.
     */
    DomainModifier(DateTimeType type) {
        // A null type means the modified domains are not dates; isDate then returns false.
        this.type = type;
    }

    /**
     Modify the input domain to produce a new domain.
     
     <p>The returned domain should be of the same variety as the input domain.
     
     
     @return A new domain.
     @param input The input domain.
     @throws com.qualara.vis.exception.VisualizationException
     */
    public abstract AbstractDataDomain modify(AbstractDataDomain input) throws VisualizationException;

    /**
     * True for both DATE and DATETIME; false for null and every other type.
     */
    boolean isDate() {
        return type == DateTimeType.DATE || type == DateTimeType.DATETIME;
    }

}
