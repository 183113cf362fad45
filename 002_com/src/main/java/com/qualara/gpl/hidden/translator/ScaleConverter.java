/*
 * Maps a scale function from the shared library to a converter subclass and turns a scale call
 * into a DimensionSpecification. getScaleConverter picks the subclass by comparing the function
 * against library entries. Subclasses supply the ScaleSpecification and may override how the
 * dimension is built. The default build sets the scale child, fills an interval domain, attaches
 * any Origin value to the scale, then turns off nice lower or upper mapping when a min or max
 * bound is named. All name lookups go through one static library instance shared with subclasses.
 */
package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.hidden.translator.scale.BooleanScaleConverter;
import com.qualara.gpl.hidden.translator.scale.CategoricalScaleConverter;
import com.qualara.gpl.hidden.translator.scale.ContinuousScaleConverter;
import com.qualara.gpl.hidden.translator.scale.ProbabilityScaleConverter;
import com.qualara.gpl.parser.UnparseableTextException;
import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.primitive.Primitive;
import com.qualara.gpl.syntax.primitive.RealPrimitive;
import com.qualara.gpl.syntax.primitive.StringPrimitive;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.ScaleMethodType;
import com.qualara.vis.specification.dimension.ScaleSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;

/**
 * Translates function calls into VizMapSpecification ScaleSpecifications.
 */
public abstract class ScaleConverter
{
	/**
	 * Shared by this class and its subclasses. Argument types and functions are resolved by name
	 * against it, so each lookup name used here must exist in the library.
	 */
	protected final static Library lib = GplLibrary.getInstance();

	/**
	 * Subclasses build the scale part of the dimension from the call. The default
	 * makeDimensionSpecification tolerates a null result, because addOrigin creates a scale when
	 * one is needed.
	 */
	public abstract ScaleSpecification makeScaleSpecification(
			FunctionCall call);

	/**
	 * Tests the function against each library entry in turn and returns a fresh converter; the
	 * first match wins. Both safeLog and safelog give LOG_SAFE, and a function matching none
	 * raises UnsupportedFunctionException.
	 */
	public static ScaleConverter getScaleConverter(Function function)
			throws UnsupportedFunctionException
	{
		if (lib.getFunction("linear").equals(function))
		{
			return new ContinuousScaleConverter(ScaleMethodType.LINEAR);
		}
		else if (lib.getFunction("cat").equals(function))
		{
			return new CategoricalScaleConverter();
		}
		else if (lib.getFunction("time").equals(function))
		{
			// Time scales get their own converter, which builds the whole dimension with a date
			// domain instead of following the default path below.
			return new TimeScaleConverter();
		}
		else if (lib.getFunction("log").equals(function))
		{
			return new ContinuousScaleConverter(ScaleMethodType.LOG);
		}
		else if (lib.getFunction("pow").equals(function))
		{
			return new ContinuousScaleConverter(ScaleMethodType.POWER);
		}
		else if (lib.getFunction("safeLog").equals(function))
		{
			return new ContinuousScaleConverter(ScaleMethodType.LOG_SAFE);
		}
		else if (lib.getFunction("safelog").equals(function))
		{
			return new ContinuousScaleConverter(ScaleMethodType.LOG_SAFE);
		}
		else if (lib.getFunction("safePower").equals(function))
		{
			return new ContinuousScaleConverter(ScaleMethodType.POWER_SAFE);
		}
		else if (lib.getFunction("asn").equals(function))
		{
			return new ContinuousScaleConverter(ScaleMethodType.ASN);
		}
		else if (lib.getFunction("atanh").equals(function))
		{
			return new ContinuousScaleConverter(ScaleMethodType.ATANH);
		}
		else if (lib.getFunction("probit").equals(function))
		{
			return new ContinuousScaleConverter(ScaleMethodType.PROBIT);
		}
		else if (lib.getFunction("logit").equals(function))
		{
			return new ContinuousScaleConverter(ScaleMethodType.LOGIT);
		}
		else if (lib.getFunction("prob").equals(function))
		{
			return new ProbabilityScaleConverter();
		}
		else if (lib.getFunction("boolean").equals(function))
		{
			return new BooleanScaleConverter();
		}
		else if (lib.getFunction("cLoglog").equals(function))
		{
			return new ContinuousScaleConverter(ScaleMethodType.CLOGLOG);
		}
		else
		{
			// Reached for any function not listed above, such as a function that is not a scale.
			throw new UnsupportedFunctionException(function);
		}
	}

