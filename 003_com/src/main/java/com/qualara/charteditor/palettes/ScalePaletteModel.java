/*
 * Edits the scale settings of one chart axis. It reads them from a chart specification and from
 * rendered item info into an attribute map, loads that map into fields, and writes edited values
 * back into the specification. fillAttributeHolder collects format, scale and data bounds, tick
 * spacing and the dimension, scale and tick settings. loadData resets to defaults, parses the map
 * and snapshots key flags through cacheData. apply writes margins, scale method, min/max ranges in
 * an interval domain, origin, tick delta and the origin guide line, each behind an update flag,
 * then repeats margins and min/max for matching dimensions in the other coordinate sets.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.factory.ItemPickHelper;
import com.qualara.charteditor.util.AxisUtil;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.DataValue;
import com.qualara.charteditor.util.ElementUtil;
import com.qualara.charteditor.util.ExtensionResolver;
import com.qualara.charteditor.util.MinMaxVal;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.DurationUnitType;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.ScaleMethodType;
import com.qualara.vis.specification.dimension.ScaleSpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.domain.RangeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.PositionModifierType;
import com.qualara.vis.specification.guide.LineGuideSpecification;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the model for the Scale palette. Axis data manipulation is
 * covered here.
 */

public class ScalePaletteModel extends PaletteModel {
	/**
	 * Codes kept in m_scaleType; loadData also stores -1 there when the method attribute is
	 * present but is not a ScaleMethodType.
	 */
	static final int SCALE_LINEAR = 0;
	static final int SCALE_LOG = 1;
	static final int SCALE_POWER = 2;
	
	/**
	 * Keys of the attribute map that fillAttributeHolder fills and that loadData and apply read
	 * back, so both sides must use the same constants.
	 */
	static final String MAX_CUSTOM_KEY = "maxCustom";
	static final String MIN_CUSTOM_KEY = "minCustom";
	static final String MAX_DATA_KEY = "maxData";
	static final String MIN_DATA_KEY = "minData";
	static final String UPPER_MAPPING_KEY = "upperMapping";
	static final String LOWER_MAPPING_KEY = "lowerMapping";
	static final String UPPER_MARGIN_KEY = "upperMargin";
	static final String LOWER_MARGIN_KEY = "lowerMargin";
	static final String METHOD_KEY = "method";
	static final String ROLE_KEY = "role";
	static final String BASE_KEY = "base";
	static final String ORIGIN_KEY = "origin";
	static final String DELTA_KEY = "delta";
	/**
	 * Holds the tick spacing that fillAutoDelta derives from evenly spaced ticks, as a string;
	 * loadData turns the value "~" into NaN.
	 */
	static final String AUTO_DELTA_KEY = "auto_delta";
	static final String ORIGIN_LINE_KEY = "origin_line";

	/**
	 * Set from ROLE_KEY in loadData; apply compares it with "y", and the origin line code selects
	 * the x, y or z line from it.
	 */
	String m_axisRole;
	EditorInfo m_editorInfo;
	boolean m_isSplomChart;

	// main scale options
	boolean m_isMaxAuto, m_isMinAuto;
	String m_maxMargin, m_minMargin;
	DataValue m_maxCustom, m_minCustom;
	DataValue m_maxData, m_minData;
	/**
	 * Parsed from METHOD_KEY; stays SCALE_LINEAR when the map has no method.
	 */
	int m_scaleType = SCALE_LINEAR;
	/**
	 * Both come from BASE_KEY: m_base for log methods and m_exponent for power methods; an empty
	 * string means the stored base was not a Double.
	 */
	String m_base, m_exponent;
	boolean m_isLogSafe, m_isPowerSafe;

	// lower scale options
	boolean m_isAutoIncrement = true;
	double m_customIncrement;
	/**
	 * Keeps its previous value when AUTO_DELTA_KEY is absent, because initialize does not reset
	 * it.
	 */
	double m_autoDelta = 1;

	// advanced scale options
	boolean m_isAutoOrigin = true;
	DataValue m_customOrigin;
	boolean m_showLineOrigin;

	/**
	 * Recomputed by checkStackBar on every loadData.
	 */
	boolean m_isStackBarOrArea;
	boolean m_isDateAxis = false;

	/**
	 * Stays null until loadData runs on a date axis, when it takes the scale minimum; obtainDomain
	 * and applyOriginChanges read its value on date axes.
	 */
	DataValue m_defaultAutoDateOrigin;
	DataValue m_defaultAutoNumOrigin = DataValue.createString("0");

	/**
	 * Holds the domain last returned by obtainDomain in applyMinMaxChange; checkRangeByOrigin
	 * reads it through findDefaultRangeSpec and getLowestMin, so origin checks act on the most
	 * recently edited dimension.
	 */
	IntervalDomainSpecification m_domainSpec = null;

	// values saved at load time to detect changes
	boolean m_isMaxAutoSaved;
	boolean m_isMinAutoSaved;
	boolean m_isAutoIncrementSaved;
	boolean m_isAutoOriginSaved;
	String m_maxMarginSaved;
	String m_minMarginSaved;
	boolean m_showLineOriginSaved;
	boolean m_isLogSafeSaved;
	boolean m_isPowerSafeSaved;

