/*
 * Supplies the localized UI strings for the property panes from a single resource bundle that is
 * loaded once when the class initializes. Panes look up text through UiBundle using the key
 * constants declared here, such as the tooltips and scientific-notation labels used by the format
 * pane, and the range prefix used for summary types. getLocalizedMessage fills placeholders in a
 * looked-up pattern.
 */
package com.qualara.vis.graphboard.property;

import com.qualara.vis.util.Log;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Internationalizes the strings used in the property panes from a resource
 * bundle. The constants below are the resource keys.
 *
 */

public class PropertyInternationalization {
      /**
       * Public and mutable; it is null when the bundle failed to load, and every lookup made
       * through it depends on the static block having succeeded.
       */
      public static ResourceBundle UiBundle;

    static {

        ResourceBundle bundle = null;

        // Any Throwable, not only a missing resource, is caught and logged, so class
        // initialization itself never fails because of the bundle.
        try{
            bundle = ResourceBundle.getBundle(PropertyInternationalization.LOCAL_UI_BUNDLE);
        }catch(Throwable t){

            Log.warning("The resource bundle "+PropertyInternationalization.LOCAL_UI_BUNDLE+" was not available.");

        }

        UiBundle = bundle;
    }
    /**
     * Looks up the pattern under baseMessage and fills its placeholders with MessageFormat; for
     * example, the pattern "{0} of {1}" with values {"3", "5"} gives "3 of 5".
     */
    public static String getLocalizedMessage(String baseMessage,Object values[]){
        MessageFormat formatter = new MessageFormat(UiBundle.getString(baseMessage));

        return formatter.format(values);
    }
    public static final String CANCEL="cancel";

    /**
     * Being a compile-time constant, it is inlined, so the static block above can use it despite
     * being declared later.
     */
    private static final String LOCAL_UI_BUNDLE = "com.qualara.vis.graphboard.property.resource.PropertyUiBundle";


    /**
     * From here on the constants are resource keys rather than display text; a key absent from the
     * bundle makes getString throw MissingResourceException.
     */
    public static final String INVERT_TOOLTIP = "invert-ToolTip";
    public static final String INCLUDE_ZERO_TOOLTIP = "include-zero-ToolTip";
    public static final String LOWER_NICE_TOOLTIP = "lower-nice-ToolTip";
    public static final String UPPER_NICE_TOOLTIP = "upper-nice-ToolTip";
    public static final String LOWER_MARGIN_TOOLTIP = "lower-margin-ToolTip";
    public static final String UPPER_MARGIN_TOOLTIP = "upper-margin-ToolTip";
    public static final String MAX_TOOLTIP = "max-ToolTip";
    public static final String MIN_TOOLTIP = "min-ToolTip";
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
     * Labels for the never and always entries of the scientific-notation combo; the auto entry
     * uses the plain key "auto".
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

    /**
     * Keys for the date and time display choices offered by the panes.
     */
    public static final String TIME_HOURS_24 = "time-hours-24";
    public static final String TIME_HOURS_AM_PM = "time-hours-ampm";
    public static final String TIME_HOURS_12 = "time-hours-12";
    public static final String NONE = "date-none";
    public static final String SHORT = "date-short";
    public static final String LONG = "date-long";
    public static final String NUMERIC = "date-numeric";
    public static final String DATE_USING_MONTHS = "date-use-months";
    public static final String DATE_USING_QUARTER="date-use-quarter";
    public static final String DATE_USING_WEEKS = "date-use-weeks";

    /**
     * Key for the text placed, followed by a space, before the statistic name of a summary type
     * that is not single-valued.
     */
    public static final String STAT_RANGE_PREFIX = "stat-range-prefix";

}
