package com.qualara.vis.implementation.swingControllers;

import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.DateBaseSynchronization;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.util.format.TickDateIncrement;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.plaf.SliderUI;

/**
 * A JSlider that supports time, double, and string spaces. It, also, labels tick marks using an understandable subset of the real values:
 * <ul>
 *   <li>Date: uses the supplied formatter to label in understandable chunks (hours, days, weeks, months, etc).</li>
 *   <li>Double: labels are numbers with the minimum number of digits to distinguish the chunks.</li>
 *   <li>String: labels are representative texts.</li>
 * </ul>
 * The slider supports displaying an extent (using the getExtent() distance between the current value and the set value),
 * and has methods to set and get labels in the space. Prefer using the label-based methods to the ones that use the integer
 * index.
 *
 */
public class DoubleSlider extends JSlider
{

    /**
     * Constructs for a range of doubles, 
     */
    public DoubleSlider(DataValue min, DataValue max, Locale locale)
    {
        // Slider positions are integers from 0 to converter.getMax(); the converter maps each one
        // to a data value.
        converter = new DoubleConverter(min.toDouble(), max.toDouble(), locale);
        initializeForNonCategorical();
    }

    public DoubleSlider(DataValue min, DataValue max, DateFormat format, Locale locale)
    {
        converter = new DateConverter(min.toDate(), max.toDate(), format, locale);
        initializeForNonCategorical();
    }

    private void initializeForNonCategorical()
    {
        int intMax = converter.getMax();
        int majorSpacing = converter.getMajorSpacing();
        // The extent starts at one major spacing, so the first selection spans one major tick.
        getModel().setRangeProperties(0, majorSpacing, 0, intMax, false);
        setMajorTickSpacing(majorSpacing);
        setLabelTable(makeLabelTable());

        // Up to 50 positions a minor tick is drawn at each step. Above that, the later checks
        // overwrite the earlier ones, so the last divisor of the major spacing that applies wins;
        // 10 wins whenever it divides it.
        if (intMax <= 50)
            setMinorTickSpacing(1);
        else
        {
        if (intMax <= 100 && majorSpacing % 2 == 0) setMinorTickSpacing(2);
        if (intMax <= 150 && majorSpacing % 3 == 0) setMinorTickSpacing(3);
        if (intMax <= 200 && majorSpacing % 4 == 0) setMinorTickSpacing(4);
        if (intMax <= 250 && majorSpacing % 5 == 0) setMinorTickSpacing(5);
        if (majorSpacing % 10 == 0) setMinorTickSpacing(10);
        }
    }

    public DoubleSlider(Collection ticks)
    {
        converter = new StringConverter(ticks);
        int intMax = converter.getMax();
        int majorSpacing = converter.getMajorSpacing();
        // Unlike numeric sliders, the extent is reset to 0 just below, so a string slider starts
        // with a single category selected.
        getModel().setRangeProperties(0, majorSpacing, 0, intMax, false);
        setMajorTickSpacing(majorSpacing);
        setMinorTickSpacing(1);
        setLabelTable(makeLabelTable());
        setExtent(0);
    }

    private Dictionary makeLabelTable()
    {
        Dictionary labels = new Hashtable();
        // One label for each major tick from 0 up to and including the maximum; a major spacing of
        // 0 would loop forever, so converters must return at least 1.
        for (int i = 0; i <= getMaximum(); i += getMajorTickSpacing())
        {
            String name = converter.toString(i);
            labels.put(new Integer(i), new JLabel(name));
        }
        return labels;
    }

    /** Set the UI to DoubleSliderUI */
    @Override
    public void setUI(SliderUI ui)
    {
        // Any UI passed in is ignored, so a look-and-feel change always installs a DoubleSliderUI.
        super.setUI(new DoubleSliderUI(this));
    }

