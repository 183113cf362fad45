package com.qualara.charteditor.util.iocv;

import java.io.Serializable;

public class Format implements IFormat, Serializable {

	public Format() {
		// Format code 0 has no name in FormatFactory's list.
		setFormat(0, 0, 0);
	}

    public Format(int format, int width, int decimals) {
		setFormat(format, width, decimals);
	}

    /**
     * Get the format of this format specification.
     */
    public int getFormat() {
    	return fFormat;
    }

	/**
	 * Get the width of this format specification.
	 */
	public int getWidth() {
		return fWidth;
	}

	/**
	 * Get the number of decimals in this format specification.
	 * The nDecimals value defaults to zero.
	 */
	public int getDecimals() {
		return fDecimals;
	}

    /**
     * Set the format definition.
     */
    synchronized public void setFormat(int format, int width, int decimals) {
		// This setter is synchronized but the getters are not. No value is checked, so negative
		// width or decimals are kept.
		fFormat = format;
		fWidth = width;
		fDecimals = decimals;
	}

	/*------------------------(Private Data Members )--------------------*/

	private int fFormat;
	private int fWidth;
	private int fDecimals;
}
