/*
 * Builds and applies display formats for visualization variables, label specifications and axis
 * ticks, and formats numbers and percentages as locale-aware strings. Numeric input arrives as a
 * String, Double, Float or Integer and becomes a double before a java.text.NumberFormat renders
 * it; null and other types count as zero. Format settings held in a string map go through
 * getFormatSpecification, whose private parsers turn a missing key into a null setting. Relabel
 * maps become relabeling entries on a new FormatSpecification. Two list parsers split
 * space-separated or semicolon-separated strings. All members are static and keep no state.
 */
package com.qualara.vis.modelviewer.util;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.variable.SetVariableNumericDisplayFormatAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.datamodel.common.DataType;
import com.qualara.vis.modelviewer.datamodel.common.Value;
import com.qualara.vis.specification.EnumeratedType;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.DayRepresentationType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.HourRepresentationType;
import com.qualara.vis.specification.format.MdyOrderType;
import com.qualara.vis.specification.format.MonthRepresentationType;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.format.ScientificType;
import com.qualara.vis.util.StringUtilities;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FormatUtil {

	/**
	 * Turns a ratio into a percent: a ratio of 0.25 times 100 gives 25.
	 */
	private static final int PERCENT = 100;

    /**
     * Apply a number format to a specification
     */
    public static void applyNumericDisplayFormat(
            VisualizationSpecification spec,
            VariableSpecification variableSpec, String prefix, String suffix,
            Integer minDigits, Integer maxDigits) {
        // A VisualizationException from modify is printed and swallowed, so the caller gets no
        // sign that the format was not applied.
        try {
            new SetVariableNumericDisplayFormatAction(variableSpec.getId(),
                    prefix, suffix, minDigits, maxDigits).modify(spec);
        } catch (VisualizationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Apply a number format to a specification
     */
    public static void applyNumericDisplayFormat(
            VisualizationSpecification spec,
            VariableSpecification variableSpec, Integer minDigits,
            Integer maxDigits) {
        applyNumericDisplayFormat(spec, variableSpec, null, null, minDigits,
                maxDigits);
    }

    /**
     * Passes no prefix or suffix, so the format is attached only when spec is a labeling or
     * major-ticks specification.
     */
    public static void applyNumericDisplayFormat(Specification spec,
            Integer minDigits, Integer maxDigits) {
        applyNumericDisplayFormat(spec, null, null, minDigits, maxDigits);
    }

    /**
     * Apply a number format to a specification
     */
    public static void applyNumericDisplayFormat(Specification spec,
            String prefix, String suffix, Integer minDigits, Integer maxDigits) {
        FormatSpecification format = new FormatSpecification();

        // A null prefix or suffix leaves the new spec's own value in place. The digit limits below
        // are set even when they are null.
        if (prefix != null) {
            format.setPrefix(prefix);
        }
        if (suffix != null) {
            format.setSuffix(suffix);
        }
        format.setMinimumFractionDigits(minDigits);
        format.setMaximumFractionDigits(maxDigits);
        
        // The built format goes to the labeling format or the tick-label format. Any other
        // Specification subtype drops it without notice.
        if(spec instanceof LabelingSpecification){
        	((LabelingSpecification)spec).setFormatChild(format);
        }
        else if(spec instanceof MajorTicksSpecification){
        	((MajorTicksSpecification)spec).setLabelFormatChild(format);
        }
        
    }

    /**
     * Formats value divided by total as a percentage. With Locale.US, value 1, total 8 and 1 to 2
     * fraction digits: 1 / 8 * 100 = 12.5, giving "12.5%".
     */
    public static String calculateFormattedPercent(Locale locale,Object value,Object total,int minFractionDigits,int maxFractionDigits) {
        NumberFormat format = NumberFormat.getNumberInstance(locale);
        format.setMinimumFractionDigits(minFractionDigits);
        format.setMaximumFractionDigits(maxFractionDigits);
        double valueD = 0;
        double totalD = 0;
        try{
            if(value instanceof String) {
                valueD = StringUtilities.parseDouble((String)value);
            }
            else if(value instanceof Double) {
                valueD = ((Double)value).doubleValue();
            }
            else if(value instanceof Float) {
                valueD = ((Float)value).floatValue();
            }
            else if(value instanceof Integer) {
                valueD = ((Integer)value).intValue();
            }
            if(total instanceof String) {
                totalD = StringUtilities.parseDouble((String)total);
            }
            else if(total instanceof Double) {
                totalD = ((Double)total).doubleValue();
            }
            else if(total instanceof Float) {
                totalD = ((Float)total).floatValue();
            }
            else if(total instanceof Integer) {
                totalD = ((Integer)total).intValue();
            }
            // A zero total gives an empty string instead of a division. A null total or one of
            // another type also stays 0 and lands here.
            if(totalD == 0.0) {
            	return "";
            }
            else {
            	return format	.format(valueD / totalD * PERCENT) + "%";
            }
        }
        catch(Exception ex) {
            // Any exception while parsing the value or the total gives zero in the same digit
            // range, so with a minimum of 1 fraction digit the result is "0.0%" in Locale.US.
            return getFormattedValue(locale,String.valueOf(0),minFractionDigits,maxFractionDigits)+ "%";
        }
    }
    public static String getFormattedValue(Locale locale,Object value,int minFractionDigits,int maxFractionDigits) {
        // A null locale uses the JVM default locale's number format.
        NumberFormat format = locale!=null?NumberFormat.getNumberInstance(locale):NumberFormat.getNumberInstance();
        format.setMinimumFractionDigits(minFractionDigits);
        format.setMaximumFractionDigits(maxFractionDigits);
        return getNumberFormattedValue(value, format);
    }
    /**
     * NumberFormat keeps only the low-order integer digits when maxIntegerDigits is smaller, so
     * 12345 with a maximum of 3 shows as 345, and minIntegerDigits pads with leading zeros.
     */
    public static String getFormattedValue(Locale locale,Object value,int minIntegerDigits,int maxIntegerDigits,int minFractionDigits,int maxFractionDigits) {
        NumberFormat format = locale!=null?NumberFormat.getNumberInstance(locale):NumberFormat.getNumberInstance();
        format.setMinimumIntegerDigits(minIntegerDigits);
        format.setMaximumIntegerDigits(maxIntegerDigits);
        format.setMinimumFractionDigits(minFractionDigits);
        format.setMaximumFractionDigits(maxFractionDigits);
        return getNumberFormattedValue(value, format);
    }
    /**
     * Formats with the JVM default locale.
     */
    public static String getFormattedValue(Object value,int minFractionDigits,int maxFractionDigits) {
        return getFormattedValue(null,value,minFractionDigits,maxFractionDigits);
    }
    /**
     * Formats with the JVM default locale and explicit integer-digit limits.
     */
    public static String getFormattedValue(Object value,int minIntegerDigits,int maxIntegerDigits,int minFractionDigits,int maxFractionDigits) {
        return getFormattedValue(null,value,minIntegerDigits,maxIntegerDigits,minFractionDigits,maxFractionDigits);
    }
    /**
     * Splits either plain words or double-quoted phrases. "a  b c" gives [a, b, c], and "\"a b\"
     * \"c\"" gives [a b, c]. A null input returns null, and blank input returns an empty array.
     */
    public static String[] getArrayFromSpaceSeparatedString(String str) {
        if(null == str) {
            return null;
        }
        str = str.trim();
        if(str.length() == 0) {
            return new String[0];
        }
        // With no quote present, the string is split on whitespace runs. The earlier trim keeps a
        // leading empty token out.
        if(!str.contains("\"")) {//all single word
            return str.split("\\s+");
        }
        // Text that contains a quote must both begin and end with one, otherwise
        // IllegalArgumentException is thrown.
        if(!str.startsWith("\"") || !str.endsWith("\"")) {
            throw new IllegalArgumentException("faile to parse string: " + str);
        }
        // The outer quotes are removed first, so splitting on quote-whitespace-quote leaves "a b\"
        // \"c" as [a b, c].
        str = str.substring(1, str.length() - 1);
        return str.split("\"\\s+\"");
    }
    /**
     * Separating values string with semicolon. A semicolon (;) character
     * is used to separate multiple entries in a list. The literal
     * semicolon character string (\;) can be used to display a semicolon
     * in the resulting formatted value.
     */
    public static String[] getStringArrayFromSemiColonSeparatedString(String str) {
        // A null input returns null. A blank input returns an empty array rather than one blank
        // entry.
        if(null == str) {
            return null;
        }
        if(str.trim().equals("")) {
            return new String[0];
        }
        List<String> result = new ArrayList<String>();

        StringBuilder sb = new StringBuilder();

        char c;
        int i = 0;
        while(i < str.length()) {
            c = str.charAt(i);
            // Two escapes are handled: "\\" yields one backslash and "\;" yields a literal
            // semicolon. So "a\;b; c" gives [a;b, c].
            if(c == '\\') {
                i++;
                // A backslash as the last character makes this charAt throw
                // StringIndexOutOfBoundsException.
                c = str.charAt(i);
                if(c == '\\') {
                    sb.append("\\");
                    i++;
                }
                else if(c == ';') {
                    sb.append(";");
                    i++;
                }
                else {
                    // Any other character after a backslash keeps the backslash, and i is not
                    // advanced, so that character is read by the next pass; "a\b" stays "a\b".
                    sb.append("\\");
                }
            }
            else if(c == ';') {
                // Ends the current entry. The loop then steps past the semicolon and any following
                // space characters, as judged by Character.isSpaceChar, so "x; y" gives [x, y].
                // Spaces before a semicolon are kept.
                result.add(sb.toString());
                sb = new StringBuilder();
                do {
                    i++;
                } while(i < str.length() && Character.isSpaceChar(str.charAt(i)));
            }
            else {
                sb.append(c);
                i++;
            }
        }
        // The last entry is always added, so "a;" yields [a, ""].
        result.add(sb.toString());
        return result.toArray(new String[result.size()]);
    }

    /**
     * Set relabeling facets for variable
     */
    public static void setVariableRelabeling(VisualizationSpecification spec, String id, Map<String,String> facetMap) {
        // The variable receives a newly built spec through setDisplayFormatChild, and that spec
        // holds only relabelings.
        VariableSpecification variable = ActionHelper.getVariableByID(spec, id);
        variable.setDisplayFormatChild(CreateFormatSpecFromStrMap(facetMap));
    }

    public static void setVariableIndexValueRelabeling(VisualizationSpecification spec, String id, Map<String,Value> facetMap) {
        VariableSpecification variable = ActionHelper.getVariableByID(spec, id);
        variable.setDisplayFormatChild(CreateFormatSpecFromValueMap(facetMap));
    }

    /**
     * Create a format specification from a map of key/value pairs
     */
    public static FormatSpecification CreateFormatSpecFromValueMap(Map<String,Value> facetMap) {
        FormatSpecification labelSpec = new FormatSpecification();

        // Relabelings are added in the map's iteration order. Each maps a key to the Value's
        // display text.
        for(String key : facetMap.keySet()) {
            Value facetVal = facetMap.get(key);
            labelSpec.addRelabeling(new RelabelSpecification(key, facetVal.getValueToDisplay()));
        }

        return labelSpec;
    }

    /**
     * Create a format specification from a map of key/value pairs
     */
    public static FormatSpecification CreateFormatSpecFromStrMap(Map<String,String> facetMap) {
        // Same as the Value-map version, but the map's string is used directly as the new label.
        FormatSpecification labelSpec = new FormatSpecification();
        for(String key : facetMap.keySet()) {
            labelSpec.addRelabeling(new RelabelSpecification(key, facetMap.get(key)));
        }
        return labelSpec;
    }

    /**
     * Ensures the variable has a display format, then fills it from the field's format map if
     * there is one, or from per-type date and time defaults if not. It also sets the pattern used
     * to parse raw date and time input. A null field or variable makes it do nothing.
     */
    public static void updateVariableFormat(SourceVariableSpecification varSpec,DataField data) {
        if(data == null || varSpec == null) return;
        FormatSpecification formatSpec = varSpec.getDisplayFormatChild();
        // The spec is created and attached first, so every later step changes the instance the
        // variable already holds.
        if (formatSpec == null)
        {
            formatSpec = new FormatSpecification();
            varSpec.setDisplayFormatChild(formatSpec);
        }
        // The raw map is handed on as Map<String,String>, so its values must be strings when they
        // are read.
        Map format = data.getFormatMap();
        DataType dataType = data.getDataTypeAsObject();
        // A non-empty map decides the display format, and only the input pattern is set here. For
        // a time field "HHmmss" reads 143005 as 14:30:05.
        if(format != null && !format.isEmpty())
        {
        	FormatUtil.getFormatSpecification(format, formatSpec);
        	if(dataType.isTime())
        	{
        		varSpec.setInputDateFormatPattern("HHmmss");
        	}
        	else if(dataType.isDateTime())
        	{
        		varSpec.setInputDateFormatPattern("yyyyMMddHHmmss");
        	}
        	else if(dataType.isDate())
        	{
        		varSpec.setInputDateFormatPattern("yyyyMMdd");
        	}
        }
        else if(dataType.isTime())
        {
        	varSpec.setInputDateFormatPattern("HHmmss");
        	formatSpec.setBaseFormat(DateTimeType.TIME);
        }
        else if(dataType.isDateTime())
        {
        	varSpec.setInputDateFormatPattern("yyyyMMddHHmmss");
        	formatSpec.setBaseFormat(DateTimeType.DATETIME);
        	formatSpec.setYearAbbreviation(Boolean.FALSE);
        	formatSpec.setDayPadding(Boolean.TRUE);
        	formatSpec.setMonth(MonthRepresentationType.PADDED_NUMBER);
        	
        }
        else if(dataType.isDate())
        {
        	varSpec.setInputDateFormatPattern("yyyyMMdd");
        	formatSpec.setBaseFormat(DateTimeType.DATE);
        	formatSpec.setYearAbbreviation(Boolean.FALSE);
        	formatSpec.setDayPadding(Boolean.TRUE);
        	formatSpec.setMonth(MonthRepresentationType.PADDED_NUMBER);
        }
        
    }
    /**
     * Copies a string map of format keys onto spec, creating a spec if none is given. A null or
     * empty map returns spec unchanged, which may be null. For most properties a missing key sets
     * null and overwrites any earlier value. Only separatorChars and errorCharacter are written
     * solely when present.
     */
    public static FormatSpecification getFormatSpecification(Map<String,String> format, FormatSpecification spec) {

        if(format == null || format.isEmpty()) {
            return spec;
        }
        if(null == spec) {
            spec = new FormatSpecification();
        }
        spec.setPrefix(format.get("prefix"));
        spec.setSuffix(format.get("suffix"));
        spec.setHiddenSeparator(FormatUtil.getBoolean(format.get("hiddenseparator")));

        String separatorChars = format.get("separatorChars");
        if(separatorChars != null) {
            spec.setSeparaterCharacters(separatorChars);
        }

        String errorCharacter = format.get("errorCharacter");
        if(errorCharacter != null) {
            spec.setErrorCharacter(errorCharacter);
        }
        spec.setHiddenSeparator(FormatUtil.getBoolean(format.get("hiddenseparator")));
        spec.setTryStringsAsNumbers(FormatUtil.getBoolean(format.get("tryStringsAsNumbers")));
        // Digit counts must be whole-number text. For example "2" works, while "2.0" makes getInt
        // throw NumberFormatException.
        spec.setMaximumFractionDigits(FormatUtil.getInt(format.get("maximumFractionDigits")));
        spec.setMinimumFractionDigits(FormatUtil.getInt(format.get("minimumFractionDigits")));
        spec.setMaximumIntegerDigits(FormatUtil.getInt(format.get("maximumIntegerDigits")));
        spec.setMinimumIntegerDigits(FormatUtil.getInt(format.get("minimumIntegerDigits")));
        // The "scientific" key is read as a Boolean flag.
        spec.setUseScientific(FormatUtil.getBoolean(format.get("scientific")));
        spec.setNegativesInParentheses(FormatUtil.getBoolean(format.get("negativesInParentheses")));
        spec.setNegativesOutside(FormatUtil.getBoolean(format.get("negativesOutside")));
        // Scaling factor and small value are parsed as doubles, so "1e3" becomes 1000.0.
        spec.setScalingFactor(FormatUtil.getDouble(format.get("scalingFactor")));
        spec.setHideNegatives(FormatUtil.getBoolean(format.get("hideNegatives")));
        spec.setUseGrouping(FormatUtil.getBoolean(format.get("useGrouping")));
        spec.setSmallValue(FormatUtil.getDouble(format.get("small")));
        spec.setBaseFormat(FormatUtil.getDateTimeType(format.get("baseFormat")));
        spec.setDayPadding(FormatUtil.getBoolean(format.get("dayPadding")));
        spec.setDayType(FormatUtil.getDayRepresentationType(format.get("dayType")));
        spec.setHourFormat(FormatUtil.getHourRepresentationType(format.get("hourFormat")));
        spec.setHourPadding(FormatUtil.getBoolean(format.get("hourPadding")));
        spec.setMinutePadding(FormatUtil.getBoolean(format.get("minutePadding")));
        spec.setSecondPadding(FormatUtil.getBoolean(format.get("secondPadding")));
        spec.setShowDay(FormatUtil.getBoolean(format.get("showDay")));
        spec.setShowDayOfWeek(FormatUtil.getBoolean(format.get("showDayOfWeek")));
        spec.setShowEra(FormatUtil.getBoolean(format.get("showEra")));
        spec.setShowHour(FormatUtil.getBoolean(format.get("showHour")));
        spec.setShowMillis(FormatUtil.getBoolean(format.get("showMillis")));
        spec.setShowMinute(FormatUtil.getBoolean(format.get("showMinute")));
        spec.setShowMonth(FormatUtil.getBoolean(format.get("showMonth")));
        spec.setShowQuarter(FormatUtil.getBoolean(format.get("showQuarter")));
        spec.setShowSecond(FormatUtil.getBoolean(format.get("showSecond")));
        spec.setShowWeek(FormatUtil.getBoolean(format.get("showWeek")));
        spec.setShowYear(FormatUtil.getBoolean(format.get("showYear")));
        spec.setYearAbbreviation(FormatUtil.getBoolean(format.get("yearAbbreviation")));
        spec.setDayOfWeekAbbreviation(FormatUtil.getBoolean(format.get("dayOfWeekAbbreviation")));
        spec.setMdyOrder(FormatUtil.getMydOrderType(format.get("mdyOrder")));
        // A missing or unknown monthFormat sets NUMBER rather than null.
        spec.setMonth(FormatUtil.getMonthType(format.get("monthFormat")));
        spec.setQuarterPrefix(format.get("quarterPrefix"));
        spec.setQuarterSuffix(format.get("quarterSuffix"));
        spec.setWeekSuffix(format.get("weekSuffix"));

        return spec;
    }

    private static MdyOrderType getMydOrderType(String mdyOrder) {
        if(mdyOrder == null) {
            return null;
        }
        return MdyOrderType.get(mdyOrder);
    }
    private static HourRepresentationType getHourRepresentationType(String hourFormat) {
        if(hourFormat == null) {
            return null;
        }
        return HourRepresentationType.get(hourFormat);
    }
    private static DayRepresentationType getDayRepresentationType(String dayType) {
        if(dayType == null) {
            return null;
        }
        return EnumeratedType.get(dayType, DayRepresentationType.class);
    }
    public static DateTimeType getDateTimeType(String baseFormat) {
        if(baseFormat == null) {
            return null;
        }
        return EnumeratedType.get(baseFormat, DateTimeType.class);
    }
    private static Double getDouble(String str) {
        if(str == null) {
            return null;
        }
        // Accepts any text Double's constructor parses, such as "1e3" for 1000.0, and throws
        // NumberFormatException otherwise.
        return new Double(str);
    }
    private static ScientificType getScientificType(String str) {
        if(str == null) {
            return null;
        }
        return EnumeratedType.get(str, ScientificType.class);
    }
    private static Integer getInt(String str) {
        if(str == null) {
            return null;
        }
        // "07" gives 7. Text that is not a whole number throws NumberFormatException.
        return new Integer(str);
    }
    private static Boolean getBoolean(String str) {
        if(str == null) {
            return null;
        }
        // Only "true", in any letter case, gives TRUE. "yes" and "1" give FALSE.
        return Boolean.valueOf(str);
    }
    /**
     * Converts a supported value to double and formats it. Null or other types format as 0. A
     * NumberFormatException gives the unformatted text "NaN".
     */
    private static String getNumberFormattedValue(Object value,NumberFormat format) {
        double dvalue = 0;
        try {
            if(value instanceof String) {
                dvalue = StringUtilities.parseDouble((String)value);
            }
            else if(value instanceof Double) {
                dvalue = ((Double)value).doubleValue();
            }
            else if(value instanceof Float) {
                dvalue = ((Float)value).floatValue();
            }
            else if(value instanceof Integer) {
                dvalue = ((Integer)value).intValue();
            }
            return format.format(dvalue);
        }
        catch(NumberFormatException ex) {
            return String.valueOf(Double.NaN);
        }
    }
    /**
     * Matches the text against each constant's toString. Anything else, null included, falls back
     * to NUMBER.
     */
    private static MonthRepresentationType getMonthType(
            String monthFormat) {
        if(MonthRepresentationType.LONG_NAME.toString().equals(monthFormat)) {
            return MonthRepresentationType.LONG_NAME;
        }
        else if(MonthRepresentationType.NUMBER.toString().equals(monthFormat)) {
            return MonthRepresentationType.NUMBER;
        }
        else if(MonthRepresentationType.PADDED_NUMBER.toString().equals(monthFormat)) {
            return MonthRepresentationType.PADDED_NUMBER;
        }
        else if(MonthRepresentationType.SHORT_NAME.toString().equals(monthFormat)) {
            return MonthRepresentationType.SHORT_NAME;
        }
        return MonthRepresentationType.NUMBER;
    }
}
