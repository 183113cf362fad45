/*
 * Formats category values as text by looking each value up in a relabel map, falling back to its
 * toString, and wrapping it in the format's prefix and suffix. The map starts from a
 * caller-supplied map overlaid by the specification's relabelings, and merge and
 * copyRequiredFields combine the maps of two formats. Range and digit settings are ignored, and
 * parsing and numeric conversion are not supported.
 */
package com.qualara.vis.util.format;

import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.format.StringFormatSpecification;
import com.qualara.vis.util.Range;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VisStringFormat extends VisFormat implements StringFormatter {

    /**
     * Starts as the immutable empty map; code that adds entries copies it into a HashMap first.
     */
    private Map relabelMap = Collections.EMPTY_MAP;


    public VisStringFormat(Locale locale) {
        super(IncompatibleDomainException.CATEGORY, locale);
    }

    public VisStringFormat(StringFormatSpecification spec, Locale locale, Map hashtable) {
        super(IncompatibleDomainException.CATEGORY, locale);
        // The caller's map is copied, then spec entries override any key they share with it.
        Map relabels = new HashMap(hashtable);
        RelabelSpecification[] relabelSpecifications = spec.getRelabeling();
        for (int rt = 0; rt < relabelSpecifications.length; rt++) {
            RelabelSpecification relabelSpecification = relabelSpecifications[rt];
            relabels.put(relabelSpecification.getFrom(), relabelSpecification.getTo());
        }
        setMap(relabels);

        // prefix, suffix
        setPrefix(spec.getPrefix());
        setSuffix(spec.getSuffix());
    }

    /**
     * No-op, as are the digit settings below: category labels have no range or digits.
     */
    public void setRange(Range range) {
    }

    public void setLeastDigits(int digits, boolean zeroIsSpecial) {
    }

    public void copyRequiredFields(VisFormat format) {
        if (format instanceof VisStringFormat) {
            VisStringFormat stringFormat = (VisStringFormat) format;
            // Copies before putAll because the current map may be the immutable empty map or one
            // passed to setMap; entries from format win on equal keys.
            if (stringFormat.relabelMap.size() > 0) {
                relabelMap = new HashMap(relabelMap);
                relabelMap.putAll(stringFormat.relabelMap);
            }
        }
    }

    public VisFormat merge(VisFormat format2) throws IncompatibleDomainException {
        // Throws unless format2 is a VisStringFormat. On equal keys, format2's relabel wins
        // because it is added last.
        if (! (format2 instanceof VisStringFormat)) {
            throw new IncompatibleDomainException(getType(), format2.getType());
        }
        VisStringFormat stringFormat2 = (VisStringFormat) format2;
        VisStringFormat combinedFormat = new VisStringFormat(getLocale());

        combinedFormat.setPrefix(mergeAffix(getRawPrefix(), stringFormat2.getRawPrefix()));
        combinedFormat.setSuffix(mergeAffix(getRawSuffix(), stringFormat2.getRawSuffix()));

        combinedFormat.relabelMap = new HashMap();
        combinedFormat.relabelMap.putAll(this.relabelMap);
        combinedFormat.relabelMap.putAll(stringFormat2.relabelMap);

        return combinedFormat;
    }

    public double toDouble(String s) throws VisualizationException {
        // Always throws IllegalStateException.
        throw new IllegalStateException("Cannot use a string format to convert to a double");
    }

    public void setMap(Map map) {
        // Stores the given map itself without copying it, so later changes to that map show
        // through.
        this.relabelMap = map;
    }

    public Map getRelabelMap() {
        return relabelMap;
    }

    /**
     * Formats the value's string form as a label.
     */
    public String format(double d) {
        // Double.toString gives text such as "2.0" for 2.
        String after = Double.toString(d);
        return format(after);
    }

    public StringBuffer format(Object source, final StringBuffer result, final FieldPosition position) {
        String value = null;
        // A null source appends nothing, not even the affixes.
        if (source == null) {
            return result;
        }
        result.append(getPrefix());
        if (source instanceof Formatable) {
            value = ((Formatable) source).format(new com.qualara.vis.util.format.Format(getLocale())).toString();
            result.append(value);
        } else {
            // The lookup key is the source object itself, so a map key must equal it, and a found
            // value must be a String.
            value = (String) relabelMap.get(source);
            if (value == null) {
                value = source.toString();
            }
            result.append(value);
        }
        result.append(getSuffix());
        return result;
    }

    public Object parseObject(String source, ParsePosition pos) {
        pos.setErrorIndex(pos.getIndex());
        return null;
    }
}
