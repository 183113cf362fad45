/*
 * Turns strings, dates and doubles into attributed display text (AString), configured from a
 * FormatSpecification or through setters. String input is relabeled first, then tried as elapsed
 * time, as a date through DateFormatterHelper, or as a number. If parsing fails, the raw text is
 * returned wrapped in the prefix and suffix pieces. Numbers go through formatSimpleDouble, which
 * hides negatives, applies abbreviation rules and scaling, and picks a scientific or decimal
 * layout from two lazily built RoundingFormat caches that most setters clear through
 * nullStoredFormats. Each formatted value is tagged with the base reference, and the defined
 * references are reported to the ReferenceTracker. merge builds a new format in which the
 * argument's settings usually win.
 */
package com.qualara.vis.util.format;

import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.AxisTransformType;
import com.qualara.vis.specification.format.AffixSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.DayRepresentationType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.HourRepresentationType;
import com.qualara.vis.specification.format.MonthRepresentationType;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.format.ScientificType;
import com.qualara.vis.specification.format.UnitRuleSpecification;
import com.qualara.vis.specification.label.TextPositionType;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.StringUtilities;
import com.qualara.vis.util.TextAlignment;

import java.awt.font.TextAttribute;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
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

public final class Format implements Cloneable {
    public static final String ISO_DATE_PATTERN = "yyyy-MM-dd";
    /**
     * Shared ISO parsers. DATETIME_PARSER is what format(Date) falls back to when no date helper
     * exists.
     */
    public static final DateFormat DATE_PARSER = new SimpleDateFormat(ISO_DATE_PATTERN);
    public static final String ISO_TIME_PATTERN = "HH:mm:ss.SSS";
    public static final DateFormat TIME_PARSER = new SimpleDateFormat(ISO_TIME_PATTERN);
    public static final String ISO_DATETIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    public static final DateFormat DATETIME_PARSER = new SimpleDateFormat(ISO_DATETIME_PATTERN);

    // placeholders marking where the prefix and suffix go in a formatted number
    private static final String PREFIX_SURROGATE = "\u1698";
    /**
     * Each surrogate is exactly one character, so modifyFormatToSubstituteAffixes can skip it with
     * begin + 1 and end + 1 when it cuts the formatted number out.
     */
    private static final String SUFFIX_SURROGATE = "\u1699";

    /**
     * Null-tolerant merge. If either side is null the other is returned as is, so two nulls give
     * null. Otherwise a.merge(b) is used, in which b's settings take precedence.
     */
    public static Format merge(final Format a, final Format b) {
        final Format merged;
        if (a == null) {
            merged = b;
        } else if (b == null) {
            merged = a;
        } else {
            merged = a.merge(b);
        }
        return merged;
    }
    /**
     * Never null: the constructor substitutes Locale.getDefault() when null is passed.
     */
    private final Locale locale;
    /**
     * Starts as the locale's symbols and is overridden by the spec's separator characters. The
     * scientific format always receives these symbols, while the decimal format receives them only
     * when isCustomSymbols is true.
     */
    private DecimalFormatSymbols symbols;

    // receives the references used while formatting
    private ReferenceTracker referenceTracker;
    /**
     * A non-null date helper makes every format path treat values as dates first. Several
     * delegating methods below dereference it without a check, so they may only be called when
     * isDateFormat() is true.
     */
    private DateFormatterHelper dateHelper;
    /**
     * Set only when the spec's base format is ELAPSEDTIME. When present, string input is parsed as
     * a number and rendered by this helper.
     */
    private ElapsedTimeFormatterHelper elapsedHelper;

    /**
     * Ordered attributed pieces placed before and after the value; null means no affix at all.
     * formatSimpleDouble treats the last prefix piece and the first suffix piece as the ones next
     * to the number.
     */
    private LinkedList<AString> prefix;
    private LinkedList<AString> suffix;
    private boolean tryStringsAsNumbers;
    /**
     * Maps raw values to display labels. It starts as an immutable empty map, and
     * includeRelabelings copies it before adding entries to a non-empty map.
     */
    private Map<String, String> relabelMap = Collections.emptyMap();
    /**
     * Null means unset, which lets merge tell an absent setting apart from an explicit one; the
     * private getters supply defaults.
     */
    private Integer minimumFractionDigits = null;
    private Integer maximumFractionDigits = null;
    private Integer minimumIntegerDigits = null;
    private Integer maximumIntegerDigits = null;


    private Boolean useGrouping = null;
    private Boolean negativesOutside;
    private Double scalingFactor;
    /**
     * Defaults to false rather than null, so merge always takes the argument's value for this
     * field.
     */
    private Boolean negativesInParentheses = false;
    /**
     * Drives the default fraction digits and the automatic scientific decision; a zero-width range
     * is handled separately.
     */
    private Range range = Range.EMPTY;
    /**
     * Used as the minimum fraction digits of the decimal format when none are set explicitly,
     * clamped to 0..maximum.
     */
    private Integer leastDigits;
    private Boolean hideNegatives;
    private ScientificType useScientific = null;
    private boolean zeroIsSpecial;
    /**
     * Kept in the TreeSet's sort order so findRule returns the first applicable rule. While any
     * rule exists, needsScientific always answers false.
     */
    private SortedSet<AbbreviationRule> numericAbbreviationRules;
    private List<String> definesReferences = null;
    private String baseReference;
    private Boolean hiddenseparator = null;
    /**
     * Magnitude below which ONLY_FOR_SMALL switches to scientific; 0 when unset, so no value
     * qualifies.
     */
    private double small;
    /**
     * Replaces each digit of a value that exceeds maximumIntegerDigits.
     */
    private char errorCharacter = '*';
    private boolean isCustomSymbols;
    /**
     * Lazily built decimal and scientific formatters, reset to null whenever a layout setting
     * changes and rebuilt on the next numeric format.
     */
    private RoundingFormat decFormat;
    private RoundingFormat sciFormat;
    /**
     * When true, a relabeled value is returned verbatim, with no parsing, affixes or reference
     * tagging.
     */
    private boolean relabelsArePreformatted;

    /**
     * Create a new format without a specification.
     */
    public Format(final Locale l, final ReferenceTracker referenceTracker) {
        // With no spec, every option keeps its field default; in particular tryStringsAsNumbers
        // stays false, so strings are not parsed as numbers.
        this((FormatSpecification) null, l, referenceTracker);
    }

    /**
     * The date helper is attached after delegation. hiddenseparator is still null at this point
     * because no spec was read.
     */
    public Format(final DateBaseSynchronization dateSynch, final Locale l, final ReferenceTracker referenceTracker) {
        this((FormatSpecification) null, l, referenceTracker);
        if (dateSynch != null) {
            dateHelper = new DateFormatterHelper(l, dateSynch);
            dateHelper.setHiddenSeparator(hiddenseparator);
        }
    }