	public void setEditorInfo(EditorInfo editorInfo) {
		m_editorInfo = editorInfo;
	}

	/**
	 * Sets all elements to initial defaults. This is called before reading in
	 * the new properties of a selected chart element.
	 */
	void initialize() {
		// Values missing from the attribute map keep these defaults after loadData;
		// m_showLineOrigin, m_autoDelta and m_isDateAxis are not reset here and carry over from
		// the previous load.
		m_isMaxAuto = true;
		m_isMinAuto = true;
		m_maxMargin = "0";
		m_minMargin = "0";
		m_maxCustom = null;
		m_minCustom = null;
		m_maxData = null;
		m_minData = null;
		m_scaleType = SCALE_LINEAR;
		m_base = "10";
		m_exponent = "0.5";
		m_isLogSafe = true;
		m_isPowerSafe = true;
		m_isAutoIncrement = true;
		m_customIncrement = 0;
		m_isAutoOrigin = true;
		m_customOrigin = null;

		m_defaultAutoNumOrigin = DataValue.createString("0");
		m_defaultAutoDateOrigin = null; // initialize when we know axis is date
										// format
	}

	public void cacheData() {
		// apply compares the auto-increment, auto-origin and origin-line flags with these copies,
		// so a toggle the user did not change leaves the specification untouched.
		m_isMaxAutoSaved = m_isMaxAuto;
		m_isMinAutoSaved = m_isMinAuto;
		m_isAutoIncrementSaved = m_isAutoIncrement;
		m_isAutoOriginSaved = m_isAutoOrigin;
		m_maxMarginSaved = m_maxMargin;
		m_minMarginSaved = m_minMargin;
		m_showLineOriginSaved = m_showLineOrigin;
		m_isLogSafeSaved = m_isLogSafe;
		m_isPowerSafeSaved = m_isPowerSafe;
	}

	/**
	 * Parses all properties from our abstract AttributeHolder into the model.
	 * We have a single point of selection here, so we can directly pick up the
	 * one set of attributes.
	 */
	@Override
	void loadData() {
		// Defaults come first so that each attribute below only overrides what the map actually
		// holds.
		initialize();

		HashMap attrs = attributeHolder.getMap();
		Object value = null;
		value = attrs.get(ROLE_KEY);
		if (value != null)
			m_axisRole = value.toString();

		value = attrs.get(UPPER_MAPPING_KEY);
		if (value != null && value instanceof Boolean)
			m_isMaxAuto = ((Boolean) value).booleanValue();
		value = attrs.get(LOWER_MAPPING_KEY);
		if (value != null && value instanceof Boolean)
			m_isMinAuto = ((Boolean) value).booleanValue();

		value = attrs.get(UPPER_MARGIN_KEY);
		if (value != null) {
			if (value instanceof Length) {
				// Margins arrive as Length objects and are cut to an int, so a margin of 5.7 shows
				// as "5"; any other non-null type gives an empty string.
				m_maxMargin = String.valueOf((int) ((Length) value).getValue());
			} else
				m_maxMargin = "";
		}
		value = attrs.get(LOWER_MARGIN_KEY);
		if (value != null) {
			if (value instanceof Length) {
				m_minMargin = String.valueOf((int) ((Length) value).getValue());
			} else
				m_minMargin = "";
		}

		// getValueFromMap never returns null, so these fields always hold a DataValue, possibly
		// one with an empty string.
		m_maxCustom = getValueFromMap(attrs, MAX_CUSTOM_KEY);
		m_minCustom = getValueFromMap(attrs, MIN_CUSTOM_KEY);
		m_maxData = getValueFromMap(attrs, MAX_DATA_KEY);
		m_minData = getValueFromMap(attrs, MIN_DATA_KEY);

		// The scale method picks the type, and whether the log or power variant is the safe one
		// sets the matching safe flag.
		value = attrs.get(METHOD_KEY);
		if (value != null) {
			if (value instanceof ScaleMethodType) {
				ScaleMethodType method = (ScaleMethodType) value;
				if (method == ScaleMethodType.LOG_SAFE
						|| method == ScaleMethodType.LOG) {
					m_scaleType = SCALE_LOG;
					// For log methods BASE_KEY is the log base; the power branch below reads the
					// same key as the exponent.
					value = attrs.get(BASE_KEY);
					if (value != null) {
						if (value instanceof Double) {
							m_base = value.toString();
						} else
							m_base = "";
					}
					m_isLogSafe = method == ScaleMethodType.LOG_SAFE;
				} else if (method == ScaleMethodType.POWER_SAFE
						|| method == ScaleMethodType.POWER) {
					m_scaleType = SCALE_POWER;
					value = attrs.get(BASE_KEY);
					if (value != null) {
						if (value instanceof Double) {
							m_exponent = value.toString();
						} else
							m_exponent = "";
					}
					m_isPowerSafe = method == ScaleMethodType.POWER_SAFE;
				} else if (method == ScaleMethodType.LINEAR) {
					m_scaleType = SCALE_LINEAR;
				}
			} else {
				// A method value of another type gives scale type -1 and blanks both base and
				// exponent.
				m_scaleType = -1;
				m_base = "";
				m_exponent = "";
			}
		}

		// Any stored delta switches to a custom increment; a delta that is not a Double becomes
		// NaN.
		value = attrs.get(DELTA_KEY);
		if (value != null) {
			m_isAutoIncrement = false;
			if (value instanceof Double) {
				m_customIncrement = ((Double) value).doubleValue();
			} else
				m_customIncrement = Double.NaN;
		}

		// The value is parsed as a numeric string, such as "5.0" written by fillAutoDelta.
		value = attrs.get(AUTO_DELTA_KEY);
		if (value != null) {
			if (!value.equals("~")) {
				m_autoDelta = Double.parseDouble((String) value);
			} else
				m_autoDelta = Double.NaN;
		}

		m_customOrigin = getValueFromMap(attrs, ORIGIN_KEY);

		// On a date axis the scale minimum becomes the default origin the first time it is needed.
		if (m_isDateAxis && m_defaultAutoDateOrigin == null)
			m_defaultAutoDateOrigin = getValueFromMap(attrs, "minCustom");

		// An empty origin string, produced by getValueFromMap for a missing or "~" origin, means
		// auto origin, and the shown origin falls back to the date or numeric default.
		m_isAutoOrigin = m_customOrigin.toString().equals("");
		if (m_isAutoOrigin) {
			if (m_isDateAxis) {
				m_customOrigin = m_defaultAutoDateOrigin;
			} else
				m_customOrigin = m_defaultAutoNumOrigin;
		}

		// A present value that is not a Boolean turns the line off.
		value = attrs.get(ORIGIN_LINE_KEY);
		if (value != null)
			m_showLineOrigin = value instanceof Boolean
					&& ((Boolean) value).booleanValue();

		GraphSpecification gs = TrinityUtil.getGraphSpec(m_editorInfo
				.getVisualizationSpecification());
		// fillAutoDelta reads this flag, so it holds whatever the most recent loadData set.
		m_isSplomChart = TrinityUtil.isSPLOMChart(gs);

		checkStackBar();
		// The snapshot must come after every field is parsed, so that apply can detect later
		// edits.
		cacheData();
	}

