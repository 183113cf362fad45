package com.qualara.vis.model.scales.dataAccess;

import com.qualara.vis.exception.ScaleMergeException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.EndpointMethod;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.RangeExpander;
import com.qualara.vis.util.StringUtilities;
import com.qualara.vis.util.format.Format;

/**
 * Concrete subclass of {@link DataAccess} for use when the raw data is numeric and non-date.
 */
public class DataAccessDouble extends DataAccess {

	/**
	 * Constructor
	 * @param baseRange the base range
	 * @param dataRange the data range
	 * @param format the format
	 */
	public DataAccessDouble(Range baseRange, Range dataRange, Format format) {
		super(baseRange, dataRange, format);
	}

	@Override public String toString() {
		return "numeric non-date";
	}
	
	private boolean isEmpty() {
		// Compares by identity, so only the shared Range.EMPTY instance counts as empty; an equal
		// but separate empty range does not.
		return this.baseRange == Range.EMPTY && this.dataRange == Range.EMPTY;
	}

	@Override public boolean isCategorical() {
		return false;
	}

	/**
	 * A null label maps to NaN without logging; an unparsable one maps to NaN with a warning.
	 */
	@Override public double toDouble(String label) {
		if (label == null) {
			return Double.NaN;
		}
		else {
			try {
				return StringUtilities.parseDouble(label);
			}
			catch (NumberFormatException nfe) {
				Log.warning("Could not convert '" + label + "' to a double");
				return Double.NaN;
			}
		}
	}

	@Override public Range makeNiceRange(Range range, EndpointMethod lowerMethod, EndpointMethod upperMethod) {
		return new RangeExpander(lowerMethod, upperMethod).expand(range);
	}

	@Override protected RangeExpander makeRangeExpander(EndpointMethod lowerMethod, EndpointMethod upperMethod) {
		return new RangeExpander(lowerMethod, upperMethod);
	}

	/**
	 * An empty side returns the other object itself rather than a copy, so the caller may get back
	 * this or the argument.
	 */
	@Override public DataAccess merge(DataAccess other) throws VisualizationException {
		if (other instanceof DataAccessDouble) {
			DataAccessDouble daDouble = (DataAccessDouble)other;
			if (daDouble.isEmpty()) {
				return this;
			}
			if (this.isEmpty()) {
				return daDouble;
			}
			// A null base range is replaced in place on this object before the union.
			if (this.baseRange == null) {
				this.baseRange = Range.EMPTY;
			}
			Range newBaseRange = this.baseRange.union(daDouble.baseRange);
			// Keeps whichever data range is non-null when only one is; when both are set, this
			// data range is unioned with the other's data range.
			Range newDataRange = this.dataRange == null ? other.dataRange : (other.dataRange == null ? this.dataRange : this.dataRange.union(daDouble.dataRange));
			return new DataAccessDouble(newBaseRange, newDataRange, Format.merge(this.format, other.format));
		}
		else {
			throw new ScaleMergeException();
		}
	}

}