	/**
	 * Creates a DimensionSpecification from generic scale information.
	 */
	public DimensionSpecification makeDimensionSpecification(FunctionCall call,
			Pool pool, Expression dimExpression)
			throws UnsupportedArgumentTypeException,
			UnsupportedAestheticException, UnsupportedFunctionException,
			TranslationFailureException, UnrecognizedIdentifierException,
			UnparseableTextException
	{
		DimensionSpecification dimension = new DimensionSpecification(false);

		// The scale child is set before the origin step, so that addOrigin attaches the origin to
		// this scale rather than to a new one.
		dimension.setScaleChild(makeScaleSpecification(call));
		// The dimension is passed in together with an empty interval domain for DomainManager to
		// fill from the call.
		DomainSpecification domain = DomainManager.makeIntervalDomainSpecification(
				call, dimension, new IntervalDomainSpecification());
		addOrigin(dimension, call);
		dimension.setDomain(domain);
		// Runs last, so the exact-bound rule is applied after the domain and origin are in place.
		setExactScales(dimension, call);
		return dimension;
	}

	/**
	 * Sets nice upper/lower mapping to false if min and/or max is specified.
	 * 
	 */
	private static DimensionSpecification setExactScales(
			DimensionSpecification dimension, FunctionCall call)
	{
		// rule is that if a min or dataMin is specified, then there's no nice
		// lower mapping, and same for max/dataMax and nice upper mapping.
		if (call.getNamedArgument(lib.getType("DataMin")) != null
				|| call.getNamedArgument(lib.getType("Min")) != null)
			dimension.setNiceLowerMapping(Boolean.FALSE);
		if (call.getNamedArgument(lib.getType("DataMax")) != null
				|| call.getNamedArgument(lib.getType("Max")) != null)
			dimension.setNiceUpperMapping(Boolean.FALSE);
		return dimension;
	}

	/**
	 * The "origin" subparam is only legal in the ScaleSpecification.
	 */
	protected static void addOrigin(DimensionSpecification dimension,
			FunctionCall scaleCall) throws UnparseableTextException
	{
		// The cast assumes the scale call's argument is a NamedArgument; any other argument type
		// raises ClassCastException.
		DataValue origin = getDataValue(
				(NamedArgument) scaleCall.getArgument(), "Origin");
		ScaleSpecification scale;

		// With no Origin subparam the dimension is left untouched.
		if (origin == null)
			return;

		scale = dimension.getScaleChild();
		// The scale from makeScaleSpecification may be null, so a bare scale is created to hold
		// the origin.
		if (scale == null)
			scale = new ScaleSpecification();

		scale.setOrigin(origin);
		dimension.setScaleChild(scale);
	}

	/**
	 * Given a NamedArgument (e.g., the top-level argument list of a
	 * NominalScaleExpression, returns the DataValue the subparam represents, or
	 * null if the subparam wasn't included.
	 */
	protected static DataValue getDataValue(NamedArgument aestheticArgument,
			String subparamName) throws UnparseableTextException
	{
		// The subparam name is resolved to a library type. For example, passing Origin returns
		// that subparameter's call, or null when it is absent.
		FunctionCall subparam = aestheticArgument.getParameter(lib.getType(subparamName));
		Primitive prim;

		if (subparam == null)
			return null;

		// Only the first primitive argument is read. A number such as 0.5 becomes a numeric
		// DataValue, while a string is parsed as a date and may throw UnparseableTextException.
		prim = subparam.getPrimitiveArgument(0);
		if (prim instanceof RealPrimitive)
		{
			RealPrimitive rprim = (RealPrimitive) prim;

			return new DataValue(rprim.getReal());
		}
		else if (prim instanceof StringPrimitive)
		{
			return DateConverter.parse(((StringPrimitive) prim).getString());
		}
		else
		{
			// Any other primitive kind ends here, including a null primitive, since instanceof is
			// false for null.
			throw new IllegalArgumentException("Cannot build DataValue from "
					+ subparam);
		}
	}

	/**
	 * Bails if the Scale has a min and dataMin or Max and dataMax.
	 */
	protected void isLegalScaleMaxMin(FunctionCall call)
	{
		// Setting a bound both as a fixed value and as a data bound is rejected. One of each kind,
		// such as min with dataMax, passes.
		if (call.getNamedArgument(lib.getType("Min")) != null
				&& call.getNamedArgument(lib.getType("DataMin")) != null)
		{
			throw new IllegalArgumentException(
					"Cannot have min and dataMin together");
		}

		if (call.getNamedArgument(lib.getType("Max")) != null
				&& call.getNamedArgument(lib.getType("DataMax")) != null)
		{
			throw new IllegalArgumentException(
					"Cannot have max and dataMax together");
		}

	}
}