    /**
     * True only when the spec's grandparent is an axis whose transform is PERCENT; the caller uses
     * this to suppress scientific notation.
     */
    private boolean isPercentTransformed(final FormatSpecification fromSpecification) {
        if (fromSpecification.getParent() != null &&
                (fromSpecification.getParent().getParent() instanceof AxisSpecification) &&
                ((AxisSpecification) fromSpecification.getParent().getParent()).getTransform() == AxisTransformType.PERCENT) {
            return true;
        }
        return false;
    }


    /**
     * A null threshold becomes 0, and since Math.abs(v) < 0 never holds, nothing is treated as
     * small.
     */
    private void setSmall(final Double smallValue) {
        small = smallValue == null ? 0 : smallValue.doubleValue();
      }


    /**
     * Each optional spec value is applied only when non-null, so unset options stay null and merge
     * can fill them from another format.
     */
    public Format(final FormatSpecification fromSpecification, final Locale l, final ReferenceTracker referenceTracker) {
        this.locale = l == null ? Locale.getDefault() : l;
        this.referenceTracker = referenceTracker;
        this.symbols = new DecimalFormatSymbols(this.locale);

        if (fromSpecification != null) {
            if (fromSpecification.getMinimumFractionDigits() != null) {
                setMinimumFractionDigits(fromSpecification.getMinimumFractionDigits());
            }
            if (fromSpecification.getMaximumFractionDigits() != null) {
                setMaximumFractionDigits(fromSpecification.getMaximumFractionDigits());
            }
            if (fromSpecification.getMinimumIntegerDigits() != null) {
                setMinimumIntegerDigits(fromSpecification.getMinimumIntegerDigits());
            }
            if (fromSpecification.getMaximumIntegerDigits() != null) {
                setMaximumIntegerDigits(fromSpecification.getMaximumIntegerDigits());
            }
            if (fromSpecification.getUseGrouping() != null) {
                setUseGrouping(fromSpecification.getUseGrouping());
            }
            if (fromSpecification.getHideNegatives() != null) {
                setHideNegatives(fromSpecification.getHideNegatives());
            }
            if (fromSpecification.getNegativesOutside() != null) {
                setNegativesOutside(fromSpecification.getNegativesOutside());
            }
            if (fromSpecification.getScalingFactor() != null) {
                setScalingFactor(fromSpecification.getScalingFactor());
            }
            if (fromSpecification.getNegativesInParentheses() != null) {
                setNegativesInParentheses(fromSpecification.getNegativesInParentheses());
            }
            // Percent-transformed axes are forced to plain notation; otherwise the spec's choice,
            // possibly null, is kept.
            if (isPercentTransformed(fromSpecification)) {
                setUseScientific(ScientificType.FALSE);
            } else {
                setUseScientific(fromSpecification.getUseScientific());
            }
            // Applied after the percent check, so ONLY_FOR_SMALL wins even on a percent axis, and
            // its threshold is read only in this case.
            if (fromSpecification.getUseScientific() == ScientificType.ONLY_FOR_SMALL) {
            	setUseScientific(ScientificType.ONLY_FOR_SMALL);
            	setSmall(fromSpecification.getSmallValue());
            }
            if (fromSpecification.getRelabelsArePreformatted() == Boolean.TRUE) {
                relabelsArePreformatted = true;
            }
            // The first character becomes the decimal separator and the second the grouping
            // separator. A string shorter than two characters makes charAt(1) throw
            // StringIndexOutOfBoundsException.
            final String separators = fromSpecification.getSeparaterCharacters();
            isCustomSymbols = separators != null;
            if (isCustomSymbols) {
                symbols.setDecimalSeparator(separators.charAt(0));
                symbols.setGroupingSeparator(separators.charAt(1));
            }
            // Rules with a null factor are skipped, since AbbreviationRule divides by the factor.
            for (final UnitRuleSpecification rule : fromSpecification.getNumberRuleSpecifications()) {
                final Double factor = rule.getFactor();
                if (factor != null) {
                    addRule(factor, rule.getPrefix(), rule.getSuffix());
                }
            }

            // elapsed time strings are not parsed as plain numbers
            if (fromSpecification.getBaseFormat() != null && fromSpecification.getBaseFormat().equals(DateTimeType.ELAPSEDTIME)) {
                this.tryStringsAsNumbers = false;
            } else {
                // Strings are parsed as numbers by default when the spec leaves this unset.
                this.tryStringsAsNumbers = fromSpecification.isTryStringsAsNumbers() == null ? true : fromSpecification.isTryStringsAsNumbers();
            }
            // A null or empty error character falls back to '*'; only the first character of a
            // longer string is used.
            final String errorChar = fromSpecification.getErrorCharacter();
            if (errorChar != null && errorChar.length() > 0) {
                this.errorCharacter = errorChar.charAt(0);
            } else {
                this.errorCharacter = '*';
            }

            // Stored here and pushed into the date helper by the four-argument constructor or by
            // setHiddenSeparator.
            this.hiddenseparator = fromSpecification.getHiddenSeparator();
            if (fromSpecification.getPrefix() != null) {
                if (this.prefix == null) {
                    this.prefix = new LinkedList<AString>();
                }

                prefix.add(AString.getInstance(fromSpecification.getPrefix()));
            }
            if (fromSpecification.getSuffix() != null) {
                if (this.suffix == null) {
                    this.suffix = new LinkedList<AString>();
                }

                suffix.add(AString.getInstance(fromSpecification.getSuffix()));
            }
            // Affixes are processed after the spec's own prefix and suffix. Prefix affixes use
            // addFirst, so with prefix "$" and prefix affixes "a" then "b" the result reads "b",
            // "a", "$". Suffix affixes are appended in spec order after the suffix.
            for (final AffixSpecification affix : fromSpecification.getAffixes()) {
                final AString aString = AString.getInstance(affix.getValue(), true);
                if (affix.getPosition() == TextPositionType.SUBSCRIPT) {
                    aString.addAttribute(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUB);
                } else if (affix.getPosition() == TextPositionType.SUPERSCRIPT) {
                    aString.addAttribute(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUPER);
                }
                if (Boolean.TRUE.equals(affix.isSuffix())) {
                    if (this.suffix == null) {
                        this.suffix = new LinkedList<AString>();
                    }
                    // add it at the end
                    suffix.addLast(aString);
                } else {
                    if (this.prefix == null) {
                        this.prefix = new LinkedList<AString>();
                    }
                    // add it at the beginning
                    prefix.addFirst(aString);
                }
                // A defining affix both records its reference for the tracker and carries it as a
                // REFERENCE attribute on its own text.
                if (affix.getDefinesReference() != null) {
                    if (definesReferences == null) {
                        definesReferences = new LinkedList<String>();
                    }
                    definesReferences.add(affix.getDefinesReference());
                    aString.addAttribute(TextAlignment.REFERENCE, affix.getDefinesReference());
                }
            }
            // A later relabel entry with the same from value overwrites an earlier one.
            final RelabelSpecification[] relabeling = fromSpecification.getRelabeling();
            if (relabeling != null && relabeling.length > 0) {
                this.relabelMap = new HashMap<String, String>();
                for (final RelabelSpecification aRelabeling : relabeling) {
                    relabelMap.put(aRelabeling.getFrom(), aRelabeling.getTo());
                }
                this.tryStringsAsNumbers = false; // relabeled values are treated as non-numbers
            }
        }

        // Elapsed time is detected by identity against the enum constant; such a format never
        // parses strings as plain numbers (see above).
        if (fromSpecification != null && fromSpecification.getBaseFormat() != null && fromSpecification.getBaseFormat() == DateTimeType.ELAPSEDTIME) {
            elapsedHelper = new ElapsedTimeFormatterHelper(fromSpecification, l);
        } else {
            elapsedHelper = null;
        }
    }

