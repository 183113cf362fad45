/*
 * Turns warning codes into localized messages: a properties file, loaded once at class load, maps
 * each code to a message key, and that key is then looked up and formatted through
 * ViewWarningInternationalization.
 */
package com.qualara.vis.modelviewer.view.warning;

import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

public class WarningCodeUtil {
	
	private static final Properties codeMapping = new Properties();
	
	static{
		try {
			codeMapping.load(WarningCodeUtil.class.getResourceAsStream("/com/qualara/vis/modelviewer/view/warning/resource/ErrorCodeMapping.properties"));
		} catch (IOException e) {
			// If loading fails, the mapping stays empty, so every code is treated as unmapped.
			e.printStackTrace();
		}
	}
	
	public static String getKey(String code){
		return codeMapping.getProperty(code);
	}
	
	public static String getLocalizedMessage(String code, String[] vals, Locale locale){
		String key = getKey(code);
		if(null == key){
			return null;
		}
		return ViewWarningInternationalization.getLocalizedMessage(key, vals, locale);
	}
	
	public static String getLocalizedWarningMessage(String code, Locale locale){
		String msg = getLocalizedMessage(code, null, locale);
		if(null == msg){
			// An unmapped code falls back to the unknown-error text.
			return ViewWarningInternationalization.getLocalizedMessage(ViewWarningInternationalization.UNKOWN_ERROR, locale);
		}else{
			return msg;
		}
	}
	
	/**
	 * Unlike warnings, an unmapped code returns null here.
	 */
	public static String getLocalizedHelpMessage(String code, String[] vals, Locale locale){
		return getLocalizedMessage(code, vals, locale);
	}
}
