package com.qualara.tools.dio;

/**
 * A value of a .sav variable as it is stored: a Double for a numeric variable, a String for a
 * string variable. Used as the key of a variable's value labels.
 */
public interface IValue {

	/**
	 * SavReader gives a Double for a numeric variable, and a String with its trailing blanks and
	 * zero bytes removed for a string variable.
	 */
	Object getValue();
}
