/*
 * Turns numbers, dates, elapsed times and strings into attributed text (AString) for display,
 * driven by format specifications and a locale. Every constructor runs through the private
 * specification constructor, which fixes the locale, its decimal symbols and the prefix and suffix
 * affix lists; the public constructors then add number settings, relabelings and a date or
 * elapsed-time helper, and which helper is set decides the path format(double) takes. String input
 * is relabeled first, then tried as a date, then as a number, and otherwise returned as text with
 * affixes. Number output comes from a DecimalFormat built on each call from nullable digit, sign
 * and scientific settings, with marker characters where the affixes go that are later swapped for
 * the attributed affix text. Each result may be tagged with a reference and reported to an
 * optional tracker, and merge combines two formats of the same locale field by field.
 */
package com.qualara.vis.util.format;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.specification.format.AffixSpecification;
import com.qualara.vis.specification.format.DateTimeFormatSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.DayRepresentationType;
import com.qualara.vis.specification.format.ElapsedTimeFormatSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.HourRepresentationType;
import com.qualara.vis.specification.format.MonthRepresentationType;
import com.qualara.vis.specification.format.NumberFormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.format.StringFormatSpecification;
import com.qualara.vis.specification.format.UnitRuleSpecification;
import com.qualara.vis.specification.label.TextPositionType;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.TextAlignment;

import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Cloneable through Object.clone, which is shallow: a copy shares the affix lists, relabel map,
 * rule set and helpers with its source, so addRule on either copy changes the rule set they share.
 */
public final class Format implements Cloneable {

    public static final String ISO_DATE_PATTERN = "yyyy-MM-dd";
    /**
     * Built with only a pattern, so these parsers use the JVM default locale and time zone;
     * format(Date) uses DATETIME_PARSER when no date helper is set.
     */
    public static final DateFormat DATE_PARSER = new SimpleDateFormat(ISO_DATE_PATTERN);
    public static final String ISO_TIME_PATTERN = "HH:mm:ss.SSS";
    public static final DateFormat TIME_PARSER = new SimpleDateFormat(ISO_TIME_PATTERN);
    public static final String ISO_DATETIME_PATTERN = ISO_DATE_PATTERN + "'T'" + ISO_TIME_PATTERN;
    public static final DateFormat DATETIME_PARSER = new SimpleDateFormat(ISO_DATETIME_PATTERN);
    // surrogate characters used to avoid character processing of prefix/suffix by DecimalFormat.format
    private static final String PREFIX_SURROGATE = "\u1698";
    /**
     * makeNonScientificFormat writes these markers into the DecimalFormat's prefixes and suffixes,
     * and modifyFormatToSubstituteAffixes finds them with indexOf and splices in the attributed
     * affix lists in their place.
     */
    private static final String SUFFIX_SURROGATE = "\u1699";

    /**
     * Null-tolerant merge: when one side is null the other is returned as the same instance, not a
     * copy, and two nulls give null.
     */
    public static Format merge(Format a, Format b) {
        if (a == null) {
            return b;
        }
        else if(b == null) {
            return a;
        }
		else {
            return a.merge(b);
        }
    }

    /**
     * Picks one of two formats without merging them, since a merge drops the elapsed-time
     * settings: a format for elapsed times wins, else the first that is not null.
     */
    public static Format findPreferred(Format a, Format b) {
        // When both or neither are elapsed-time formats, a is kept unless it is null.
        if ((a == null) || ((b != null) && b.isElapsedTime() && !a.isElapsedTime())) {
            return b;
        }
        return a;
    }
    private final Locale locale;
    private final DecimalFormatSymbols symbols;
    /**
     * When set, this helper takes precedence over elapsedHelper in format(double) and
     * dateToDouble, and isDateFormat reports only on it.
     */
    private DateFormatterHelper dateHelper;
    private ElapsedTimeFormatterHelper elapsedHelper;
    /**
     * Affix lists in display order; null means no affixes, which also keeps the markers out of the
     * DecimalFormat output.
     */
    private LinkedList<AString> prefix;
    private LinkedList<AString> suffix;
    /**
     * Starts false, so a format built from a locale alone, or from a string or elapsed-time
     * specification, shows numeric-looking strings unchanged apart from affixes.
     */
    private boolean tryStringsAsNumbers;
    private boolean useScientificOnSmallNumbers;
    /**
     * Magnitude under which nonzero values go scientific, used only when
     * useScientificOnSmallNumbers is set.
     */
    private double small;
    /**
     * Starts as the shared immutable empty map; includeRelabelings may adopt another format's map
     * instance as is, and only copies when both sides have entries.
     */
    private Map<String, String> relabelMap = Collections.emptyMap();
    /**
     * The nullable Integer and Boolean settings below use null for "not set", which lets merge
     * prefer whichever side set a value and deriveSpecification skip unset ones; defaults are
     * applied only when a DecimalFormat is built.
     */
    private Integer minimumFractionDigits = null;
    private Integer maximumFractionDigits = null;
    private Integer minimumIntegerDigits = null;
    private Integer maximumIntegerDigits = null;
    private Boolean useGrouping = null;
    private Boolean negativesOutside;
    private Double scalingFactor;
    /**
     * Starts as false rather than null, so merge always takes the other format's value and
     * deriveSpecification always writes it.
     */
    private Boolean negativesInParentheses = false;
    /**
     * The range of the data drives the default fraction digits and, when useScientific is unset,
     * whether scientific notation is used.
     */
    private Range range = Range.EMPTY;
    /**
     * Used as the minimum fraction digits only while minimumFractionDigits is unset, clamped to
     * the range from zero to the maximum fraction digits.
     */
    private Integer leastDigits;
    private Boolean hideNegatives;
    private Boolean useScientific = null;
    private boolean zeroIsSpecial;
    /**
     * Sorted by the rules' own ordering; formatSimpleDouble uses the first rule in that order that
     * applies, and a non-null set turns scientific notation off in needsScientific.
     */
    private SortedSet<AbbreviationRule> numericAbbreviationRules;
    private String definesReference;
    private Boolean hiddenseparator = null;
    /**
     * Replaces each digit of a number whose integer part exceeds maximumIntegerDigits.
     */
    private char errorCharacter = '*';
    private ReferenceTracker referenceTracker;