	@Override
	void fillAttributeHolder(ISelectedItem selectedItem, AbstractSpecification spec) {
		// Item info is consulted only when an item is selected; otherwise format stays null and
		// origin values are parsed as numbers.
		AxisSpecification axis = AxisUtil.getAxisNodeBy(spec, false);
		String format = null;
		HashMap attributeMap = new HashMap();
		if (selectedItem != null) {
			try {
				// A visible axis is looked up in the baseline space; a hidden one is looked up
				// with a null space.
				boolean visible = ElementUtil.isVisible(axis, "");
				String spaceToCheck = null;
				if (visible) {
					spaceToCheck = "baseline";
				}
				ItemInfo itemInfo = ItemPickHelper.getInstance()
						.getItemInfoById(axis.getId(), spaceToCheck, m_editorInfo);
				if (itemInfo != null) {
					format = fillFromEditInfo(itemInfo, attributeMap);
				}
			} catch (Exception e) {
				// A failed lookup is only traced, and the specification values below are still
				// filled in.
				CETracer.printStackTrace();
			}
		}

		// Runs after fillFromEditInfo, so fillOrigin sees the date flag and format set there.
		fillFromInternalData(axis, attributeMap, format);
		// The role comes from the map just filled, so the origin line checked belongs to this
		// axis.
		LineGuideSpecification line = getLineAtOrigin((String) attributeMap
				.get(ROLE_KEY));
		attributeMap.put(ORIGIN_LINE_KEY, ElementUtil.getVisible(line));
		attributeHolder.addAttributeMap(attributeMap);
	}

	/**
	 * Returns the property data from a properties Map, and sets the stored
	 * string to '' if the value is null or the default '~' returning '', which
	 * always indicates the default.
	 */
	DataValue getValueFromMap(HashMap attrs, String value) {
		// Never returns null: a missing entry, a null payload or the default "~" all become an
		// empty-string DataValue, which callers test with toString().equals("").
		DataValue dv = (DataValue) attrs.get(value);
		if (dv != null && dv.getValue() != null) {
			if (dv.toString().equals("~")) {
				dv = DataValue.createString("");
			}
		} else
			dv = DataValue.createString("");
		return dv;
	}

	String getAxisRole() {
		return m_axisRole;
	}

	EditorInfo getEditorInfo() {
		return m_editorInfo;
	}

	private String fillFromEditInfo(ItemInfo itemInfo, HashMap attrs) {
		String format = null;
		// A non-null format pattern marks a date axis; it also drives how each bound is parsed
		// below.
		format = (String) itemInfo.get(ItemInfo.FORMAT_PATTERN_KEY);

		// Date typed axis found if valid, non-null format string
		m_isDateAxis = format != null ? true : false;

		// Scale bounds go to the custom keys and data bounds to the data keys.
		fillValueFromItemInfo(itemInfo, ItemInfo.SCALE_MINIMUM_KEY, attrs,
				MIN_CUSTOM_KEY, format);
		fillValueFromItemInfo(itemInfo, ItemInfo.SCALE_MAXIMUM_KEY, attrs,
				MAX_CUSTOM_KEY, format);
		fillValueFromItemInfo(itemInfo, ItemInfo.DATA_MINIMUM_KEY, attrs,
				MIN_DATA_KEY, format);
		fillValueFromItemInfo(itemInfo, ItemInfo.DATA_MAXIMUM_KEY, attrs,
				MAX_DATA_KEY, format);

		fillAutoDelta(attrs, itemInfo, format);

		return format;
	}

