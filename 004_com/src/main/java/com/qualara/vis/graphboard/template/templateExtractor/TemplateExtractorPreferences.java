/*
 * Stores template extractor settings in the current user's Java preferences node for this package
 * through static get and set helpers. The command-line entry prints every stored key with its
 * value, then clears the node.
 */
package com.qualara.vis.graphboard.template.templateExtractor;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class TemplateExtractorPreferences {
	
	private static final Preferences PREFERENCES = Preferences.userNodeForPackage(TemplateExtractorPreferences.class);
	
	public static void setBoolean(String key, boolean val) {
		PREFERENCES.putBoolean(key, val);
	}

	public static boolean getBoolean(String key, boolean val) {
		return PREFERENCES.getBoolean(key, val);
		
	}
	
	/**
	 * A backing-store failure is printed, not rethrown.
	 */
	public static void resetPreferences() {
		try {
			PREFERENCES.clear();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}	
	public static String getString(String key, String defaultValue){
		return PREFERENCES.get(key, defaultValue);
	}
	
	public static void setString(String key, String val) {
		PREFERENCES.put(key, val);		
	}
	
	public static void setInt(String key, int val) {
		PREFERENCES.putInt(key, val);		
	}	
	
	public static void showPreferences() {
		try {
			String[] k;
			k = PREFERENCES.keys();
			for(int i = 0; i < k.length; i++) {
				String c = k[i];
				System.out.println(("Resetting " + c + " -> " + PREFERENCES.get(c, null)));
			}
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Printing comes before clearing, so the values about to be removed are shown.
	 */
	public static void main(String[] args) {
		showPreferences();
		resetPreferences();
	}
}
