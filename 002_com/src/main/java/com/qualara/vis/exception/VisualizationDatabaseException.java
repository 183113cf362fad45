/*
 * Reports a failed database access. The database name is kept so getMessage can include it, and
 * the underlying cause is passed up the chain.
 */
package com.qualara.vis.exception;

public class VisualizationDatabaseException extends VisualizationSystemException {

    public VisualizationDatabaseException(String database, Throwable cause) {
        super(cause);
        this.database = database;
    }

    public String getDatabase() {
        return database;
    }

    public String getMessage() {
        return "An error occurred accessing database " + database;
    }

    private final String database;
}