    /**
     * Holds only the locale and its symbols: no affixes, no helper, and strings are not tried as
     * numbers.
     */
    public Format(Locale locale) {
        this((FormatSpecification)null, locale);
    }

    /**
     * The reference tracker, which may be null, is told of the references each formatted value
     * carries.
     */
    public Format(Locale locale, ReferenceTracker referenceTracker) {
        this(locale);
        this.referenceTracker = referenceTracker;
    }

    /**
     * A null synchronization leaves a plain number format with the given tracker.
     */
    public Format(DateBaseSynchronization dateBaseSynch, Locale locale, ReferenceTracker referenceTracker) {
        this(dateBaseSynch, locale);
        this.referenceTracker = referenceTracker;
    }

    /**
     * Formats from a plain specification, which holds the settings of every kind of value: the
     * number settings and relabelings always apply, and an elapsed-time base format adds the
     * elapsed-time formatting. Strings are tried as numbers unless the specification says not
     * to, has relabelings or is for elapsed times. A unit rule without a factor is skipped.
     */
    public Format(FormatSpecification spec, Locale locale, ReferenceTracker referenceTracker) {
        this(spec, locale);
        this.referenceTracker = referenceTracker;
        if (spec != null) {
            setNumberSettings(spec);
            setRelabeling(spec);
            if (spec.getBaseFormat() == DateTimeType.ELAPSEDTIME) {
                // Built only when the specification's base format is ELAPSEDTIME, with the
                // defaulted locale, so a null locale argument becomes the JVM default here.
                elapsedHelper = new ElapsedTimeFormatterHelper(spec, this.locale);
            }
            // For example, a specification with any relabeling gives false, so relabeled strings
            // are shown as text and never reparsed as numbers.
            tryStringsAsNumbers = relabelMap.isEmpty() && (elapsedHelper == null) && !Boolean.FALSE.equals(spec.isTryStringsAsNumbers());
        }
    }

    /**
     * As the plain specification constructor, with date and time formatting that shares the
     * given synchronization.
     */
    public Format(FormatSpecification spec, Locale locale, DateBaseSynchronization dbSynch, ReferenceTracker referenceTracker) {
        this(spec, locale, referenceTracker);
        // The hidden-separator flag read by the private constructor is pushed into the new helper,
        // because setHiddenSeparator only forwards to a helper that already exists.
        dateHelper = new DateFormatterHelper(spec, this.locale, dbSynch);
        dateHelper.setHiddenSeparator(hiddenseparator);
    }

    /**
     * Only the affixes and hidden separator come from the specification; no number settings are
     * applied and strings are not tried as numbers.
     */
    public Format(ElapsedTimeFormatSpecification spec, Locale locale) {
        this((FormatSpecification)spec, locale);
        this.elapsedHelper = new ElapsedTimeFormatterHelper(spec, locale);
    }

    /**
     * A null synchronization leaves this a plain number format with no date helper.
     */
    public Format(DateBaseSynchronization dateBaseSynch, Locale locale) {
        this((FormatSpecification)null, locale);
        if (dateBaseSynch != null) {
            this.dateHelper = new DateFormatterHelper(locale, dateBaseSynch);
            dateHelper.setHiddenSeparator(hiddenseparator);
        }
    }

    /**
     * Applies relabeling only; number settings are not read and strings stay untried as numbers.
     */
    public Format(StringFormatSpecification spec, Locale locale) {
        this((FormatSpecification)spec, locale);
        setRelabeling(spec);
    }

    /**
     * Every unit rule is checked before any setting is applied, so a rule lacking a factor throws
     * BadParameterException and no partially configured object is returned; strings are then
     * always tried as numbers.
     */
    public Format(NumberFormatSpecification spec, Locale locale) throws BadParameterException {
        this((FormatSpecification)spec, locale);
        for (UnitRuleSpecification rule : spec.getNumberRuleSpecifications()) {
            if (rule.getFactor() == null) {
                throw new BadParameterException("factor", null, rule.getId());
            }
        }
        setNumberSettings(spec);
        tryStringsAsNumbers = true;
    }

    /**
     * An empty relabeling array keeps the current map; otherwise a new map replaces it, and when
     * two entries share the same source text the later one wins.
     */
    private void setRelabeling(FormatSpecification spec) {
        RelabelSpecification[] relabeling = spec.getRelabeling();
        if (relabeling.length > 0) {
            relabelMap = new HashMap<String, String>();
            for (RelabelSpecification aRelabeling : relabeling) {
                relabelMap.put(aRelabeling.getFrom(), aRelabeling.getTo());
            }
        }
    }

    /**
     * Only settings the specification provides overwrite the current ones, and the digit setters
     * reject negative counts with IllegalArgumentException. useScientific is copied even when
     * null, which clears an earlier value, and unit rules without a factor are skipped here rather
     * than rejected.
     */
    private void setNumberSettings(FormatSpecification spec) {
        if (spec.getMinimumFractionDigits() != null) {
            setMinimumFractionDigits(spec.getMinimumFractionDigits());
        }
        if (spec.getMaximumFractionDigits() != null) {
            setMaximumFractionDigits(spec.getMaximumFractionDigits());
        }
        if (spec.getMinimumIntegerDigits() != null) {
            setMinimumIntegerDigits(spec.getMinimumIntegerDigits());
        }
        if (spec.getMaximumIntegerDigits() != null) {
            setMaximumIntegerDigits(spec.getMaximumIntegerDigits());
        }
        if (spec.getUseGrouping() != null) {
            setUseGrouping(spec.getUseGrouping());
        }
        if (spec.getHideNegatives() != null) {
            setHideNegatives(spec.getHideNegatives());
        }
        if (spec.getNegativesOutside() != null) {
            setNegativesOutside(spec.getNegativesOutside());
        }
        if (spec.getScalingFactor() != null) {
            setScalingFactor(spec.getScalingFactor());
        }
        if (spec.getNegativesInParentheses() != null) {
            setNegativesInParentheses(spec.getNegativesInParentheses());
        }
        setUseScientific(spec.getUseScientific());
        // Small-value scientific notation is switched on only for a TRUE flag, and then takes its
        // threshold from the specification.
        if (spec.getUseScientificOnSmallValues() == Boolean.TRUE) {
            setUseScientificOnSmallValues(true);
            setSmall(spec.getSmallValue());
        }
        UnitRuleSpecification[] rules = spec.getNumberRuleSpecifications();
        for (UnitRuleSpecification rule : rules) {
            Double factor = rule.getFactor();
            if (factor != null) {
                addRule(factor, rule.getPrefix(), rule.getSuffix());
            }
        }

        // We can only do use a single character, so take the first one in the string.
        final String errorCharacterSpec = spec.getErrorCharacter();
        if (errorCharacterSpec != null && errorCharacterSpec.length() > 0) {
            this.errorCharacter = errorCharacterSpec.charAt(0);
        } else {
            this.errorCharacter = '*';
        }
    }

