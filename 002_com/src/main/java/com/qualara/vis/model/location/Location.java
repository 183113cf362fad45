/*
 * Represents a 2D location as a dimension number plus an index from 0 to 5, and derives from the
 * index a byte with exactly one bit set. The package-private constructor rejects any other index.
 * The static getters return the fixed instances held in AxisLocation rather than building new
 * ones.
 */
package com.qualara.vis.model.location;

import com.qualara.vis.util.Copyright;

/**
 * A Location is a class representing a specific 2D location, such as X or Y but not, say, X + 1 or X - 1.
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class  Location {

	private final int dimension;
	private final byte indexBitMask;
	private final int index;
	
	/**
	 * Index 0 to 5 maps to the mask 1 << index, so index 3 gives 8. Any other index, negatives
	 * included, throws IllegalStateException. The dimension is stored unchecked.
	 */
	Location(int dimension, int index) {
		this.dimension = dimension;
		this.index = index;
		if (index == 0) {
			indexBitMask = 1;
		} else if (index == 1) {
			indexBitMask = 2;
		} else if (index == 2) {
			indexBitMask = 4;
		} else if (index == 3) {
			indexBitMask = 8;
		} else if (index == 4) {
			indexBitMask = 16;
		} else if (index == 5) {
			indexBitMask = 32;
		} else {
			throw new IllegalStateException("Unknown index");
		}
	}

	/**
	 * Only dimension 0 counts as horizontal, so every other dimension value gives false, not just
	 * 1.
	 */
	public boolean isHorizontal() {
		return dimension==0;
	}

	public int getDimension() {
		return dimension;
	}

	public int getIndex() {
		return index;
	}

	public byte getIndexBitMask() {
		return indexBitMask;
	}
	
	public static Location getX() {
		return AxisLocation.X;
	}

	public static Location getY() {
		return AxisLocation.Y;
	}

	public static Location getXopposite() {
		return AxisLocation.XOPPOSITE;
	}

	public static Location getYopposite() {
		return AxisLocation.YOPPOSITE;
	}
	
}