    /**
     * Always creates a date helper, so this format reports isDateFormat() as true regardless of
     * the spec's contents.
     */
    public Format(final FormatSpecification fromSpecification, final Locale l, final DateBaseSynchronization dateSynch, final ReferenceTracker referenceTracker) {
        this(fromSpecification, l, referenceTracker);
        this.dateHelper = new DateFormatterHelper(fromSpecification, l, dateSynch);
        dateHelper.setHiddenSeparator(hiddenseparator);
    }

    public void setReferenceTracker(final ReferenceTracker referenceTracker) {
        this.referenceTracker = referenceTracker;
    }

    /**
     * Requires a date helper.
     */
    public DateFormat getCanonicaDateFormatter() {
        return dateHelper.getCanonicalDateFormatter();
    }

    public String getDatePattern() {
        return dateHelper == null ? null : dateHelper.getDatePattern();
    }

    public DateTimeType getDateTimeType() {
        return dateHelper == null ? null : dateHelper.getDateTimeType();
    }

    public DateBaseSynchronization getDateBaseSynchronization() {
        return dateHelper == null ? null : dateHelper.getDateBaseSynchronization();
    }

    public String getDateUnits() {
        return dateHelper == null ? null : dateHelper.getDateUnits();
    }

    public Boolean getHiddenSeparator() {
        return hiddenseparator;
    }

    /**
     * Keeps the date helper's hidden-separator setting in step with this one.
     */
    public void setHiddenSeparator(final Boolean hiddenseparator) {
        this.hiddenseparator = hiddenseparator;
        if (dateHelper != null) {
            dateHelper.setHiddenSeparator(hiddenseparator);
        }
    }

    public Locale getLocale() {
        return locale;
    }

    public Map<String, String> getRelabelMap() {
        return relabelMap;
    }

    /**
     * Stored by reference and read by every format call, so the map must not be null.
     */
    public void setRelabelMap(final Map<String, String> relabelMap) {
        this.relabelMap = relabelMap;
    }

    /**
     * Requires a date helper.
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

    public void setRelabelsArePreformatted(final boolean relabelsArePreformatted) {
        this.relabelsArePreformatted = relabelsArePreformatted;
    }

    /**
     * The caches are cleared even when there is no date helper to update.
     */
    public void setBaseFormat(final DateTimeType baseFormat) {
        if (dateHelper != null) {
            dateHelper.setBaseFormat(baseFormat);
        }
        nullStoredFormats();
    }

    /**
     * Cleared caches are rebuilt lazily in applyFormatToDouble from the current settings.
     */
    private void nullStoredFormats() {
        this.decFormat = null;
        this.sciFormat = null;
    }


    /**
     * Sets the reference attached to formatted values and records it as a defined reference.
     */
    public void addDefinesReference(final String definesReference) {
        // A null reference is ignored. Later calls replace baseReference but keep adding to the
        // defined list, duplicates included.
        if (definesReference == null) {
            return;
        }
        this.baseReference = definesReference;
        if (definesReferences == null) {
            definesReferences = new LinkedList<String>();
        }
        definesReferences.add(baseReference);

        nullStoredFormats();
    }

    public void setHideNegatives(final boolean hideNegatives) {
        this.hideNegatives = hideNegatives;
        nullStoredFormats();
    }

    /**
     * Each digit-count setter rejects negative values before storing them and clearing the caches.
     */
    public void setMaximumFractionDigits(final int maximumFractionDigits) {
        if (maximumFractionDigits < 0) {
            throw new IllegalArgumentException("MaximumFractionDigits must be an integer >= 0");
        }
        this.maximumFractionDigits = maximumFractionDigits;
        nullStoredFormats();
    }

    public void setMaximumIntegerDigits(final int maximumIntegerDigits) {
        if (maximumIntegerDigits < 0) {
            throw new IllegalArgumentException("MaximumIntegerDigits must be an integer >= 0");
        }
        this.maximumIntegerDigits = maximumIntegerDigits;
        nullStoredFormats();
    }

    public void setMinimumFractionDigits(final int minimumFractionDigits) {
        if (minimumFractionDigits < 0) {
            throw new IllegalArgumentException("MinimumFractionDigits must be an integer >= 0");
        }
        this.minimumFractionDigits = minimumFractionDigits;
        nullStoredFormats();
    }

    public void setMinimumIntegerDigits(final int minimumIntegerDigits) {
        if (minimumIntegerDigits < 0) {
            throw new IllegalArgumentException("MinimumIntegerDigits must be an integer >= 0");
        }
        this.minimumIntegerDigits = minimumIntegerDigits;
        nullStoredFormats();
    }

    void setNegativesInParentheses(final boolean negativesInParentheses) {
        this.negativesInParentheses = negativesInParentheses;
        nullStoredFormats();
    }

    public void setNegativesOutside(final boolean negativesOutside) {
        this.negativesOutside = negativesOutside;
        nullStoredFormats();
    }

    /**
     * The list is copied, so later changes by the caller do not affect this format; null removes
     * the prefix.
     */
    public void setPrefix(final List<AString> prefix) {
        this.prefix = prefix == null ? null : new LinkedList<AString>(prefix);
        nullStoredFormats();
    }

    public void setRange(final Range range) {
        this.range = range;
        nullStoredFormats();
    }

    public void setScalingFactor(final double scalingFactor) {
        this.scalingFactor = scalingFactor;
        nullStoredFormats();
    }

    public void setSuffix(final List<AString> suffix) {
        this.suffix = suffix == null ? null : new LinkedList<AString>(suffix);
        nullStoredFormats();
    }

    public void setUseGrouping(final boolean useGrouping) {
        this.useGrouping = useGrouping;
        nullStoredFormats();
    }

    public void setUseScientific(final ScientificType useScientific) {
        this.useScientific = useScientific;
        nullStoredFormats();
    }

