/*
 * Applies PMML display formats to data fields in two passes. First, process(Document) reads every
 * FieldExtension element and pairs each known DataField with a format name. Then the private
 * overload looks up each name among the children of the first FieldFormats element. For each
 * match, buildFormat turns the format element's attributes into a string-to-string property map,
 * with help from fillTimeMap for time parts and setAttribute for prefix and suffix. It then
 * installs that map on the field as a new DataFieldFormat. The separators map is filled once in
 * the constructor and read by every buildFormat call.
 */
package com.qualara.vis.modelviewer.pmml;

import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.datamodel.common.DataFieldFormat;
import com.qualara.vis.modelviewer.exception.ModelViewerException;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.HourRepresentationType;
import com.qualara.vis.specification.format.MdyOrderType;
import com.qualara.vis.specification.format.MonthRepresentationType;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <code>FormatElementHandler</code> process pmml 'FieldExtension' element to set custom formats to data field.
 */
public class FormatElementHandler extends ElementHandler {
	//	These are the attribute names in the pmml specification
    private static final String SUFFIX_ATTR="suffix";
    private static final String PREFIX_ATTR="prefix";
    private static final String TWO_DIGIT_YEAR_ATTR="twoDigitYear";
    private static final String DECIMAL_PLACES_ATTR="decimalPlaces";
    private static final String WIDTH_ATTR="width";
    private static final String PADDED_HMS_ATTR="paddedHMS";

    // These are the attribute values in the pmml specification
    private static final String D_MONTHNAME_Y="D-monthName-Y";
	private static final String Y_M_D = "Y-M-D";
	private static final String D_M_Y = "D-M-Y";
	private static final String M_D_Y = "M-D-Y";

	// These are the separators used in the pmml specification
	// They map to Java number format decimal and grouping separators
    private static final String DEFAULT_ACTUAL_FORMAT=".,/.";
    private static final String POINT = ".";
    private static final String COMMA = ",";
    private static final String SPACE = " ";
    private static final String COLON = ":";
    private static final String DASH = "-";
    private static final String SLASH = "/";
    /**
     * Translates PMML symbol names into the single character written into the separator string; a
     * name that is not a key yields null, so the default stays in place.
     */
    private Map<String, String> separators = new HashMap<String, String>();
    
    /**
     * @param dataModel
     */
    public FormatElementHandler(DataModel dataModel) {
        super(dataModel);

        // set up separators map
        separators.put("none", POINT);
        separators.put("period", POINT);
        separators.put("comma", COMMA);
        separators.put("space", SPACE);
        separators.put("colon", COLON);
        separators.put("dash", DASH);
        separators.put("slash", SLASH);
        separators.put("local", POINT);
    }
    
    /**
     * Collects field-to-format pairs first, so the FieldFormats lookup only runs when at least one
     * extension names a field the data model knows.
     */
    public void process(Document document) throws ModelViewerException {
        NodeList nodeList = document.getElementsByTagName("FieldExtension");
        
        if (nodeList == null || nodeList.getLength() == 0) {
            return;
        } else {
            // map data field to format name
            Map<DataField, String> formats = new HashMap<DataField, String>();
            
            DataField field = null;

            for (int i = 0; i < nodeList.getLength(); i++) {
                // The cast relies on getElementsByTagName returning only element nodes.
                Element extElement = (Element) nodeList.item(i);
               
                String fieldName = extElement.getAttribute("name");
                field = dataModel.getDataField(fieldName);

                // Extensions for fields the data model does not know are skipped without error.
                if (field == null) {
                    continue;
                }

                String formatName = extElement.getAttribute("formatName");
            
                // A field named by several extensions keeps the format name from the last one in
                // document order.
                formats.put(field, formatName);
            }
            
            if (!formats.isEmpty()) {
                process(document, formats);
            }
        }
    }
    
