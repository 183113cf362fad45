package com.qualara.vis.specification.format;

/**
 * Statements shared by the classes of this package.
 */
final class StatementsSPSS {

    /**
     * The copyright statement carried by the format classes.
     */
    static final String COPYRIGHT_STATEMENT = "\r\n\r\n" +
        "Licensed Materials - Property of Example Corp.\r\n\r\n" +
        "Example Products: Visualization Platform\r\n\r\n" +
        "(C) Copyright Example Corp. 2003, 2011\r\n\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n";

    /**
     * No instances are made; the class only holds the constant.
     */
    private StatementsSPSS() {
    }
}
