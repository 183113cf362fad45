/*
 * Swing property pane that edits the date/time FormatSpecification of the selected chart item.
 * build() creates the combo boxes and checkboxes and registers this pane as their action listener.
 * updateFromModel() copies the target's current format into the widgets, with isUpdating raised so
 * that events fired by those updates do not call apply(). makeSpec() does the reverse and
 * assembles a fresh specification from whatever the widgets currently show. The state shared with
 * the superclass is formatOwner, currentSpec, isUpdating and model.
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

/**
 * UI for editing date/time number formats.  Editable fields change depending on the data
 * type of the number format
 */
public class DateFormatPropertyPane extends FormatPropertyPane {
    private final static String HELP_ID = "Graphboard_editing_numberformat";

    /**
     * Year, day-of-week and date-option choices carry a null type and are recognised by object
     * identity. YEAR_NONE, DAY_OF_WEEK_NONE and DATE_NONE are separate instances even though their
     * labels match, and each must stay a single shared instance for the == tests to work.
     */
    private final static Choice YEAR_NONE = new Choice(null, PropertyInternationalization.getLocalizedMessage("date-none"));
    private final static Choice YEAR_SHORT = new Choice(null, PropertyInternationalization.getLocalizedMessage("date-short"));
    private final static Choice YEAR_LONG = new Choice(null, PropertyInternationalization.getLocalizedMessage("date-long"));

    /**
     * Month choices are the only date choices whose type is read back; setDateFields casts it to
     * MonthRepresentationType.
     */
    private final static Choice MONTH_SHORT = new Choice(MonthRepresentationType.SHORT_NAME, PropertyInternationalization.getLocalizedMessage("date-short"));
    private final static Choice MONTH_LONG = new Choice(MonthRepresentationType.LONG_NAME, PropertyInternationalization.getLocalizedMessage("date-long"));
    private final static Choice MONTH_NUMERIC = new Choice(MonthRepresentationType.NUMBER, PropertyInternationalization.getLocalizedMessage("date-numeric"));

    private final static Choice DAY_OF_WEEK_NONE = new Choice(null, PropertyInternationalization.getLocalizedMessage("date-none"));
    private final static Choice DAY_OF_WEEK_SHORT = new Choice(null, PropertyInternationalization.getLocalizedMessage("date-short"));
    private final static Choice DAY_OF_WEEK_LONG = new Choice(null, PropertyInternationalization.getLocalizedMessage("date-long"));

    private final static Choice DATE_NONE = new Choice(null, PropertyInternationalization.getLocalizedMessage("date-none"));
    private final static Choice DATE_MONTHS = new Choice(null, PropertyInternationalization.getLocalizedMessage("date-use-months"));
    private final static Choice DATE_QUARTER = new Choice(null, PropertyInternationalization.getLocalizedMessage("date-use-quarter"));
    private final static Choice DATE_WEEKS = new Choice(null, PropertyInternationalization.getLocalizedMessage("date-use-weeks"));

    /**
     * The order of this array matters, because setTimeFields maps selected indexes 0 to 3 onto
     * null, AS_24, AMPM and AS_12. The null-typed "auto" entry is what a spec with no hour format
     * selects in updateTimeFieldsFromSpec.
     */
    private final static Choice[] timeOptionsChoices = new Choice[] { new Choice(null, PropertyInternationalization.getLocalizedMessage("auto")),
            new Choice(HourRepresentationType.AS_24, PropertyInternationalization.getLocalizedMessage("time-hours-24")),
            new Choice(HourRepresentationType.AMPM, PropertyInternationalization.getLocalizedMessage("time-hours-ampm")),
            new Choice(HourRepresentationType.AS_12, PropertyInternationalization.getLocalizedMessage("time-hours-12")) };

    // Time fields
    private JCheckBox millis;
    private JCheckBox seconds;
    private JCheckBox minutes;
    private JCheckBox hours;
    private JCheckBox timePadding;
    /**
     * A single timePadding box drives second, minute and hour padding together.
     */
    private JComboBox timeOptions;

