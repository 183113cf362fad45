/*
 * Maps summary types and declared variable types to display strings from a resource bundle. The
 * bundle is loaded once when the class initializes, using the default locale. setLocale swaps in
 * the bundle for another locale, and every lookup reads whichever bundle UiBundle holds at that
 * moment. Lookup keys are the enum's toString or the fixed key constants.
 */
package com.qualara.vis.action;

import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.Log;

import java.util.Locale;
import java.util.ResourceBundle;

public class StatisticInternationalization {
	private static final String FLAG = "flag";
	private static final String SET = "set";
	private static final String ORDERED_SET = "ordered-set";
	private static final String CONTINUOUS = "continuous";
	private static final String LOCAL_UI_BUNDLE = "com.qualara.vis.action.StatisticUiBundle";
	public static ResourceBundle UiBundle;
	private static Locale outputLocale;
    
    static {
    	// Any Throwable is caught so class initialization still completes when the bundle is
    	// absent, leaving UiBundle null.
    	ResourceBundle rl = null;
    	try {
    		rl = ResourceBundle.getBundle(LOCAL_UI_BUNDLE);		
    	}
    	catch (Throwable t) {
    		Log.warning("The resource bundle " + LOCAL_UI_BUNDLE + " was not available.");
    	}
    	UiBundle = rl;
    }
    
    public static void setLocale (Locale locale) {
    	if (null != locale) {
    		// Locales are compared by reference, so a distinct but equal Locale object still
    		// reloads the bundle.
    		if (locale != outputLocale) {
    			UiBundle = ResourceBundle.getBundle(LOCAL_UI_BUNDLE, locale);
    			outputLocale = locale; 
    		}
    	}
    	
    }
    
    /**
     *  Provides the localized string for the given summary type
     *  @param  toEnum   summary type
     *  @return localized summary type
     */
	public static String getLocalizedStatistic(SummaryType toEnum)
	{                
		// A null type gives the empty string without touching the bundle.
		return ((null == toEnum) ? "" : UiBundle.getString(toEnum.toString()));
	}

	/**
     *  Provides the localized string for the given summary type in parentheses
     *  @param  toEnum   summary type
     *  @return localized (summary type)
     */
    public static String getLocalizedStatisiticInParen(SummaryType toEnum)
    {                
    	StringBuffer sb = new StringBuffer();
    	sb.append("(");
    	// Same lookup as getLocalizedStatistic, wrapped so that a bundle value X becomes "(X)".
    	sb.append(UiBundle.getString(toEnum.toString()));
    	sb.append(")");
    	return sb.toString();
    }
    
	public static String getLocalizedDeclaredVariableType(VariableType.DeclaredType toEnum) {
		String result;
		// Both categorical kinds share the "set" key; unmapped types fall back to their enum name
		// and log a warning.
		switch (toEnum) {
		case FLAG:
			result = UiBundle.getString(FLAG);
			break;
		case CATEGORICAL:
		case CLEM_UNKNOWN_CATEGORICAL:
			result = UiBundle.getString(SET);
			break;
		case ORDERED:
			result = UiBundle.getString(ORDERED_SET);
            break;
		case NUMERIC:
			result = UiBundle.getString(CONTINUOUS);
			break;
		default:
			result = toEnum.toString();
			Log.warning("The resource bundle " + LOCAL_UI_BUNDLE + " does not contain a localized value for " + result);
		}

		return result;
	}
}