    /**
     * A null threshold becomes 0.0, and since no magnitude is below zero, nothing counts as small
     * then.
     */
    private void setSmall(Double smallValue) {
        small = smallValue == null ? 0.0 : smallValue;
    }

    private void setUseScientificOnSmallValues(boolean enabled) {
        useScientificOnSmallNumbers = enabled;
    }

    /**
     * Shared by every constructor: defaults a null locale to the JVM default, loads its decimal
     * symbols, and builds the affix lists. The specification's plain prefix and suffix go in
     * first; then each affix entry marked as a suffix is appended at the end, and every other one
     * is pushed to the front. For example, a plain prefix P followed by prefix affixes A and B
     * gives the order B, A, P before the number.
     */
    private Format(FormatSpecification spec, Locale locale) {
        this.locale = (locale == null) ? Locale.getDefault() : locale;
        this.symbols = new DecimalFormatSymbols(this.locale);
        if (spec != null) {
            hiddenseparator = spec.getHiddenSeparator();
            if ((spec.getPrefix() != null) && (spec.getPrefix().length() > 0)) {
                if (prefix == null) {
                    prefix = new LinkedList<AString>();
                }
                prefix.add(new AString(spec.getPrefix()));
            }
            if ((spec.getSuffix() != null) && (spec.getSuffix().length() > 0)) {
                if (suffix == null) {
                    suffix = new LinkedList<AString>();
                }
                suffix.add(new AString(spec.getSuffix()));
            }
            AffixSpecification[] affixes = spec.getAffixes();
            for (AffixSpecification affix : affixes) {
                AString result = new AString(affix.getValue());
                // Subscript and superscript positions become the standard font attribute on the
                // affix text; any other position leaves it plain.
                if (affix.getPosition() == TextPositionType.SUBSCRIPT) {
                    result.addAttribute(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUB);
                }
                else if (affix.getPosition() == TextPositionType.SUPERSCRIPT) {
                    result.addAttribute(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUPER);
                }
                if (Boolean.TRUE.equals(affix.isSuffix())) {
                    if (suffix == null) {
                        suffix = new LinkedList<AString>();
                    }
                    suffix.addLast(result);
                }
                else {
                    if (prefix == null) {
                        prefix = new LinkedList<AString>();
                    }
                    prefix.addFirst(result);
                }
                if (affix.getDefinesReference() != null) {
                    // The attribute is added after the affix is placed in its list, which holds
                    // this same object, so the reference still appears in the output, where
                    // addReference reports it.
                    result.addAttribute(TextAlignment.REFERENCE, affix.getDefinesReference());
                }
            }
        }
    }

    /**
     * Strings that fail to parse as dates are still tried as numbers, though this constructor
     * reads no number settings from the specification.
     */
    public Format(DateTimeFormatSpecification spec, Locale locale, DateBaseSynchronization dbSynch) {
        this((FormatSpecification)spec, locale);
        dateHelper = new DateFormatterHelper(spec, locale, dbSynch);
        dateHelper.setHiddenSeparator(hiddenseparator);
        elapsedHelper = null;
        tryStringsAsNumbers = true;
    }

    /**
     * Needs a date format; with no date helper the call fails with a NullPointerException.
     */
    public DateFormat getCanonicaDateFormatter(){
        return dateHelper.getCanonicalDateFormatter();
    }

    /**
     * This getter and the two after it give null instead of failing when no date helper is set.
     */
    public String getDatePattern() {
        if (dateHelper == null) {
            return null;
        }
        return dateHelper.getDatePattern();
    }

    public DateTimeType getDateTimeType() {
        if (dateHelper == null) {
            return null;
        }
        return dateHelper.getDateTimeType();
    }

    public String getDateUnits() {
        if (dateHelper == null) {
            return null;
        }
        return dateHelper.getDateUnits();
    }

    public Boolean getHiddenSeparator() {
        return hiddenseparator;
    }

    /**
     * Also forwards the flag to the date helper when one exists, so both stay in step.
     */
    public void setHiddenSeparator(Boolean separator) {
        hiddenseparator = separator;
        if (dateHelper != null) {
            dateHelper.setHiddenSeparator(separator);
        }
    }

    public Locale getLocale() {
		return locale;
	}

    /**
     * Returns the live map, which may be the shared immutable empty map, so callers cannot put
     * entries into it.
     */
    public Map getRelabelMap() {
        return relabelMap;
    }

    /**
     * Stores the caller's map itself, so later changes to that map show up in formatting and in
     * any merge that adopts it.
     */
    public void setRelabelMap(Map<String, String> relabelMap) {
        this.relabelMap = relabelMap;
    }

    /**
     * Needs a date format, like the other methods that call the date helper without checking it.
     */
    public double getScaleMillis() {
        return dateHelper.getScaleMillis();
    }

    public boolean isDateFormat() {
        return dateHelper != null;
    }

    public boolean isElapsedTime() {
        return elapsedHelper != null;
    }

    public boolean isTryStringsAsNumbers() {
        return tryStringsAsNumbers;
    }

    /**
     * Forwards to whichever helpers exist; a plain number format ignores it.
     */
    public void setBaseFormat(DateTimeType datetime) {
        if (dateHelper != null) {
            dateHelper.setBaseFormat(datetime);
        }
        if (elapsedHelper != null) {
            elapsedHelper.setBaseFormat(datetime);
        }
	}

    public void setDefinesReference(String definesReference) {
        this.definesReference = definesReference;
    }

