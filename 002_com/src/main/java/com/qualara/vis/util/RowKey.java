/*
 * Wraps one row of a PointArray as a hash key whose equality and hash depend on the row's values,
 * not on the array or the row index.
 */
package com.qualara.vis.util;

public class RowKey {

    private final PointArray data;
    private final int row;

    public RowKey(PointArray data, int row) {
        this.data = data;
        this.row = row;
    }

	@Override
	public boolean equals(Object o) {
		RowKey other = (RowKey)o;
		for (int i=0; i<data.dimensionCount(); i++) {
			float v1 = data.get(i, row);
			float v2 = other.data.get(i, other.row);
            // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0.
            if (Double.compare(v1, v2) != 0) return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		if (data.dimensionCount() == 0) return 1;
		if (data.dimensionCount() == 1) {
			return (int)Double.doubleToLongBits(data.get(0, row));
		}
		return (int)(Double.doubleToLongBits(data.get(0, row)) + 39 * Double.doubleToLongBits(data.get(1, row)));
	}

}
