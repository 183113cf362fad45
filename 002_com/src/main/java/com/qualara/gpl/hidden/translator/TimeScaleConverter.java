/*
 * Builds a date-based dimension for time scales, replacing the inherited dimension build entirely.
 * makeDimensionSpecification ignores the pool and aesthetic and delegates to a static builder.
 * That builder reads Min, Max and Origin as date strings, builds an exact date interval domain
 * from the bounds, and turns off nice mapping for any named bound. A Reverse argument inverts the
 * scale, creating one if Origin did not.
 */
package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.parser.UnparseableTextException;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.primitive.StringPrimitive;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.ScaleSpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.domain.RangeSpecification;

/**
 * Handles conversion of a scale of `time` to a DimensionSpecification with a date domain.
 * 
 */
public final class TimeScaleConverter extends ScaleConverter
{	
	/**
	 * Returns null because the time dimension is built wholly by the override below, which never
	 * calls this method.
	 */
	@Override
	public ScaleSpecification makeScaleSpecification(FunctionCall call)
	{
		// not a direct mapping
		return null;
	}
	
	 @Override
	public DimensionSpecification makeDimensionSpecification(FunctionCall call, Pool pool, Expression aesthetic)
			throws UnparseableTextException
	 {
		 return TimeScaleConverter.getDimensionSpecification(call);
	 }
	
	/**
	 * Returns a DimensionSpecification from this scale function call.
	 */
	private static DimensionSpecification getDimensionSpecification(
			FunctionCall fcall) throws UnparseableTextException
	{
		DimensionSpecification dimension = new DimensionSpecification(false);
		NamedArgument args = (NamedArgument) fcall.getArgument();
		// Min and Max must be string primitives that parse as dates; a missing one stays null.
		DataValue min = TimeScaleConverter.getDateDataValue(args, "Min");
		DataValue max = TimeScaleConverter.getDateDataValue(args, "Max");
		ScaleSpecification scale;

		if (min != null)
		{
			dimension.setNiceLowerMapping(Boolean.FALSE);
		}
		
		if (max != null)
		{
			dimension.setNiceUpperMapping(Boolean.FALSE);
		}
		
		// The domain is built only from Min and Max. DataMin and DataMax below affect nice mapping
		// only.
		dimension.setDomain(TimeScaleConverter.getDomainSpecification(min, max));
		
		if (args.getParameter(TimeScaleConverter.lib.getType("DataMin")) != null)
		{
			dimension.setNiceLowerMapping(Boolean.FALSE);
		}
		
		if (args.getParameter(TimeScaleConverter.lib.getType("DataMax")) != null)
		{
			dimension.setNiceUpperMapping(Boolean.FALSE);
		}
		
		FunctionCall reverse = fcall.getNamedArgument(TimeScaleConverter.lib.getType("Reverse"));
		
		// Origin and Reverse share one scale. With an origin, the inversion goes on that scale;
		// otherwise a new scale is made only when Reverse is present. With neither, the dimension
		// has no scale child.
		scale = TimeScaleConverter.getDateOrigin(fcall);
		if (scale != null)
		{
			if (reverse != null)
			{
				scale.setInvert(Boolean.TRUE);
			}
			dimension.setScaleChild(scale);
		}
		else if (reverse != null)
		{
			scale = new ScaleSpecification();
			scale.setInvert(Boolean.TRUE);
			dimension.setScaleChild(scale);
		}

		return dimension;
	}
	
	private static ScaleSpecification getDateOrigin(FunctionCall scaleCall)
		throws UnparseableTextException
	{
		DataValue origin = TimeScaleConverter.getDateDataValue((NamedArgument) scaleCall.getArgument(), "Origin");
		
		if (origin != null)
		{
			ScaleSpecification scale = new ScaleSpecification();
			
			scale.setOrigin(origin);
			return scale;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Returns an IntervalDomainSpecification containing a single date range
	 * specification created from the specified min and max values.
	 */
	private static IntervalDomainSpecification getDomainSpecification(
			DataValue min, DataValue max)
	{
		IntervalDomainSpecification domain = new IntervalDomainSpecification();

		// Marked as a date domain even when no interval is added.
		domain.setDate(Boolean.TRUE);
		RangeSpecification range = TimeScaleConverter.getRangeSpecification(min, max);
		if (range != null)
		{
			domain.addDomainInterval(range);
		}
		return domain;
	}

	private static RangeSpecification getRangeSpecification(DataValue min,
			DataValue max)
	{
		RangeSpecification range = null;
		// A range is built when at least one bound exists. For example, Min given and Max absent
		// yields a range with a null upper bound, marked exact.
		if (!(min == null && max == null))
		{
			range = new RangeSpecification(min, max);
			range.setExact(Boolean.TRUE);
		}
		return range;
	}

	static DataValue getDateDataValue(NamedArgument aestheticArgument,
			String subparamName) throws UnparseableTextException
	{
		
		FunctionCall subparam = aestheticArgument.getParameter(TimeScaleConverter.lib.getType(subparamName));
		
		if (subparam == null)
			
		{
			return null;
		}
		
		// Casts the first primitive to a string, so a numeric bound raises ClassCastException
		// instead of giving a numeric DataValue as getDataValue does.
		return DateConverter.parse(((StringPrimitive) subparam.getPrimitiveArgument(0)).getString());
	}
}