    /**
     * Rules are stored in the TreeSet's order, and a rule that compares equal to an existing one
     * is not added again.
     */
    public void addRule(final double factor, final String numericPrefix, final String numericSuffix) {
        if (numericAbbreviationRules == null) {
            numericAbbreviationRules = new TreeSet<AbbreviationRule>();
        }
        numericAbbreviationRules.add(new AbbreviationRule(factor, numericPrefix, numericSuffix));
    }

    /**
     * Only the relabelings are copied, and they are added to this format's existing ones.
     */
    public void copyRequiredFields(final Format fromSpecification) {
    	includeRelabelings(fromSpecification.relabelMap);
    }

    /**
     * Returns NaN when this is not a date format.
     */
    public double dateToDouble(final Date value) {
        if (dateHelper != null) {
            return dateHelper.toDouble(value);
        }
        return Double.NaN;
    }

    /**
     * Date formats delegate entirely to the helper. For numbers, only the listed settings are
     * exported: scaling, abbreviation rules, relabeling, range and separators are not. Affix lists
     * are flattened into one string each by concatenating their toString() values.
     */
    public FormatSpecification deriveSpecification() {
        if (isDateFormat()) {
            return dateHelper.deriveFormat();
        }
        final FormatSpecification fmt = new FormatSpecification();
        fmt.setMinimumFractionDigits(minimumFractionDigits);
        fmt.setMaximumFractionDigits(maximumFractionDigits);
        fmt.setMaximumIntegerDigits(maximumIntegerDigits);
        fmt.setMinimumIntegerDigits(minimumIntegerDigits);
        fmt.setSuffix(append(suffix));
        fmt.setPrefix(append(prefix));
        fmt.setNegativesOutside(negativesOutside);
        fmt.setNegativesInParentheses(negativesInParentheses);
        fmt.setUseScientific(useScientific);
        fmt.setUseGrouping(useGrouping);
        fmt.setHideNegatives(hideNegatives);
        fmt.setRelabelsArePreformatted(this.relabelsArePreformatted);
        return fmt;
    }

    /**
     * Both of these require a date helper on this format, and ensureDatesSynched also requires one
     * on p1.
     */
    public Date doubleToDate(final double value) {
        return dateHelper.doubleToDate(value);
    }

    public void ensureDatesSynched(final Format p1) {
        dateHelper.ensureSynched(p1.dateHelper);
    }

    /**
     * Tries interpretations in a fixed order. Relabeling comes first; then elapsed time, then
     * date, with a numeric retry when tryStringsAsNumbers is set; then a plain number; and as a
     * last resort the text itself with affixes. Parse failures are absorbed, never thrown. A null
     * value with no helpers returns null.
     */
    public AString format(final String value) {
        final String relabel = relabelMap.get(value);
        final boolean hasRelabel = relabel != null;
        final String s = hasRelabel ? relabel : value;
        // relabeling has precedence over anything else
        if (hasRelabel && relabelsArePreformatted) {
            return AString.getInstance(s, true);
        }
        // With an elapsed helper the string must parse as a number; otherwise it is shown as text
        // with the affixes.
        if (elapsedHelper != null) {
            try {
                final AString retVal = AString.getInstance(elapsedHelper.format(StringUtilities.parseDouble(s)), true);
                retVal.setDateOrNumber();
                addReference(retVal);
                return retVal;
            } catch (NumberFormatException ignored) {
                return addAffixes(s, this.prefix, this.suffix);
            }
        } else if (dateHelper != null) {
            try {
                final AString retVal = format(toDate(s));
                retVal.setDateOrNumber();
                addReference(retVal);
                return retVal;
            } catch (ParseException ignored) {
                if (tryStringsAsNumbers && s != null) {
                    try {
                        final AString retVal = formatSimpleDouble(StringUtilities.parseDouble(s), false);
                        retVal.setDateOrNumber();
                        addReference(retVal);
                        return retVal;
                    } catch (NumberFormatException ignored_again) {
                        return addAffixes(s, this.prefix, this.suffix);
                    }

                }
            }
        }
        // Reached with a helper only when tryStringsAsNumbers is false, which then leads to the
        // text branch. hasRelabel stops the decimal path from relabeling a value that was already
        // relabeled.
        try {
            if (tryStringsAsNumbers && s != null) {
                return format(StringUtilities.parseDouble(s), hasRelabel);
            } else {
                return addAffixes(s, this.prefix, this.suffix);
            }
        } catch (NumberFormatException e) {
            return addAffixes(s, this.prefix, this.suffix);
        }
    }
    /**
     * Returns the label for s, or s unchanged when no mapping exists.
     */
    public String getRelabeledValue(final String s){
    	 if(relabelMap.isEmpty()){
    		return s;
    	}
    	final String relabel = relabelMap.get(s);
    	if(relabel==null){
    		return s;
    	}else{
    		return relabel;
    	}
    }
    /**
     * Reverse lookup by linear scan over the relabel keys. If several keys share the label, the
     * HashMap iteration order decides which is returned. A null text matches a key mapped to null,
     * and null is returned when nothing matches.
     */
    public String getValueFromLabel(final String text){
        if(relabelMap.isEmpty() ){
            return null;
        }
        for(final String key : relabelMap.keySet()){
            final String possibleValue = relabelMap.get(key);
            if(possibleValue == null){
                if(null == text){
                    return key;
                }
                continue;
            }else if(possibleValue.equals(text)){
                return key;
            }
        }
        return null;

    }
    /**
     * Like format(String), but a relabel replaces only the text used in fallbacks. Date and number
     * parsing still read the original string s. On the final numeric path the result is marked and
     * tagged once more after format(double).
     */
    public AString format(AString aS) {
        final String s = aS.toString();
        final String relabel = relabelMap.get(s);
        if (relabel != null) {
            aS = AString.getInstance(relabel);
            if (relabelsArePreformatted) {
                return aS;
            }
        }

        if (elapsedHelper != null) {
            try {
                final AString retVal = AString.getInstance(elapsedHelper.format(StringUtilities.parseDouble(s)), true);
                retVal.setDateOrNumber();
                addReference(retVal);
                return retVal;
            } catch (NumberFormatException ignored) {
                return addAffixes(aS, this.prefix, this.suffix);
            }

        } else if (dateHelper != null) { // try dated format
            try {
                final AString retVal = format(toDate(s));
                retVal.setDateOrNumber();
                addReference(retVal);
                return retVal;
            } catch (ParseException ignored) {
                if (tryStringsAsNumbers) {
                    try {
                        final AString retVal = formatSimpleDouble(StringUtilities.parseDouble(s), false);
                        retVal.setDateOrNumber();
                        addReference(retVal);
                        return retVal;
                    } catch (NumberFormatException ignored_again) {
                        return addAffixes(aS, this.prefix, this.suffix);
                    }
                }
            }
        }
        try {
            if (tryStringsAsNumbers) {
                final AString retVal = format(StringUtilities.parseDouble(s));
                retVal.setDateOrNumber();
                addReference(retVal);
                return retVal;
            } else {
                return addAffixes(aS, this.prefix, this.suffix);
            }
        } catch (NumberFormatException e) {
            return addAffixes(aS, this.prefix, this.suffix);
        }
    }