    public void setHideNegatives(boolean hideNegatives) {
        this.hideNegatives = hideNegatives;
    }

    /**
     * Zero is allowed for all four digit setters; only negative counts are rejected.
     */
    public void setMaximumFractionDigits(int digits) {
        if (digits < 0) {
            throw new IllegalArgumentException("MaximumFractionDigits must be an integer >= 0");
        }
        this.maximumFractionDigits = digits;
    }

    public void setMaximumIntegerDigits(int digits) {
        if (digits < 0) {
            throw new IllegalArgumentException("MaximumIntegerDigits must be an integer >= 0");
        }
        this.maximumIntegerDigits = digits;
    }

    public void setMinimumFractionDigits(int digits) {
        if (digits < 0) {
            throw new IllegalArgumentException("MinimumFractionDigits must be an integer >= 0");
        }
        this.minimumFractionDigits = digits;
    }

    public void setMinimumIntegerDigits(int digits) {
        if (digits < 0) {
            throw new IllegalArgumentException("MinimumIntegerDigits must be an integer >= 0");
        }
        this.minimumIntegerDigits = digits;
    }

    public void setNegativesInParentheses(boolean value) {
        this.negativesInParentheses = value;
    }

    public void setNegativesOutside(boolean negativesOutside) {
        this.negativesOutside = negativesOutside;
    }

    /**
     * Copies the list so later changes to the caller's list do not affect formatting; null removes
     * the prefix.
     */
    public void setPrefix(List<AString> s) {
        this.prefix = s == null ? null : new LinkedList<AString>(s);
    }

    public void setRange(Range range) {
        this.range = range;
    }

    /**
     * Displayed numbers are divided by this factor: a factor of 100 shows 2500 as 25.
     */
    public void setScalingFactor(double factor) {
        this.scalingFactor = factor;
    }

    public void setSuffix(List<AString> s) {
        this.suffix = s == null ? null : new LinkedList<AString>(s);
    }

    public void setUseGrouping(boolean useGrouping) {
        this.useGrouping = useGrouping;
    }

    public void setUseScientific(Boolean useScientific) {
        this.useScientific = useScientific;
    }

    /**
     * The set is created on first use; a rule that compares equal to one already present is not
     * added, as TreeSet.add keeps the existing element.
     */
    public void addRule(double factor, String prefix, String suffix) {
        if (numericAbbreviationRules == null) {
            numericAbbreviationRules = new TreeSet<AbbreviationRule>();
        }
        numericAbbreviationRules.add(new AbbreviationRule(factor, prefix, suffix));
    }

    /**
     * Only relabelings are copied in; on a clash the other format's entry wins, because
     * includeRelabelings applies them with putAll.
     */
    public void copyRequiredFields(Format other) {
        includeRelabelings(other.relabelMap);
    }

    /**
     * NaN when neither helper is set, since a plain number format has no date scale.
     */
    public double dateToDouble(Date date) {
        if (dateHelper != null) {
           return dateHelper.toDouble(date);
        } else if (elapsedHelper != null) {
            return elapsedHelper.dateToDouble(date);
        }
        return Double.NaN;
    }

    /**
     * Date formats describe themselves through the helper. Otherwise only the digit, sign,
     * grouping and scientific settings and the flattened affixes are written; scaling factor,
     * range, rules, relabelings and elapsed-time settings are not, and sub- or superscript and
     * reference attributes are lost because the affixes become plain strings.
     */
    public FormatSpecification deriveSpecification() {
        if (isDateFormat()) {
            return dateHelper.deriveFormat();
        }

        NumberFormatSpecification numberSpec = new NumberFormatSpecification();
        numberSpec.setMinimumFractionDigits(minimumFractionDigits);
        numberSpec.setMaximumFractionDigits(maximumFractionDigits);
        numberSpec.setMaximumIntegerDigits(maximumIntegerDigits);
        numberSpec.setMinimumIntegerDigits(minimumIntegerDigits);

        if (suffix != null) {
            numberSpec.setSuffix(append(suffix));
        }

        if (prefix != null) {
            numberSpec.setPrefix(append(prefix));
        }

        if (negativesOutside != null) {
            numberSpec.setNegativesOutside(negativesOutside);
        }

        if (negativesInParentheses != null) {
            numberSpec.setNegativesInParentheses(negativesInParentheses);
        }

        if (useScientific != null) {
            numberSpec.setUseScientific(useScientific);
        }

        if (useGrouping != null) {
            numberSpec.setUseGrouping(useGrouping);
        }

        if (hideNegatives != null) {
            numberSpec.setHideNegatives(hideNegatives);
        }
        return numberSpec;
    }

    public Date doubleToDate(double value) {
        return dateHelper.doubleToDate(value);
	}

	public void ensureDatesSynched(Format format) {
		dateHelper.ensureSynched(format.dateHelper);
	}

	/**
	 * Relabeling comes first, so a relabeled value is what gets parsed. With a date helper the
	 * text is tried as a date, and if that fails, as a number through formatSimpleDouble, which
	 * skips the date helper's own number-to-date handling. Without one, format(double) is used,
	 * which may go through the elapsed-time helper. A string such as "NaN" parses to NaN,
	 * format(double) returns null, and the raw text is returned with affixes.
	 */
	public AString format(String value) {
        String result = relabelMap.get(value);
        if (result != null) {
            value = result;
        }
        if (dateHelper != null) {
            try {
                AString formatted = format(toDate(value));
                formatted.addAttribute(TextAlignment.DATE_OR_NUMBER, Boolean.TRUE);
                addReference(formatted);
                return formatted;
            } catch (ParseException ignored) {
                if (this.tryStringsAsNumbers) {
                    try {
                        AString formatted = formatSimpleDouble(Double.parseDouble(value));
                        formatted.addAttribute(TextAlignment.DATE_OR_NUMBER, Boolean.TRUE);
                        addReference(formatted);
                        return formatted;
                    } catch (NumberFormatException ignored2) {
                        // The unparseable string is shown as it is, with affixes.
                        return addAffixes(value, prefix, suffix);
                    }
                }
            }
        }
        try {
            if (tryStringsAsNumbers) {
                AString formatted = format(Double.parseDouble(value));
                if (formatted != null) {
                    formatted.addAttribute(TextAlignment.DATE_OR_NUMBER, Boolean.TRUE);
                    addReference(formatted);
                    return formatted;
                }
            }
        } catch (NumberFormatException ignored) {
        }
        return addAffixes(value, prefix, suffix);
    }