    // date fields
    private JComboBox dateOptions;
    /**
     * The dayOfWeek and months choices only take effect when dateOptions allows them.
     */
    private JComboBox dayOfWeek;
    private JComboBox months;
    private JComboBox years;
    private JCheckBox days;
    private JCheckBox era;
    private JCheckBox datePadding;

    /**
     * Create the date formatting pane for screen display
     */
    public DateFormatPropertyPane(Graphboard vizController) {
        super("date", vizController);
        setHelpId(HELP_ID);
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        // The guard stops the widget updates made in updateFromModel from writing the spec
        // straight back while the pane is still loading.
        if (!isUpdating) {
            apply();
        }
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
        // Losing focus also applies the current widget state, so an edit is committed even without
        // an action event.
        if (!isUpdating) {
            apply();
        }
    }

    @Override
    protected FormatSpecification makeSpec(Specification target) {
        FormatSpecification spec = new FormatSpecification();
        // Whether a date is present depends only on the date-options combo, and whether a time is
        // present depends only on hours, minutes and seconds. Millis alone does not count as a
        // time. If neither is present and the spec is not elapsed time, no base format is set.
        boolean useDate = dateOptions.getSelectedItem() != DATE_NONE;
        boolean useTime = hours.isSelected() || minutes.isSelected() || seconds.isSelected();

        // An elapsed-time base format cannot be chosen from these widgets, so it is carried over
        // from the loaded spec rather than rebuilt. For example, date option "months" with minutes
        // checked and no elapsed spec gives DATETIME.
        if (currentSpec != null && currentSpec.getBaseFormat() == DateTimeType.ELAPSEDTIME) { // preserve elapsed time
            spec.setBaseFormat(DateTimeType.ELAPSEDTIME);
        } else {
            if (useDate && useTime) {
                spec.setBaseFormat(DateTimeType.DATETIME);
            } else if (useDate) {
                spec.setBaseFormat(DateTimeType.DATE);
            } else if (useTime) {
                spec.setBaseFormat(DateTimeType.TIME);
            }
        }

        // The date fields are written before the time fields; the two setters touch disjoint
        // properties.
        setDateFields(spec);
        setTimeFields(spec);

        return spec;
    }

    private void setTimeFields(FormatSpecification spec) {
        spec.setShowMillis(millis.isSelected());
        spec.setShowSecond(seconds.isSelected());
        spec.setShowMinute(minutes.isSelected());
        spec.setShowHour(hours.isSelected());

        // All three paddings copy the one checkbox, and updateTimeFieldsFromSpec reads back only
        // the second padding.
        spec.setSecondPadding(timePadding.isSelected());
        spec.setMinutePadding(timePadding.isSelected());
        spec.setHourPadding(timePadding.isSelected());

        // These index tests follow the order of timeOptionsChoices.
        if (timeOptions.getSelectedIndex() == 0) {
            spec.setHourFormat(null);
        }
        if (timeOptions.getSelectedIndex() == 1) {
            spec.setHourFormat(HourRepresentationType.AS_24);
        }
        if (timeOptions.getSelectedIndex() == 2) {
            spec.setHourFormat(HourRepresentationType.AMPM);
        }
        if (timeOptions.getSelectedIndex() == 3) {
            spec.setHourFormat(HourRepresentationType.AS_12);
        }
    }

