package com.qualara.vis.model.scales;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.dataAccess.DataAccess;
import com.qualara.vis.model.scales.method.ScaleMethod;
import com.qualara.vis.model.scales.method.ScaleMethodFactory;
import com.qualara.vis.model.scales.transform.ScaleTransform;
import com.qualara.vis.specification.DurationUnitType;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.format.Format;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This represents a scale, whether numeric, categorical, or
 * specialized for cell or coordinate axes.
 *
 * Internally, a scale has a method, such as a log, and it is given
 * a data range, such as 100->1000. The method computes the
 * range of the method applied to the incoming data.
 *
 * A scale retains awareness of two ranges - the data range,
 * and the transformed range, and it converts between them as needed.
 * Code that knows about the transform can deal with the transformed
 * range. Code that does not know about the transform
 * deals with the data range, and consequently the data domain.
 */
public class Scale
{
	/**
	 * Data values pass through this method to reach transformed space; it also carries the origin,
	 * which the constructor sets before computing any range.
	 */
	final ScaleMethod method;

	final boolean special;
	final boolean userInvert;
	private final boolean clustered;
	private final Format format;
	private boolean categorical;
	private boolean methodIsInverting;

	Range transformedRange; //the range of the data in transformed space

	private List baseTicks = null;
	final double lowerMargin; //margin percentages for ranges exclude these
	final double upperMargin;
	final NiceRange.MappingMethod lowerMethod;
	final NiceRange.MappingMethod upperMethod;
	final DataAccess dataAccess;

	//method - the transformation method
	//dataAccess - needed to compute ranges
	//lowerMargin, upperMargin - margins for canonical mapping
	//origin - the origin point (possibly null), as a user-specified value (e.g. string "Tiger")
	//lowerMethod,upperMethod - whether to make nice, exact, etc
	//special - if true, this is viewed as the special scale
	public Scale(ScaleMethod method, DataAccess dataAccess, double lowerMargin, double upperMargin,
				 String origin, NiceRange.MappingMethod lowerMethod, NiceRange.MappingMethod upperMethod, boolean special, boolean clustered, boolean userInvert)
	throws VisualizationException
	{
		this.method = method;
		this.format = dataAccess.getFormat();
		this.categorical = dataAccess.isCategorical();
		this.special = special;
		this.clustered = clustered;
		this.userInvert = userInvert;
		this.dataAccess = dataAccess;
		this.lowerMargin = lowerMargin;
		this.upperMargin = upperMargin;
		this.lowerMethod = lowerMethod;
		this.upperMethod = upperMethod;

		final Range base = dataAccess.getBaseRange();

		if( origin == null ) {
			method.setOrigin(dataAccess.getDefaultOrigin());
		}
		else {
			double originValue = dataAccess.toDouble(origin);
			method.setOrigin(originValue);
		}

		if( method.getOrigin() != null ) {
			// A non-null origin that parses to NaN is rejected, whether it came from the user
			// string or from the default origin.
			if( Double.isNaN(method.getOrigin()) ) throw new BadParameterException("origin",origin, "scale");
		}

		//determine whether the method reverses the direction of the base range
		final double min = transformValue(base.getMin());
		final double max = transformValue(base.getMax());
		// For example, a method with transform(100) = 2 and transform(1000) = -3 is inverting, so
		// the base range is swapped before nice-rounding and the ends are swapped back when
		// mapping.
		methodIsInverting = max<min;  //inverting the range of the data moves the min to the max
		// Nice-rounding is done in data space and then transformed, which keeps nice values only
		// when the transform is linear or affine.
		if( method.isLinear() ) { //this only works in a linear or affine space, not in a non-linear space
			final Range linearDataRange = methodIsInverting? new Range(base.getMax(), base.getMin()) : base;
			final Range simplisticNiceRange = dataAccess.makeNiceRange(new NiceRange(linearDataRange),lowerMethod,upperMethod);
			double tMin = transformValue(simplisticNiceRange.getMin());
			double tMax = transformValue(simplisticNiceRange.getMax());
			// Taking min and max here means transformedRange always has min <= max; the direction
			// is kept only in methodIsInverting.
			transformedRange = new Range(Math.min(tMin,tMax),Math.max(tMin,tMax)); //possibly inverted range is converted to 'tick' range
		}
		else {
			final boolean isDate = dataAccess.isDate();
			transformedRange = method.makeNiceTransformedRange(base,lowerMethod,upperMethod,isDate); //handles the algebra of inversion
		}
	}