    /**
     * Apply the formats of the pmml 'FieldFormats' element to the data fields.
     * 
     * @param document pmml document
     * 
     * @param formats format map
     */
    private void process(Document document, Map<DataField, String> formats) {
        // Only the first FieldFormats element is searched; any further ones are ignored.
        NodeList nodeList = document.getElementsByTagName("FieldFormats");

        if (nodeList == null || nodeList.getLength() == 0) {
            return;
        } else {
            Element fieldFormatsElement = (Element) nodeList.item(0);
            
            NodeList formatNodeList = fieldFormatsElement.getChildNodes();
            
            if (formatNodeList == null || formatNodeList.getLength() == 0) {
                return;
            } else {
            	for (Map.Entry<DataField, String> entry : formats.entrySet()) {
            		DataField dataField = entry.getKey();
            		String formatName = entry.getValue();

            		Element formatElement = null;

            		// Linear scan of the child nodes for each field; text and comment nodes are
            		// skipped because only elements carry a name attribute.
            		for (int i = 0; i < formatNodeList.getLength(); i++) {
            			Node node = formatNodeList.item(i);

            			if (!(node instanceof Element)) {
            				continue;
            			} else {
            				formatElement = (Element) node;
            				String name = formatElement.getAttribute("name");
                            
            				if (formatName.equals(name)) {
            					break;
            				} else {
            					// Resetting to null on a mismatch means that if the loop ends
            					// without a break, nothing is passed to buildFormat; when names
            					// repeat, the first matching element wins.
            					formatElement = null;
            				}
            			}
            		}

            		// A format name with no matching definition leaves the field's current format
            		// untouched.
            		if (formatElement != null) {
            			buildFormat(formatElement, dataField);
            		}
            	}
            }
        }
    }