    private void setDateFields(FormatSpecification spec) {
        // The same padding flag makes numeric months padded and also sets day padding at the end.
        boolean padding = datePadding.isSelected();

        Choice choice = (Choice) dateOptions.getSelectedItem();
        // Every branch except months sets the day type to YEAR. Quarter and week also add the
        // fixed suffixes "Q" and "WK" here.
        if (choice == DATE_NONE) {
            spec.setDayType(DayRepresentationType.YEAR);
            spec.setShowQuarter(false);
            spec.setShowWeek(false);
            spec.setShowMonth(false);
        } else if (choice == DATE_QUARTER) {
            spec.setDayType(DayRepresentationType.YEAR);
            spec.setShowQuarter(true);
            spec.setQuarterSuffix("Q");
            spec.setShowWeek(false);
            spec.setShowMonth(false);
        } else if (choice == DATE_WEEKS) {
            spec.setDayType(DayRepresentationType.YEAR);
            spec.setShowQuarter(false);
            spec.setShowWeek(true);
            spec.setWeekSuffix("WK");
            spec.setShowMonth(false);
        } else if (choice == DATE_MONTHS) {
            spec.setDayType(DayRepresentationType.MONTH);
            spec.setShowQuarter(false);
            spec.setShowWeek(false);
            spec.setShowMonth(true);
            // The months combo is consulted only in this branch. For example, "Numeric" with date
            // padding checked stores PADDED_NUMBER instead of NUMBER.
            MonthRepresentationType type = (MonthRepresentationType) ((Choice) months.getSelectedItem()).type;
            if (type == MonthRepresentationType.NUMBER && padding)
                type = MonthRepresentationType.PADDED_NUMBER;
            spec.setMonth(type);
        }

        Choice dateChoice = choice;
        choice = (Choice) dayOfWeek.getSelectedItem();
        // A quarter format always hides the day of week, whatever the dayOfWeek combo shows, which
        // matches updateDateFieldsFromSpec disabling that combo for quarters.
        if (choice == DAY_OF_WEEK_NONE || dateChoice == DATE_QUARTER) {
            spec.setShowDayOfWeek(false);
        } else if (choice == DAY_OF_WEEK_SHORT) {
            spec.setShowDayOfWeek(true);
            spec.setDayOfWeekAbbreviation(true);
        } else if (choice == DAY_OF_WEEK_LONG) {
            spec.setShowDayOfWeek(true);
            spec.setDayOfWeekAbbreviation(false);
        }

        choice = (Choice) years.getSelectedItem();
        if (choice == YEAR_NONE) {
            spec.setShowYear(false);
        } else if (choice == YEAR_SHORT) {
            spec.setShowYear(true);
            spec.setYearAbbreviation(true);
        } else if (choice == YEAR_LONG) {
            spec.setShowYear(true);
            spec.setYearAbbreviation(false);
        }

        // Era, day and day padding are written whatever date option is chosen, including none.
        spec.setShowEra(era.isSelected());
        spec.setShowDay(days.isSelected());
        spec.setDayPadding(padding);
    }

    @Override
    protected void build() {

        // Each combo starts on its first entry, so a freshly built pane reads as no date option,
        // no day of week, short month and no year.
        dateOptions = new JComboBox<Choice>(new Choice[] { DATE_NONE, DATE_MONTHS, DATE_QUARTER, DATE_WEEKS });
        dayOfWeek = new JComboBox<Choice>(new Choice[] { DAY_OF_WEEK_NONE, DAY_OF_WEEK_SHORT, DAY_OF_WEEK_LONG });
        months = new JComboBox<Choice>(new Choice[] { MONTH_SHORT, MONTH_LONG, MONTH_NUMERIC });
        years = new JComboBox<Choice>(new Choice[] { YEAR_NONE, YEAR_SHORT, YEAR_LONG });
        days = new JCheckBox();
        era = new JCheckBox();
        datePadding = new JCheckBox();

        millis = new JCheckBox();
        seconds = new JCheckBox();
        minutes = new JCheckBox();
        hours = new JCheckBox();
        timePadding = new JCheckBox();
        timeOptions = new JComboBox<Choice>(timeOptionsChoices);

        // Listeners are attached only after every widget exists, because makeSpec reads all of
        // them on any event.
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

        // Each grid row pairs property-message keys with the components at the same index.
        addGridPanel(new String[] { "date-daysOfWeek", "date-options" }, new JComponent[] { dayOfWeek, dateOptions }, null);
        addGridPanel(new String[] { "date-days", "date-months" }, new JComponent[] { days, months }, null);
        addSpacer();
        addGridPanel(new String[] { "date-years", "date-era" }, new JComponent[] { years, era }, null);
        addSpacer();
        addGridPanel(new String[] { "time-hours", "time-seconds" }, new JComponent[] { hours, seconds }, null);
        addGridPanel(new String[] { "time-minutes", "time-millis" }, new JComponent[] { minutes, millis }, null);
        addSpacer();
        addGridPanel(new String[] { "date-padding", "time-padding" }, new JComponent[] { datePadding, timePadding }, null);
        addGridPanel("time-options", timeOptions, null);
        addSpacer();

    }

