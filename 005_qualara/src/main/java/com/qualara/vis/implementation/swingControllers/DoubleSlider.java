/*
 * Maps a JSlider's integer positions onto data values, so one slider can select a low-to-high
 * range of numbers, dates or categories. The slider's value is the low index and its extent is the
 * span up to the high index. A ValueConverter chosen by the constructor turns indexes into
 * DataValues and label strings, and turns DataValues back into indexes. Each constructor builds
 * the converter first, then sets the range, major spacing and label table from it. setUI always
 * installs DoubleSliderUI, which reads handle labels through getLabelFor.
 */
package com.qualara.vis.implementation.swingControllers;

import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.interaction.AnimationTickMethod;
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
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.plaf.SliderUI;

public class DoubleSlider extends JSlider {
	/**
	 * Set once by each constructor; every conversion between index, value and label goes through
	 * it.
	 */
	private final ValueConverter converter;
    /**
     * Only the category constructor sets this; while it is null, getLabelFor returns the
     * converter's text unchanged.
     */
    private Map<String,String> relabels;
    
	/**
	 * Construct a slider that displays by index between low and high. (Renders as if values were equally spread.)
	 * @param min
	 * @param max
	 * @param locale
	 * @param tickMethod 
	 */
	public DoubleSlider(DataValue min, DataValue max, Locale locale, AnimationTickMethod tickMethod) {
		converter = new DoubleConverter(min.toDouble(), max.toDouble(), locale);
		initializeForNonCategorical(tickMethod);
	}

	/**
	 * Construct a slider that displays by index between low and high. (Renders as if values were equally spread.)
	 * @param min
	 * @param max
	 * @param dateFormat
	 * @param locale
	 * @param tickMethod 
	 */
	public DoubleSlider(DataValue min, DataValue max, DateFormat dateFormat, Locale locale, AnimationTickMethod tickMethod) {
		converter = new DateConverter(min.toDate(), max.toDate(), dateFormat, locale);
		initializeForNonCategorical(tickMethod);
	}
	
	/**
	 * The value starts at 0 with an extent of one major spacing, so the first selection covers the
	 * first major interval. The label table must be built after setRangeProperties, because
	 * makeLabelTable and the numeric converter read the slider's maximum and major spacing.
	 */
	private void initializeForNonCategorical(AnimationTickMethod tickMethod) {
		int max = converter.getMax();
		int majorSpacing = converter.getMajorSpacing();
		getModel().setRangeProperties(0, majorSpacing, 0, max, false);		
		setMajorTickSpacing(majorSpacing);
		setLabelTable(makeLabelTable(tickMethod));
		// Now pick a minor tick spacing that divides the major spacing evenly.
		if(max <= 50) 
			setMinorTickSpacing(1);
		else {
			// Later checks override earlier ones, so the last matching divisor wins. For maximum
			// 120 and major spacing 20, 4 is set, then 5, then 10. If none matches, the minor
			// spacing is left as it was.
			if(max <= 100 && majorSpacing % 2 == 0) setMinorTickSpacing(2);
			if(max <= 150 && majorSpacing % 3 == 0) setMinorTickSpacing(3);
			if(max <= 200 && majorSpacing % 4 == 0) setMinorTickSpacing(4);
			if(max <= 250 && majorSpacing % 5 == 0) setMinorTickSpacing(5);
			if(majorSpacing % 10 == 0) setMinorTickSpacing(10);
		}
	}

    /**
     * Categories are indexed in the collection's iteration order, with a minor tick on every
     * category. The extent is reset to 0 so the first selection is the single first category.
     */
    public DoubleSlider(Collection allCategories, AnimationTickMethod tickMethod, Map<String, String> relabels) {
        converter = new StringConverter(allCategories);
        int max = converter.getMax();
        int majorSpacing = converter.getMajorSpacing();
        this.relabels = relabels;
        getModel().setRangeProperties(0, majorSpacing, 0, max, false);
        setMajorTickSpacing(majorSpacing);
        setMinorTickSpacing(1);
        setLabelTable(makeLabelTable(tickMethod));
        setExtent(0);
    }

    /**
     * Adds a JLabel at 0 and at each multiple of the major spacing up to the maximum, but only for
     * a null or FULL tick method. Any other method yields an empty table, so no labels are drawn.
     * For example, maximum 300 with spacing 50 gives keys 0, 50, 100, 150, 200, 250 and 300.
     */
    private Dictionary makeLabelTable(AnimationTickMethod tickMethod) {
		Dictionary result = new Hashtable();
		if(tickMethod == null || tickMethod.equals(AnimationTickMethod.FULL)) {
			for(int i = 0; i <= getMaximum(); i += getMajorTickSpacing()) {
				String value = getLabelFor(i);
				result.put(i, new JLabel(value));
			}
		}
		return result;
	}

