package com.qualara.vis.model.scales.method;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.model.scales.transform.ScaleTransform;
import com.qualara.vis.specification.dimension.ScaleMethodType;
import com.qualara.vis.specification.statistic.DistributionType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;

/**
 * A class that makes standard ScaleMethod objects to the spec-er's
 * desires.
 *
 * @see ScaleMethodType
 */
public class ScaleMethodFactory {

	/**
	 * Create a new {@link ScaleMethod}.
	 * @param scaleMethodType what type of scale method.
	 * @param base for logarithmic or power scales (or null for default), the base.
	 * @param distribution the distribution type for the probability scale.
	 * @param param1 For probability scale, the first parameter required.
	 * @param param2 For probability scale, the second parameter required.
	 *
	 * @return the new {@link ScaleMethod}.
	 *
	 * @throws IllegalArgumentException if scaleMethodType is unknown
	 */
	public static ScaleMethod make(ScaleMethodType scaleMethodType,
								   Double base,
								   DistributionType distribution,
								   Double param1,
								   Double param2)
			throws BadParameterException {
		// A null type means linear and is checked before any enum comparison; an unknown non-null
		// type falls through to the IllegalArgumentException.
		if (scaleMethodType == ScaleMethodType.LINEAR ||
		    scaleMethodType == null) {
			return makeLinear();
		} else if (scaleMethodType == ScaleMethodType.LOG ||
		           scaleMethodType == ScaleMethodType.LOG_SAFE) {
			if (base == null) {
				// Log scales default to base 10 when no base is given.
				base = new Double(10);
			}
			return makeLog(base.doubleValue(), scaleMethodType == ScaleMethodType.LOG_SAFE);
		} else if (scaleMethodType == ScaleMethodType.POWER
				|| scaleMethodType == ScaleMethodType.POWER_SAFE) {
			// For power scales the base field holds the exponent and defaults to 0.5, the square
			// root.
			final double basePow = base == null ? 0.5 : base.doubleValue();
			return makePower(basePow, scaleMethodType == ScaleMethodType.POWER_SAFE);
		} else if (scaleMethodType == ScaleMethodType.ASN) {
			return makeAsn();
		} else if (scaleMethodType == ScaleMethodType.ATANH) {
			return makeAtanh();
		} else if (scaleMethodType == ScaleMethodType.PROB) {
			// Only the probability scale reads distribution, param1 and param2, and it may throw
			// BadParameterException.
			return makeProb(distribution, param1, param2);
		} else if (scaleMethodType == ScaleMethodType.PROBIT) {
			return makeProbit();
		} else if (scaleMethodType == ScaleMethodType.LOGIT) {
			return makeLogit();
		} else if (scaleMethodType == ScaleMethodType.CLOGLOG) {
			return new ScaleMethodCLoglog();
		} else {
			throw new IllegalArgumentException(scaleMethodType.toString());
		}
	}

	/**
	 * make logit, a special case of prob
	 * @return logit.
	 */
	private static ScaleMethod makeLogit() {
		return new ScaleMethodLogit();
	}

	/**
	 * Probit is inverse normal.
	 * @return probit.
	 */
	private static ScaleMethod makeProbit() {
		return new ScaleMethodProbit();
	}

	private static ScaleMethod makeProb(DistributionType distribution, Double param1, Double param2) throws BadParameterException {
		return new ScaleMethodProbability(distribution, param1, param2);
	}

	/**
	 * Create a scaling method for arctanH.
	 */
	private static ScaleMethod makeAtanh() {
		return new ScaleMethodAtanh();
	}

	/**
	 * Create a linear scaling method.
	 * @return new linear scaling method.
	 */
	public static ScaleMethod makeLinear() {
		return new ScaleMethodLinear();
	}

	/**
	 * Create a scaling method for arcsin.
	 */
	private static ScaleMethod makeAsn() {
		return new ScaleMethodAsn();
	}

	/**
	 * Make a logarithmic scaling method.
	 *
	 * @param base the logarithmic base.
	 * @param isLogSafe is the logarithmic scaling safe from rounding errors for data near zero,
	 * which may go a little under zero?
	 */
	public static ScaleMethod makeLog(double base, boolean isLogSafe) {
		if (isLogSafe)
			return new ScaleMethodSafeLog(base);

		return new ScaleMethodLog(base);
	}

	/**
	 * Make a power scaling method.  A power of 1 gives a linear scaling method.
	 *
	 * @param base the power.
	 * @param isPowerSafe is the power scaling safe from rounding errors for data near zero,
	 * which may go a little under zero?
	 */
	public static ScaleMethod makePower(double base, boolean isPowerSafe) {
		// A power of 1 leaves values unchanged, so a linear method is returned and the safe flag
		// has no effect.
		if (SMath.equals(base, 1.0))
			return makeLinear();
		if (isPowerSafe)
			return new ScaleMethodSafePower(base);

		return new ScaleMethodPower(base);
	}

	/**
	 * Create a derived scale method.  What it derives in terms of is
	 * "base".
	 */
	public static ScaleMethod makeDerived(ScaleMethod base, ScaleTransform deriveTransform, Range dataRange) {
		// The constructor passes dataRange to deriveTransform, so making a derived method changes
		// the transform it is given.
		return new ScaleMethodDerived(base, deriveTransform, dataRange);
	}

}
