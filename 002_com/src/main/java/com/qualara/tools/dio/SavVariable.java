package com.qualara.tools.dio;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One variable of a .sav data file: its name, label, type and measurement level, and the labels
 * of its values.
 * <p>
 * The type follows the file's own convention: 0 for a numeric variable, otherwise the width in
 * bytes of a string variable (1 to 255).
 */
public class SavVariable {

	/** The measurement level of a variable. FLAG is stored in the file as NOMINAL. */
	public enum MeasurementLevel {
		NOMINAL(1), ORDINAL(2), SCALE(3), FLAG(1);

		final int code;

		MeasurementLevel(int code) {
			this.code = code;
		}

		/**
		 * The string flag picks the default when the code is none of 1 to 3. FLAG is written as 1,
		 * so it reads back as NOMINAL.
		 */
		static MeasurementLevel fromCode(int code, boolean string) {
			switch (code) {
			case 1:
				return NOMINAL;
			case 2:
				return ORDINAL;
			case 3:
				return SCALE;
			default:
				// no level in the file: strings are nominal, numbers are scale
				return string ? NOMINAL : SCALE;
			}
		}
	}

	private String name;
	private String label;
	private int type;
	private MeasurementLevel measurementLevel;
	/**
	 * Keeps insertion order; the getter hands out this map itself, so changes made through it
	 * change this variable.
	 */
	private final Map<IValue, String> valueLabelMap = new LinkedHashMap<IValue, String>();

	/** Print format code from the file (type, width and decimals packed as in the file). */
	int printFormat;
	/** Index of the variable's first 8-byte element in a case. */
	int firstElement;
	/** The 8-byte name the file stores; the name may be longer. */
	String shortName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return 0 for a numeric variable, else the string width
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type 0 for a numeric variable, else the string width
	 */
	public void setType(int type) {
		this.type = type;
	}

	public MeasurementLevel getMeasurementLevel() {
		return measurementLevel;
	}

	public void setMeasurementLevel(MeasurementLevel measurementLevel) {
		this.measurementLevel = measurementLevel;
	}

	/**
	 * @return the labels of this variable's values, empty when it has none
	 */
	public Map<IValue, String> getValueLabelMap() {
		return valueLabelMap;
	}

	/**
	 * @return the print format as the file packs it: format type in bits 16-23 (5 for plain
	 *         numbers, 1 for strings, 20 and up for dates and times), width in bits 8-15,
	 *         decimals in bits 0-7
	 */
	public int getPrintFormat() {
		// SavWriter sets this while it writes the dictionary.
		return printFormat;
	}

	/** Number of 8-byte elements the variable takes in a case. */
	int elementCount() {
		// Worked numbers: width 8 takes 1 element, width 9 takes 2 and width 20 takes 3; a numeric
		// variable always takes 1.
		return type == 0 ? 1 : (type + 7) / 8;
	}
}
