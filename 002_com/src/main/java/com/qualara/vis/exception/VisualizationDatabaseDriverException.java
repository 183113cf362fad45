/*
 * Reports that no driver could be found for a database. It keeps both names and the underlying
 * cause, and getMessage combines the two names each time it is called.
 */
package com.qualara.vis.exception;

import com.qualara.vis.util.Copyright;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of ExampleCo\r\n" + "\r\n"
    + "ExampleCo Products: Visualization Platform\r\n" + "\r\n"
    + "(C) Copyright ExampleCo Corp. 2003, 2011\r\n" + "\r\n"
    + "US Government Users Restricted Rights - Use, duplication or\r\n"
    + "disclosure restricted by GSA ADP Schedule Contract with ExampleCo Corp.\r\n"
    + "\r\n")
public class VisualizationDatabaseDriverException extends VisualizationSystemException {

    private final String database;
    private final String driver;

    /**
     * Neither name is checked, so null values are stored as given and appear as "null" in the
     * message.
     */
    public VisualizationDatabaseDriverException(String database, String driver, Throwable e) {
        super(e);
        this.database = database;
        this.driver = driver;
    }

    public String getDatabase() {
        return database;
    }

    public String getDriver() {
        return driver;
    }

    @Override
    public String getMessage() {
        // Driver d and database db give "Could not find driver d for database db".
        return "Could not find driver " + driver + " for database " + database;
    }
}