    /**
     * Method called to force an update of the Label UIs
     */
    @Override
    protected void updateLabelUIs()
    {
        if (getLabelTable() == null)
            return;

        for (Enumeration labels = getLabelTable().keys(); labels.hasMoreElements();)
        {
            Object value = getLabelTable().get(labels.nextElement());
            if (value instanceof JComponent)
            {
                JComponent component = (JComponent)value;
                component.updateUI();
                // Labels are sized to their preferred size after updateUI, because the new UI can
                // change the font metrics.
                component.setSize(component.getPreferredSize());
                component.setFont(getFont());
 
            }
        }
    }

    public String getLabelFor(int index)
    {
        return converter.toString(index);
    }

    public void setValues(DataValue begin, DataValue end)
    {
        int index1 = converter.getIndex(begin);
        int index2 = converter.getIndex(end);
        setExtent(0);
        setValue(index1);
        // A negative extent results when end maps below begin, or when a string is not a known
        // category, since getIndex then returns -1.
        setExtent(index2 - index1);
    }

    public DataValue getLowValue()
    {
        return converter.toDataValue(getValue());
    }

    public DataValue getHighValue()
    {
        // The high value is the position at the far end of the extent, so positions must stay
        // within the converter's range.
        return converter.toDataValue(getValue() + getExtent());
    }

    ValueConverter getConverter()
    {
        return converter;
    }

    /** Converts between spaces. */
    private final ValueConverter converter;

    /**
     * ValueConverter converts between a DataValue and an integer index.
     */
    abstract class ValueConverter
    {
        public abstract int getMax();

        public abstract DataValue toDataValue(int index);

        public abstract int getIndex(DataValue value);

        public abstract int getMajorSpacing();

        public abstract String toString(int index);
    }

    private class DoubleConverter extends ValueConverter
    {
        DoubleConverter(double min, double max, Locale locale)
        {
            format = new Format(locale);
            range = new Range(min, max);
            delta = getDelta(range.getRange());
        }

        @Override
        public DataValue toDataValue(int index)
        {
            double max = getMaximum();
            double min = getMinimum();

            // This is a linear map from the slider range onto the data range. For 1..22, delta is
            // 0.1 and max is 210, so index 20 gives 1 + 20/210 * 21 = 3.0.
            // Equal minimum and maximum leave a single position, at the minimum.
            double v = (max == min) ? range.getMin() : ((index - min) / (max - min)) * range.getRange() + range.getMin();
            return new DataValue(v);
        }

        @Override
        public int getIndex(DataValue dataValue)
        {
            double v = dataValue.toDouble();
            double max = getMaximum();
            double min = getMinimum();
            // Rounds to the nearest position; values outside the range map beyond 0 or max.
            return (int)Math.round(range.toZeroOne(v) * (max - min) + min);
        }

        @Override
        public int getMajorSpacing()
        {
            double d = NiceRange.getNicestDelta(new Range(0, getMax()), true);
            return (int)Math.max(1, Math.round(d));
        }

        @Override
        public String toString(int index)
        {
            return format.format(toDataValue(index).toDouble()).toString();
        }

        @Override
        public int getMax()
        {
            // Rounded up so the last position reaches or passes the data maximum.
            return (int)Math.ceil(range.getRange() / delta);
        }

        /**
         * Returns a power of ten as the step size, so that the range holds between 50 and 500 steps.
         * @param range the range for the values.
         * @return the step size for the value space.
         */
        private double getDelta(double range)
        {
            double power10 = 1.0d;
            while (range / power10 > 500)
                power10 *= 10;
            while (range / power10 < 50)
                power10 /= 10;
            return power10;
        }

        private final Range range;
        private final double delta;
        private final Format format;
    }

    private class StringConverter extends ValueConverter
    {
        StringConverter(Collection ticks)
        {
            categories = (String[])ticks.toArray(new String[ticks.size()]);
        }

        @Override
        public DataValue toDataValue(int index)
        {
            return new DataValue(categories[index]);
        }

        @Override
        public int getIndex(DataValue dataValue)
        {
            for (int i = 0; i < categories.length; i++)
            {
                String category = categories[i];
                if (dataValue.toString().equals(category)) return i;
            }

            // Not a known category
            return -1;
        }

