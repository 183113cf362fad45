package com.qualara.vis.model.statistics.bin;

import com.qualara.vis.util.Copyright;

/**
 * Result of performing a binning calculation.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class BinningResult {

	private double start;
	private double size;
	private int[] heights;

	/**
	 * The heights array is kept as passed, not copied.
	 */
	BinningResult(double start, double size, int[] heights) {
		this.start = start;
		this.size = size;
		this.heights = heights;
	}

	/**
	 * @return start of first bin.
	 */
	public double getBinStart() {
		return start;
	}

	/**
	 * @return size of bin.
	 */
	public double getBinSize() {
		return size;
	}

	/**
	 * @return heights of rectangular bins.
	 */
	public int[] getBinHeights() {
		// This returns the internal array itself, so changes by the caller show up here.
		return heights;
	}
}
