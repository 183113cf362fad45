/*
 * Bundles the settings that converters consult: a two-digit-year Epoch, the value that stands for
 * system-missing, and five currency settings keyed CCA to CCE. All fields are set only during
 * construction through private setters. Looking up a currency with an unknown key throws
 * ObjectNotFoundException rather than returning null.
 */
package com.qualara.charteditor.util.iocv;

import com.qualara.charteditor.util.iocvfactory.ObjectNotFoundException;

import java.io.Serializable;
import java.util.Hashtable;

public class IOCVSettings implements Serializable {

	public IOCVSettings() {

		setEpoch(new Epoch());
		// Double.MIN_VALUE is the smallest positive double, not the most negative one.
		// Functions.isOBOSP treats a value as missing only when it is exactly equal to this value.
		setSystemMissing(Double.MIN_VALUE);
		fCurrencySettingCollection = new Hashtable();
		setCurrencySetting(CCA, new CurrencySetting());
		setCurrencySetting(CCB, new CurrencySetting());
		setCurrencySetting(CCC, new CurrencySetting());
		setCurrencySetting(CCD, new CurrencySetting());
		setCurrencySetting(CCE, new CurrencySetting());
	}

	public IOCVSettings(Epoch epoch, double systemMissing,
			CurrencySetting ccaSetting, CurrencySetting ccbSetting,
			CurrencySetting cccSetting, CurrencySetting ccdSetting,
			CurrencySetting cceSetting) {
		setEpoch(epoch);
		setSystemMissing(systemMissing);
		fCurrencySettingCollection = new Hashtable();
		// Hashtable.put throws NullPointerException on a null value, so each of the five currency
		// settings must be non-null.
		setCurrencySetting(CCA, ccaSetting);
		setCurrencySetting(CCB, ccbSetting);
		setCurrencySetting(CCC, cccSetting);
		setCurrencySetting(CCD, ccdSetting);
		setCurrencySetting(CCE, cceSetting);
	}

	public Epoch getEpoch() {
		return fEpoch;
	}

	public CurrencySetting getCurrencySetting(String key) throws ObjectNotFoundException {
		CurrencySetting setting = (CurrencySetting) fCurrencySettingCollection.get(key);
		if (null == setting) {
			String msg = "CurrencySetting(" + key + "): not found";
			throw new ObjectNotFoundException(msg);
		}
		return setting;
	}

	public double getSystemMissing() {
		return fSystemMissing;
	}

	private void setEpoch(Epoch epoch) {
		fEpoch = epoch;
	}

	private void setSystemMissing(double value) {
		fSystemMissing = value;
	}

	private void setCurrencySetting(String key, CurrencySetting setting) {
		fCurrencySettingCollection.put(key, setting);
	}

	/**
	 * Private data members
	 */
	private Epoch fEpoch = null;
	private Hashtable fCurrencySettingCollection = null;
	/**
	 * Both constructors overwrite this initial NaN.
	 */
	private double fSystemMissing = Double.NaN;

	public static final String CCA = "CCA";
	public static final String CCB = "CCB";
	public static final String CCC = "CCC";
	public static final String CCD = "CCD";
	public static final String CCE = "CCE";
}