	/**
	 * Works like the String version, but a value that is not relabeled keeps its own attributes
	 * when it falls back to text; a relabeled value becomes a new plain AString, so those
	 * attributes are dropped.
	 */
	public AString format(AString value) {
        String valueAsString = value.toString();
        String result = relabelMap.get(valueAsString);
        if (result != null) {
            value = new AString(result);
            valueAsString = result;
        }
        if (dateHelper != null) {
            try {
                AString formatted = format(toDate(valueAsString));
                formatted.addAttribute(TextAlignment.DATE_OR_NUMBER, Boolean.TRUE);
                addReference(formatted);
                return formatted;
            } catch (ParseException ignored) {
                if (this.tryStringsAsNumbers) {
                    try {
                        AString formatted = formatSimpleDouble(Double.parseDouble(valueAsString));
                        formatted.addAttribute(TextAlignment.DATE_OR_NUMBER, Boolean.TRUE);
                        addReference(formatted);
                        return formatted;
                    } catch (NumberFormatException e) {
                        return addAffixes(value, prefix, suffix);
                    }
                }
            }
        }
        try {
            if (tryStringsAsNumbers) {
                AString formatted = format(Double.parseDouble(valueAsString));
                if (formatted == null) {
                    return addAffixes(value, prefix, suffix);
                }
                formatted.addAttribute(TextAlignment.DATE_OR_NUMBER, Boolean.TRUE);
                addReference(formatted);
                return formatted;
            }
        } catch (NumberFormatException ignored) {
        }
        return addAffixes(value, prefix, suffix);
    }

    /**
     * Without a date helper the ISO date-time pattern is used, with the default locale and time
     * zone of the shared parser.
     */
    public AString format(Date date) {
        AString result;
        if (dateHelper == null) {
            result = addAffixes(DATETIME_PARSER.format(date), prefix, suffix);
        } else {
            result = addAffixes(dateHelper.format(date), prefix, suffix);
        }
        result.addAttribute(TextAlignment.DATE_OR_NUMBER, Boolean.TRUE);
        return result;
    }

	/**
	 * NaN gives null, which the string overloads take as a signal to fall back to text. Date and
	 * elapsed-time output get only the plain affixes, without abbreviation rules or the scaling
	 * factor.
	 */
	public AString format(double value) {
        if (Double.isNaN(value)) {
            return null;
        }

        AString result;
		if (dateHelper != null) {
            result = addAffixes(dateHelper.format(value), prefix, suffix);
        } else if (elapsedHelper != null) {
            result = addAffixes(elapsedHelper.format(value), prefix, suffix);
        } else {
            result = formatSimpleDouble(value);
        }
		result.addAttribute(TextAlignment.DATE_OR_NUMBER, Boolean.TRUE);
        addReference(result);
        return result;
	}

    public TickDateIncrement getTickField(double min){
        return dateHelper.getTickField(min);
    }

	/**
	 * Formats with different locales cannot be merged and raise IllegalStateException. The result
	 * takes this format's tracker and definesReference when set, puts this format's affixes before
	 * the other's, and lets the other's relabelings and set number options win. Fields not
	 * assigned here, such as the elapsed-time helper, range, least digits, error character and
	 * hidden separator, keep the defaults of a fresh Format.
	 */
	public Format merge(Format other) {
        if ((other == null) || (other == this)) {
            return this;
        }
		else if (!other.locale.equals(locale)) {
            throw new IllegalStateException("Attempt to merge formats with different locales");
        }
		else {
            Format result = new Format(locale, (referenceTracker == null) ? other.referenceTracker : referenceTracker);

            result.setPrefix(mergeAffix(prefix, other.prefix));
            result.setSuffix(mergeAffix(suffix, other.suffix));
            result.definesReference = (definesReference == null) ? other.definesReference : definesReference;
            result.includeRelabelings(relabelMap);
            result.includeRelabelings(other.relabelMap);
            result.minimumFractionDigits = (other.minimumFractionDigits != null) ? other.minimumFractionDigits : minimumFractionDigits;
            result.maximumFractionDigits = (other.maximumFractionDigits != null) ? other.maximumFractionDigits : maximumFractionDigits;
            result.minimumIntegerDigits = (other.minimumIntegerDigits != null) ? other.minimumIntegerDigits : minimumIntegerDigits;
            result.maximumIntegerDigits = (other.maximumIntegerDigits != null) ? other.maximumIntegerDigits : maximumIntegerDigits;
            result.useGrouping = (other.useGrouping != null) ? other.useGrouping : useGrouping;
            result.negativesInParentheses = (other.negativesInParentheses != null) ? other.negativesInParentheses : negativesInParentheses;
            result.negativesOutside = (other.negativesOutside != null) ? other.negativesOutside : negativesOutside;
            result.hideNegatives = (other.hideNegatives != null) ? other.hideNegatives : hideNegatives;
            result.scalingFactor = (other.scalingFactor != null) ? other.scalingFactor : scalingFactor;
            result.useScientific = (other.useScientific != null) ? other.useScientific : useScientific;
            // The rule set is shared with the source format, not copied.
            result.numericAbbreviationRules = (other.numericAbbreviationRules != null) ? other.numericAbbreviationRules : numericAbbreviationRules;
            // A zero threshold counts as unset, so the other format's threshold is used, while the
            // small-value flag is the OR of both.
            result.small = small == 0.0 ? other.small : small;
            result.useScientificOnSmallNumbers = useScientificOnSmallNumbers ? useScientificOnSmallNumbers : other.useScientificOnSmallNumbers;

            if (dateHelper == null) {
                result.dateHelper = other.dateHelper;
            }
			else if (other.dateHelper == null) {
                result.dateHelper = dateHelper;
            }
			else {
                // Two date helpers are combined by the helper's own merge; if only one side has a
                // helper, that instance is shared.
                result.dateHelper = dateHelper.merge(other.dateHelper);
            }
            result.tryStringsAsNumbers = tryStringsAsNumbers || other.tryStringsAsNumbers;
            return result;
        }
	}

