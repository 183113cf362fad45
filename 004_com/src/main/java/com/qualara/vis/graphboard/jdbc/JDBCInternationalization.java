/*
 * Holds the resource keys for the database dialog's labels, tooltips, titles and error texts, and
 * loads the matching resource bundle once when the class initializes. If loading throws, it logs a
 * warning and the bundle stays null.
 */
package com.qualara.vis.graphboard.jdbc;

import com.qualara.vis.util.Log;

import java.util.ResourceBundle;

class JDBCInternationalization {
    
	public static final String DIALOGTITLE = "dialogtitle";
	
	public static final String DRIVER = "driver";
	public static final String URL = "url";
	public static final String USER = "user";
	public static final String PASSWORD = "password";
	public static final String DATABASETITLE = "databasetitle";
	public static final String SQLTITLE = "sqltitle";

	
	public static final String ERRORDIALOGTITLE = "errordialogtitle";
	public static final String ERRORMESSAGE = "errormessage";
	public static final String ERRORMESSAGE_INPUT = "input";
	
	public static final String TOOLTIP_DRIVER = "driver-tooltip";
	public static final String TOOLTIP_URL = "url-tooltip";
	public static final String TOOLTIP_USER = "user-tooltip";
	public static final String TOOLTIP_PASSWORD = "password-tooltip";
	public static final String TOOLTIP_SQL = "sql-tooltip";
		
	
    /**
     * Assigned only in the static block; null when the bundle could not be loaded.
     */
    public static final ResourceBundle UiBundle;
    private static final String LOCAL_UI_BUNDLE = "com.qualara.vis.graphboard.jdbc.resource.jdbcUiBundle";
    static{
        ResourceBundle rb = null;
        try{
            rb = ResourceBundle.getBundle(LOCAL_UI_BUNDLE);
        }catch(Throwable t){
            Log.warning("The resrouce bundle com.qualara.vis.graphboard.jdbc.resource.jdbcUiBundle was not available.");
            rb = null;
        }
        UiBundle = rb;
    }
}