    /**
     * Without a date helper the ISO date-time pattern is used. Either way the affixes are added
     * and the value is marked as a date or number.
     */
    public AString format(final Date date) {
        final AString retVal;
        if (dateHelper == null) {
            retVal = addAffixes(DATETIME_PARSER.format(date), this.prefix, this.suffix);
        } else {
            retVal = addAffixes(dateHelper.format(date), this.prefix, this.suffix);
        }
        retVal.setDateOrNumber();
        return retVal;
    }

    public AString format(final double aValue) {
        return format(aValue, false);
    }

    /**
     * NaN yields null. The date helper takes precedence over the elapsed helper, and only plain
     * numbers reach formatSimpleDouble.
     */
    private AString format(final double aValue, final boolean relabeled) {
        if(Double.isNaN(aValue)){
            return null;
        }
        final AString retVal;
        if (dateHelper != null) {
            retVal = addAffixes(dateHelper.format(aValue), this.prefix, this.suffix);
        } else if (elapsedHelper != null) {
            retVal = addAffixes(elapsedHelper.format(aValue), this.prefix, this.suffix);
        } else {
            retVal = formatSimpleDouble(aValue, relabeled);
        }
        retVal.setDateOrNumber();
        addReference(retVal);
        return retVal;
    }

    /**
     * Requires a date helper.
     */
    public TickDateIncrement getTickField(final double min) {
        return dateHelper.getTickField(min);
    }

    /**
     * Both formats must share a locale. The new format starts from defaults, and each field is
     * then combined. Reference lists are concatenated with this one's first. Non-empty affix lists
     * and non-null settings from aFormat win: if this has 2 minimum fraction digits and aFormat
     * has none, the result is 2, but if aFormat has 0 the result is 0. Range, least digits, the
     * error character and the hidden separator are not carried over.
     */
    public Format merge(final Format aFormat) {
        if (aFormat == null || aFormat == this) {
            return this;
        } else if (!aFormat.locale.equals(locale)) {
            throw new IllegalStateException("Attempt to merge formats with different locales");
        }
        final Format fmt = new Format(locale, referenceTracker == null ? aFormat.referenceTracker : referenceTracker);
        if (definesReferences != null || aFormat.definesReferences != null) {
            fmt.definesReferences = new LinkedList<String>();
            if (definesReferences != null) {
                fmt.definesReferences.addAll(definesReferences);
            }
            if (aFormat.definesReferences != null) {
                fmt.definesReferences.addAll(aFormat.definesReferences);
            }
        }
        fmt.setPrefix(mergeAffix(prefix, aFormat.prefix));
        fmt.setSuffix(mergeAffix(suffix, aFormat.suffix));
        fmt.baseReference = baseReference == null ? aFormat.baseReference : baseReference;
        // the 'other' values have precedence
        fmt.includeRelabelings(relabelMap);
        // Applied second, so aFormat's labels overwrite this format's labels for the same key.
        fmt.includeRelabelings(aFormat.relabelMap);

        fmt.minimumFractionDigits = aFormat.minimumFractionDigits != null ? aFormat.minimumFractionDigits : minimumFractionDigits;
        fmt.maximumFractionDigits = aFormat.maximumFractionDigits != null ? aFormat.maximumFractionDigits : maximumFractionDigits;
        fmt.minimumIntegerDigits = aFormat.minimumIntegerDigits != null ? aFormat.minimumIntegerDigits : minimumIntegerDigits;
        fmt.maximumIntegerDigits = aFormat.maximumIntegerDigits != null ? aFormat.maximumIntegerDigits : maximumIntegerDigits;
        fmt.useGrouping = aFormat.useGrouping != null ? aFormat.useGrouping : useGrouping;
        fmt.negativesInParentheses = aFormat.negativesInParentheses != null ? aFormat.negativesInParentheses : negativesInParentheses;
        fmt.negativesOutside = aFormat.negativesOutside != null ? aFormat.negativesOutside : negativesOutside;
        fmt.hideNegatives = aFormat.hideNegatives != null ? aFormat.hideNegatives : hideNegatives;
        fmt.scalingFactor = aFormat.scalingFactor != null ? aFormat.scalingFactor : scalingFactor;
        fmt.useScientific = aFormat.useScientific != null ? aFormat.useScientific : useScientific;
        fmt.numericAbbreviationRules = aFormat.numericAbbreviationRules != null ? aFormat.numericAbbreviationRules : numericAbbreviationRules;
        // Unlike the other settings, this format's nonzero threshold takes precedence.
        fmt.small = this.small != 0 ? this.small : aFormat.small;
        if (dateHelper == null) {
            fmt.dateHelper = aFormat.dateHelper;
        } else if (aFormat.dateHelper == null) {
            fmt.dateHelper = dateHelper;
        } else {
            fmt.dateHelper = dateHelper.merge(aFormat.dateHelper);
        }
        // The elapsed helper is not merged: this format's helper wins whenever it has one.
        if(elapsedHelper == null){
            fmt.elapsedHelper = aFormat.elapsedHelper;
        }else{
            fmt.elapsedHelper = elapsedHelper;
        }

        // Boolean flags combine with OR, so either side can switch them on.
        fmt.relabelsArePreformatted = aFormat.relabelsArePreformatted || relabelsArePreformatted;
        fmt.tryStringsAsNumbers = tryStringsAsNumbers || aFormat.tryStringsAsNumbers;
        fmt.isCustomSymbols = isCustomSymbols || aFormat.isCustomSymbols;
        // Custom separators from aFormat win. Without any, the new format keeps the locale symbols
        // created by its constructor.
        if (fmt.isCustomSymbols) {
            fmt.symbols = aFormat.isCustomSymbols ? aFormat.symbols : symbols;
        }
        return fmt;
    }

    /**
     * zeroSpecialCase makes a result that rounds to "0" be redrawn with enough fraction digits to
     * show its first significant digit.
     */
    public void setLeastDigits(final int leastDigits, final boolean zeroSpecialCase) {
        this.leastDigits = leastDigits;
        zeroIsSpecial = zeroSpecialCase;
        nullStoredFormats();
    }

    /**
     * Requires a date helper.
     */
    public Date toDate(final String stringValue) throws ParseException {
        return dateHelper.toDate(stringValue);
    }

    /**
     * Date formats parse the text as a date and convert it to a double; other formats parse it as
     * a plain number.
     */
    public double toDouble(final String stringValue) throws ParseException {
        if (dateHelper != null) {
            return dateHelper.toDouble(stringValue);
        } else {
            return StringUtilities.parseDouble(stringValue);
        }
    }