	private void fillAutoDelta(HashMap attrs, ItemInfo itemInfo, String format) {
		Object value;
		// Only runs when the ticks list is an Object array and the chart is not a SPLOM chart.
		value = itemInfo.getAll().get(ItemInfo.ALL_TICKS_KEY);
		if (value instanceof Object[] && !m_isSplomChart) {
			Object[] ticks = (Object[]) value;
			double delta = 0;
			double value2 = 0;
			double last = 0;
			double last2 = 0;
			boolean evenlySpaced = true;

			// Each pass saves the previous delta and tick before computing new ones. Ticks 0, 5,
			// 10, 15 give deltas 0, 5, 5, 5, so every comparison matches and "5.0" is stored.
			for (int i = 0; i < ticks.length; i++) {
				last = delta;
				last2 = value2;

				// only numeric ticks are checked for even spacing
				if (!m_isDateAxis) {
					// Ticks that are neither Double nor String are skipped without changing the
					// running values.
					if (ticks[i] instanceof Double) {
						value2 = ((Double) ticks[i]).doubleValue();
					} else if (ticks[i] instanceof String)
						value2 = Double.parseDouble((String) ticks[i]);
					else
						continue;
					// On the first tick the delta is measured from zero, so it is not meaningful.
					delta = value2 - last2;

					// Checking starts at the third tick, when both deltas come from real tick
					// pairs; numeric spacing must match exactly. Ticks 0, 5, 11 give deltas 5 and
					// 6 and stop the loop.
					if (i > 1) {
						if (m_isDateAxis) {
							evenlySpaced = Math.abs(delta - last) < last * .03;
						} else
							evenlySpaced = delta == last;
					}
					if (!evenlySpaced)
						break;
				}
			}
			// Only evenly spaced ticks store AUTO_DELTA_KEY; otherwise the key stays absent and
			// loadData keeps the previous auto delta.
			if (evenlySpaced) {
				String strValue;
				if (m_isDateAxis)
					strValue = String.valueOf((int) delta);
				else
					strValue = String.valueOf(delta);
				attrs.put(AUTO_DELTA_KEY, strValue);
			}
		}
	}

	private void fillValueFromItemInfo(ItemInfo itemInfo, ItemInfo.Key key,
			HashMap attrs, String customKey, String format) {
		DataValue dv;
		// Null or empty strings add nothing, so getValueFromMap later reports the key as the empty
		// default.
		String value = (String) itemInfo.get(key);
		if (value != null && value.length() > 0) {
			// if we have a format string, construct a datetime object
			// with it; else, let DataValue handle finding numeric
			if (format != null) {
				dv = DataValue.createValue(value, format);
			} else {
				dv = DataValue.createNumber(value);
			}
			attrs.put(customKey, dv);
		}
	}

	private void fillFromInternalData(AxisSpecification axis, HashMap attrs,
			String format) {
		// Only non-null values are put, so absent settings leave the defaults from initialize in
		// place.
		DimensionSpecification dim = (DimensionSpecification) axis.getParent();
		Object value = null;
		value = TrinityUtil.getRoleByDimension(dim);
		if (value != null)
			attrs.put(ROLE_KEY, value);
		value = dim.getNiceUpperMapping();
		if (value != null)
			attrs.put(UPPER_MAPPING_KEY, value);
		value = dim.getNiceLowerMapping();
		if (value != null)
			attrs.put(LOWER_MAPPING_KEY, value);

		value = dim.getUpperMargin();
		if (value != null)
			attrs.put(UPPER_MARGIN_KEY, value);
		value = dim.getLowerMargin();
		if (value != null)
			attrs.put(LOWER_MARGIN_KEY, value);

		// Method, base and origin are read only when the dimension has a scale child.
		ScaleSpecification scale = dim.getScaleChild();
		if (scale != null) {
			value = scale.getMethod();
			if (value != null)
				attrs.put(METHOD_KEY, value);
			value = scale.getBase();
			if (value != null)
				attrs.put(BASE_KEY, value);

			fillOrigin(attrs, scale, format);
		}
		// A delta is present only for a custom tick increment, which loadData uses to turn auto
		// increment off.
		if (axis != null && axis.getMajorTickChild() != null) {
			value = axis.getMajorTickChild().getDelta();
			if (value != null)
				attrs.put(DELTA_KEY, value);
		}
	}

	private void fillOrigin(HashMap attrs, ScaleSpecification scale,
			String format) {
		com.qualara.vis.specification.DataValue value;
		// A date origin is parsed with the axis format; any other origin is parsed as a number.
		value = scale.getOrigin();
		if (value != null) {
			DataValue dv = null;
			if (m_isDateAxis && format != null) {
				dv = DataValue.createValue(value.toString(), format);
			} else
				dv = DataValue.createNumber(value.toString());
			attrs.put(ORIGIN_KEY, dv);
		}
	}