	//returns the list of visible major ticks
	public List getMajorTicks(Double delta, double preferredTickBase, DurationUnitType preferredDeltaUnit, Format labelSpec)
	{
		if( labelSpec == null ) labelSpec = dataAccess.getFormat();
		else labelSpec.copyRequiredFields(dataAccess.getFormat()); //insure sensible default format

		if( dataAccess.isCategorical() ) {
			List allTicks = dataAccess.modifyTicks(null,labelSpec,this);
			return extractUserVisibleTicks(allTicks);
		}
		else {
			// A zero-width transformed or margined range yields one tick at the centre; without
			// this, delta computation and toZeroOne would divide by zero.
			if( transformedRange.getRange() == 0 || getRange().getRange()==0 ) { //special cases where ranges became 0 because of transform or canonicality
				final double zeroRangeValue = transformedRange.getCenter();
				final int leastDigits = SMath.getMostSignificantDigits(Math.abs(zeroRangeValue));
				labelSpec.setRange(getRange());
				// The least significant digits are taken from the single value, so the label keeps
				// enough precision for a lone value such as 0.00375.
				labelSpec.setLeastDigits(leastDigits, isZeroSpecial());
				return Collections.singletonList(new Tick(zeroRangeValue,toCanonicalCoordinates(zeroRangeValue),labelSpec.format(method.inverseTransform(zeroRangeValue))));
			}

			Log.fine("ScaleCanonical","getMajorTicks","Creating ticks");
			List initial = makeBaseMajorTicks(delta, preferredDeltaUnit, preferredTickBase, labelSpec);

			Log.fine("ScaleCanonical","getMajorTicks","Initial ticks: " + initial.size());
			List visible = extractUserVisibleTicks(initial);
			Log.fine("ScaleCanonical","getMajorTicks","Visible ticks: " + visible.size());

			return visible;
		}
	}

	private boolean isZeroSpecial() {
		// The scale treats zero as special when transforming -1 gives NaN, which the code relies
		// on to tell domains that stop at zero.
		return Double.isNaN(method.transform(-1));
	}

	//Provide raw list of major ticks computed from scratch
	//(encapsulate this so that the minor ticks can access)
	private List makeBaseMajorTicks(Double userSuppliedDelta, DurationUnitType preferredDeltaUnit, double preferredTickBase, Format labelSpec)
	{
		// Ticks are computed once and cached, so later calls ignore new delta, base or format
		// arguments; minor ticks reuse these same major ticks.
		if( baseTicks == null ) {
			Range numericRange = getRange();
			// Margins pushed through a non-linear inverse can give an infinite or NaN width, in
			// which case the raw data range is used to choose the delta.
			if( Double.isInfinite(numericRange.getRange()) || Double.isNaN(numericRange.getRange()) ) {
				numericRange = getDataRange();
			}
			if( numericRange.getRange() < 0  ) numericRange = new Range(numericRange.getMax(),numericRange.getMin()); //don't be reverse
			// The user delta is converted into data units; otherwise the method picks a preferred
			// delta for the range.
			final double day = userSuppliedDelta==null?
							   method.getPreferredDelta(numericRange,labelSpec) :
							   getDelta(userSuppliedDelta, preferredDeltaUnit, labelSpec);

			//complete label spec by using complete user spec
			labelSpec.copyRequiredFields(getFormat());
			List fullTickSet = method.makeTicks(this,dataAccess,day,preferredTickBase,labelSpec);
			baseTicks  = dataAccess.modifyTicks(fullTickSet,labelSpec,this);
			Collections.sort(baseTicks);
		}
		return baseTicks;
	}

	private double getDelta(Double userSuppliedDelta, DurationUnitType preferredDeltaUnit, Format format)
	{
		double userDelta = userSuppliedDelta;
		String userUnits = format.getDateUnits();
		// The unit is converted only when both a preferred unit and date units are known;
		// otherwise the delta is used as given. For example, 2 with an hour unit on day data gives
		// 2*3600/86400 = 0.0833.
		if( preferredDeltaUnit != null && userUnits != null ) {
			if( userUnits.startsWith("second") )
				userDelta *=  preferredDeltaUnit.getNumberOfSeconds();
			else {  //data in days - convert the delta unit to days
				userDelta *= preferredDeltaUnit.getNumberOfSeconds();
				userDelta /= (double) DurationUnitType.DAY.getNumberOfSeconds();
			}
		}

		return userDelta;
	}