    /**
     * This and the following use* methods forward to the date helper and require one to exist.
     */
    public void useDay(final Boolean value, final DayRepresentationType type, final Boolean leadingZeros) {
        dateHelper.useDay(value, type, leadingZeros);
    }

    public void useDayOfWeek(final Boolean value, final Boolean abbreviated) {
        dateHelper.useDayOfWeek(value, abbreviated);
    }

    public void useEra(final Boolean value) {
        dateHelper.useEra(value);
    }

    public void useHour(final Boolean value, final HourRepresentationType type, final Boolean leadingZeros) {
        dateHelper.useHour(value, type, leadingZeros);
    }

    public void useMillis(final Boolean value) {
        dateHelper.useMillis(value);
    }

    public void useMinute(final Boolean value, final Boolean leadingZeros) {
        dateHelper.useMinute(value, leadingZeros);
    }

    public void useMonth(final Boolean value, final MonthRepresentationType type) {
        dateHelper.useMonth(value, type);
    }

    public void useQuarter(final Boolean value, final String prefix, final String suffix) {
        dateHelper.useQuarter(value, prefix, suffix);
    }

    public void useSecond(final Boolean value, final Boolean leadingZeros) {
        dateHelper.useSecond(value, leadingZeros);
    }

    public void useWeek(final Boolean value, final Boolean leadingZeros, final String prefix) {
        dateHelper.useWeek(value, leadingZeros, prefix);
    }

    public void useYear(final Boolean value, final Boolean full) {
        dateHelper.useYear(value, full);
    }

    /**
     * A shallow copy: affix lists, maps, helpers and the cached RoundingFormat objects are shared
     * with the original. Setters on the clone replace or null only the clone's own references.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException("Clone SHOULD BE supported for Format");
        }
    }

    /**
     * Package-level access to the date helper, which may be null.
     */
    DateFormatterHelper getDateHelper() {
        return dateHelper;
    }

    /**
     * Null stays null. An empty string returns AString.EMPTY without affixes or reference tagging;
     * other text becomes an AString before the affixes are added.
     */
    private AString addAffixes(final String value, final List<AString> prefix, final List<AString> suffix) {
        if (value == null) {
            return null;
        } else if (value.length() == 0) {
            return AString.EMPTY;
        }
        return addAffixes(AString.getInstance(value, true), prefix, suffix);
    }

    /**
     * The parts are concatenated in the order prefix pieces, value, suffix pieces, and the result
     * is tagged with the base reference.
     */
    private AString addAffixes(final AString value, final List<AString> prefix, final List<AString> suffix) {
        if (value == null) {
            return null;
        }
        reportUsedReferences();
        if (prefix == null && suffix == null) {
            addReference(value);
            return value;
        } else {
            final List<AString> finalList = new LinkedList<AString>();
            if (prefix != null) {
                finalList.addAll(prefix);
            }
            finalList.add(value);
            if (suffix != null) {
                finalList.addAll(suffix);
            }
            final AString retVal = AString.concat(finalList, null);
            addReference(retVal);
            return retVal;
        }
    }

    /**
     * Reports every defined reference to the tracker each time a value is produced, provided both
     * the list and the tracker exist.
     */
    private void reportUsedReferences() {
        if (definesReferences != null && referenceTracker != null) {
            referenceTracker.referencesUsed(definesReferences);
        }
    }

    /**
     * Tags the value with the base reference when one exists; the defined references are reported
     * whether or not a value is given.
     */
    private void addReference(final AString value) {
        reportUsedReferences();
        if (value != null && baseReference != null) {
            value.addAttribute(TextAlignment.REFERENCE, baseReference);
        }
    }

    /**
     * Joins the toString() of each element into one string; null or empty lists give null, so the
     * exported spec leaves the affix unset.
     */
    private static String append(final List aList) {
        if (aList == null || aList.isEmpty()) {
            return null;
        } else {
            String s = "";
            final int size = aList.size();
            for (int i = 0; i < size; i++) {
                final Object o = aList.get(i);
                s += o.toString();
            }
            return s;
        }
    }

    /**
     * Builds a pattern of the form "0.", then required zeros, then optional '#' digits, then "E0".
     * Example: with a range from 0 to 1000 and no digit limits, 1 preferred digit and max(1, 2) =
     * 2 maximum digits give "0.0#E0". A maximumFractionDigits of 0 cuts both counts to give
     * "0.E0".
     */
    private String createScientificFormatString() {
        final int preferredFractionDigitsForScientific = getPreferredFractionDigitsForScientific();
        int preferredFractionDigits =
                minimumFractionDigits  == null
                        ? preferredFractionDigitsForScientific
                        : Math.max(minimumFractionDigits.intValue(), preferredFractionDigitsForScientific);
        int maximumFractionDigits = Math.max(preferredFractionDigits, 2);
        if (this.maximumFractionDigits != null) {
            preferredFractionDigits = Math.min(this.maximumFractionDigits.intValue(), preferredFractionDigits);
            maximumFractionDigits = Math.min(this.maximumFractionDigits.intValue(), maximumFractionDigits);
        }
        final StringBuilder format = new StringBuilder();
        format.append("0.");
        for (int i = 0; i < preferredFractionDigits; i++) {
            format.append("0");
        }
        for (int i = preferredFractionDigits; i < maximumFractionDigits; i++) {
            format.append("#");
        }
        format.append("E0");
        return format.toString();
    }

    /**
     * Returns the first rule, in the set's sort order, whose isApplicable accepts the value, or
     * null.
     */
    private AbbreviationRule findRule(final double aValue) {
        if (numericAbbreviationRules == null) {
            return null;
        }
        for (final AbbreviationRule numericAbbreviationRule : numericAbbreviationRules) {
            if (numericAbbreviationRule.isApplicable(aValue)) {
                return numericAbbreviationRule;
            }
        }
        return null;
    }