    /**
     * Build a format for a data field.
     * 
     * @param element a format element
     * 
     * @param dataField a data field
     */
    private void buildFormat(Element element, DataField dataField) {
    	
        final String nodeName = element.getNodeName();
        
        if (nodeName == null) {
            return;
        }
        
        Map<String, String> customProperties = new HashMap<String, String>();
        // formatType drives both the scientific flag below and, for DateFormat and TimeFormat, the
        // layout entries.
        String formatType = element.getAttribute("formatType");

       
		// Start from the default separators and replace those the element defines
        StringBuffer actualFormat = new StringBuffer(DEFAULT_ACTUAL_FORMAT);

        // Each symbol attribute is translated through the separators map, and an absent or unknown
        // name finds no entry. Example: decimalSymbol 'comma', groupingSymbol 'period' and
        // separator 'dash' turn '.,/.' into ',.--'.
        String decimalSeparator = separators.get(element.getAttribute("decimalSymbol"));
        String groupingSeparator = separators.get(element.getAttribute("groupingSymbol"));
        String decimalPadding = separators.get(element.getAttribute("separator"));
        // Positions 2 and 3 are read from the same 'separator' attribute, so when it is mapped
        // they end up equal.
        String timePadding = separators.get(element.getAttribute("separator")); 

        if (null != decimalSeparator) {
        	actualFormat.replace(0, 1, decimalSeparator);
        }

        if (null != groupingSeparator) {
        	actualFormat.replace(1, 2, groupingSeparator);
        }

        if (null != decimalPadding) {
        	actualFormat.replace(2, 3, decimalPadding);
        }

        if (null != timePadding) {
        	actualFormat.replace(3, 4, timePadding);
        }

        customProperties.put("separatorChars", actualFormat.toString());
        
        String eng = "false";
        // Case-insensitive check; any other formatType, including the date layouts, gives 'false'.
        if ("scientific".equalsIgnoreCase(formatType)) {
            eng="true";
        }
        customProperties.put("scientific", eng);
        
		// Add the suffix and or prefix field on decorated format type
        if ("DecoratedFormat".equals(nodeName)) {
            // Decorated formats add only prefix and suffix on top of the separator and scientific
            // entries set above.
            setAttribute(element, SUFFIX_ATTR, customProperties);
            setAttribute(element, PREFIX_ATTR, customProperties);
        } 
        
		// Need to specify if the format is date, time or date/time in addition to the date/time format
        else if ("DateFormat".equals(nodeName)) {
            NodeList timeNodes = element.getChildNodes();
            
			// Assume false by default
            boolean hasTime = false;
            
            if (timeNodes != null && timeNodes.getLength() > 0) {

            	// Get the first element child, it is a time node
            	for (int j = 0; j < timeNodes.getLength(); j++) {

            		Node node = timeNodes.item(j);

            		if (node instanceof Element) {

            			// Add time information for the daytime format.
            			fillTimeMap((Element) node, customProperties);

						hasTime = true;

						// Break out after the first node is found
            			break;
            		}
            	}

            }
            
            if (hasTime) {
				// A DateFormat without an element child gets DATE and no time entries at all.
				customProperties.put("baseFormat", DateTimeType.DATETIME.toString());
            } else {
				customProperties.put("baseFormat", DateTimeType.DATE.toString());
            }
            
			// Add the formatting information
            if (D_MONTHNAME_Y.equals(formatType)) {
            	customProperties.put("mdyOrder", MdyOrderType.DAY_MONTH_YEAR.toString());
            	customProperties.put("monthFormat", MonthRepresentationType.SHORT_NAME.toString());
            	customProperties.put("dayPadding", Boolean.TRUE.toString());
            } else if (Y_M_D.equals(formatType)) {
            	customProperties.put("mdyOrder", MdyOrderType.YEAR_MONTH_DAY.toString());
            	customProperties.put("dayPadding", Boolean.TRUE.toString());
            	customProperties.put("monthFormat", MonthRepresentationType.PADDED_NUMBER.toString());
            } else if (D_M_Y.equals(formatType)) {
            	customProperties.put("mdyOrder", MdyOrderType.DAY_MONTH_YEAR.toString());
            	customProperties.put("dayPadding", Boolean.TRUE.toString());
            	customProperties.put("monthFormat", MonthRepresentationType.PADDED_NUMBER.toString());
            } else if (M_D_Y.equals(formatType)) {
            	customProperties.put("mdyOrder", MdyOrderType.MONTH_DAY_YEAR.toString());
            	customProperties.put("dayPadding", Boolean.TRUE.toString());
            	customProperties.put("monthFormat", MonthRepresentationType.PADDED_NUMBER.toString());
            } else if ("dayName".equals(formatType)) {
            	customProperties.put("showDayOfWeek", Boolean.TRUE.toString());
            	customProperties.put("dayOfWeekAbbreviation", Boolean.FALSE.toString());
            	customProperties.put("showMonth", Boolean.FALSE.toString());
            	customProperties.put("showDay", Boolean.FALSE.toString());
            	customProperties.put("showYear", Boolean.FALSE.toString());
            } else if ("monthName".equals(formatType)) {
            	customProperties.put("showMonth", Boolean.TRUE.toString());
            	customProperties.put("showDay", Boolean.FALSE.toString());
            	customProperties.put("showYear", Boolean.FALSE.toString());
            	customProperties.put("monthFormat", MonthRepresentationType.LONG_NAME.toString());
            } else if ("monthName-Y".equals(formatType)) {
            	customProperties.put("showMonth", Boolean.TRUE.toString());
            	customProperties.put("showDay", Boolean.FALSE.toString());
            	customProperties.put("showYear", Boolean.TRUE.toString());
            	customProperties.put("monthFormat", MonthRepresentationType.LONG_NAME.toString());
            } else if ("W-Y".equals(formatType)) {
            	customProperties.put("showMonth", Boolean.FALSE.toString());
            	customProperties.put("showDay", Boolean.FALSE.toString());
            	customProperties.put("showYear", Boolean.TRUE.toString());
            	customProperties.put("showWeek", Boolean.TRUE.toString());
            	customProperties.put("weekSuffix", "WK");
            } else if ("Q-Y".equals(formatType)) {
            	customProperties.put("showMonth", Boolean.FALSE.toString());
            	customProperties.put("showDay", Boolean.FALSE.toString());
            	customProperties.put("showYear", Boolean.TRUE.toString());
            	customProperties.put("showQuarter", Boolean.TRUE.toString());
            	customProperties.put("quarterPrefix", "Q");
            }
            
        	// Stored for every DateFormat, whatever its formatType.
        	customProperties.put("yearAbbreviation", element.getAttribute(TWO_DIGIT_YEAR_ATTR));
        	
        } 
        
        // No date, just a time stamp
        else if ("TimeFormat".equals(nodeName)) {
        	// A standalone time format keeps the TIME baseFormat written by fillTimeMap.
        	fillTimeMap(element, customProperties);
        } 
        
        // Number format
        else if ("NumberFormat".equals(nodeName)) {

        	// Both attributes go through Integer.parseInt, so a missing or non-numeric width or
        	// decimalPlaces throws NumberFormatException, which this method does not catch.
        	int width =  Integer.parseInt(element.getAttribute(WIDTH_ATTR));
        	String decimalPlacesStr = element.getAttribute(DECIMAL_PLACES_ATTR);
        	int decimalPlaces = Integer.parseInt(decimalPlacesStr);
        	// Example: width 8 and decimalPlaces 2 give 8 - 2 = 6, then 5 after the decimal point
        	// is reserved below; the fraction digits are then fixed at exactly 2.
        	int maximumIntegerDigits = (width - decimalPlaces);
        	
        	/*
        	 * If there are decimal places we must subtract an additional space for the
        	 * decimal point.
        	 */
        	if (decimalPlaces > 0) {
        		maximumIntegerDigits--;
        		customProperties.put("maximumFractionDigits", decimalPlacesStr);
        		customProperties.put("minimumFractionDigits", decimalPlacesStr);
        	}

        	// A width that leaves no room sets no integer-digit limit. Example: width 3 and
        	// decimalPlaces 2 give 3 - 2 - 1 = 0.
        	if (maximumIntegerDigits > 0) {
        		customProperties.put("maximumIntegerDigits", String.valueOf(maximumIntegerDigits));
        	}
        } 

        // Create a DataFieldFormat using the information found above
        DataField field = dataField;
        // Every element that reaches this point replaces the field's format. An unrecognised node
        // name still gets a format, carrying only the separator and scientific entries.
        field.setFormat(new DataFieldFormat(customProperties));
    }
    