	ValueConverter getConverter() {
		return converter;
	}

	public void setUI(SliderUI ui) {
		super.setUI(new DoubleSliderUI(this));
	}

	/**
	 * Each component label has its UI refreshed and is sized to its preferred size, then takes the
	 * slider's font, which DoubleSliderUI sets to 10 pt. Entries that are not components are
	 * skipped.
	 */
	protected void updateLabelUIs() {
		if (getLabelTable() == null) {
		    return;
		}
		Enumeration labels = getLabelTable().keys();
		while (labels.hasMoreElements()) {
		    Object label = getLabelTable().get(labels.nextElement());
		    if (label instanceof JComponent) {
			JComponent comp = (JComponent) label;
			comp.updateUI();
			comp.setSize(comp.getPreferredSize());
			comp.setFont(getFont());
		    }
		}
	}

    /**
     * Relabels are looked up by the converter's own text, for example a category "NY" mapped to
     * "New York". Values without an entry keep the converter's text.
     */
    public String getLabelFor(int i) {
        String value = converter.toString(i);
        if(relabels == null)
            return value;
        String newLabel = relabels.get(value);
        if(newLabel != null)
            value = newLabel;
        return value;
    }
	
	/**
	 * The low index becomes the value and the difference between the indexes becomes the extent. A
	 * category that StringConverter cannot find gives index -1.
	 */
	public void setValues(DataValue low, DataValue high) {
		int lowIndex = converter.getIndex(low);
		int highIndex = converter.getIndex(high);
		setValue(lowIndex);
		setExtent(highIndex - lowIndex);
	}

	public DataValue getLowValue() {
		return converter.toDataValue(getValue());
	}

	public DataValue getHighValue() {
		return converter.toDataValue(getValue() + getExtent());
	}
	
	/**
	 * Converts between slider indexes 0..getMax() and DataValues. getMax and getMajorSpacing are
	 * called before the slider's range is set, so they read only the converter's own state.
	 */
	abstract class ValueConverter {
		public abstract DataValue toDataValue(int index);
		public abstract int getIndex(DataValue value);
		public abstract int getMajorSpacing();
		public abstract String toString(int value);
		public abstract int getMax();
	}
	
	private class StringConverter extends ValueConverter {
		private String[] categories;

		StringConverter(Collection allCategories) {
			categories = (String[]) allCategories.toArray(new String[allCategories.size()]);
		}
		
		public DataValue toDataValue(int index) {
			return new DataValue(categories[index]);
		}

		public int getIndex(DataValue value) {
			// Linear search through the categories
			for(int i = 0; i < categories.length; i++) {
				String next = categories[i];
				if(value.toString().equals(next))
					return i;
			}
			return -1;
		}
		
		/**
		 * Half the highest index goes to NiceRange, and the result is kept at least 1 so the label
		 * loop always advances.
		 */
		public int getMajorSpacing() {
			// It would be great to implement the nice range for strings, but really isn't as necessary. Just use less nice spacing.
			return (int) Math.max(1, Math.round(NiceRange.getNicestDelta(new Range(0, getMax() / 2), true)));
		}   
		
        public String toString(int index) {
            return categories[index];
        }

        public int getMax() {
            // An empty collection gives -1.
            int max = categories.length - 1;
            return max;
        }
	}
	
	/**
	 * Spreads the numeric range over integer steps of size delta and maps indexes linearly onto
	 * the range.
	 */
	private class DoubleConverter extends ValueConverter {
		private final Range range;
		private final double delta;
		private final Format format;

		DoubleConverter(double minValue, double maxValue, Locale locale) {
			format = new Format(locale, null);
			range = new Range(minValue, maxValue);
			delta = getDelta(range.getRange());
		}
		
	    /*
     * Finds a power-of-ten scaling factor that brings the range to something nice between 50 and 500.
     */
		private double getDelta(double diff) {
	        // For example, diff 3000 ends with factor 10 (divisor 300), and diff 2 drops to factor
	        // 0.01 (divisor 200). The first loop grows the factor only while the divisor is over
	        // 500; the second shrinks it only while the divisor is under 50.
	        double factor = 1;
	        double divisor;
	        
	        for(divisor = diff / factor; divisor > 500; factor *= 10, divisor = diff / factor) {
	        }

	        for(divisor = diff / factor; divisor < 50; factor /= 10, divisor = diff / factor) {
	        }
	        return factor;
		}

		/**
		 * Reads the enclosing slider's minimum and maximum, so it is valid only after
		 * setRangeProperties has run. For a range of 0..3000 with maximum 300, index 150 maps to
		 * 1500.
		 */
		public DataValue toDataValue(int index) {
			double max = getMaximum();
			double min = getMinimum();
			double percentAlong = (index - min) / (max - min);
			double value = percentAlong * range.getRange() + range.getMin();
			return new DataValue(value);
		}

