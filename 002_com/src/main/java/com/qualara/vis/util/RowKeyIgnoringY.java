/*
 * Wraps one row of a PointArray as a key that compares, hashes, prints and measures distance using
 * every dimension except yDim, so rows that differ only in that dimension match.
 */
package com.qualara.vis.util;

public class RowKeyIgnoringY implements Comparable {

    public final PointArray data;
    public final int row;
    private final int yDim;

    public RowKeyIgnoringY(PointArray data, int yDim, int row) {
        this.data = data;
        this.row = row;
        this.yDim = yDim;
    }

	@Override
	public boolean equals(Object o) {
		RowKeyIgnoringY other = (RowKeyIgnoringY)o;
		for (int i=0; i<data.dimensionCount(); i++) {
			if (i == yDim) continue;
			// This uses != rather than Double.compare, so here NaN never equals itself, while
			// compareTo treats it as equal.
			if (data.get(i, row) != other.data.get(i, other.row)) return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		if (data.dimensionCount() < 2) return 1;
		// Hashes the first dimension that is not yDim, so keys that are equal under equals share a
		// hash.
		if (yDim == 0) {
			return (int)Double.doubleToLongBits(data.get(1, row));
		} else {
			return (int)Double.doubleToLongBits(data.get(0, row));
		}
	}

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append('[');
        for (int i=0; i<data.dimensionCount(); i++) {
            if (i == yDim) continue;
            b.append(data.get(i, row));
            b.append(", ");
        }
        // Replaces the trailing ", " with the closing bracket; with values 1, 2, 3 and yDim 1 this
        // gives [1.0, 3.0].
        b.replace(b.length()-2, b.length(), "]");
        return b.toString();
    }

    public int compareTo(Object o) {
        RowKeyIgnoringY other = (RowKeyIgnoringY)o;
        for (int i=0; i<data.dimensionCount(); i++) {
            if (i == yDim) continue;
            int d = Double.compare(data.get(i, row), other.data.get(i, other.row));
            if (d != 0) return d;
        }
        return 0;
    }

    /** Return the x position */
    public float getX() {
        // Always reads dimension 0, whatever yDim is.
        return data.get(0, row);
    }
    /** Return the value in dimension d */
    public float get(int d) {
        return data.get(d, row);
    }
    public double distanceTo(RowKeyIgnoringY other) {
        double result = 0;
        for (int i=0; i<data.dimensionCount(); i++) {
            if (i == yDim) continue;
            double d = data.get(i, row) - other.data.get(i, other.row);
            result += d*d;
        }

        // Square root of the summed squared differences over all dimensions except yDim.
        return Math.sqrt(result);
    }

}
