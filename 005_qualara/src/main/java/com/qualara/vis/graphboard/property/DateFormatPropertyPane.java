/*
 * Swing property pane for editing a date/time FormatSpecification. build() creates the combo boxes
 * and check boxes and registers the pane as their action listener. updateFromModel() loads the hit
 * item's format into those controls while isUpdating is true, so the programmatic selections do
 * not call apply(). User edits reach apply() through actionPerformed or focusLost. makeSpec() then
 * builds a fresh specification from the control state. The Choice constants are shared single
 * instances, and both directions compare them by reference rather than by their type.
 */
package com.qualara.vis.graphboard.property;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.UISkin;
import com.qualara.vis.specification.EnumeratedType;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.DayRepresentationType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.HourRepresentationType;
import com.qualara.vis.specification.format.MonthRepresentationType;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class DateFormatPropertyPane extends FormatPropertyPane {
    /**
     * Passed to setHelpId in the constructor.
     */
    private static final String HELP_ID = "Graphboard_editing_numberformat";

    /**
     * Choices are told apart by reference, not by type. All three year choices carry a null type,
     * so only identity separates them. Labels are read from UiBundle once, when the class loads.
     */
    private static final Choice YEAR_NONE =
            new Choice(null, PropertyInternationalization.UiBundle.getString("date-none"));
    private static final Choice YEAR_SHORT =
            new Choice(null, PropertyInternationalization.UiBundle.getString("date-short"));
    private static final Choice YEAR_LONG =
            new Choice(null, PropertyInternationalization.UiBundle.getString("date-long"));

    /**
     * The type on each month choice is read back in setDateFields and written into the
     * specification.
     */
    private static final Choice MONTH_SHORT =
            new Choice(MonthRepresentationType.SHORT_NAME, PropertyInternationalization.UiBundle.getString("date-short"));
    private static final Choice MONTH_LONG =
            new Choice(MonthRepresentationType.LONG_NAME, PropertyInternationalization.UiBundle.getString("date-long"));
    private static final Choice MONTH_NUMERIC =
            new Choice(MonthRepresentationType.NUMBER, PropertyInternationalization.UiBundle.getString("date-numeric"));

    private static final Choice DAY_OF_WEEK_NONE =
            new Choice(null, PropertyInternationalization.UiBundle.getString("date-none"));
    private static final Choice DAY_OF_WEEK_SHORT =
            new Choice(null, PropertyInternationalization.UiBundle.getString("date-short"));
    private static final Choice DAY_OF_WEEK_LONG =
            new Choice(null, PropertyInternationalization.UiBundle.getString("date-long"));

    /**
     * Picks which of month, quarter or week the specification shows. Every choice here has a null
     * type, so setDateFields compares by identity.
     */
    private static final Choice DATE_NONE =
            new Choice(null, PropertyInternationalization.UiBundle.getString("date-none"));
    private static final Choice DATE_MONTHS =
            new Choice(null, PropertyInternationalization.UiBundle.getString("date-use-months"));
    private static final Choice DATE_QUARTER =
            new Choice(null, PropertyInternationalization.UiBundle.getString("date-use-quarter"));
    private static final Choice DATE_WEEKS =
            new Choice(null, PropertyInternationalization.UiBundle.getString("date-use-weeks"));

    /**
     * Order matters. setTimeFields maps selected indices 0 to 3 onto hour formats by position, so
     * reordering this array means changing those index checks too. updateTimeFieldsFromSpec
     * matches by type instead, and null at index 0 is the "auto" entry.
     */
    private static final Choice[] timeOptionsChoices = {
            new Choice(null, PropertyInternationalization.UiBundle.getString("auto")),
            new Choice(HourRepresentationType.AS_24, PropertyInternationalization.UiBundle.getString("time-hours-24")),
            new Choice(HourRepresentationType.AMPM, PropertyInternationalization.UiBundle.getString("time-hours-ampm")),
            new Choice(HourRepresentationType.AS_12, PropertyInternationalization.UiBundle.getString("time-hours-12"))
    };
    private JCheckBox millis;
    private JCheckBox seconds;
    private JCheckBox minutes;
    private JCheckBox hours;
    private JCheckBox timePadding;
    private JComboBox timeOptions;

    private JComboBox dateOptions;
    private JComboBox dayOfWeek;
    private JComboBox months;
    private JComboBox years;
    private JCheckBox days;
    private JCheckBox era;
    private JCheckBox datePadding;

    public DateFormatPropertyPane(final Graphboard canvas) {
        super("date", canvas);
        setHelpId(HELP_ID);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // updateFromModel selects combo items in code, and JComboBox fires action events for that.
        // This guard keeps those events from writing a half-loaded state back.
        if (!isUpdating) {
            apply();
        }
    }

    @Override
    public void focusGained(final FocusEvent e) {
    }

    @Override
    public void focusLost(final FocusEvent e) {
        // Losing focus applies the controls in the same way, unless a model load is in progress.
        if (!isUpdating) {
            apply();
        }
    }

    /**
     * Base format comes from the controls. Any date option other than none counts as date, and
     * hours, minutes or seconds count as time; millis alone does not. For example, DATE_MONTHS
     * plus hours gives DATETIME. DATE_NONE with only millis checked leaves the base format unset.
     */
    @Override
    protected FormatSpecification makeSpec(final Specification spec) {
        FormatSpecification result = new FormatSpecification();
        final boolean hasDate =
                (dateOptions.getSelectedItem() != DATE_NONE);
        final boolean hasTime =
                (hours.isSelected() || minutes.isSelected() || seconds.isSelected());

        if (hasDate && hasTime) {
            result.setBaseFormat(DateTimeType.DATETIME);
        } else if (hasDate) {
            result.setBaseFormat(DateTimeType.DATE);
        } else if (hasTime) {
            result.setBaseFormat(DateTimeType.TIME);
        }

        setDateFields(result);
        setTimeFields(result);
        return result;
    }

    /**
     * One timePadding box drives second, minute and hour padding together. On load it is read back
     * from second padding only.
     */
    private void setTimeFields(final FormatSpecification result) {
        result.setShowMillis(millis.isSelected());
        result.setShowSecond(seconds.isSelected());
        result.setShowMinute(minutes.isSelected());
        result.setShowHour(hours.isSelected());

        result.setSecondPadding(timePadding.isSelected());
        result.setMinutePadding(timePadding.isSelected());
        result.setHourPadding(timePadding.isSelected());

        // Selected index maps positionally onto timeOptionsChoices. Index 0 is auto (null). An
        // index of -1, meaning no selection, matches no check and leaves the hour format
        // untouched.
        if (timeOptions.getSelectedIndex() == 0) result.setHourFormat(null);
        if (timeOptions.getSelectedIndex() == 1) result.setHourFormat(HourRepresentationType.AS_24);
        if (timeOptions.getSelectedIndex() == 2) result.setHourFormat(HourRepresentationType.AMPM);
        if (timeOptions.getSelectedIndex() == 3) result.setHourFormat(HourRepresentationType.AS_12);
    }

    private void setDateFields(final FormatSpecification result) {
        // One padding flag serves both day padding and the numeric month representation.
        final boolean pad = datePadding.isSelected();
        final Choice whichDateSetup = (Choice) dateOptions.getSelectedItem();

        // None, quarter and weeks all use the YEAR day type. Only the months setup switches to
        // MONTH and sets a month representation.
        if (whichDateSetup == DATE_NONE) {
            result.setDayType(DayRepresentationType.YEAR);
            result.setShowQuarter(false);
            result.setShowWeek(false);
            result.setShowMonth(false);

        } else if (whichDateSetup == DATE_QUARTER) {
            result.setDayType(DayRepresentationType.YEAR);
            result.setShowQuarter(true);
            result.setQuarterSuffix("Q");

            result.setShowWeek(false);
            result.setShowMonth(false);

        } else if (whichDateSetup == DATE_WEEKS) {
            result.setDayType(DayRepresentationType.YEAR);
            result.setShowQuarter(false);

            result.setShowWeek(true);
            result.setWeekSuffix("WK");

            result.setShowMonth(false);


        } else if (whichDateSetup == DATE_MONTHS) {
            result.setDayType(DayRepresentationType.MONTH);
            result.setShowQuarter(false);
            result.setShowWeek(false);

            result.setShowMonth(true);
            MonthRepresentationType monthRep = (MonthRepresentationType)
                    ((Choice) months.getSelectedItem()).type;
            // Numeric months with date padding become PADDED_NUMBER. On load, PADDED_NUMBER falls
            // through to MONTH_NUMERIC, and the padding box is restored from day padding.
            if (monthRep == MonthRepresentationType.NUMBER && pad)
                monthRep = MonthRepresentationType.PADDED_NUMBER;
            result.setMonth(monthRep);

        }

        final Choice whichDayOfWeek = (Choice) dayOfWeek.getSelectedItem();

        // A quarter layout always suppresses the day of week, whatever the combo shows. The weeks
        // layout does not suppress it here.
        if (whichDayOfWeek == DAY_OF_WEEK_NONE || whichDateSetup == DATE_QUARTER) {
            result.setShowDayOfWeek(false);
        } else if (whichDayOfWeek == DAY_OF_WEEK_SHORT) {
            result.setShowDayOfWeek(true);
            result.setDayOfWeekAbbreviation(true);
        } else if (whichDayOfWeek == DAY_OF_WEEK_LONG) {
            result.setShowDayOfWeek(true);
            result.setDayOfWeekAbbreviation(false);
        }


        // Short and long both show the year and differ only in the abbreviation flag.
        final Choice whichYear = (Choice) years.getSelectedItem();

        if (whichYear == YEAR_NONE) {
            result.setShowYear(false);
        } else if (whichYear == YEAR_SHORT) {
            result.setShowYear(true);
            result.setYearAbbreviation(true);
        } else if (whichYear == YEAR_LONG) {
            result.setShowYear(true);
            result.setYearAbbreviation(false);
        }

        result.setShowEra(era.isSelected());

        result.setShowDay(days.isSelected());

        // Day padding mirrors the shared pad flag. On load, either day padding or day-of-month
        // padding turns the box back on.
        result.setDayPadding(pad);
    }

    @Override
    protected void build() {
        // Combos hold the shared Choice constants themselves. That keeps the identity checks in
        // setDateFields and updateDateFieldsFromSpec matching.
        dateOptions = new JComboBox(new Choice[]{DATE_NONE, DATE_MONTHS, DATE_QUARTER, DATE_WEEKS});
        dayOfWeek = new JComboBox(new Choice[]{DAY_OF_WEEK_NONE, DAY_OF_WEEK_SHORT, DAY_OF_WEEK_LONG});
        months = new JComboBox(new Choice[]{MONTH_SHORT, MONTH_LONG, MONTH_NUMERIC});
        years = new JComboBox(new Choice[]{YEAR_NONE, YEAR_SHORT, YEAR_LONG});
        days = new JCheckBox();
        era = new JCheckBox();
        datePadding = new JCheckBox();

        millis = new JCheckBox();
        seconds = new JCheckBox();
        minutes = new JCheckBox();
        hours = new JCheckBox();
        timePadding = new JCheckBox();
        timeOptions = new JComboBox(timeOptionsChoices);

        // Every control gets the property skin and this pane as action listener, so any edit goes
        // through actionPerformed.
        handle(dateOptions);
        handle(datePadding);
        handle(dayOfWeek);
        handle(months);
        handle(years);
        handle(days);
        handle(era);

        handle(millis);
        handle(seconds);
        handle(minutes);
        handle(hours);
        handle(timePadding);
        handle(timeOptions);

        // Each call lays out labels by resource key next to the components at the same array
        // positions.
        addGridPanel(new String[]{"date-daysOfWeek", "date-options"},
                new JComponent[]{dayOfWeek, dateOptions}, null);

        addGridPanel(new String[]{"date-days", "date-months"},
                new JComponent[]{days, months}, null);

        addSpacer();
        addGridPanel(new String[]{"date-years", "date-era"},
                new JComponent[]{years, era}, null);
        addSpacer();

        addGridPanel(new String[]{"time-hours", "time-seconds"},
                new JComponent[]{hours, seconds}, null);
        addGridPanel(new String[]{"time-minutes", "time-millis"},
                new JComponent[]{minutes, millis}, null);

        addSpacer();
        addGridPanel(new String[]{"date-padding", "time-padding"},
                new JComponent[]{datePadding, timePadding}, null);
        addGridPanel("time-options", timeOptions, null);
        addSpacer();
    }

    /**
     * JComboBox and JCheckBox share no supertype that declares addActionListener, hence the two
     * overloads.
     */
    private void handle(final JComboBox comp) {
        UISkin.setUIOnProperty(comp);
        comp.addActionListener(this);
    }

    private void handle(final JCheckBox comp) {
        UISkin.setUIOnProperty(comp);
        comp.addActionListener(this);
    }

    /**
     * The pane only applies when the hit resolves to a specification whose format has a base
     * format. A null at any step, or an unset base format, returns false.
     */
    @Override
    protected boolean isTarget(final HitInfo info) {
        if (info == null) return false;
        final Specification spec = getApplicableTarget(info.getSpecification(), info.getSubType());
        if (spec == null) return false;
        final FormatSpecification format = getFormatForItem(spec);
        if (format == null) return false;
        if (format.getBaseFormat() != null) return true;
        return false;
    }

    /**
     * Derives a default specification from a pattern string by letter presence, case-sensitive.
     * "y" or "M" counts as date, and "h" or "m" as time. "yyyy-MM-dd" gives DATE with day, numeric
     * month and short year, and "HH:mm" gives TIME through the "m". A string with neither kind of
     * letter also gets DATETIME, since hasDate equals hasTime, but it shows no fields.
     */
    private FormatSpecification makeFormat(final String fp) {
        if (fp == null) return null;
        final boolean hasDate = (fp.contains("y")) || (fp.contains("M"));
        final boolean hasTime = (fp.contains("h")) || (fp.contains("m"));

        FormatSpecification result = new FormatSpecification();
        if (hasDate == hasTime) {
            result.setBaseFormat(DateTimeType.DATETIME);
        } else if (hasDate) {
            result.setBaseFormat(DateTimeType.DATE);
        } else if (hasTime) {
            result.setBaseFormat(DateTimeType.TIME);
        }
        if (hasDate) {
            result.setShowDay(true);
            result.setShowMonth(true);
            result.setMonth(MonthRepresentationType.NUMBER);
            result.setShowYear(true);
            result.setYearAbbreviation(true);
        }
        if (hasTime) {
            result.setShowHour(true);
            result.setShowMinute(true);
            result.setShowSecond(true);
        }
        return result;
    }

    @Override
    public void updateFromModel() {
        // The inherited formatOwner and currentSpec are set here. If no applicable target is
        // found, the method returns early and the controls keep their previous values.
        formatOwner = getApplicableTarget(
                model.getHitItem().getSpecification(), model.getHitItem().getSubType());
        if (formatOwner == null) return;

        // Set before any setSelectedItem call so that the action events this triggers are ignored
        // by actionPerformed.
        isUpdating = true;
        currentSpec = getFormatForItem(formatOwner);
        final FormatSpecification format = currentSpec;

        updateDateFieldsFromSpec(format);
        updateTimeFieldsFromSpec(format);

        isUpdating = false;
    }


    private void updateDateFieldsFromSpec(final FormatSpecification format) {
        // Boolean.TRUE.equals treats a null property as false throughout this method.
        datePadding.setSelected((Boolean.TRUE.equals(format.getDayPadding())) ||
                (Boolean.TRUE.equals(format.getDayOfMonthPadding())));

        era.setSelected((Boolean.TRUE.equals(format.getShowEra())));
        days.setSelected((Boolean.TRUE.equals(format.getShowDay())));

        if ((Boolean.TRUE.equals(format.getShowDayOfWeek()))) {
            if ((Boolean.TRUE.equals(format.getDayOfWeekAbbreviation()))) {
                dayOfWeek.setSelectedItem(DAY_OF_WEEK_SHORT);
            } else {
                dayOfWeek.setSelectedItem(DAY_OF_WEEK_LONG);
            }
        } else {
            dayOfWeek.setSelectedItem(DAY_OF_WEEK_NONE);
        }

        if ((Boolean.TRUE.equals(format.getShowYear()))) {
            if ((Boolean.TRUE.equals(format.getYearAbbreviation()))) {
                years.setSelectedItem(YEAR_SHORT);
            } else {
                years.setSelectedItem(YEAR_LONG);
            }
        } else {
            years.setSelectedItem(YEAR_NONE);
        }

        // Any month type other than the two name forms, including null and PADDED_NUMBER, shows as
        // numeric.
        if (format.getMonth() == MonthRepresentationType.LONG_NAME) {
            months.setSelectedItem(MONTH_LONG);
        } else if (format.getMonth() == MonthRepresentationType.SHORT_NAME) {
            months.setSelectedItem(MONTH_SHORT);
        } else {
            months.setSelectedItem(MONTH_NUMERIC);
        }

        // Precedence is quarter, then week, then month, then none. The months and day-of-week
        // combos are enabled only for the months layout, because setDateFields reads the month
        // choice only in that branch.
        if (Boolean.TRUE.equals(format.getShowQuarter())) {
            dateOptions.setSelectedItem(DATE_QUARTER);
            months.setEnabled(false);
            dayOfWeek.setEnabled(false);

        } else if (Boolean.TRUE.equals(format.getShowWeek())) {
            dateOptions.setSelectedItem(DATE_WEEKS);
            months.setEnabled(false);
            dayOfWeek.setEnabled(false);

        } else if (Boolean.TRUE.equals(format.getShowMonth())) {
            dateOptions.setSelectedItem(DATE_MONTHS);
            months.setEnabled(true);
            dayOfWeek.setEnabled(true);

        } else {
            dateOptions.setSelectedItem(DATE_NONE);
            months.setEnabled(false);
            dayOfWeek.setEnabled(false);
        }

    }

    private void updateTimeFieldsFromSpec(final FormatSpecification format) {
        // Time counts as available unless the base format is exactly DATE, so a null base format
        // still counts as having time.
        final boolean hasTime = (format.getBaseFormat() != DateTimeType.DATE);

        setStatus(millis, format.getShowMillis(), hasTime);
        setStatus(seconds, format.getShowSecond(), hasTime);
        setStatus(minutes, format.getShowMinute(), hasTime);
        setStatus(hours, format.getShowHour(), hasTime);
        setStatus(timePadding, format.getSecondPadding(), hasTime);

        // Matches the hour format by identity, so null selects "auto". If nothing matches, the
        // previous selection stays.
        for (final Choice choice : timeOptionsChoices) {
            if (format.getHourFormat() == choice.type) timeOptions.setSelectedItem(choice);
        }
    }

    /**
     * A stored value wins. When it is null, the box falls back to availability. For example, a
     * TIME format with showMillis null checks millis, while a DATE format leaves it unchecked.
     */
    private void setStatus(final JCheckBox option, final Boolean value, final boolean available) {
        if (value != null) {
            option.setSelected(value);
        } else {
            option.setSelected(available);
        }
    }

    /**
     * Pairs a specification enum value, possibly null, with a display label. The default combo box
     * renderer shows toString(), which is that label.
     */
    private static final class Choice {
        private final String displayName;
        private final EnumeratedType type;

        public Choice(final EnumeratedType type, final String displayName) {
            this.type = type;
            this.displayName = displayName;
        }

        @Override
        public String toString() {
            return displayName;
        }
    }
}
