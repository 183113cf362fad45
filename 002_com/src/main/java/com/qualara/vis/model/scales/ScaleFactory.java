/*
 * Builds common kinds of Scale by pairing a linear, log or power ScaleMethod from
 * ScaleMethodFactory with a numeric, categorical or cell DataAccess, then passing both to the
 * Scale constructor with margins, nicety methods, origin and flags. The builders share no state
 * and can be called in any order. Where the origin is null, the Scale constructor falls back to
 * the data access's default origin.
 */
package com.qualara.vis.model.scales;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.dataAccess.DataAccess;
import com.qualara.vis.model.scales.method.ScaleMethod;
import com.qualara.vis.model.scales.method.ScaleMethodFactory;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ScaleFactory
{

	/**
	 * Linear numeric scale with caller-chosen margins and nicety; the clustered, special and
	 * invert flags are all false.
	 */
	public static Scale createInterval(Range range, Range userRange, NiceRange.MappingMethod lowerNicety, NiceRange.MappingMethod upperNicety, double lowerMargin, double upperMargin, Format format, String defaultOrigin)
	throws VisualizationException
	{
		ScaleMethod method = ScaleMethodFactory.makeLinear();
		DataAccess dataAccess = DataAccess.makeNumericScaleDataAccess(range, userRange, format);
		return new Scale(method,dataAccess,lowerMargin,upperMargin,defaultOrigin,lowerNicety,upperNicety,false,false,false);
	}

	/**
	 * The one userRange serves as both base and user range, so the data range is exactly what the
	 * caller passes. Ends are EXACT with zero margins, and zero is not treated as a gap.
	 */
	public static Scale createLog(Range userRange, int base)
	throws VisualizationException
	{
		final Format format = new Format(Locale.US);
		DataAccess dataAccess = DataAccess.makeNumericScaleDataAccess(userRange,userRange,format);
		ScaleMethod ancillaryLogMethod = ScaleMethodFactory.makeLog(base,false);
		return new Scale(ancillaryLogMethod,dataAccess,0,0, null, NiceRange.EXACT, NiceRange.EXACT,false, false,false);
	}

	public static Scale createCategorical(Collection categories, NiceRange.MappingMethod lowerNicety, NiceRange.MappingMethod upperNicety, double lowerMargin, double upperMargin, Format format, String defaultOrigin)
	throws VisualizationException
	{
		ScaleMethod method = ScaleMethodFactory.makeLinear();
		DataAccess dataAccess = DataAccess.makeCategoricalScaleDataAccess(categories, format);
		return new Scale(method,dataAccess, lowerMargin, upperMargin, defaultOrigin, lowerNicety, upperNicety, false, false, false);
	}

    /**
     * Within this factory, only this builder passes special as true. Scale.merge then returns the
     * other scale unchanged, and getFullIntervalWidth returns 1 for such a non-categorical scale.
     */
    public static  Scale createSpecial()
	throws VisualizationException
	{
		ScaleMethod method = ScaleMethodFactory.makeLinear();
		Range userRange = new Range(0,1);
		Format format = new Format(Locale.US);
		DataAccess dataAccess = DataAccess.makeNumericScaleDataAccess(userRange,userRange,format);
		return new Scale(method,dataAccess,0,0, null, NiceRange.EXACT, NiceRange.EXACT,true, false,false);
	}

    /**
     * Margins are fixed at zero. Within this factory, only this builder forwards a caller's invert
     * flag. In Scale, that flag reverses the 0..1 mapping only when it differs from whether the
     * log method itself reverses the range.
     */
    public static Scale createLogScale(Range baseRange, Range userRange, NiceRange.MappingMethod lowerNicety, NiceRange.MappingMethod upperNicety, double base, boolean zeroAsGap, Format format, String origin, boolean invert)
	throws VisualizationException
	{
		ScaleMethod method = ScaleMethodFactory.makeLog(base,zeroAsGap);
		DataAccess dataAccess = DataAccess.makeNumericScaleDataAccess(baseRange, userRange, format);
		return new Scale(method, dataAccess, 0, 0, origin, lowerNicety, upperNicety, false, false, invert);
	}

	/**
	 * Unlike createLogScale, there is no invert option: the power scale always keeps the method's
	 * own direction.
	 */
	public static Scale createPowerScale(Range baseRange, Range userRange, NiceRange.MappingMethod lowerNicety, NiceRange.MappingMethod upperNicety, double power, boolean zeroAsGap, Format format, String origin)
	throws VisualizationException
	{
		ScaleMethod method = ScaleMethodFactory.makePower(power,zeroAsGap);
		DataAccess dataAccess = DataAccess.makeNumericScaleDataAccess(baseRange, userRange, format);
		return new Scale(method, dataAccess, 0, 0, origin, lowerNicety, upperNicety, false, false, false);
	}

	public static Scale makeCellScale(Cell cell)
	throws VisualizationException
	{
		ScaleMethod method = ScaleMethodFactory.makeLinear();
		DataAccess dataAccess = DataAccess.makeCellScaleDataAccess(cell);
		return new Scale(method, dataAccess, 0, 0, null, NiceRange.EXACT, NiceRange.EXACT, false, false, false);
	}

	/**
	 * Same settings as createSpecial except that special is false, so merging widens the range
	 * instead of deferring.
	 */
	public static Scale makeZeroOne()
	throws VisualizationException
	{
		ScaleMethod method = ScaleMethodFactory.makeLinear();
		Range userRange = new Range(0,1);
		Format format = new Format(Locale.US);
		DataAccess dataAccess = DataAccess.makeNumericScaleDataAccess(userRange,userRange,format);
		return new Scale(method,dataAccess,0,0, null, NiceRange.EXACT, NiceRange.EXACT,false,false,false);
	}

	/**
	 * Categories are labelled "1" through "n" in order; for n of zero or less the list is empty.
	 */
	public static Scale makeSimpleCategories(int n)
	throws VisualizationException
	{
		ScaleMethod method = ScaleMethodFactory.makeLinear();
		List categories = new LinkedList();
		for( int i = 1; i<= n; i++ ) {
			categories.add(Integer.toString(i));
		}
		Format format = new Format(Locale.US);
		DataAccess dataAccess = DataAccess.makeCategoricalScaleDataAccess(categories,format);
		return new Scale(method,dataAccess,0,0, null, NiceRange.EXACT, NiceRange.EXACT,false,false,false);
	}

}
