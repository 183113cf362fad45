package com.qualara.vis.model.scales.method;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.EndpointMethod;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.dataAccess.DataAccess;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.util.List;

/**
 * Abstract base class for scale methods (models), determines a coordinate transformation
 * and optionally some other methods affecting geometry configuration.
 */
public abstract class ScaleMethod {

	/**
	 * Null means no origin is set. Subclasses that subtract the origin, such as the log method,
	 * need it set before they transform anything.
	 */
	private Double origin = null;
	
	/**
	 * Transforms a coordinate in the data space into scaled space.
	 * @param coordinate the coordinate to be transformed
	 * @return the transformed coordinate
	 */
	public abstract double transform(double coordinate);
	
	/**
	 * Inverse transforms from scaled space back to data space.
	 * @param coordinate the coordinate to be transformed
	 * @return the inverse transformed coordinate
	 */
	public abstract double inverseTransform(double coordinate);
	
	/**
	 * Verifies that the given range is legal.  This method serves to express any special
	 * operations that must be performed on the given range depending on the appropriateness
	 * of the method for the given range and the base range.
	 * @param range the selected range to be used if legal
	 * @param baseRange the fall back range to be used if the given range is not legal (mainly for Log)
	 * @return the reference to the given range or the fall back range
	 */
	public abstract Range ensureLegal(Range range, Range baseRange);
	
	/**
	 * Using this method allows a method to return a delta that is appropriate for the method and
	 * range.
	 * @param range the input range to make ticks from
	 * @param format the input Format to make ticks with
	 * @return the computed delta
	 */
	public abstract double getPreferredDelta(Range range, Format format);
	
	/**
	 * Make ticks within a given range based on the given delta and anchor value.
	 * @param scale the model scale
	 * @param dataAccess the DataAccess used to compute the label data 
	 * @param delta the coordinate delta between generated ticks
	 * @param anchor the anchor value all tick coordinates must adhere to
	 * @param format the Format used to generate labels
	 * @return a list of generated ticks of type Tick
	 */
	public abstract List makeTicks(Scale scale, DataAccess dataAccess, double delta, double anchor, Format format);
	
	/**
	 * Merges two methods into one method, this merged method must be as good of fit or better of the two supplied methods.
	 * @param other the other method
	 * @return the merged method
	 * @throws VisualizationException if it cannot merge the methods together or the merged method is 
	 *                           not going to be the same method as this one.
	 */
	public abstract ScaleMethod merge(ScaleMethod other) throws VisualizationException;
	
	/**
	 * Creates a nice range using the given initial range and lower and upper endpoint methods.
	 * @param range the range to pad
	 * @param lowerPad the algorithm to use for setting a range minimum for this scale
	 * @param upperPad the algorithm to use for setting a range maximum for this scale
	 * @return the nice range
	 */
	public abstract Range makeNiceTransformedRange(Range range, EndpointMethod lowerPad, EndpointMethod upperPad);
	
	/**
	 * @return the origin of this method, may be null
	 */
	public Double getOrigin() {
		return this.origin;
	}

	/**
	 * Sets the method's origin, if the origin is not transparent it needs to be set before
	 * any operations are performed with this scale.
	 * @param origin the origin
	 */
	public final void setOrigin(Double origin) {
		this.origin = origin;
	}
	
	/**
	 * @return <code>true</code> if this method represents a linear scale
	 */
	public boolean isLinear() {
		return false;
	}
	
	/**
	 * Creates a nice range using the given initial range and lower and upper endpoint methods.
	 * @param range the range to pad
	 * @param lowerPad the algorithm to use for setting a range minimum for this scale
	 * @param upperPad the algorithm to use for setting a range maximum for this scale
	 * @param crosshairs <code>true</code> if crosshairs are on
	 * @return the nice range
	 */
	public Range makeNiceTransformedRange(Range range, EndpointMethod lowerPad, EndpointMethod upperPad, boolean crosshairs) {
		return makeNiceTransformedRange(range, lowerPad, upperPad);
	}
	
	/**
	 * This value is used for generating more minor ticks in between major ticks, the default is 4.
	 * @return the preferred minor tick count
	 */
	public int getPreferredMinorTickCount() {
		return 4;
	}
	
	/**
	 * Scales that use ScaleMethods which reverse the orientation of the scale (e.g. an expression scale that applies a minus)
	 * should override this method to return true.
	 * @return true if this scale method reverses the scale
	 */
	public boolean reversesScale() {
		return false;
	}
	
}