    /**
     * Applies negative hiding, then an abbreviation rule, then picks the notation. A rule replaces
     * the prefix piece next to the number and the suffix piece next to it. It also divides by the
     * rule factor: 2500 with factor 1000 and suffix "K" becomes 2.5 followed by "K". Because the
     * value is multiplied by the scaling factor here and divided by it again in
     * applyFormatToDouble, scaling has no net effect under a rule.
     */
    private AString formatSimpleDouble(double aValue, final boolean relabeled) {
        if (Boolean.TRUE.equals(hideNegatives)) {
            aValue = Math.abs(aValue);
        }
        LinkedList<AString> tmpPrefix = prefix;
        LinkedList<AString> tmpSuffix = suffix;
        final double factor = scalingFactor == null ? 1 : scalingFactor.doubleValue();
        final AbbreviationRule rule = findRule(aValue);
        if (rule != null) {
            if (rule.getPrefix() != null) {
                tmpPrefix = new LinkedList<AString>();
                if (prefix != null) {
                    tmpPrefix.addAll(prefix);
                }
                if (!tmpPrefix.isEmpty()) {
                    tmpPrefix.removeLast();
                }
                tmpPrefix.addLast(AString.getInstance(rule.getPrefix()));
            }
            if (rule.getSuffix() != null) {
                tmpSuffix = new LinkedList<AString>();
                if (suffix != null) {
                    tmpSuffix.addAll(suffix);
                }
                if (!tmpSuffix.isEmpty()) {
                    tmpSuffix.removeFirst();
                }
                tmpSuffix.addFirst(AString.getInstance(rule.getSuffix()));
            }
            aValue = aValue * factor / rule.getFactor();
        }
        boolean bool = false;
        // ONLY_FOR_SMALL bypasses needsScientific, so abbreviation rules do not block it.
        // Scientific is chosen only when 0 < |v| <= 1 and |v| < small, tested before scaling.
        if (ScientificType.ONLY_FOR_SMALL.equals(useScientific)) {
            if (Math.abs(aValue) > 1 || aValue == 0) {
                bool = false;
            } else {
                bool = Math.abs(aValue) < small;
            }
            return applyFormatToDouble(bool, aValue, factor, tmpPrefix, tmpSuffix, relabeled);
        } else {
            return applyFormatToDouble(needsScientific(range, aValue), aValue, factor, tmpPrefix, tmpSuffix, relabeled);
        }
    }

    /**
     * Divides by the scaling factor, so a value of 50 with factor 100 is shown as 0.5. The
     * scientific path always relabels its output, while the decimal path skips relabeling for
     * already relabeled input. Both caches are built once and reused until a setter clears them.
     */
    private AString applyFormatToDouble(final boolean needsScientific, final double aValue, final double factor, final List<AString> tmpPrefix, final List<AString> tmpSuffix, final boolean relabeled) {
        final double nV = aValue / factor;
        final AString retVal;
        if (needsScientific) {
            if (sciFormat == null) {
                sciFormat = new RoundingFormat(createScientificFormatString(), symbols);
            }
            retVal = addAffixes(getRelabeledValue(sciFormat.format(nV)), tmpPrefix, tmpSuffix);
        } else {
            if (decFormat == null) {
                decFormat = makeNonScientificFormat(tmpPrefix != null, tmpSuffix != null);
            }
            // tiny negatives that would round to zero are shown as zero
            final double bottom = -.5 * Math.pow(.1, getMaximumFractionDigits());
            final double num2 = (nV < 0 && nV >= bottom) ? 0 : nV;
            String str = relabeled ? decFormat.format(num2) : getRelabeledValue(decFormat.format(num2));
            // Digits are masked after relabeling, so an over-long value shows as error characters
            // while its signs, separators and surrogates are kept.
            if (valueWontFit(num2)) {
                str = makeValueWontFitString(str);
            }
            // Only matches when no affix surrogates are in the string. The minimum fraction digits
            // are raised to round(-log10(value)), capped by the explicit maximum. For 0.004 that
            // is round(2.4) = 2. The original minimum is restored immediately, since the cached
            // format is shared.
            if (str.equals("0") && zeroIsSpecial) {
                int integer = (int) Math.round(-SMath.log10(num2));
                if (maximumFractionDigits != null) {
                    integer = Math.min(integer, maximumFractionDigits.intValue());
                }
                int min = decFormat.getMinimumFractionDigits();
                decFormat.setMinimumFractionDigits(integer);
                str = decFormat.format(num2);
                decFormat.setMinimumFractionDigits(min);
            }
            retVal = modifyFormatToSubstituteAffixes(str, tmpPrefix, tmpSuffix);
        }
        return retVal;
    }

    /**
     * For a non-empty width w (range.getRange()), the digit count is 2 - floor(log10(w / 2)), plus
     * floor(log10(scalingFactor)) when one is set. Example: w = 10 gives 2 - 0 = 2, and w = 0.1
     * gives 2 - (-2) = 4.
     */
    private int getDefaultDigitsForRange() {
        if (range.getRange() == 0) {
            // the range is just one point, p, so we use the most significant digits of the number
            // or p/scalingFactor if that is shown
            if (scalingFactor == null) {
                return SMath.getMostSignificantDigits(range.getCenter());
            } else {
                return SMath.getMostSignificantDigits(range.getCenter() / scalingFactor);
            }
        } else {
            return -(int) Math.floor(Math.log(range.getRange() / 2) / Math.log(10)) + (scalingFactor == null ? 0 : (int) Math.floor(Math.log(scalingFactor) / Math.log(10))) + 2;
        }
    }

    /**
     * An explicit maximum always wins; otherwise the range-derived count is raised to at least the
     * minimum.
     */
    private int getMaximumFractionDigits() {
        return maximumFractionDigits != null ? this.maximumFractionDigits.intValue() : Math.max(getMinimumFractionDigits(), getDefaultDigitsForRange());
    }

    private int getMinimumFractionDigits() {
        return minimumFractionDigits == null ? 0 : minimumFractionDigits.intValue();
    }

    /**
     * Counts the digits needed to separate values across the range: ceil(log10(maxAbs) -
     * log10(width) + 0.5), at least 1. Example: bounds reaching 1000 with width 10 give ceil(2.5)
     * = 3. A zero width is treated as maxAbs / 100, giving 3. Dividing both terms by the scale
     * leaves the difference unchanged.
     */
    private int getPreferredFractionDigitsForScientific() {
        final double maxRange = Math.max(Math.abs(range.getMin()), Math.abs(range.getMax()));
        double midRange = Math.abs(range.getRange());
        if (maxRange == 0) {
            return 1;
        } else {
            midRange = midRange == 0 ? (maxRange / 100) : midRange;
            final double scale = scalingFactor == null ? 1 : scalingFactor;
            final int digits = (int) Math.ceil(SMath.log10(maxRange / scale) - SMath.log10(midRange / scale) + 0.5);
            return Math.max(digits, 1);
        }
    }

    /**
     * An empty current map adopts the given map by reference. A non-empty one is copied before
     * putAll, so neither input map is modified and entries from toRelabel overwrite existing ones.
     */
    private void includeRelabelings(final Map<String, String> toRelabel) {
    	if (!toRelabel.isEmpty()) {
    		if (relabelMap.isEmpty()) {
    			relabelMap = toRelabel;
    		} else {
    			relabelMap = new HashMap<String,String>(relabelMap);
    			relabelMap.putAll(toRelabel);
    		}
    	}
    }