	//extract labelled ticks with scaled values within the range -0.000001 to 1.000001
	private List extractUserVisibleTicks(List initialTicks)
	{
		final List visibleTicks = new LinkedList();
		Iterator allTicks = initialTicks.iterator();
		while( allTicks.hasNext() ) {
			Tick tick = (Tick) allTicks.next();
			if( tick.getLabel() != null )  { //ticks with null labels are not real ticks
				// The tolerance of 1e-6 keeps ticks exactly at 0 or 1 that float rounding moved
				// slightly outside.
				if( tick.getScaledValue() > -0.000001 && tick.getScaledValue()<1.000001 ) {
					visibleTicks.add(tick);
				}
			}
		}
		return visibleTicks;
	}

	//get canonical space value for given double when projected onto this scale
	public float toCanonicalCoordinates(double dataValue)
	{
		// The margins shrink the unit interval. For example, with lower 0.05 and upper 0.1,
		// toZeroOne 0 maps to 0.05 and 1 maps to 0.9.
		return (float) (toZeroOne(dataValue)*(1.0 - (upperMargin+ lowerMargin)) + lowerMargin);
	}

	public double getLowerMargin()
	{
		return lowerMargin;
	}

	public double getUpperMargin()
	{
		return upperMargin;
	}

	public double fromCanonicalCoordinates(float canonical)
	{
		// This must stay the exact inverse of toCanonicalCoordinates; when the margins sum to 1
		// the divisor is zero.
		double zo = (canonical-lowerMargin)/(1.0-(upperMargin+ lowerMargin)); //remove margins
		return fromZeroOne(zo);
	}

	//merge current scale with provided scale - returns a new scale with a range
	// that covers both, unless one of them is special
	public Scale merge(Scale newScale)
	throws VisualizationException
	{
		// A special scale gives way completely, so merging with it returns the other scale
		// unchanged.
		if( special ) return newScale;
		if( newScale.special ) return this;
		// The merged scale keeps the smaller lower margin but the larger upper margin.
		double newLowerMargin = Math.min(lowerMargin, newScale.lowerMargin);
		double newUpperMargin = Math.max(upperMargin, newScale.upperMargin);
		DataAccess newDataAccess = dataAccess.merge(newScale.dataAccess);

		// Nice wins whenever either input uses it, so the merged range is never tighter than
		// either nice range.
		NiceRange.MappingMethod newLowerMethod = lowerMethod==NiceRange.NICE || newScale.lowerMethod==NiceRange.NICE? NiceRange.NICE : NiceRange.EXACT;
		NiceRange.MappingMethod newUpperMethod = upperMethod==NiceRange.NICE || newScale.upperMethod==NiceRange.NICE? NiceRange.NICE : NiceRange.EXACT;

		ScaleMethod newMethod = method.merge(newScale.method);
		String newOrigin = newMethod.getOrigin()==null? null : newDataAccess.getCanonicalLabel(newMethod.getOrigin());
		boolean newInvert = userInvert && newScale.userInvert;  //inverted only if both scales are inverted
		boolean newClustered = isClustered() || newScale.isClustered();
		return new Scale(newMethod,
								 newDataAccess,
								 newLowerMargin,newUpperMargin,
								 newOrigin,
								 newLowerMethod,newUpperMethod,
								 false,
								 newClustered,newInvert);
	}

	//return an approximation as to how wide full interval width might be
	public float getFullIntervalWidth()
	{
		float result;
		if( dataAccess.isCategorical() ) { //categorical ranges use entire range
			// For categories, the width is the canonical distance between adjacent category
			// positions 0 and 1; NaN on a zero-width range falls back to the whole axis.
			result = toCanonicalCoordinates(1) - toCanonicalCoordinates(0);
			if( Float.isNaN(result) ) result = 1;
		}
		else if( special ) {
			result = 1;
		}
		else {
			result = 0.000002f;
		}

		return result;
	}

	public String getLabel(String dataValue)
	{
		return dataAccess.getLabel(dataValue);
	}

    public String getLabel(double data)
	{
		return dataAccess.getLabel(data);
	}

	//convert a string to its data value, then transform this
	public double transformStringValue(String data)
	{
		double dataValue = dataAccess.toDouble(data);
		return transformValue(dataValue);
	}

