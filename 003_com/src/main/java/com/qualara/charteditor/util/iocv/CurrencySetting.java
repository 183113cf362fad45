package com.qualara.charteditor.util.iocv;

import java.io.Serializable;

/**
 * The accessors are package-private, so only classes in this package can read or change a setting.
 */
public class CurrencySetting implements Serializable {

	public CurrencySetting() {
		fAllPrefix = "";
		fAllSuffix = "";
		fNegPrefix = "";
		fNegSuffix = "";
		// A new setting has empty affixes and a period separator.
		fDecimalSeparator = CurrencySetting.PERIOD;
	}

	public CurrencySetting(String allValuesPrefix,
			String allValuesSuffix, String negativeValuesPrefix,
			String negativeValuesSuffix, int decimalSeparator) {
		fAllPrefix = allValuesPrefix;
		fAllSuffix = allValuesSuffix;
		fNegPrefix = negativeValuesPrefix;
		fNegSuffix = negativeValuesSuffix;
		// Nothing is checked here. Null affixes are kept, and so is any separator value, not only
		// COMMA or PERIOD.
		fDecimalSeparator = decimalSeparator;
	}

	/**
	 * Get the Prefix for all values in this currency setting
	 */
	String getAllValuesPrefix() {
		return fAllPrefix;
	}

	/**
	 * Get the Suffix for all values in this currency setting
	 */
	String getAllValuesSuffix() {
		return fAllSuffix;
	}

	/**
	 * Get the Prefix for negative values in this currency setting
	 */
	String getNegativeValuesPrefix() {
		return fNegPrefix;
	}

	/**
	 * Get the Suffix for negative values in this currency setting
	 */
	String getNegativeValuesSuffix() {
		return fNegSuffix;
	}

	/**
	 * Get the Separator (period or comma) in this currency setting
	 */
	int getDecimalSeparator() {
		return fDecimalSeparator;
	}

	/**
	 * Set the Prefix for all values in this currency setting
	 */
	void setAllValuesPrefix(String allValuesPrefix) {
		fAllPrefix = allValuesPrefix;
	}

	/**
	 * Set the Suffix for all values in this currency setting
	 */
	void setAllValuesSuffix(String allValuesSuffix) {
		fAllSuffix = allValuesSuffix;
	}

	/**
	 * Set the Prefix for negative values in this currency setting
	 */
	void setNegativeValuesPrefix(String negativeValuesPrefix) {
		fNegPrefix = negativeValuesPrefix;
	}

	/**
	 * Set the Suffix for negative values in this currency setting
	 */
	void setNegativeValuesSuffix(String negativeValuesSuffix) {
		fNegSuffix = negativeValuesSuffix;
	}

	/**
	 * Set the Separator (period or comma) in this currency setting
	 */
	void setDecimalSeparator(int decimalSeparator) {
		fDecimalSeparator = decimalSeparator;
	}

    /**
     * These are the codes held in fDecimalSeparator. COMMA is 0, so an unset int would mean comma
     * rather than period.
     */
    public static final int COMMA = 0;
    public static final int PERIOD = 1;

	private String fAllPrefix = null;
	private String fAllSuffix = null;
	private String fNegPrefix = null;
	private String fNegSuffix = null;
	private int fDecimalSeparator = PERIOD;
}