    /**
     * Both overloads apply the property skin and route action events to actionPerformed.
     */
    private void handle(JComboBox comboBox) {
        UISkin.setUIOnProperty(comboBox);
        comboBox.addActionListener(this);
    }

    private void handle(JCheckBox checkBox) {
        UISkin.setUIOnProperty(checkBox);
        checkBox.addActionListener(this);
    }

    @Override
    protected boolean isTarget(HitInfo hitInfo) {
        // The pane applies only when the hit resolves to a target that already carries a format
        // with a base date/time type; a format without a base type is treated as not a date
        // format.
        if (hitInfo == null)
            return false;
        Specification target = getApplicableTarget(hitInfo.getSpecification(), hitInfo.getSubType());
        if (target == null)
            return false;
        FormatSpecification format = getFormatForItem(target);
        return format != null && format.getBaseFormat() != null;
    }

    private FormatSpecification makeFormat(String string) {
        if (string == null)
            return null;

        // The pattern is classified by letters: 'y' or 'M' means a date, and 'h' or 'm' means a
        // time. "yyyy-MM-dd" gives DATE with day, numeric month and short year shown. "HH:mm"
        // counts as TIME only because of the 'm'.
        boolean date = string.contains("y") || string.contains("M");
        boolean time = string.contains("h") || string.contains("m");

        FormatSpecification rt = new FormatSpecification();

        // Both flags being false also lands here. "ss", for example, becomes DATETIME with no
        // fields switched on.
        if (date == time)
            rt.setBaseFormat(DateTimeType.DATETIME);
        else if (date)
            rt.setBaseFormat(DateTimeType.DATE);
        else if (time)
            rt.setBaseFormat(DateTimeType.TIME);

        if (date) {
            rt.setShowDay(true);
            rt.setShowMonth(true);
            rt.setMonth(MonthRepresentationType.NUMBER);
            rt.setShowYear(true);
            rt.setYearAbbreviation(true);
        }
        if (time) {
            rt.setShowHour(true);
            rt.setShowMinute(true);
            rt.setShowSecond(true);
        }

        return rt;
    }

    @Override
    public void updateFromModel() {
        // With no applicable target the method returns before touching any widget, so the pane
        // keeps showing the previous item.
        formatOwner = getApplicableTarget(model.getHitItem().getSpecification(), model.getHitItem().getSubType());

        if (formatOwner == null)
            return;

        // Setting combo selections fires action events, so this flag must be raised first and
        // cleared last to keep apply() from running on half-loaded state.
        isUpdating = true;

        // currentSpec is kept so that makeSpec can preserve an elapsed-time base format.
        currentSpec = getFormatForItem(formatOwner);
        FormatSpecification spec = currentSpec;

        updateDateFieldsFromSpec(spec);
        updateTimeFieldsFromSpec(spec);

        isUpdating = false;
    }