	public Range getRange()
	{
		double tMin = transformedRange.getMin();
		double tMax = transformedRange.getMax();

		double rangeWithMargin = (1.0-(upperMargin+ lowerMargin));
		double lowerMarginRelativeToUndecoratedRange = lowerMargin/rangeWithMargin;
		double upperMarginRelativeToUndecoratedRange = upperMargin/rangeWithMargin;
		// The margins are expressed as fractions of the unmargined span. For example, tMin 0, tMax
		// 10 and margins 0.1 each give a divisor of 0.8, so the range becomes -1.25..11.25.
		double tMinLegal =  tMin - (tMax - tMin)*lowerMarginRelativeToUndecoratedRange;
		double tMaxLegal =  tMax + (tMax - tMin)*upperMarginRelativeToUndecoratedRange;

		return inverseTransformRange(tMinLegal,tMaxLegal);
	}

	public Range getRangeWithoutMargin()
	{
		return inverseTransformRange(transformedRange.getMin(),transformedRange.getMax());
	}

	private Range inverseTransformRange(double tMinLegal, double tMaxLegal)
	{
		// Inverse transforming an inverting method flips the order, so the ends are swapped first
		// to keep the result ascending in data space.
		if( methodIsInverting ) {
			double temp = tMinLegal;
			tMinLegal = tMaxLegal;
			tMaxLegal = temp;
		}
		final Range inverseTransformed = new Range(method.inverseTransform(tMinLegal), method.inverseTransform(tMaxLegal));
		return method.ensureLegal(inverseTransformed, dataAccess.getDataRange());
	}

	public Range getDataRange()
	{
		return dataAccess.getDataRange();
	}

	//returns a label for a given value
	public String getCanonicalLabel(double value)
	{
		return dataAccess.getCanonicalLabel(value);
	}

	//return the transformed value mapped to 0..1 space
	private double toZeroOne(double dataValue)
	{
		if( transformedRange.getRange() == 0 ) {
			if( dataValue == transformedRange.getCenter() ) return 0.5;
			else return Double.NaN;
		}

		// The value is cast to float, so the result carries float precision.
		float t = (float) ((dataValue-transformedRange.getMin())/ transformedRange.getRange());  //distance from min edge

		// User inversion and method inversion cancel each other out; the axis is flipped only when
		// exactly one of them applies.
		if( userInvert == methodIsInverting ) {
			return t;
		}
		else {
			return 1.0f - t;
		}
	}

	private double fromZeroOne(double inverted)
	{
		// Every canonical value maps back to the single centre value when the range has zero
		// width.
		if( transformedRange.getRange() == 0 ) return transformedRange.getCenter();

		double t = inverted; //in transform space relative to user direction
		if( userInvert != methodIsInverting ) {
			t = 1-inverted;
		}

		return (t * transformedRange.getRange()) + transformedRange.getMin();
	}

	//return preferred number of minor ticks for this scale
	public int getPreferredMinorTickCount(List majorTicks)
	{
		Integer result = dataAccess.getPreferredMinorTickCount(majorTicks);
		if( result != null ) return result;

		return method.getPreferredMinorTickCount();
	}

	//return a list of minor ticks for the described axis
	// delta - the major tick delta
	// preferredTickBase - the major tick base (likely copied from major tick call)
	// multiplier - the number of minor intervals between consecutive major ticks
	public List getMinorTicks(Double delta, double preferredTickBase, DurationUnitType preferredDeltaUnit, int multiplier)
	{
		if( transformedRange.getRange() == 0 || getRange().getRange()==0 ) return Collections.emptyList();  //no minor ticks if the range is empty

		List majorTicks = makeBaseMajorTicks(delta, preferredDeltaUnit, preferredTickBase, getFormat());

		List requestedMinor = new LinkedList();
		Tick lastTick = null;
		//interpolate minor ticks between consecutive major ticks
		Iterator majorTickIterator = majorTicks.iterator();
		while( majorTickIterator.hasNext() ) {
			Tick tick = (Tick) majorTickIterator.next();
			if( lastTick != null ) {
				for( int i = 1; i<multiplier; i++ ) {
					double ratio = i/(double)multiplier;
					// Minor ticks are interpolated linearly in data space, so on non-linear scales
					// they are spaced unevenly on screen.
					double newMinorDataValue = (lastTick.getDataValue()*(1-ratio)) + (tick.getDataValue()*ratio);
					float minorCanonicalValue = toCanonicalCoordinates(transformValue(newMinorDataValue));
					if( minorCanonicalValue> -0.000001 && minorCanonicalValue<1.000001 )
						requestedMinor.add(new Tick(newMinorDataValue,minorCanonicalValue,null));
				}
			}
			lastTick = tick;
		}
        // The result of this call is discarded, so minor ticks are filtered only by the canonical
        // bounds check above.
        extractUserVisibleTicks(requestedMinor);
		return requestedMinor;
	}