	public void apply(HashMap map, AbstractSpecification spec,
			boolean[] updateFlags) {
		// Each block is gated by one updateFlags slot: 4 for margins, 6 for the method, 0 for
		// mappings, bounds and origin, 5 for the origin line; tick delta is applied on every call.
		AxisSpecification axis = AxisUtil.getAxisNodeBy(spec, false);
		DimensionSpecification dim = (DimensionSpecification) axis.getParent();
		if (axis != null && dim != null) {
			ScaleSpecification scale = dim.getScaleChild();

			if (updateFlags[4]) {
				applyChange(map, dim, UPPER_MARGIN_KEY);
				applyChange(map, dim, LOWER_MARGIN_KEY);
			}
			if (updateFlags[6]) {
				applyMethodChanges(map, scale, dim);
			}
			if (updateFlags[0]) {
				// For a simple histogram y axis, no new domain is created unless a custom bound
				// was entered.
				boolean forceMinMax = TrinityUtil
						.isSimpleHistogramChart(TrinityUtil
								.getGraphSpec(spec))
						&& m_axisRole.equals("y");

				// The mapping flag is written first and then read back, so the min/max change uses
				// the value that is now in the spec.
				applyChange(map, dim, LOWER_MAPPING_KEY);
				Boolean izminAuto = dim.getNiceLowerMapping();
				applyMinMaxChange(map, dim, izminAuto, MIN_CUSTOM_KEY,
						forceMinMax);

				applyChange(map, dim, UPPER_MAPPING_KEY);
				Boolean izmaxAuto = dim.getNiceUpperMapping();
				applyMinMaxChange(map, dim, izmaxAuto, MAX_CUSTOM_KEY,
						forceMinMax);

				// A union domain is set only when both ends are automatic.
				if (izminAuto && izmaxAuto) {
					dim.setUnionDomain(Boolean.TRUE);
				} else
					dim.setUnionDomain(Boolean.FALSE);
				// Must follow both min/max changes, because checkRangeByOrigin reads the
				// m_domainSpec they leave behind.
				applyOriginChanges(map, dim.getScaleChild(), dim, axis);
			}

			MajorTicksSpecification tick = axis.getMajorTickChild();
			// The auto flag comes from the model field, not the map; the delta is cleared only
			// when auto was turned on in this edit, and a custom delta on a date axis is measured
			// in days.
			if (m_isAutoIncrement) {
				if (m_isAutoIncrement != m_isAutoIncrementSaved && tick != null)
					tick.setDelta(null);
			} else if (tick != null) {
				applyChange(map, tick, DELTA_KEY);
				if (m_isDateAxis)
					tick.setDeltaUnit(DurationUnitType.DAY);
			}

			if (updateFlags[5]) {
				applyLineAtOrigin(axis);
			}
		}

		// Called even when the main axis block was skipped.
		applyOtherDimensions(map, dim, updateFlags);
	}

