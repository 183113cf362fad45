/*
 * Callback for objects that react when the UI locale changes.
 */
package com.qualara.vis.graphboard;

import java.util.Locale;

public interface LocaleChangeListener {

	void localeChanges(Locale locale)  ;
}
