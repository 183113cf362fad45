/*
 * Formats numbers for display using a list of unit rules plus a default rule, each carrying a
 * scaling factor, prefix and suffix. Settings come from setters or a NumberFormatSpecification.
 * Each format(double) call first pushes the settings into every rule, choosing a scientific
 * pattern or plain decimal digits from the current range. It then picks the rule that applies to
 * the value and lets that rule render it. merge builds a new format that combines two formats'
 * rules, affixes and digit settings, and parsing always reports an error.
 */
package com.qualara.vis.util.format;

import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.specification.format.NumberFormatSpecification;
import com.qualara.vis.specification.format.UnitRuleSpecification;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class VisNumberFormat extends VisFormat {

    private final List rules = new LinkedList();    // Rules for adjusting by unit

    /**
     * Used when no rule in the list applies; setPrefix, setSuffix and setScalingFactor keep its
     * prefix, suffix and factor in step.
     */
    private final NumberFormatRule defaultRule = new NumberFormatRule(1.0, "", "", getLocale());

    /**
     * Null means not set. Fraction digits are then derived from the range, and merge takes the
     * other format's value.
     */
    private Integer minimumFractionDigits = null;
    private Integer maximumFractionDigits = null;
    private int minimumIntegerDigits = 1;
    /**
     * Starts at the default maximum of a new DecimalFormat.
     */
    private int maximumIntegerDigits = new DecimalFormat().getMaximumIntegerDigits();

    private boolean useGrouping = true;
    private boolean negativesOutside = false;
    private double scalingFactor = 1.0;

    private boolean negativesInParentheses = false;

    /**
     * The value range being displayed; it drives the scientific decision and the default fraction
     * digit count.
     */
    private Range range = Range.EMPTY;

    /**
     * Null until setLeastDigits is called; when set, it raises fraction digits in both scientific
     * and plain output.
     */
    private Integer leastDigits;

    private boolean zeroIsSpecial;
    private boolean hideNegatives = false;

    /**
     * Tri-state: TRUE or FALSE forces the choice, and null lets useScientific(Range) decide from
     * the range.
     */
    private Boolean useScientific = null;


    /**
     * Rules of format2 are copied first, so when factors are equal its rule wins and format1's is
     * skipped. The default rule takes format2's factor and affixes combined by mergeAffix.
     */
    private static void mergeRules(VisNumberFormat combination, VisNumberFormat format1, VisNumberFormat format2) {
        combination.rules.clear();
        for (Iterator iterator = format2.rules.iterator(); iterator.hasNext();) {
            NumberFormatRule rule = (NumberFormatRule) iterator.next();
            combination.rules.add(rule.clone());
        }
        for (Iterator iterator1 = format1.rules.iterator(); iterator1.hasNext();) {
            NumberFormatRule currentRule = (NumberFormatRule) iterator1.next();
            NumberFormatRule copiedRule = findRule(combination, currentRule);
            if (copiedRule == null)
                combination.rules.add(currentRule.clone());
        }

        combination.defaultRule.setScalingFactor(format2.defaultRule.getFactor());
        combination.defaultRule.setDefaultPrefix(mergeAffix(format2.defaultRule.getDefaultPrefix(),
            format1.defaultRule.getDefaultPrefix()));
        combination.defaultRule.setDefaultSuffix(mergeAffix(format2.defaultRule.getDefaultSuffix(),
            format1.defaultRule.getDefaultSuffix()));
    }

    /**
     * Matches by exact double equality of factors and returns the first match, or null if none
     * matches.
     */
    private static NumberFormatRule findRule(VisNumberFormat format, NumberFormatRule rule) {
        for (Iterator it = format.rules.iterator(); it.hasNext();) {
            NumberFormatRule check = (NumberFormatRule) it.next();
            if (check.getFactor() == rule.getFactor()) {
                return check;
            }
        }
        return null;
    }

    public VisNumberFormat(Locale locale) {
        super(IncompatibleDomainException.NUMBER, locale);
    }

    /**
     * Only non-null spec values are applied, so unset ones keep the field defaults. Unit rules are
     * added last, after setPrefix and setSuffix, so a rule with a null prefix or suffix inherits
     * the spec's affixes.
     */
    public VisNumberFormat(NumberFormatSpecification spec, Locale locale) {
        super(IncompatibleDomainException.NUMBER, locale);

        Integer minimumFractionDigits = spec.getMinimumFractionDigits();
        if (minimumFractionDigits != null) {
            setMinimumFractionDigits(minimumFractionDigits.intValue());
        }
        Integer maximumFractionDigits = spec.getMaximumFractionDigits();
        if (maximumFractionDigits != null) {
            setMaximumFractionDigits(maximumFractionDigits.intValue());
        }
        Integer minimumIntegerDigits = spec.getMinimumIntegerDigits();
        if (minimumIntegerDigits != null) {
            setMinimumIntegerDigits(minimumIntegerDigits.intValue());
        }
        Integer maximumIntegerDigits = spec.getMaximumIntegerDigits();
        if (maximumIntegerDigits != null) {
            setMaximumIntegerDigits(maximumIntegerDigits.intValue());
        }
        Boolean useGrouping = spec.getUseGrouping();
        if (useGrouping != null) {
            setUseGrouping(useGrouping.booleanValue());
        }
        setPrefix(spec.getPrefix());
        setSuffix(spec.getSuffix());

        Boolean hideNegatives = spec.getHideNegatives();
        if (hideNegatives != null) {
            setHideNegatives(hideNegatives.booleanValue());
        }

        Boolean negativesOutside = spec.getNegativesOutside();
        if (negativesOutside != null) {
            setNegativesOutside(negativesOutside.booleanValue());
        }
        Double scalingFactor = spec.getScalingFactor();
        if (scalingFactor != null) {
            setScalingFactor(scalingFactor.doubleValue());
        }
        Boolean negativesInParentheses = spec.getNegativesInParentheses();
        if (negativesInParentheses != null) {
            setNegativesInParentheses(negativesInParentheses.booleanValue());
        }

        setUseScientific(spec.getUseScientific());

        UnitRuleSpecification[] rules = spec.getNumberRuleSpecifications();
        for (int rt = 0; rt < rules.length; rt++) {
            UnitRuleSpecification rule = rules[rt];
            double factor = rule.getFactor();
            addRule(factor, rule.getPrefix(), rule.getSuffix());
        }
    }

	public void setHideNegatives(boolean b) {
		hideNegatives = b;
	}

	/**
	 * Stores the digit count for format(double). When zeroIsSpecial is true, a result of exactly
	 * "0" is rendered again by nearZeroValueSpecialFormatting.
	 */
	public void setLeastDigits(int digits, boolean zeroIsSpecial) {
        leastDigits = new Integer(digits);
        this.zeroIsSpecial = zeroIsSpecial;
    }

    /**
     * Negative counts are rejected. The value is boxed so that null can keep meaning not set.
     */
    public void setMaximumFractionDigits(int maximumFractionDigits) {
        if (maximumFractionDigits < 0) {
            throw new IllegalArgumentException("MaximumFractionDigits must be an integer >= 0");
        }
        this.maximumFractionDigits = new Integer(maximumFractionDigits);
    }

    public void setMaximumIntegerDigits(int maximumIntegerDigits) {
        if (maximumIntegerDigits < 0) {
            throw new IllegalArgumentException("MaximumIntegerDigits must be an integer >= 0");
        }
        this.maximumIntegerDigits = maximumIntegerDigits;
    }

    public void setMinimumFractionDigits(int minimumFractionDigits) {
        if (minimumFractionDigits < 0) {
            throw new IllegalArgumentException("MinimumFractionDigits must be an integer >= 0");
        }
        this.minimumFractionDigits = new Integer(minimumFractionDigits);
    }

    public void setMinimumIntegerDigits(int minimumIntegerDigits) {
        if (minimumIntegerDigits < 0) {
            throw new IllegalArgumentException("MinimumIntegerDigits must be an integer >= 0");
        }
        this.minimumIntegerDigits = minimumIntegerDigits;
    }

	public void setNegativesInParentheses(boolean b) {
		negativesInParentheses = b;
	}

	public void setNegativesOutside(boolean b) {
		negativesOutside = b;
	}

    /**
     * The default rule gets getPrefix() as read back after the superclass stores it; rules already
     * added keep their own prefix.
     */
    public void setPrefix(String prefix) {
        super.setPrefix(prefix);
        defaultRule.setDefaultPrefix(getPrefix());
    }

    public void setRange(Range range) {
        this.range = range;
    }

	/**
	 * Keeps the field and the default rule's factor in step.
	 */
	public void setScalingFactor(double factor) {
		scalingFactor = factor;
		defaultRule.setScalingFactor(scalingFactor);
	}

    public void setSuffix(String suffix) {
        super.setSuffix(suffix);
        defaultRule.setDefaultSuffix(getSuffix());
    }

    private NumberFormatRule getDefaultRule() {
        return defaultRule;
    }

    public void setUseGrouping(boolean useGrouping) {
        this.useGrouping = useGrouping;
    }

    private void setUseScientific(Boolean useScientific) {
        this.useScientific = useScientific;
    }

    /**
     * A null prefix or suffix falls back to the format's prefix or suffix at the time of the call;
     * a later setPrefix does not change this rule.
     */
    public void addRule(double factor, String prefix, String suffix) {
        if (prefix == null) {
            prefix = getPrefix();
        }
        if (suffix == null) {
            suffix = getSuffix();
        }
        NumberFormatRule nfu = new NumberFormatRule(factor, prefix, suffix, getLocale());
        rules.add(nfu);
    }

    /**
     * Each call reconfigures every rule from the current settings and range before formatting, so
     * setter changes take effect on the next call. NaN returns null, but only after that
     * reconfiguration.
     */
    public String format(double d) {
    	// If hiding negatives, format the absolute value.
    	if ( hideNegatives )
    	{
    		// This runs before rule lookup, so the rule is chosen for the absolute value and no
    		// negative affixes appear.
    		d = Math.abs(d);
    	}
        // Built for the JVM default locale rather than getLocale(); setRuleForFormat uses only its
        // minus sign.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        if (useScientific(range)) {
            // set a scientific pattern on each rule
            for (Iterator it = rules.iterator(); it.hasNext();) {
                NumberFormatRule rule = (NumberFormatRule) it.next();
                // The pattern depends on each rule's own factor, so rules can differ.
                String scientificPattern = createScientificFormatString(rule, range, leastDigits);
                rule.setScientificPattern(scientificPattern);
            }
            final String scientificPattern = createScientificFormatString(defaultRule, range, leastDigits);
            defaultRule.setScientificPattern(scientificPattern);
        } else {
            // configure each rule for plain decimal output
            for (Iterator it = rules.iterator(); it.hasNext();) {
                NumberFormatRule rule = (NumberFormatRule) it.next();
                setRuleForFormat(rule, range, symbols);
            }
            setRuleForFormat(defaultRule, range, symbols);

            // With least digits set and no explicit minimum, raise the minimum fraction digits
            // (the default rule stays within its maximum).
            if (leastDigits != null && minimumFractionDigits == null) {
	            for (Iterator it = rules.iterator(); it.hasNext();) {
	                NumberFormatRule rule = (NumberFormatRule) it.next();
	                rule.setScientificPattern(null);
	                setRuleForFormat(rule, range, symbols);
	                // Math.max keeps a negative leastDigits from giving a negative minimum; these
	                // rules get no cap against their maximum.
	                rule.setMinimumFractionDigits(Math.max(0, leastDigits.intValue()));
                }
                setRuleForFormat(defaultRule, range, symbols);
                // For example, a current minimum of 0, leastDigits 3 and a maximum of 2 give 2.
                defaultRule.setMinimumFractionDigits(Math.min(
                	Math.max(defaultRule.minimumFractionDigits, leastDigits.intValue()),
                	defaultRule.maximumFractionDigits));
            }
        }

        if (Double.isNaN(d)) {
            return null;
        }

        // The rule is chosen for d after the optional absolute value.
        NumberFormatRule rule = findRule(d);
        String numberString = rule.format(d);
        // Only a result that is exactly the string "0" triggers this, so output with any affix or
        // fraction digits does not.
        if (numberString.equals("0") && zeroIsSpecial) {
            numberString = nearZeroValueSpecialFormatting(d);
        }
        return numberString;
    }

    /**
     * Always formats with the default rule, not the rule findRule chose. It overwrites the default
     * rule's minimum fraction digits, which stay set until setRuleForFormat next runs on that
     * rule.
     */
    private String nearZeroValueSpecialFormatting(double d) {
        // A value that formatted as "0": show enough fraction digits to reach its magnitude,
        // capped by the maximum fraction digits.
        int minFractionDigits = (int) Math.round(- SMath.log10(d));
        // The digit count is Math.round of the negated SMath.log10 of d.
        if ( maximumFractionDigits != null ) {
            minFractionDigits = Math.min(minFractionDigits, maximumFractionDigits.intValue());
        }
        defaultRule.setMinimumFractionDigits(minFractionDigits);
        return defaultRule.format(d);
    }

    /**
     * Dispatches on source type. Null gives "???", numbers go through format(double), and
     * Formatable objects format themselves with a Format for this locale. Anything else is its
     * toString wrapped in the default rule's prefix and suffix.
     */
    public StringBuffer format(Object source, StringBuffer result, FieldPosition pos) {
        if (source == null) {
            result.append("???");
        } else if (source instanceof Number) {
            result.append(format(((Number) source).doubleValue()));
        } else if (source instanceof Formatable) {
            result.append(((Formatable) source).format(new com.qualara.vis.util.format.Format(getLocale())));
        } else {
            result.append(format(source.toString()));
        }
        return result;
    }

    /**
     * Throws IncompatibleDomainException unless format2 is also a VisNumberFormat, and neither
     * input is modified. Digit minimums and maximums take the larger value, grouping is kept if
     * either format uses it, and each negative option is kept only if both use it.
     */
    public VisFormat merge(VisFormat format2) throws IncompatibleDomainException {
        if (! (format2 instanceof VisNumberFormat)) {
            throw new IncompatibleDomainException(getType(), format2.getType());
        }
        VisNumberFormat numberFormat2 = (VisNumberFormat) format2;
        VisNumberFormat combinedFormat = new VisNumberFormat(getLocale());
        mergeRules(combinedFormat, this, numberFormat2);

        // combine the prefix raw
        String combinedPrefix = mergeAffix(getRawPrefix(), numberFormat2.getRawPrefix());
        // setPrefix also updates the combined default rule, replacing the prefix that mergeRules
        // put there.
        combinedFormat.setPrefix(combinedPrefix);

        // combined the suffix raw
        String combinedSuffix = mergeAffix(getRawSuffix(), numberFormat2.getRawSuffix());
        combinedFormat.setSuffix(combinedSuffix);

        // combine the minimum fraction digits
        if (minimumFractionDigits == null) {
            combinedFormat.minimumFractionDigits = numberFormat2.minimumFractionDigits;
        } else if (numberFormat2.minimumFractionDigits == null) {
            combinedFormat.minimumFractionDigits = minimumFractionDigits;
        } else {
            int combinedMin = Math.max(minimumFractionDigits.intValue(), numberFormat2.minimumFractionDigits.intValue());
            combinedFormat.minimumFractionDigits = new Integer(combinedMin);
        }
        // combine the max fraction digits
        if (maximumFractionDigits == null) {
            combinedFormat.maximumFractionDigits = numberFormat2.maximumFractionDigits;
        } else if (numberFormat2.maximumFractionDigits == null) {
            combinedFormat.maximumFractionDigits = maximumFractionDigits;
        } else {
            int combinedMax = Math.max(maximumFractionDigits.intValue(), numberFormat2.maximumFractionDigits.intValue());
            combinedFormat.maximumFractionDigits = new Integer(combinedMax);
        }
        // Max of the min digits
        combinedFormat.minimumIntegerDigits = Math.max(minimumIntegerDigits, numberFormat2.minimumIntegerDigits);
        // Max the max digits
        combinedFormat.maximumIntegerDigits = Math.max(maximumIntegerDigits, numberFormat2.maximumIntegerDigits);
        // Grouping
        combinedFormat.useGrouping = this.useGrouping || numberFormat2.useGrouping;
        // Parens
        combinedFormat.negativesInParentheses = this.negativesInParentheses && numberFormat2.negativesInParentheses;
        // Outside
        combinedFormat.negativesOutside = this.negativesOutside && numberFormat2.negativesOutside;
        // HideNegatives
        combinedFormat.hideNegatives = this.hideNegatives && numberFormat2.hideNegatives;
        // Scaling
        combinedFormat.scalingFactor = Math.min(scalingFactor, numberFormat2.scalingFactor);
        // Scientific
        if (this.useScientific == null) {
            combinedFormat.useScientific = numberFormat2.useScientific;
        } else if (numberFormat2.useScientific == null) {
            combinedFormat.useScientific = this.useScientific;
        } else {
            if (this.useScientific == numberFormat2.useScientific) {
                combinedFormat.useScientific = this.useScientific;
            } else {
                combinedFormat.useScientific = null;
            }
        }
        return combinedFormat;
    }

    public Object parseObject(String source, ParsePosition pos) {
        // Parsing is not supported: the error index is set to the start index and the index itself
        // is left unchanged, which signals failure.
        pos.setErrorIndex(pos.getIndex());
        return null;
    }

    public double toDouble(String s) {
        // Plain Double.parseDouble, so text with affixes or grouping separators throws
        // NumberFormatException.
        return Double.parseDouble(s);
    }

    /**
     * Divides each end of the range by the factor of the rule chosen for that end. For example, a
     * maximum of 5000000 whose rule has factor 1000000 becomes 5.
     */
    private Range adjustRangeForRules(Range range) {
        NumberFormatRule min = findRule(range.getMin());
        NumberFormatRule max = findRule(range.getMax());
        return new Range(range.getMin() / min.getFactor(), range.getMax()/ max.getFactor());
    }

    /**
     * Builds a DecimalFormat scientific pattern: required digits, then optional ones up to at
     * least two fraction digits, with both counts capped by maximumFractionDigits. Preferred 1
     * with no limits gives "0.0#E0", preferred 3 gives "0.000E0", and preferred 1 with a maximum
     * of 1 gives "0.0E0".
     */
    private String createScientificFormatString(NumberFormatRule rule, Range range, Integer leastdigits) {
        int preferredDigits = getPreferredFractionDigitsForScientific(rule, range, leastdigits);
        if (this.minimumFractionDigits != null) {
            preferredDigits = Math.max(this.minimumFractionDigits.intValue(), preferredDigits);

        }
        int minFractionDigits = Math.max(preferredDigits, 2);
        if (this.maximumFractionDigits != null) {
            preferredDigits = Math.min(this.maximumFractionDigits.intValue(), preferredDigits);
            minFractionDigits = Math.min(this.maximumFractionDigits.intValue(), minFractionDigits);

        }
        StringBuffer pattern = new StringBuffer();
        pattern.append("0.");
        for (int i = 0; i < preferredDigits; i++) {
            pattern.append("0");
        }
        // optional digits up to at least 2 fraction digits
        for (int i = preferredDigits; i < minFractionDigits; i++) {
            pattern.append("#");
        }

        pattern.append("E0");
        return pattern.toString();
    }

    /**
     * Returns the best rule for formating the given double.
     */
    private NumberFormatRule findRule(double f) {
        NumberFormatRule bestRule = null;
        // Starting from null, a rule replaces the current best only if it applies to f and
        // isBetter returns true against that best; if none qualifies, the default rule is
        // returned.
        for (Iterator it = rules.iterator(); it.hasNext();) {
            NumberFormatRule rule = (NumberFormatRule) it.next();
            if (rule.applies(f)) {
                if (rule.isBetter(bestRule)) {
                    bestRule = rule;
                }
            }
        }
        if (bestRule == null) {
            bestRule = getDefaultRule();
        }
        return bestRule;
    }

    /**
     * Wraps the text in the default rule's prefix and suffix, with no number formatting.
     */
    private String format(String s) {
        NumberFormatRule nfr = getDefaultRule();
        final StringBuffer buffer = new StringBuffer();
        buffer.append(nfr.getDefaultPrefix());
        buffer.append(s);
        buffer.append(nfr.getDefaultSuffix());
        return buffer.toString();
    }

    private int getDefaultDigitsForRange(NumberFormatRule rule, Range range) {
        if (useScientific(range)) {
            return 3;
        } else {
            // A zero-width range has no spread, so digits come from the single value scaled by the
            // rule's factor.
            if (range.getRange() == 0.0) {
                // single value
                final double precisionValue = range.getCenter() / rule.getFactor();
                return SMath.getMostSignificantDigits(precisionValue);
            } else {
                // enough fraction digits to resolve half the range, adjusted by the rule's factor
                return -(int) Math.floor(Math.log(range.getRange() / 2.0) / Math.log(10)) +
                    (int) Math.floor(Math.log(rule.getFactor()) / Math.log(10)) + 2;
            }
        }
    }

    private int getMaximumFractionDigits(NumberFormatRule rule, Range range, Integer leastDigits) {
        assert !useScientific(range);
        // An explicit maximum wins; otherwise the range-derived count is used, never below the
        // minimum.
        if (this.maximumFractionDigits != null) {
            return this.maximumFractionDigits.intValue();
        } else {
            int fractionDigits = getDefaultDigitsForRange(rule, range);
            return Math.max(getMinimumFractionDigits(rule, range, leastDigits), fractionDigits);
        }
    }

    private int getMinimumFractionDigits(NumberFormatRule rule, Range range, Integer leastDigits) {
        assert !useScientific(range);
        // Ignores the rule, range and leastDigits arguments and returns the explicit minimum or 0.
        if (this.minimumFractionDigits != null) {
            return this.minimumFractionDigits.intValue();
        } else {
            return 0;
        }
    }

    private int getPreferredFractionDigitsForScientific(NumberFormatRule rule, Range range, Integer leastDigits) {
        // Stays 1 unless leastDigits is set.
        int fractionDigits = 1;
        if (leastDigits != null) {
            double max = range.getMax();
            double min = range.getMin();
            // if one end is zero, use the other end
            if (min == 0.0) {
                min = max;
            }
            if (max == 0.0) {
                max = min;
            }
            // Each exponent is the rounded SMath.log10 of one end divided by the rule's factor.
            double startExponent = Math.round(SMath.log10(Math.abs(max / rule.getFactor())));
            double endExponent = Math.round(SMath.log10(Math.abs(min / rule.getFactor())));
            // Small magnitudes use the more negative exponent and large ones the larger exponent.
            // The result is leastDigits plus that exponent, at least 1: leastDigits 2 with
            // exponent -3 gives 1, and with exponent 4 gives 6.
            if (startExponent < 0) {
                fractionDigits = (int) Math.min(startExponent, endExponent);

            } else {
                fractionDigits = (int) Math.max(startExponent, endExponent);

            }
            fractionDigits = Math.max(leastDigits.intValue() + fractionDigits, 1);

        }
        return fractionDigits;
    }

    /**
     * Clears any scientific pattern, applies the plain decimal settings, then builds negative
     * affixes from the rule's default affixes. With prefix "$" and suffix "%", parentheses outside
     * give "($" and "%)", and inside give "$(" and ")%". A minus sign outside gives "-$", and
     * inside gives "$-".
     */
    private void setRuleForFormat(NumberFormatRule rule, Range range, DecimalFormatSymbols symbols) {
        rule.setScientificPattern(null);
        rule.setMinimumFractionDigits(getMinimumFractionDigits(rule, range, null));
        rule.setMaximumFractionDigits(getMaximumFractionDigits(rule, range, null));
        rule.setMinimumIntegerDigits(this.minimumIntegerDigits);
        rule.setMaximumIntegerDigits(this.maximumIntegerDigits);
        rule.setGroupingUsed(this.useGrouping);

        rule.setPositivePrefix(rule.getDefaultPrefix());
        if (negativesInParentheses) {
            if (negativesOutside) {
                rule.setNegativePrefix(new StringBuffer().append("(").append(rule.getDefaultPrefix()).toString());
                rule.setNegativeSuffix(new StringBuffer().append(rule.getDefaultSuffix()).append(")").toString());
            } else {
                rule.setNegativePrefix(new StringBuffer().append(rule.getDefaultPrefix()).append("(").toString());
                rule.setNegativeSuffix(new StringBuffer().append(")").append(rule.getDefaultSuffix()).toString());
            }
        } else {
            if (negativesOutside) {
                rule.setNegativePrefix(new StringBuffer().append(symbols.getMinusSign()).append(rule.getDefaultPrefix()).toString());
            } else {
                rule.setNegativePrefix(new StringBuffer().append(rule.getDefaultPrefix()).append(symbols.getMinusSign()).toString());
            }
            rule.setNegativeSuffix(rule.getDefaultSuffix());
        }
        rule.setPositiveSuffix(rule.getDefaultSuffix());
    }

    private boolean useScientific(Range range) {
        // An explicit setting decides at once. Otherwise scientific output is used if
        // SMath.useScientific holds for either end of the range after adjustRangeForRules.
        if (this.useScientific == Boolean.TRUE) {
            return true;
        }
        if (this.useScientific == Boolean.FALSE) {
            return false;
        }
        final Range adjusted = adjustRangeForRules(range);
        return SMath.useScientific(adjusted.getMin()) || SMath.useScientific(adjusted.getMax());
    }
}