    private void updateDateFieldsFromSpec(FormatSpecification spec) {

        // Date padding shows as checked if either the day padding or the day-of-month padding is
        // true; makeSpec writes back only day padding.
        datePadding.setSelected(Boolean.TRUE.equals(spec.getDayPadding()) || Boolean.TRUE.equals(spec.getDayOfMonthPadding()));
        era.setSelected(Boolean.TRUE.equals(spec.getShowEra()));
        days.setSelected(Boolean.TRUE.equals(spec.getShowDay()));
        if (Boolean.TRUE.equals(spec.getShowDayOfWeek())) {
            if (Boolean.TRUE.equals(spec.getDayOfWeekAbbreviation()))
                dayOfWeek.setSelectedItem(DAY_OF_WEEK_SHORT);
            else
                dayOfWeek.setSelectedItem(DAY_OF_WEEK_LONG);
        } else {
            dayOfWeek.setSelectedItem(DAY_OF_WEEK_NONE);
        }
        if (Boolean.TRUE.equals(spec.getShowYear())) {
            if (Boolean.TRUE.equals(spec.getYearAbbreviation())) {
                years.setSelectedItem(YEAR_SHORT);
            } else {
                years.setSelectedItem(YEAR_LONG);
            }
        } else {
            years.setSelectedItem(YEAR_NONE);
        }
        // A null month or any other value, including PADDED_NUMBER, falls back to the numeric
        // choice.
        if (spec.getMonth() == MonthRepresentationType.LONG_NAME) {
            months.setSelectedItem(MONTH_LONG);
        } else if (spec.getMonth() == MonthRepresentationType.SHORT_NAME) {
            months.setSelectedItem(MONTH_SHORT);
        } else {
            months.setSelectedItem(MONTH_NUMERIC);
        }
        // Quarter is tested before week and week before month. A spec flagging several of them
        // therefore shows the first match, and makeSpec will then clear the others.
        if (Boolean.TRUE.equals(spec.getShowQuarter())) {
            dateOptions.setSelectedItem(DATE_QUARTER);
            months.setEnabled(false);
            dayOfWeek.setEnabled(false);
        } else if (Boolean.TRUE.equals(spec.getShowWeek())) {
            dateOptions.setSelectedItem(DATE_WEEKS);
            months.setEnabled(false);
            dayOfWeek.setEnabled(false);
        } else if (Boolean.TRUE.equals(spec.getShowMonth())) {
            dateOptions.setSelectedItem(DATE_MONTHS);
            months.setEnabled(true);
            dayOfWeek.setEnabled(true);
        } else {
            dateOptions.setSelectedItem(DATE_NONE);
            months.setEnabled(false);
            dayOfWeek.setEnabled(false);
        }
        // lock down if elapsed time
        boolean isDate = spec.getBaseFormat() != DateTimeType.ELAPSEDTIME;
        datePadding.setEnabled(isDate);
        era.setEnabled(isDate);
        days.setEnabled(isDate);
        dayOfWeek.setEnabled(isDate);
        years.setEnabled(isDate);
        months.setEnabled(isDate);
        dateOptions.setEnabled(isDate);
    }

    private void updateTimeFieldsFromSpec(FormatSpecification spec) {
        // Only a pure DATE base format counts as no time. Unset time flags then default to checked
        // for TIME, DATETIME, ELAPSEDTIME or a null base format.
        boolean isTime = spec.getBaseFormat() != DateTimeType.DATE;
        setStatus(millis, spec.getShowMillis(), isTime);
        setStatus(seconds, spec.getShowSecond(), isTime);
        setStatus(minutes, spec.getShowMinute(), isTime);
        setStatus(hours, spec.getShowHour(), isTime);
        setStatus(timePadding, spec.getSecondPadding(), isTime);

        // Each choice is compared by identity with the spec's hour format; a null hour format
        // matches the "auto" entry. A value found in no entry leaves the previous selection in
        // place.
        for (Choice choice : timeOptionsChoices) {
            if (spec.getHourFormat() == choice.type)
                timeOptions.setSelectedItem(choice);
        }
        // The hour style is locked for elapsed time, while the time checkboxes stay editable.
        timeOptions.setEnabled(spec.getBaseFormat() != DateTimeType.ELAPSEDTIME);
    }

    private void setStatus(JCheckBox check, Boolean value, boolean isTime) {
        // An explicit flag wins. For example, a null showMillis on a TIME spec shows as checked,
        // and on a DATE spec as unchecked.
        if (value != null) {
            check.setSelected(value);
        } else {
            check.setSelected(isTime);
        }
    }

    /**
     * Combo box entry that pairs an optional enumerated format value with its localized label;
     * toString supplies the text the combo displays.
     */
    private static final class Choice {
        private final EnumeratedType type;
        private final String displayName;

        public Choice(EnumeratedType type, String displayName) {
            this.type = type;
            this.displayName = displayName;
        }

        @Override
        public String toString() {
            return displayName;
        }
    }
}
