package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LabelCollisionHandlingType;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutStatisticSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutType;

/**
 * Abstracts the atomic act of converting a statistic function to a
 * {@link StatisticSpecification}.
 */
final class StatisticBuilder
{

	private final Library lib;
	private final Pool pool;

	StatisticBuilder(Library lib, Pool pool)
	{
		this.lib = lib;
		this.pool = pool;
	}

	/**
	 * Converts the specified statistic function to a statistic
	 * specification. The statistic function is 'statistic_3d()',
	 * 'statistic_summary_bin()' and so on.
	 * <p>
	 * For example in <code>GRAPH &gt;&gt; DATA(SMOKE) ELEMENT(BAR) STATISTIC(BIN(x))</code> the source is SMOKE and its
	 * transformed to pool0 by statistic 'BIN(x)'.
	 * 
	 * @param element
	 *            Element containing the statistic.
	 * @param statistic
	 *            The statistic function to convert.
	 * @return Converted statistic function.
	 * @throws UnsupportedFunctionException
	 * @throws UnsupportedAestheticException
	 * @throws TranslationFailureException
	 * @throws UnrecognizedIdentifierException
	 */
	StatisticSpecification convert(ElementSpecification element,
			FunctionCall statistic) throws UnsupportedFunctionException,
			UnsupportedAestheticException, TranslationFailureException,
			UnrecognizedIdentifierException
	{
		StatisticSpecification stat;

		// Null is rejected explicitly so the failure names the statistic call instead of surfacing
		// later in the conversion.
		if (statistic == null)
		{
			throw new NullPointerException("Statistic call is null");
		}

		// Only calls whose declared return type is the library's Statistic type are accepted;
		// other function calls throw IllegalArgumentException.
		if (!this.lib.getType("Statistic").equals(statistic.getReturnType()))
		{
			throw new IllegalArgumentException("FunctionCall " + statistic
					+ " does not return a Statistic");
		}

		// A fresh StatisticConverter is made per call, bound to the given element and this
		// builder's pool.
		stat = (new StatisticConverter(element, this.pool)).convertStatisticFunction(statistic);

		// A circular graph layout has its labels placed outside the element; this assumes every
		// graph layout statistic has an initial layout child.
		if (stat instanceof GraphLayoutStatisticSpecification &&
			((GraphLayoutStatisticSpecification)stat).getInitialLayoutChild().getType() == GraphLayoutType.CIRCLE)
		{
			element.setLabelCollisionHandling(LabelCollisionHandlingType.OUTSIDE);
		}
		
		if( stat instanceof GraphLayoutStatisticSpecification ){
		}
		
		return stat;
	}

}