    /**
     * Defaults to 1 minimum integer digit, 40 maximum integer digits and grouping on unless
     * explicitly disabled. Surrogate markers are placed only on sides that have affixes.
     * negativesInParentheses gives "(" + prefix + number + suffix + ")". negativesOutside puts the
     * minus sign before the prefix, as in "-$5", rather than "$-5".
     */
    private RoundingFormat makeNonScientificFormat(final boolean addPrefix, final boolean addSuffix) {
        RoundingFormat retVal;
        try {
            retVal = new RoundingFormat(locale);
        } catch (Exception e) {
            retVal = new RoundingFormat();
        }
        if (isCustomSymbols) {
            retVal.setDecimalFormatSymbols(symbols);
        }
        retVal.setMinimumFractionDigits(getMinimumFractionDigits());
        retVal.setMaximumFractionDigits(getMaximumFractionDigits());
        retVal.setMinimumIntegerDigits(minimumIntegerDigits == null ? 1 : minimumIntegerDigits.intValue());
        retVal.setMaximumIntegerDigits(maximumIntegerDigits == null ? 40 : maximumIntegerDigits.intValue());
        retVal.setGroupingUsed(useGrouping == null || useGrouping.booleanValue());
        final String beginAffix = addPrefix ? PREFIX_SURROGATE : "";
        final String endAffix = addSuffix ? SUFFIX_SURROGATE : "";
        if(addPrefix) {
            retVal.setPositivePrefix(beginAffix);
        }if(addSuffix) {
            retVal.setPositiveSuffix(endAffix);
        }
        if (Boolean.TRUE.equals(negativesInParentheses)) {
            retVal.setNegativePrefix("(" + beginAffix);
            retVal.setNegativeSuffix(endAffix + ")");
        } else {
            if (Boolean.TRUE.equals(negativesOutside)) {
                retVal.setNegativePrefix(symbols.getMinusSign() + beginAffix);
            } else {
                retVal.setNegativePrefix(beginAffix + symbols.getMinusSign());
            }
            if(addSuffix) {
                retVal.setNegativeSuffix(endAffix);
            }
        }
        // leastDigits applies only without an explicit minimum, clamped to 0..max fraction digits;
        // for example, 5 with a maximum of 2 becomes 2.
        if (leastDigits != null) {
            if (minimumFractionDigits == null) {
                retVal.setMinimumFractionDigits(Math.min(Math.max(0, leastDigits.intValue()), retVal.getMaximumFractionDigits()));
            }
        }
        return retVal;
    }

    /**
     * Only characters that Character.isDigit accepts are replaced, so "1,234" with '*' becomes
     * "*,***".
     */
    private String makeValueWontFitString(final String rawValue) {
        final StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < rawValue.length(); i++) {
            final char c = rawValue.charAt(i);
            if (Character.isDigit(c)) {
                buffer.append(errorCharacter);
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    /**
     * The other list wins whenever it has any element.
     */
    private static List<AString> mergeAffix(final List<AString> base, final List<AString> other) {
        return other == null || other.isEmpty() ? base : other;
    }

    private static AString modifyFormatToSubstituteAffixes(final String s, final List<AString> prefix, final List<AString> suffix) {
        // nothing to substitute when there is neither a prefix nor a suffix
        if (prefix == null && suffix == null) {
            return AString.getInstance(s);
        }
        // Pieces before the prefix marker, such as "(" or a minus sign, and after the suffix
        // marker, such as ")", are kept as plain text around the attributed affixes.
        final int begin = s.indexOf(PREFIX_SURROGATE);
        int end = s.indexOf(SUFFIX_SURROGATE);
        if (begin < 0 && end < 0) {
            return AString.getInstance(s);
        } else {
            // With no suffix marker the number runs to the end of the string and no suffix pieces
            // are added.
            if (end < 0) {
                end = s.length();
            }
            final List<AString> aList = new ArrayList<AString>(3);
            if (begin > -1) {
                if (begin > 0) {
                    aList.add(AString.getInstance(s.substring(0, begin)));
                }
                if (prefix != null) {
                    aList.addAll(prefix);
                }
            }
            // When there is no prefix marker, begin is -1, so begin + 1 starts the number at index
            // 0.
            aList.add(AString.getInstance(s.substring(begin + 1, end)));
            if (end < s.length()) {
                aList.addAll(suffix);
                if (end < s.length() - 1) {
                    aList.add(AString.getInstance(s.substring(end + 1)));
                }
            }
            return AString.concat(aList, null);
        }
    }

    /**
     * Abbreviation rules always veto scientific notation. TRUE forces it, and FALSE or WHEN_NEEDED
     * rule it out. Otherwise, including null, SMath decides from the range bounds, or from the
     * value itself when both bounds are NaN.
     */
    private boolean needsScientific(final Range aRange, final double aValue) {
        if (numericAbbreviationRules != null) {
            return false;
        } else {
            if (useScientific != null) {
                if (useScientific.equals(ScientificType.TRUE)) {
                    return true;
                } else if (useScientific.equals(ScientificType.FALSE) || useScientific.equals(ScientificType.WHEN_NEEDED)) {
                    return false;
                }
            }
            if (Double.isNaN(aRange.getMin()) && Double.isNaN(aRange.getMax())) {
                return SMath.useScientific(aValue);
            } else {
                return SMath.useScientific(aRange.getMin()) || SMath.useScientific(aRange.getMax());
            }
        }
    }

    /**
     * Only values at or above 10^maximumIntegerDigits in magnitude count as not fitting.
     */
    private boolean valueWontFit(final double aVal) {
        // Example: with a limit of 3 integer digits, 999.9 fits, while 1000 and -1000 do not.
        return maximumIntegerDigits != null && Math.abs(aVal) >= Math.pow(10, maximumIntegerDigits.intValue());
    }

    /**
     * Because && binds tighter than ||, WHEN_NEEDED always reformats, whereas ONLY_FOR_SMALL
     * reformats only small or large values. The type is set to TRUE temporarily and then restored.
     * If abbreviation rules exist, needsScientific still answers false. A value that is neither
     * String nor Double returns null here.
     */
    public AString formatToSmall(final AString formattedValue, final Object value) {
        if (value == null) {
            return formattedValue;
        } else if ((useScientific == ScientificType.WHEN_NEEDED) || ((useScientific == ScientificType.ONLY_FOR_SMALL)) && isSmallOrLarge(value)) {
        	final ScientificType temp = this.useScientific;
            	this.useScientific = ScientificType.TRUE;
            	AString sValue = null;
            if (value instanceof String) {
                sValue = format((String) value);
            } else if (value instanceof Double) {
                sValue = format(((Double) value).doubleValue());
            }
            this.useScientific = temp;
            return sValue;
        } else {
            return formattedValue;
        }
    }

    /**
     * A value counts when its magnitude exceeds 1000 or lies below the small threshold. On a date
     * format, strings are parsed as dates. Any parse failure counts as small or large, while other
     * object types count as neither.
     */
    private boolean isSmallOrLarge(final Object value) {
        try {
            final double v;
            if (value instanceof String) {
                v = toDouble((String) value);
            } else if (value instanceof Double) {
                v = ((Double) value).doubleValue();
            } else {
                return false;
            }
            return Math.abs(v) > 1000 || (Math.abs(v) < small);
        } catch (Exception e) {
            return true;
        }
    }
}
