/*
 * Identifies one row of a PointArray by its values in every dimension except the y dimension, so
 * two rows that differ only in y test equal and compare as 0. equals treats two NaN values as
 * equal. compareTo orders rows dimension by dimension with Double.compare, skipping y. distanceTo
 * measures between rows over the same non-y dimensions.
 */
package com.qualara.vis.util;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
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
	if (!(o instanceof RowKeyIgnoringY)) {
	    return false;
	}
	RowKeyIgnoringY ki = (RowKeyIgnoringY) o;

	for (int dim = 0; dim < this.data.dimensionCount(); ++dim) {
	    if (dim == yDim) continue;
	    if (!this.equals(this.data.get(dim, row), ki.data.get(dim, ki.row))) {
		return false;
	    }
	}

	return true;
    }
    
    // two NaN values count as equal
    private boolean equals(float f1, float f2) {
	return (f1 == f2) ? true : Float.isNaN(f1) && Float.isNaN(f2);
    }

    @Override
    public int hashCode() {
	// With fewer than two dimensions, every key hashes to 1.
	if (this.data.dimensionCount() < 2) {
	    return 1;
	}
	// hash the first dimension that is not the y dimension
	if (this.yDim == 0) {
	    // When y is dimension 0, the first other dimension is 1. The float is widened to double,
	    // and the low 32 bits of its bit pattern are used as the hash.
	    return (int) Double.doubleToLongBits(this.data.get(1, row));
	}
	return (int) Double.doubleToLongBits(this.data.get(0, row));
    }// hashCode

    @Override
    public String toString() {
	StringBuilder sb = new StringBuilder();
	sb.append('[');
	for (int dim = 0; dim < this.data.dimensionCount(); ++dim) {
	    if (dim == yDim) continue;
	    sb.append(this.data.get(dim, row));
	    sb.append(", ");
	}
	// Replaces the trailing ", " with the closing bracket: values 1.0 and 3.0 in the non-y
	// dimensions give [1.0, 3.0].
	sb.replace(sb.length() - 2, sb.length(), "]");
	return sb.toString();
    }

    public int compareTo(Object o) {
	RowKeyIgnoringY rki = (RowKeyIgnoringY) o;
	for (int dim = 0; dim < this.data.dimensionCount(); ++dim) {
	    if (dim == yDim) continue;
	    int compare = Double.compare(this.data.get(dim, row), rki.data.get(dim, rki.row));
	    if (compare != 0) {
		return compare;
	    }
	}
	return 0;
    }

    /**
     * Returns dimension 0 even when dimension 0 is the y dimension.
     */
    public float getX() {
        return this.data.get(0, this.row);
    }
    
    public float get(int dim) {
	return this.data.get(dim, this.row);
    }

    /**
     * Euclidean distance over the non-y dimensions: differences of 3 and 4 give 5.0.
     */
    public double distanceTo(RowKeyIgnoringY key) {
	double d = 0;
	double dDim;
	for (int dim = 0; dim < this.data.dimensionCount(); ++dim) {
	    if (dim == yDim) continue;
	    dDim = this.data.get(dim, row) - key.data.get(dim, key.row);
	    d += (dDim * dDim); 
	}
	return Math.sqrt(d);
    }
}