    /**
     * zeroIsSpecial makes a value that would print as plain "0" be reprinted with enough fraction
     * digits to show its size.
     */
    public void setLeastDigits(int leastDigits, boolean zeroIsSpecial) {
        this.leastDigits = leastDigits;
        this.zeroIsSpecial = zeroIsSpecial;
    }

    /**
     * Needs a date format; there is no number fallback here.
     */
    public Date toDate(String s) throws ParseException {
		return dateHelper.toDate(s);
	}

	/**
	 * Without a date helper, Double.parseDouble is used, which signals bad text with an unchecked
	 * NumberFormatException rather than ParseException.
	 */
	public double toDouble(String s) throws ParseException {
		if (dateHelper != null) {
			return dateHelper.toDouble(s);
		}
		else {
            return Double.parseDouble(s);
        }
	}

    /**
     * This method and the use* methods after it all forward to the date helper, so they need
     * isDateFormat() to be true.
     */
    public void useDay(Boolean show, DayRepresentationType type, Boolean fill) {
        dateHelper.useDay(show, type, fill);
    }

    public void useDayOfWeek(Boolean show, Boolean style) {
        dateHelper.useDayOfWeek(show, style);
    }

    public void useEra(Boolean show) {
        dateHelper.useEra(show);
    }

    public void useHour(Boolean show, HourRepresentationType hourRepresentation, Boolean padding){
        dateHelper.useHour(show, hourRepresentation, padding);
    }

    public void useMillis(Boolean show) {
        dateHelper.useMillis(show);
    }

    public void useMinute(Boolean show, Boolean padding) {
        dateHelper.useMinute(show, padding);
    }

    public void useMonth(Boolean show, MonthRepresentationType how) {
        dateHelper.useMonth(show, how);
    }

    public void useQuarter(Boolean show, String prefix, String postfix) {
        dateHelper.useQuarter(show, prefix, postfix);
    }

    public void useSecond(Boolean show, Boolean padding) {
        dateHelper.useSecond(show, padding);
    }

    public void useWeek(Boolean show, Boolean padding, String suffix) {
        dateHelper.useWeek(show, padding, suffix);
    }

    public void useYear(Boolean show, Boolean abbreviate) {
		dateHelper.useYear(show, abbreviate);
    }

