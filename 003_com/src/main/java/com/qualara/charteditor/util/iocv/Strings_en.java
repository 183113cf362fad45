/*
 * English variant, found through ResourceBundle's locale-suffix naming, sharing the base messages.
 */
package com.qualara.charteditor.util.iocv;

public class Strings_en extends Strings {
/**
 * Overrides Strings
 */

	public Strings_en() {
		super();
	}
}