		/**
		 * Scales the fraction from Range.toZeroOne to the slider's index span and rounds to the
		 * nearest index.
		 */
		public int getIndex(DataValue value) {
			double explicitValue = value.toDouble();
			double max = getMaximum();
			double min = getMinimum();
			double percentAlong = range.toZeroOne(explicitValue);
			double tickValue = percentAlong * (max - min) + min;
			return (int) Math.round(tickValue);
		}

		public int getMajorSpacing() {
			return (int) Math.round(NiceRange.getNicestDelta(new Range(0, getMax()), true));
		}
		
        public String toString(int index) {
            return format.format(toDataValue(index).toDouble()).toString();
        }

        public int getMax() {
            // With range 3000 and delta 10 this gives 300; ceil adds a step for any partial
            // remainder.
            int max = (int) Math.ceil(range.getRange() / delta);
            return max;
        }
	}
	
	/**
	 * Steps a shared Calendar from a truncated start date by a tick field and delta chosen from
	 * the span. Index n lies n such steps past minDate.
	 */
	private class DateConverter extends ValueConverter {
		private final Format format;
		private final TickDateIncrement deltaField;
		private final Date minDate;
		private final Date maxDate;
		private final Calendar calendar;
		private final int majorSpacing;
		private final DateFormat displayFormat;

		DateConverter(Date minValue, Date maxValue, DateFormat displayFormat, Locale locale) {
			this.displayFormat = displayFormat;
			format = new Format(new DateBaseSynchronization(), locale, null);
			// The span in Format's double units, divided by 100, selects the tick field and its
			// delta.
			double rangeInDays = (format.dateToDouble(maxValue) - format.dateToDouble(minValue)) / 100;
			deltaField = format.getTickField(rangeInDays);
			calendar = Calendar.getInstance(format.getLocale());

			// minDate is minValue with the finer fields cleared. maxDate is maxValue truncated the
			// same way, then stepped forward until it is no longer before maxValue, so the steps
			// cover the whole span.
			calendar.setTime(minValue);
			deltaField.clearFieldsUpTo(calendar, format);
			minDate = calendar.getTime();

			calendar.setTime(maxValue);
			deltaField.clearFieldsUpTo(calendar, format);
			while(calendar.getTime().before(maxValue))
				calendar.add(deltaField.field, deltaField.delta);
			maxDate = calendar.getTime();

			// Day fields get major ticks every 7 steps when half the span is under 30 units, and
			// every 30 otherwise. Years take the delta of the tick field chosen for a quarter of
			// the span.
			if(deltaField.field == Calendar.DAY_OF_MONTH || deltaField.field == Calendar.DAY_OF_WEEK || deltaField.field == Calendar.DAY_OF_YEAR) {
	        	int maxSpacing = 30;
	        	majorSpacing = (format.dateToDouble(maxValue) - format.dateToDouble(minValue)) / 2 < maxSpacing ? 7 : maxSpacing;
			} else if(deltaField.field == Calendar.MONTH)
				majorSpacing = 12;
			else if(deltaField.field == Calendar.YEAR)
				majorSpacing = format.getTickField((format.dateToDouble(maxValue) - format.dateToDouble(minValue)) / 4).delta;
			else if(deltaField.field == Calendar.HOUR)
				majorSpacing = 24;
			else
				majorSpacing = 15;
		}
		
		public DataValue toDataValue(int index) {
			// The calendar is shared with getMax, so each call resets it to minDate before
			// stepping.
			calendar.setTime(minDate);
			calendar.add(deltaField.field, deltaField.delta * index);
			return new DataValue(calendar.getTime());
		}

		public int getIndex(DataValue value) {
			// Truncates instead of rounding. It scales by the slider's maximum, so
			// setRangeProperties must have run first.
			double min = minDate.getTime();
			double max = maxDate.getTime();
			double current = value.toDate().getTime();
			double percentAlong = (current - min) / (max - min);
			return (int) (getMaximum() * percentAlong);
		}

		public int getMajorSpacing() {
			return majorSpacing;
		}
		
        public String toString(int index) {
            return displayFormat.format(toDataValue(index).toDate());
        }

        public int getMax() {
        	// Counts steps from minDate until it reaches or passes maxDate. This runs during
        	// construction, before the slider's range exists.
        	calendar.setTime(minDate);
        	int result = 0;
    		while(calendar.getTime().before(maxDate)) {
    			calendar.add(deltaField.field, deltaField.delta);
    			result++;
    		}
            return result;
        }
	}
}
