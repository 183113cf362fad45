package com.qualara.vis.model.statistics.bin;

import com.qualara.vis.util.Copyright;

import java.util.Iterator;

/**
 * Creates and iterates through a set of <code>BinKey</code>s equal to
 * the set of all possible combinations of bin indices for the given binSpecs array.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class BinKeyCombinationIterator implements Iterator<BinKey> {
	
	private BinSpec[] binSpecs;
	private int[] currentPosition;
	private int totalDimensions;
	private boolean hasNext;

	public BinKeyCombinationIterator(BinSpec[] binSpecs) {
		this.binSpecs = binSpecs;
		int maxDim = -1;
		// Every spec is dereferenced here, so this constructor needs non-null specs even though
		// next() allows nulls.
		for (BinSpec spec : binSpecs)
			maxDim = Math.max(maxDim, spec.dimension);
		totalDimensions = maxDim + 1;
		// All positions start at zero; since each count is at least 1, hasNext ends up true
		// whenever there is at least one spec.
		currentPosition = new int[binSpecs.length];
		// check to see if there's a next element
		for (int dim = 0; dim < currentPosition.length; dim++) {
			if (currentPosition[dim] < binSpecs[dim].count) {
				hasNext = true;
				break;
			}
		}
	}

	public boolean hasNext() {
		return hasNext;
	}

	public BinKey next() {
		// Sized to the highest dimension so the fake data row can be read back by BinKey through
		// each spec's dimension.
		double[][] location = new double[totalDimensions][1];
		for (int specIndex = 0; specIndex < binSpecs.length; specIndex++) {
			BinSpec binSpec = binSpecs[specIndex];
			if (binSpec != null) {
				int dim = binSpecs[specIndex].dimension;
				location[dim][0] = binSpec.min + ((double) currentPosition[specIndex] + 0.5) * binSpec.size;
			}
		}
		// prepare iterator for the next call to next()
		increment(currentPosition.length - 1);
		return new BinKey(location, 0, binSpecs);
	}

	/**
	 * Recursively updates currentPosition.
	 */
	private void increment(int dim) {
		// Carrying past the first spec means every combination has been produced.
		if (dim == -1) {
			hasNext = false;
			return;
		}
		currentPosition[dim]++;
		if (currentPosition[dim] >= binSpecs[dim].count) {
			currentPosition[dim] = 0;
			increment(dim - 1);
		}
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}
}