        @Override
        public int getMajorSpacing()
        {
            // Half the category count is used so there are roughly two or more labelled ticks;
            // with one category the max is 0.
            double d = NiceRange.getNicestDelta(new Range(0, getMax() / 2), true);
            return (int)Math.max(1, Math.round(d));  // always show, otherwise you get nothing
        }

        @Override
        public String toString(int index)
        {
            return categories[index];
        }

        @Override
        public int getMax()
        {
            return categories.length - 1;
        }

        private String[] categories;
    }

    private class DateConverter extends ValueConverter
    {

        DateConverter(final Date min, final Date max, DateFormat displayFormat, Locale locale)
        {
            this.displayFormat = displayFormat;

            format = new Format(new DateBaseSynchronization(), locale);
            // The step size comes from a hundredth of the date span, e.g. a nine-month span steps
            // by a calendar field near a few days.
            deltaField = format.getTickField((format.dateToDouble(max) - format.dateToDouble(min)) / 100);
            calendar = Calendar.getInstance(format.getLocale());
            calendar.setTime(min);
            // The minimum is truncated to the step field so positions fall on field boundaries;
            // the maximum is then rounded up in whole steps so it covers the data.
            deltaField.clearFieldsUpTo(calendar, format);
            minDate = calendar.getTime();
            calendar.setTime(max);
            deltaField.clearFieldsUpTo(calendar, format);
            while (calendar.getTime().before(max))
            {
                calendar.add(deltaField.field, deltaField.delta);
            }
            this.maxDate = calendar.getTime();
            // Major spacing is counted in steps: about a month of days, a year of months, a day of
            // hours, or, for years, a step taken from a quarter of the span.
            if (this.deltaField.field == Calendar.DAY_OF_YEAR
                || this.deltaField.field == Calendar.DAY_OF_WEEK
                || this.deltaField.field == Calendar.DATE)
                majorSpacing = 30;
            else if (this.deltaField.field == Calendar.MONTH)
                majorSpacing = 12;
            else if (this.deltaField.field == Calendar.YEAR)
            {
                TickDateIncrement majorTickDelta = format.getTickField((format.dateToDouble(max) - format.dateToDouble(min)) / 4);
                majorSpacing = majorTickDelta.delta;
            }
            else if (this.deltaField.field == Calendar.HOUR)
                majorSpacing = 24;
            else
                majorSpacing = 15;

        }

        @Override
        public DataValue toDataValue(int index)
        {
            calendar.setTime(minDate);
            // Each call adds from minDate with the shared calendar, so it is not thread-safe and
            // positions depend on calendar arithmetic, not fixed milliseconds.
            calendar.add(deltaField.field, deltaField.delta * index);
            return new DataValue(calendar.getTime());
        }

        @Override
        public int getIndex(DataValue dataValue)
        {
            Date d = dataValue.toDate();
            final double v = (d.getTime() - minDate.getTime()) / (double)(maxDate.getTime() - minDate.getTime());

            // The linear millisecond estimate is corrected by stepping, since steps may differ in
            // length, as months do.
            int index = (int)(getMaximum() * v);
            while (index > 0 && toDataValue(index).toDate().after(d)) index--;
            while (index < getMaximum() && !toDataValue(index + 1).toDate().after(d)) index++;
            return index;
        }

        @Override
        public int getMajorSpacing()
        {
            return majorSpacing;
        }

        @Override
        public String toString(int index)
        {
            return displayFormat.format(toDataValue(index).toDate());
        }

        @Override
        public int getMax()
        {
            // Counted by stepping, so the cost grows with the number of positions.
            int i = 0;
            calendar.setTime(minDate);
            while (calendar.getTime().before(maxDate))
            {
                calendar.add(deltaField.field, deltaField.delta);
                i++;
            }
            return i;
        }

        private final Format format;
        private final TickDateIncrement deltaField;
        private final Date minDate;
        private final Date maxDate;
        private final Calendar calendar;
        private final int majorSpacing;
        private final DateFormat displayFormat;
    }

}