	//get canonical space value for given double when projected onto this scale
	// use the categorical or numeric form as appropriate
	public float toCanonical(double dataValue,String stringValue)
	{
		if( isCategorical() ) {
			return toCanonicalCoordinates(transformStringValue(stringValue));
		}
		else {
			return toCanonicalCoordinates(transformValue(dataValue));
		}
	}

	//get the canonical value of the supplied string, supplying a default value if the string is null or cannot be parsed
	public float getTransformedCanonicalValue(String patternStr, float defaultValue)
	{
		if( patternStr == null ) return defaultValue;

		float result = toCanonicalCoordinates(transformStringValue(patternStr));
		// A string that cannot be parsed, or a value outside the transform's domain, comes out as
		// NaN and is replaced by the default.
		if( Float.isNaN(result) ) {
			Log.warning("LineGuideGraphic","getTransformedCanonicalValue","Could not parse reference line value '" + patternStr + "'");
			return defaultValue;
		}
		return result;
	}

	//return the canonical value of the supplied data value with transform applied
	public float getTransformedCanonicalValue(double dataValue)
	{
		return toCanonicalCoordinates(transformValue(dataValue));
	}

	//expand the basic data range using the supplied range, and recompute the transformed range
	public Scale expandDataRange(Range dataRange)
	throws VisualizationException
	{
		// This mutates the shared dataAccess and recomputes the range without nice-rounding; as in
		// the constructor, the transformed ends are ordered so min <= max.
		dataAccess.expandDataRange(dataRange);
		final Range expanded = transformRange(dataAccess.getBaseRange());
		transformedRange = new Range(Math.min(expanded.getMin(),expanded.getMax()),Math.max(expanded.getMin(),expanded.getMax()));
		return this;
	}

	//return user's request for inversion
	public boolean getUserInvert()
	{
		return userInvert;
	}

	//Make a scale with the same calculus, but new data limits
	public Scale makeDerivedScale(ScaleTransform scaleTransform, Range newMinMax)
	throws VisualizationException
	{
		// The derived scale keeps the margins and the nice-range rules, but drops the special,
		// clustered and user-invert flags.
		return new Scale(ScaleMethodFactory.makeDerived(method, scaleTransform, newMinMax), dataAccess, lowerMargin,upperMargin,
						dataAccess.getCanonicalLabel(method.getOrigin()), lowerMethod, upperMethod, false, false, false);
	}

	public Format getFormat()
	{
		return format;
	}

	public ScaleMethod getMethod()
	{
		return method;
	}

	public Double getTransformedOrigin()
	{
		Double dataOrigin = method.getOrigin();  //origin is in data space
		if( dataOrigin == null ) return null;
		return transformValue(dataOrigin);
	}

	public Range getTransformedRange()
	{
		return transformRange(getRange());
	}

	public boolean isCategorical()
	{
		return categorical;
	}

	public void setCategorical(Boolean flag)
	{
		categorical = flag;
	}

	public boolean isClustered()
	{
		return clustered;
	}

	public boolean isSpecial()
	{
		return special;
	}

    //return boolean saying whether the transform for this axis is non linear (true) or linear (false)
    public boolean isTransforming()
    {
        return !method.isLinear();
    }


    //attempt to compute the transformed value at 0 and return a boolean
    //indicating whether such a value can be computed
    public boolean allowsZero()
	{
		// Transforming 0 gives NaN or an infinity for methods such as log, so zero is not allowed
		// there.
		final double transformedZero = transformValue(0);
		return !Double.isNaN(transformedZero) && !Double.isInfinite(transformedZero);
	}

	public double inverseTransformValue(double transformed)
	{
		return method.inverseTransform(transformed);
	}

	public Range transformRange(Range range)
	{
		return new Range(transformValue(range.getMin()), transformValue(range.getMax()));
	}

	//return the data value transformed by the method
	public double transformValue(double d)
	{
		return method.transform(d);
	}

	//get the canonical coordinates of the origin, or 0 if there is no origin
	//does not guarantee that the result is on scale
	public float getCanonicalOrigin()
	{
		Double transformedOrigin = getTransformedOrigin();
		// A missing origin maps to canonical 0, which is not necessarily the canonical position of
		// data value 0.
		return transformedOrigin==null? 0 : toCanonicalCoordinates(transformedOrigin);
	}

}