	private void applyOtherDimensions(HashMap map, DimensionSpecification dim, boolean[] updateFlags) {
		GraphSpecification gs = TrinityUtil
				.getGraphSpec(m_editorInfo.getVisualizationSpecification());
		// With a single coordinates spec there are no other dimensions to update.
		CoordinatesSpecification[] coords = gs
				.findDescendantsOfType(CoordinatesSpecification.class);
		
		if (coords.length > 1) {
			int index = 0;
			// The edited dimension's position among the first coordinate set's dimensions selects
			// the dimension at that same position in each other set; it stays 0 if the dimension
			// is not found.
			DimensionSpecification[] dims = coords[0]
					.findDescendantsOfType(DimensionSpecification.class);
			for (int i = 0; i < dims.length; i++) {
				if (dims[i] == dim) {
					index = i;
					break;
				}
			}
			ArrayList list = new ArrayList();
			// Sets with too few dimensions are skipped.
			for (int i = 1; i < coords.length; i++) {
				dims = coords[i]
						.findDescendantsOfType(DimensionSpecification.class);
				if (dims.length > index)
					list.add(dims[index]);
			}

			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				dim = (DimensionSpecification) iterator.next();
				// Only margins, mappings and min/max reach these dimensions; method, origin, ticks
				// and the origin line do not.
				if (updateFlags[4]) {
					applyChange(map, dim, UPPER_MARGIN_KEY);
					applyChange(map, dim, LOWER_MARGIN_KEY);
				}
				if (updateFlags[0]) {
					boolean forceMinMax;
					forceMinMax = TrinityUtil.isSimpleHistogramChart(gs)
							&& m_axisRole.equals("y");

					applyChange(map, dim, LOWER_MAPPING_KEY);
					Boolean izminAuto = dim.getNiceLowerMapping();
					applyMinMaxChange(map, dim, izminAuto, MIN_CUSTOM_KEY,
							forceMinMax);

					applyChange(map, dim, UPPER_MAPPING_KEY);
					Boolean izmaxAuto = dim.getNiceUpperMapping();
					applyMinMaxChange(map, dim, izmaxAuto, MAX_CUSTOM_KEY,
							forceMinMax);
				}
			}
		}
	}

	private IntervalDomainSpecification obtainDomain(
			DimensionSpecification dim, boolean willCreate) {
		// Reuses the dimension's domain when it is an interval domain; any other domain type is
		// treated as absent.
		IntervalDomainSpecification domainSpec = null;

		// create an interval domain for custom min/max values when none
		// exists yet
		AbstractSpecification domain = dim.getDomain();
		if (domain instanceof IntervalDomainSpecification) {
			domainSpec = (IntervalDomainSpecification) domain;
		}
		if (domainSpec == null && willCreate) {
			// A new domain starts with one non-exact range whose ends are both 0, or both the
			// default date origin on a date axis, and it is registered both on the top
			// specification and on the dimension.
			domainSpec = new IntervalDomainSpecification();

			RangeSpecification range = new RangeSpecification();
			range.setExact(Boolean.FALSE);

			if (m_isDateAxis) {
				range.setMax(new com.qualara.vis.specification.DataValue(
						(Date) m_defaultAutoDateOrigin.getValue()));
				range.setMin(new com.qualara.vis.specification.DataValue(
						(Date) m_defaultAutoDateOrigin.getValue()));
			} else {
				range.setMax(new com.qualara.vis.specification.DataValue(0D));
				range.setMin(new com.qualara.vis.specification.DataValue(0D));
			}

			domainSpec.addDomainInterval(range);
			dim.getTop().addDomain(domainSpec);
			dim.setDomain(domainSpec);
		}

		return domainSpec;
	}

	private void applyMinMaxChange(HashMap map, DimensionSpecification dim, Boolean auto,
			String key, boolean forceMinMax) {
		Object value = map.get(key);
		// A domain is created for any entered value and whenever bounds are not forced; with
		// forceMinMax and no value, a dimension without an interval domain is left alone.
		m_domainSpec = obtainDomain(dim, value != null || !forceMinMax);
		if (m_domainSpec == null)
			return;
		dim.setDomain(m_domainSpec);

		// min is true for the max key, so the search below finds a max-only range; for the min key
		// it finds a min-only range.
		boolean min = key.equals(MAX_CUSTOM_KEY);
		RangeSpecification range;
		// A range with both ends set, such as the one obtainDomain creates, is removed first, so
		// each bound lives in its own single-ended range.
		range = findRangeSpec(m_domainSpec, true, true);
		if (range != null) {
			AbstractSpecification parent = (AbstractSpecification) range
					.getParent();
			parent.remove(range);
		}
		range = findRangeSpec(m_domainSpec, min, !min);

		// An automatic end removes its range; a manual end with a value gets an exact range,
		// created if missing, and the domain's date flag follows the axis type.
		if (auto) {
			if (range != null) {
				AbstractSpecification parent = (AbstractSpecification) range
						.getParent();
				parent.remove(range);
			}
		} else if (value != null) {
			if (range == null) {
				range = new RangeSpecification();
				m_domainSpec.addDomainInterval(range);
			}

			if (range != null) {
				m_domainSpec.setDate(m_isDateAxis ? Boolean.TRUE
						: Boolean.FALSE);
				if (key.equals(MIN_CUSTOM_KEY)) {
					range.setMin(new com.qualara.vis.specification.DataValue(
							value.toString()));
					range.setExact(Boolean.TRUE);
				} else if (key.equals(MAX_CUSTOM_KEY)) {
					range.setMax(new com.qualara.vis.specification.DataValue(
							value.toString()));
					range.setExact(Boolean.TRUE);
				}
			}
		}
	}

	private void applyMethodChanges(HashMap newMap, ScaleSpecification scale,
			DimensionSpecification dim) {
		// Any method other than LINEAR needs a base, which is parsed into a Double, and a scale is
		// created if the dimension has none.
		Object method = newMap.get(METHOD_KEY);
		if (method != ScaleMethodType.LINEAR) {
			String base = (String) newMap.get(BASE_KEY);
			if (scale == null) {
				scale = new ScaleSpecification();
				dim.setScaleChild(scale);
			}
			scale.setBase(new Double(base));
		}
		// A linear method is set only on an existing scale.
		if (scale != null)
			scale.setMethod((ScaleMethodType) method);
	}

	private void applyOriginChanges(HashMap newMap, ScaleSpecification scale,
			DimensionSpecification dim, AxisSpecification axis) {

		// Origin changes need a scale, so a linear one is created when missing.
		if (scale == null) {
			scale = new ScaleSpecification();
			scale.setMethod(ScaleMethodType.LINEAR);
			dim.setScaleChild(scale);
		}

		DataValue origDV = (DataValue) newMap.get(ORIGIN_KEY);
		String origin = null;
		if (origDV != null)
			origin = origDV.toString();

		// If auto origin was toggled in this edit, the origin is cleared or set; turning it off
		// without a map origin reuses the cached custom origin.
		if (m_isAutoOrigin != m_isAutoOriginSaved) {
			if (m_isAutoOrigin) {
				scale.setOrigin(null);
				if (!m_isDateAxis) {
					updateOriginLinePosition(axis, "0");
					checkRangeByOrigin("0");
				} else {
					updateOriginLinePosition(axis,
							m_defaultAutoDateOrigin.toString());
				}
			} else {
				if (origin == null)
					origin = m_customOrigin.toString();
				scale.setOrigin(new com.qualara.vis.specification.DataValue(origin));
				updateOriginLinePosition(axis, origin);
				checkRangeByOrigin(origin);
			}
		} else if (origin != null) {
			// With an unchanged toggle, only an origin present in the map is written.
			scale.setOrigin(new com.qualara.vis.specification.DataValue(origin));
			updateOriginLinePosition(axis, origin);
			checkRangeByOrigin(origin);
		}
	}

	private void checkRangeByOrigin(String originVal) {
		try {
			// Non-numeric origins such as dates raise NumberFormatException and leave the range as
			// it is.
			double value = Double.parseDouble(originVal);
			double lowestMin = getLowestMin();
			RangeSpecification range = findDefaultRangeSpec();
			if (range != null) {
				com.qualara.vis.specification.DataValue min = range.getMin();
				// If the origin is below the lowest minimum, the range minimum moves down to it:
				// origin -5 with mins {-2} sets min -5. A non-negative origin with a negative
				// minimum resets it to 0: origin 3 and min -2 give min 0.
				if (value < lowestMin) {
					range.setMin(new com.qualara.vis.specification.DataValue(value));
				} else if (value >= 0
						&& min != null
						&& min.toDouble() < 0) {
					range.setMin(new com.qualara.vis.specification.DataValue(0D));
				}
			}
		} catch (NumberFormatException nfe) {
		}
	}

	private void applyChange(HashMap newMap, AbstractSpecification spec, String key) {
		// Absent keys change nothing; the spec type decides which keys apply.
		Object value = newMap.get(key);
		if (value != null) {
			if (spec instanceof DimensionSpecification) {
				// Margins are stored as percentages, so "5" becomes Length "5%".
				if (key.equals(UPPER_MARGIN_KEY)) {
					((DimensionSpecification) spec)
							.setUpperMargin(new Length(value + "%"));
				} else if (key.equals(LOWER_MARGIN_KEY)) {
					(((DimensionSpecification) spec))
							.setLowerMargin(new Length(value + "%"));
				} else if (key.equals(LOWER_MAPPING_KEY)) {
					(((DimensionSpecification) spec))
							.setNiceLowerMapping((Boolean) value);
				} else if (key.equals(UPPER_MAPPING_KEY)) {
					(((DimensionSpecification) spec))
							.setNiceUpperMapping((Boolean) value);
				}
			} else if (spec instanceof MajorTicksSpecification) {
				// The delta must be a numeric string, since it is parsed into a Double.
				if (key.equals(DELTA_KEY))
					((MajorTicksSpecification) spec).setDelta(new Double(
							(String) value));
			}
		}
	}

	private void updateOriginLinePosition(AxisSpecification axis,
			String origin) {
		// Moves the existing origin line for the axis role to the new origin; roles other than x,
		// y or z, or a missing line, change nothing.
		Specification parent = axis.getParent();
		if (parent instanceof DimensionSpecification) {
			DimensionSpecification dim = (DimensionSpecification) parent;
			String role = TrinityUtil.getRoleByDimension(dim);
			if ("x".equals(role)) {
				Specification line = ExtensionResolver
						.getSpecByExtensionKey(axis.getTop(),
								"originLineX");
				if (line != null && line instanceof LineGuideSpecification) {
					((LineGuideSpecification) line).setX(new com.qualara.vis.specification.DataValue(origin));
				}
			} else if ("y".equals(role)) {
				Specification line = ExtensionResolver
						.getSpecByExtensionKey(axis.getTop(),
								"originLineY");
				if (line != null && line instanceof LineGuideSpecification)
					((LineGuideSpecification) line).setY(new com.qualara.vis.specification.DataValue(origin));
			} else if ("z".equals(role)) {
				Specification line = ExtensionResolver
						.getSpecByExtensionKey(axis.getTop(),
								"originLineZ");
				if (line != null && line instanceof LineGuideSpecification)
					((LineGuideSpecification) line).setZ(new com.qualara.vis.specification.DataValue(origin));
			}
		}
	}

	private LineGuideSpecification getLineAtOrigin(String role) {
		// Returns null for an unknown role or when no line is registered under the role's
		// extension key.
		LineGuideSpecification line = null;
		VisualizationSpecification vs = m_editorInfo
				.getVisualizationSpecification();
		if ("x".equals(role)) {
			line = (LineGuideSpecification) ExtensionResolver
					.getSpecByExtensionKey(vs,
							"originLineX");
		} else if ("y".equals(role)) {
			line = (LineGuideSpecification) ExtensionResolver
					.getSpecByExtensionKey(vs,
							"originLineY");
		} else if ("z".equals(role)) {
			line = (LineGuideSpecification) ExtensionResolver
					.getSpecByExtensionKey(vs,
							"originLineZ");
		}

		return line;
	}

	private void applyLineAtOrigin(AxisSpecification axis) {
		// Only acts when the line setting differs from the loaded snapshot; an existing line is
		// only shown or hidden.
		if (m_showLineOrigin != m_showLineOriginSaved) {
			if (m_showLineOrigin) {
				LineGuideSpecification line = getLineAtOrigin(m_axisRole);
				if (line != null) { // line already in place, just
									// make visible
					ElementUtil.setVisibility(line, "", true);
				} else { // insert a new line at the axis origin
					// If no line can be created, the flag is reset so the model matches the
					// specification.
					if (!createNewOriginLine(axis))
						m_showLineOrigin = false;
				}
			} else {
				LineGuideSpecification line = getLineAtOrigin(m_axisRole);
				if (line != null) {
					ElementUtil.setVisibility(line, "", false);
				}
			}
		}
	}

	private boolean createNewOriginLine(AxisSpecification axis) {
		boolean created = false;
		// A line is created only for an axis under a dimension and with a non-empty custom origin.
		if (axis.getParent() instanceof DimensionSpecification) {
			MinMaxVal mVal = new MinMaxVal();
			AxisUtil.scalarMinMax(m_editorInfo, axis, mVal);
			String origin = m_customOrigin.toString();
			if (origin != null && origin.length() > 0) {
				createLine(origin);
				created = true;
			}
		}
		return created;
	}

	private void createLine(String origin) {
		// The line's coordinate follows the axis role, and registering it under the role's
		// extension key lets getLineAtOrigin and updateOriginLinePosition find it later.
		LineGuideSpecification line = new LineGuideSpecification();
		String which = null;
		if (m_axisRole.equals("x")) {
			line.setX(new com.qualara.vis.specification.DataValue(origin));
			which = "originLineX";
		} else if (m_axisRole.equals("y")) {
			line.setY(new com.qualara.vis.specification.DataValue(origin));
			which = "originLineY";
		} else if (m_axisRole.equals("z")) {
			line.setZ(new com.qualara.vis.specification.DataValue(origin));
			which = "originLineZ";
		}
		VisualizationSpecification vs = m_editorInfo
				.getVisualizationSpecification();
		TrinityUtil.setStyleForSpecification(vs, line, null, "");
		TrinityUtil.getGraphSpec(vs).addGuide(line);
		ExtensionResolver.putSpecInExtension(vs, line, which, false);
	}

	private void checkStackBar() {
		// Reset first so that a chart without stacking clears a flag left by an earlier load; the
		// first stacked interval element ends the scan.
		m_isStackBarOrArea = false;
		GraphSpecification gs = TrinityUtil.getGraphSpec(m_editorInfo
				.getVisualizationSpecification());
		ElementSpecification[] eles = gs.getElementSpecifications();
		for (int i = 0; i < eles.length; i++) {
			ElementSpecification ele = eles[i];
			if (ele instanceof IntervalSpecification) {
				PositionModifierType type = ele.getPositionModifier();
				if (type != null
						&& (type == PositionModifierType.STACK || type == PositionModifierType.STACK_INTERPOLATING)) {
					m_isStackBarOrArea = true;
					return;
				}
			}
		}
	}

	private RangeSpecification findRangeSpec(IntervalDomainSpecification domain,
			boolean wantMax, boolean wantMin) {
		// Returns the first range whose set ends match the request exactly: max only, min only, or
		// both; asking for neither returns null.
		RangeSpecification data = null;
		if (domain != null) {
			List intervals = domain.getIntervalsAndReferences();
			for (int i = 0; i < intervals.size(); i++) {
				Object obj = intervals.get(i);
				if (obj instanceof RangeSpecification) {
					RangeSpecification range = (RangeSpecification) obj;
					com.qualara.vis.specification.DataValue max = range
							.getMax();
					com.qualara.vis.specification.DataValue min = range
							.getMin();

					if (wantMax && !wantMin && max != null && min == null
							|| !wantMax && wantMin && min != null && max == null
							|| wantMax && wantMin && max != null && min != null) {
						return range;
					}
				}
			}
		}

		return data;
	}

	private RangeSpecification findDefaultRangeSpec() {
		// Returns the first range in m_domainSpec with both ends set, or null when none exists.
		RangeSpecification data = null;
		if (m_domainSpec != null) {
			List intervals = m_domainSpec.getIntervalsAndReferences();
			for (int i = 0; i < intervals.size(); i++) {
				Object obj = intervals.get(i);
				if (obj instanceof RangeSpecification) {
					RangeSpecification range = (RangeSpecification) obj;
					com.qualara.vis.specification.DataValue max = range
							.getMax();
					com.qualara.vis.specification.DataValue min = range
							.getMin();

					if (max != null && min != null) {
						return range;
					}
				}
			}
		}

		return data;
	}

	private double getLowestMin() {
		// Starts from 0, so the result is never above 0: mins {3, -4} give -4, while mins {3} give
		// 0.
		double lowestMin = 0;
		if (m_domainSpec != null) {
			List intervals = m_domainSpec.getIntervalsAndReferences();
			for (int i = 0; i < intervals.size(); i++) {
				Object obj = intervals.get(i);
				if (obj instanceof RangeSpecification) {
					RangeSpecification range = (RangeSpecification) obj;
					com.qualara.vis.specification.DataValue min = range
							.getMin();
					if (min != null) {
						double val = min.toDouble();
						if (val < lowestMin)
							lowestMin = val;
					}
				}
			}
		}

		return lowestMin;
	}

}