    /**
     * Add time stamp format properties to a format map.
     *
     * @param element
     * @param customProperties
     */
    private void fillTimeMap(Element element, Map<String, String> customProperties) {
    	// A single paddedHMS attribute sets the padding for hours, minutes and seconds alike.
    	String hms = element.getAttribute(PADDED_HMS_ATTR);
    	customProperties.put("hourPadding", hms);
    	customProperties.put("minutePadding", hms);
    	customProperties.put("secondPadding", hms);
    	customProperties.put("baseFormat", DateTimeType.TIME.toString());
    	// The hour format is always 24-hour, whatever the element says.
    	customProperties.put("hourFormat", HourRepresentationType.AS_24.toString());
    	String formatType = element.getAttribute("formatType");        	
    	// Any other formatType leaves all three show flags unset.
    	if ("H-M-S".equals(formatType)){
        	customProperties.put("showHour", Boolean.TRUE.toString());
        	customProperties.put("showMinute", Boolean.TRUE.toString());
        	customProperties.put("showSecond", Boolean.TRUE.toString());
        } else if ("M-S".equals(formatType)){
        	customProperties.put("showHour", Boolean.FALSE.toString());
        	customProperties.put("showMinute", Boolean.TRUE.toString());
        	customProperties.put("showSecond", Boolean.TRUE.toString());
        } else if ("H-M".equals(formatType)){
        	customProperties.put("showHour", Boolean.TRUE.toString());
        	customProperties.put("showMinute", Boolean.TRUE.toString());
        	customProperties.put("showSecond", Boolean.FALSE.toString());
        } 
    }

    /**
     * Extract an attribute from an <code>Element</code> and store it in
     * the a format map.
     * 
     * @param element
     * @param name
     * @param customProperties
     */
    private void setAttribute(Element element, String name, Map<String, String> customProperties) {
        // The null check only guards the put; any other value getAttribute returns is stored under
        // the attribute's own name.
        String value = element.getAttribute(name);

        if (value != null) {
            customProperties.put(name, value);
        }
    }
}
