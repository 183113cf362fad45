/*
 * Holds the resource-bundle keys for property-pane labels and tooltips, and gives access to their
 * localized texts. UiBundle is filled once in the static block. The two getLocalizedMessage
 * methods instead look the bundle up on every call, so a missing bundle or key shows up there as
 * the exception ResourceBundle throws.
 */
package com.qualara.vis.graphboard.property;

import com.qualara.vis.util.Log;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class PropertyInternationalization
{	public static final String CANCEL = "cancel";
	private static final String LOCAL_UI_BUNDLE =
		"com.qualara.vis.graphboard.property.resource.PropertyUiBundle";
	/**
	 * The bundle for the default locale, loaded once; null when it could not be loaded.
	 */
	public static ResourceBundle UiBundle;
	/**
	 * Catching Throwable means no failure here becomes an ExceptionInInitializerError. UiBundle
	 * simply keeps its default null.
	 */
	static
	{	try
		{	UiBundle = ResourceBundle.getBundle( LOCAL_UI_BUNDLE );
		}
		catch( Throwable t )
		{	Log.warning( "The resource bundle " + LOCAL_UI_BUNDLE + " was not available." );
		}
	}
	/**
	 * Keys into the property UI bundle, not display text. Panes pass tooltip keys such as
	 * POSITION_TOOLTIP to addGridPanel.
	 */
	public static final String INVERT_TOOLTIP   = "invert-ToolTip";
	public static final String INCLUDE_ZERO_TOOLTIP   = "include-zero-ToolTip";
	public static final String LOWER_NICE_TOOLTIP   = "lower-nice-ToolTip";
	public static final String UPPER_NICE_TOOLTIP   = "upper-nice-ToolTip";
	public static final String LOWER_MARGIN_TOOLTIP   = "lower-margin-ToolTip";
	public static final String UPPER_MARGIN_TOOLTIP   = "upper-margin-ToolTip";
	public static final String MAX_TOOLTIP   = "max-ToolTip";
	public static final String MIN_TOOLTIP   = "min-ToolTip";
	public static final String INCLUDE_BAN_TOOLTIP = "include-ban-ToolTip";
	public static final String POSITION_TOOLTIP = "legend-position-ToolTip";
	public static final String TICK_POSITION_TOOLTIP = "tick-position-ToolTip";
	public static final String TICK_LENGTH_TOOLTIP = "tick-length-ToolTip";
	public static final String TICK_BASE_TOOLTIP = "tick-base-ToolTip";
	public static final String TICK_DELTA_TOOLTIP = "tick-delta-ToolTip";
	public static final String FACET_LAYOUT_TOOLTIP = "facet-layout-ToolTip";
	public static final String TICK_DIVISIONS_TOOLTIP = "tick-divisions-ToolTip";
	public static final String MARGIN_TOOLTIP = "margin-ToolTip";
	public static final String PADDING_TOOLTIP = "padding-ToolTip";
	public static final String METHOD_TOOLTIP = "method-ToolTip";
	public static final String SHOW_TICKS_TOOPTIP = "show-ticks-ToolTip";
	public static final String SHOW_GRIDLINES_TOOPTIP = "show-gridlines-ToolTip";
	public static final String PREFIX_TOOLTIP = "prefix-ToolTip";
	public static final String SUFFIX_TOOLTIP = "suffix-ToolTip";

	public static final String MININT_TOOLTIP = "minInt-ToolTip";
	public static final String MAXINT_TOOLTIP = "maxInt-ToolTip";
	public static final String MINFRAC_TOOLTIP = "minFraction-ToolTip";
	public static final String MAXFRAC_TOOLTIP = "maxFraction-ToolTip";
	/**
	 * ALWAYS and NEVER hold the keys for the scientific yes and no choices. NONE, SHORT, LONG and
	 * NUMERIC below hold date keys.
	 */
	public static final String ALWAYS = "scientific-yes";
	public static final String NEVER = "scientific-no";
	public static final String SCIENTIFIC_TOOLTIP = "scientific-ToolTip";
	public static final String SCALING_FACTOR_TOOLTIP = "scaling-ToolTip";
	public static final String GROUPING_TOOLTIP = "grouping-ToolTip";
	public static final String NEGATIVES_TOOLTIP = "negatives-ToolTip";
	public static final String SUMMARY_TOOLTIP = "summary-ToolTip";
	public static final String BINNING_TOOLTIP = "binning-ToolTip";	
	public static final String ELEMENT_TYPE_TOOLTIP = "element-ToolTip";
	public static final String ELEMENT_MODIFIER_TOOLTIP = "modifier-ToolTip";
	public static final String COORDS_TOOLTIP = "coords-ToolTip";	
	public static final String COORDS_TRANSPOSED_TOOLTIP = "coords-transposed-ToolTip";
	public static final String COORDS_SAMERATIO_TOOLTIP = "coords-sameRatio-ToolTip";
	public static final String COORDS_OBLIQUE_TOOLTIP = "coords-oblique-ToolTip";
	public static final String COORDS_POLAR_TOOLTIP = "coords-polar-ToolTip";
	public static final String COORDS_PREINSET_TOOLTIP = "coords-preInset-ToolTip";
	public static final String COORDS_POSTINSET_TOOLTIP = "coords-postInset-ToolTip";
	public static final String NO_STATISTIC = "noStatistic";
	public static final String TIME_HOURS_24 = "time-hours-24";
	public static final String TIME_HOURS_AM_PM = "time-hours-ampm";
	public static final String TIME_HOURS_12 = "time-hours-12";

	public static final String NONE = "date-none";
	public static final String SHORT = "date-short";
	public static final String LONG = "date-long";
	public static final String NUMERIC = "date-numeric";
	public static final String DATE_USING_MONTHS = "date-use-months";
	public static final String DATE_USING_QUARTER = "date-use-quarter";
	public static final String DATE_USING_WEEKS = "date-use-weeks";

	public static final String STAT_RANGE_PREFIX = "stat-range-prefix";

	// TOOLTIP
	public static final String SHADOW_DX_TOOLTIP = "shadow-dx-tooltip";
	/**
	 * These shadow keys end in lower-case "tooltip", unlike the keys above. Bundle keys are
	 * case-sensitive, so the bundle entries must match exactly.
	 */
	public static final String SHADOW_DY_TOOLTIP = "shadow-dy-tooltip";
	public static final String SHADOW_OPACITY_TOOLTIP = "shadow-opacity-tooltip";
	public static final String SHADOW_COLOR_TOOLTIP = "shadow-color-tooltip";

	/**
	 * The bundle text is used as a MessageFormat pattern. Text "Value {0} of {1}" with arguments
	 * {3, 10} gives "Value 3 of 10", and a literal apostrophe in such entries must be doubled.
	 */
	public static String getLocalizedMessage(
			String key,
			Object[] arguments )
	{	ResourceBundle bundle = ResourceBundle.getBundle( LOCAL_UI_BUNDLE );
		MessageFormat form = new MessageFormat( bundle.getString( key ));
		return form.format( arguments );
	}

	/**
	 * Plain lookup with no pattern processing, so braces and apostrophes come back as written.
	 */
	public static String getLocalizedMessage(
			String key )
	{	ResourceBundle bundle = ResourceBundle.getBundle( LOCAL_UI_BUNDLE );
		return bundle.getString(key);
	}
}