	public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new IllegalStateException("Clone SHOULD BE supported for Format");
        }
	}

	DateFormatterHelper getDateHelper() {
		return dateHelper;
	}

    /**
     * A null string gives null rather than an empty result.
     */
    private AString addAffixes(String value, LinkedList<AString> prefix, LinkedList<AString> suffix) {
        if (value == null) {
            return null;
        }
        else {
            return addAffixes(new AString(value), prefix, suffix);
        }
	}

	/**
	 * With no affixes the same object is returned, after reference tagging. Otherwise the pieces
	 * are joined in the order prefix entries, value, suffix entries, and the joined text is
	 * tagged.
	 */
	private AString addAffixes(AString value, LinkedList<AString> prefix, LinkedList<AString> suffix) {
        if ((value == null) || ((prefix == null) && (suffix == null))) {
            addReference(value);
            return value;
        }
		else {
            LinkedList<AString> parts = new LinkedList<AString>();
            if (prefix != null) {
                parts.addAll(prefix);
            }
            parts.add(value);
            if (suffix != null) {
                parts.addAll(suffix);
            }
            AString result = AString.concat(parts, null);
            addReference(result);
            return result;
        }
	}

	/**
	 * definesReference is added across the whole result text.
	 */
	private void addReference(AString result) {
        if ((result != null) && (definesReference != null)) {
            result.addAttribute(TextAlignment.REFERENCE, definesReference);
        }
        if ((result != null) && (referenceTracker != null)) {
            // Each run of the text that carries a reference, its own or an affix's, is reported.
            AttributedCharacterIterator it = result.getIterator();
            // getRunLimit for the REFERENCE key moves straight to the next run, so neighbouring
            // characters with the same reference are reported once, and the same reference in two
            // separate runs is reported twice; setIndex at the end index returns DONE and stops
            // the loop.
            for (char c = it.first(); c != CharacterIterator.DONE; c = it.setIndex(it.getRunLimit(TextAlignment.REFERENCE))) {
                Object reference = it.getAttribute(TextAlignment.REFERENCE);
                if (reference != null) {
                    referenceTracker.referencesUsed(reference.toString());
                }
            }
        }
    }

    /**
     * Joins the entries' text with their attributes dropped; an empty list gives null, so
     * deriveSpecification leaves that affix unset.
     */
    private String append(LinkedList suffixs) {
        if (suffixs.isEmpty()) {
            return null;
        }
        String fix = "";
        int size = suffixs.size();
        for (int i = 0; i < size; i++) {
            fix += suffixs.get(i).toString();
        }
        return fix;
    }

    /**
     * Required fraction digits start from the range-based preference, raised to
     * minimumFractionDigits, and optional ones reach at least two; maximumFractionDigits caps
     * both. For example, a preference of 3 with minimum 1 and no maximum gives min 3, max 3 and
     * the pattern "0.000E0".
     */
    private String createScientificFormatString() {
        int min = getPreferredFractionDigitsForScientific();
        if (minimumFractionDigits != null) {
            min = Math.max(minimumFractionDigits, min);
        }
        int max = Math.max(min, 2);
        if (maximumFractionDigits != null) {
            min = Math.min(maximumFractionDigits, min);
            max = Math.min(maximumFractionDigits, max);
        }
        StringBuilder s = new StringBuilder();
        s.append("0.");
        for (int i = 0; i < min; i++) {
            s.append("0");
        }
        for (int i = min; i < max; i++) {
            s.append("#");
        }
        s.append("E0");
        return s.toString();
    }

    // Need better name for this function
    private AbbreviationRule findRule(double value) {
        if (numericAbbreviationRules == null) {
            return null;
        }

        for (AbbreviationRule rule : numericAbbreviationRules) {
            if (rule.isApplicable(value)) {
                return rule;
            }
        }
        return null;
    }

    /**
     * Negatives are made positive first when hideNegatives is set, and the rule lookup sees the
     * value before any scaling. The chosen rule's prefix replaces the last prefix entry, the one
     * nearest the number, and its suffix replaces the first suffix entry. The value is multiplied
     * by the scaling factor here and divided by it again later, so the net effect is division by
     * the rule factor: with a rule of factor 1000 and suffix K that applies, 2500 becomes 2.5
     * followed by K.
     */
    private AString formatSimpleDouble(double value) {
        if (Boolean.TRUE.equals(hideNegatives)) {
            value = Math.abs(value);
        }

        LinkedList<AString> pre = prefix;
        LinkedList<AString> post = suffix;
        final double factor = scalingFactor == null ? 1 : scalingFactor;
        AbbreviationRule rule = findRule(value);
        if (rule != null) {
            if (rule.getPrefix() != null) {
                pre = new LinkedList<AString>();
                if (prefix != null) {
                    pre.addAll(prefix);
                }
                if (!pre.isEmpty()) {
                    pre.removeLast();
                }
                pre.addLast(new AString(rule.getPrefix()));
            }
            if (rule.getSuffix() != null) {
                post = new LinkedList<AString>();
                if (suffix != null) {
                    post.addAll(suffix);
                }
                if (!post.isEmpty()) {
                    post.removeFirst();
                }
                post.addFirst(new AString(rule.getSuffix()));
            }
            value = (value * factor) / rule.getFactor();
        }
        AString result;
        if (useScientificOnSmallNumbers) {
            // In small-value mode the threshold alone decides, ignoring useScientific and the
            // range; zero never counts as small.
            result = applyFormatToDouble(Math.abs(value) < small && value != 0.0, value, factor, pre, post);
        } else {
            result = applyFormatToDouble(needsScientific(range, value), value, factor, pre, post);
        }
        return result;
    }

    /**
     * Scientific output attaches the affixes as whole pieces around the formatted text. Other
     * output goes through the marker characters so that parentheses and minus signs can sit inside
     * or outside the affixes.
     */
    private AString applyFormatToDouble(boolean needsScientific, double value, double factor, LinkedList<AString> pre, LinkedList<AString> post) {
        DecimalFormat decimalFormat;
        AString result;
        if (needsScientific) {
            decimalFormat = new DecimalFormat(createScientificFormatString(), symbols);
            result = addAffixes(decimalFormat.format(value / factor), pre, post);
        } else {
            // Negatives that would round to zero are shown as zero, which avoids "-0". With two
            // maximum fraction digits the bound is about -0.01, so -0.004 prints as "0".
            double displayAsZeroBound = -Math.pow(.1, getMaximumFractionDigits());
            if (value / factor < 0 && (value / factor) > displayAsZeroBound) {
                value = 0.0;
            }
            decimalFormat = makeNonScientificFormat(pre != null, post != null);
            String text = decimalFormat.format(value / factor);
            // DecimalFormat drops the high-order digits beyond the maximum integer count, so 123.4
            // with two integer digits would print as 23.4; masking gives **.* instead of a wrong
            // number.
            if (valueWontFit(value / factor)) {
                text = makeValueWontFitString(text);
            }
            if (text.equals("0") && zeroIsSpecial) {
                // The digit count comes from SMath.log10 of the value and is capped by
                // maximumFractionDigits, and the value is formatted again with that minimum.
                int digits = (int)Math.round(-SMath.log10(value));
                if (maximumFractionDigits != null) {
                    digits = Math.min(digits, maximumFractionDigits);
                }
                decimalFormat.setMinimumFractionDigits(digits);
                text = decimalFormat.format(value / factor);
            }
            result = modifyFormatToSubstituteAffixes(text, pre, post);
        }
        return result;
    }

    @SuppressWarnings("ConstantConditions")
    private int getDefaultDigitsForRange() {
        // A range of zero width takes its digits from the center value. Otherwise the digits
        // follow the order of magnitude of half the width: a width of 20 gives half 10, power 1,
        // and -1 + 0 + 2 = 1 fraction digit, while a width of 0.5 gives power -1 and 3 digits.
        if (range.getRange() == 0.0) {
            if (scalingFactor == null) {
                return SMath.getMostSignificantDigits(range.getCenter());
            }
            else {
                return SMath.getMostSignificantDigits(range.getCenter() / scalingFactor);
            }
        }
        else {
            int power10 = (int)Math.floor(Math.log(range.getRange() / 2) / Math.log(10));
            int factorPower10 = scalingFactor == null ? 0 : (int) Math.floor(Math.log(scalingFactor) / Math.log(10));
            return -power10 + factorPower10 + 2;
        }
    }

    /**
     * An explicit maximum wins; otherwise the range default is used, never below the minimum, so
     * the pair never conflicts in DecimalFormat.
     */
    private int getMaximumFractionDigits() {
        if (maximumFractionDigits != null) {
            return maximumFractionDigits;
        }
        return Math.max(getMinimumFractionDigits(), getDefaultDigitsForRange());
    }

    private int getMinimumFractionDigits() {
        return (minimumFractionDigits == null) ? 0 : minimumFractionDigits;
    }

    /**
     * A data range whose largest magnitude is zero gives 1 digit, and a zero-width range uses 1%
     * of that magnitude as its spread. Digits grow with how many orders of magnitude the largest
     * value exceeds the spread, both taken after the scaling factor, and the result is at least 1.
     */
    private int getPreferredFractionDigitsForScientific() {
        final double biggest = Math.max(Math.abs(range.getMin()), Math.abs(range.getMax()));
        double extent = Math.abs(range.getRange());
        if (biggest == 0.0) {
            return 1;
        }
        if (extent == 0.0) {
            extent = biggest / 100.0;
        }
        final double factor = scalingFactor == null ? 1 : scalingFactor;
        final double biggestLog = SMath.log10(biggest / factor);
        final double extentLog = SMath.log10(extent / factor);
        int exponent = (int)Math.ceil(biggestLog - extentLog + .5);
        return Math.max(exponent, 1);
    }

    /**
     * When this format has no entries it adopts the given map instance; otherwise it copies its
     * own map before putAll, so neither source map is changed and the incoming entries win.
     */
    private void includeRelabelings(Map<String, String> map) {
        if (!map.isEmpty()) {
            if (relabelMap.isEmpty()) {
                relabelMap = map;
            }
            else {
                relabelMap = new HashMap<String, String>(relabelMap);
                relabelMap.putAll(map);
            }
        }
    }

    /**
     * The locale's NumberFormat is cast to DecimalFormat, and any failure, including a
     * ClassCastException, falls back to a default DecimalFormat. Unset options default to one
     * minimum integer digit, forty maximum, and grouping on. With prefix $, a negative 12 reads
     * ($12) for parentheses outside, $(12) inside, -$12 for minus outside, and $-12 otherwise.
     */
    private DecimalFormat makeNonScientificFormat(boolean pre, boolean post) {
        DecimalFormat decimalFormat;
        try {
            decimalFormat = (DecimalFormat) NumberFormat.getInstance(locale);
        } catch (Exception ignored) {
            decimalFormat = new DecimalFormat();
        }
        decimalFormat.setMinimumFractionDigits(getMinimumFractionDigits());
        decimalFormat.setMaximumFractionDigits(getMaximumFractionDigits());
        decimalFormat.setMinimumIntegerDigits(minimumIntegerDigits == null ? 1 : minimumIntegerDigits);
        decimalFormat.setMaximumIntegerDigits(maximumIntegerDigits == null ? 40 : maximumIntegerDigits);
        decimalFormat.setGroupingUsed(useGrouping == null || useGrouping);
        String validPrefix = pre ? PREFIX_SURROGATE : "";
        String validSuffix = post ? SUFFIX_SURROGATE : "";
        if (pre) {
            decimalFormat.setPositivePrefix(validPrefix);
        }
        if (post) {
            decimalFormat.setPositiveSuffix(validSuffix);
        }
        if (Boolean.TRUE.equals(negativesInParentheses)) {
            if (Boolean.TRUE.equals(negativesOutside)) {
                decimalFormat.setNegativePrefix("(" + validPrefix);
                decimalFormat.setNegativeSuffix(validSuffix + ")");
            } else {
                decimalFormat.setNegativePrefix(validPrefix + "(");
                decimalFormat.setNegativeSuffix(")" + validSuffix);
            }
        } else {
            if (Boolean.TRUE.equals(negativesOutside)) {
                decimalFormat.setNegativePrefix(symbols.getMinusSign() + validPrefix);
            } else {
                decimalFormat.setNegativePrefix(validPrefix + symbols.getMinusSign());
            }
            // Without a suffix and without parentheses, the negative suffix keeps the locale's
            // default.
            if (post) {
                decimalFormat.setNegativeSuffix(validSuffix);
            }
        }
        // leastDigits is clamped to the maximum already set so the minimum never exceeds it.
        if (leastDigits != null && minimumFractionDigits == null) {
            decimalFormat.setMinimumFractionDigits(Math.min(Math.max(0, leastDigits), decimalFormat.getMaximumFractionDigits()));
        }
        return decimalFormat;
    }

    // substitute in error character for digits
    // i.e. '.001' would become '.***'
    private String makeValueWontFitString(String r) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < r.length(); i++) {
            char c = r.charAt(i);
            if (Character.isDigit(c)) {
                s.append(errorCharacter);
            } else {
                s.append(c);
            }
        }
        return s.toString();
    }

    /**
     * Returns one of the input lists itself when the other is empty or when they are equal element
     * by element, so identical affixes are not doubled; distinct lists are joined, a before b.
     */
    private List<AString> mergeAffix(List<AString> a, List<AString> b) {
        if ((a == null) || a.isEmpty()) {
            return b;
        }
        else if ((b == null) || b.isEmpty()) {
            return a;
        }
        else if (a.equals(b)) {
            return a;
        }
        else {
            LinkedList<AString> list = new LinkedList<AString>(a);
            list.addAll(b);
            return list;
        }
    }

    /**
     * Splits text such as marker, number, marker, with optional text like "(" or a minus sign
     * around them, into the leading text, the prefix entries, the number, the suffix entries and
     * the trailing text. A marker is written only when its list is non-null, so the lists used
     * here are never null when their marker is found. A missing prefix marker makes the number
     * start at index 0, and a missing suffix marker makes it run to the end.
     */
    private AString modifyFormatToSubstituteAffixes(String text, List<AString> pre, List<AString> post) {
        if ((pre == null) && (post == null)) {
            return new AString(text);
        }
        int prefixPos = text.indexOf(PREFIX_SURROGATE);
        int suffixPos = text.indexOf(SUFFIX_SURROGATE);
        // Affixes are present but no marker was written into the text, so the plain text is
        // returned.
        if ((prefixPos < 0) && (suffixPos < 0)) {
            return new AString(text);
        }
        if (suffixPos < 0) {
            suffixPos = text.length();
        }
        List<AString> parts = new ArrayList<AString>(3);
        if (prefixPos > -1) {
            if (prefixPos > 0) {
                parts.add(new AString(text.substring(0, prefixPos)));
            }
            parts.addAll(pre);
        }
        parts.add(new AString(text.substring(prefixPos + 1, suffixPos)));
        if (suffixPos < text.length()) {
            parts.addAll(post);
            if (suffixPos < (text.length() - 1)) {
                parts.add(new AString(text.substring(suffixPos + 1)));
            }
        }
        return AString.concat(parts, null);
    }

    /**
     * Checked in order: abbreviation rules disable scientific notation, then an explicit setting
     * decides, then, when both range ends are NaN, the value itself, and otherwise either end of
     * the range.
     */
    private boolean needsScientific(Range range, double value) {
        if (numericAbbreviationRules != null) {// TODO Check this is correct.
            return false;
        }
        else if (useScientific != null) {
            return useScientific;
        }
        else if (Double.isNaN(range.getMin()) && Double.isNaN(range.getMax())) {
            return SMath.useScientific(value);
        }
        else {
            return SMath.useScientific(range.getMin()) || SMath.useScientific(range.getMax());
        }
    }

    private boolean valueWontFit(double value) {
        // Compares the magnitude of the displayed value, after the scaling factor, with
        // 10^maximumIntegerDigits. For example, with 2 integer digits, anything 100 or above in
        // magnitude is masked with the error character.
        return (maximumIntegerDigits != null) && (Math.abs(value) >= Math.pow(10, maximumIntegerDigits));
    }

}
