package com.qualara.vis.model.scales.dataAccess;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.model.scales.method.ScaleMethod;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.util.format.TickDateIncrement;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Encapsulates date data objects.
 */
class DataAccessDate extends DataAccess
{

	/**
	 * Constructor for DataAccessDate.
	 */
	DataAccessDate(Range baseRange, Range dataRange, Format formatSpec)
	{
		// Each range falls back on the other when its span is NaN, and both fall back on -0.5 to
		// 0.5.
		super(ensureValid(baseRange, dataRange),
			ensureValid(dataRange, baseRange),
			ensureValid(formatSpec, dataRange, baseRange));
		
		// This compares references: it runs only when neither given range survived as the base
		// range, which means both were replaced by the fallback.
		if (baseRange != getBaseRange() && dataRange != getBaseRange())
		{
			formatSpec.dateToDouble(new Date());
			formatSpec.setRange(getBaseRange());
		}
	}
	
	private static Format ensureValid(Format formatSpecification, Range dataRange, Range baseRange)
	{
		if (Double.isNaN(dataRange.getRange()) && Double.isNaN(baseRange.getRange()))
		{
			// Neither range is usable, so fall back to a range around zero.
			formatSpecification.dateToDouble(new Date());
			formatSpecification.setRange(new Range(-0.5, 0.5));
		}
		return formatSpecification;
	}
	
	/**
	 * A range whose span is NaN is treated as unusable.
	 */
	private static Range ensureValid(Range range, Range other)
	{
		if (!Double.isNaN(range.getRange()))
		{
			return range;
		}
		
		if (!Double.isNaN(other.getRange()))
		{
			return other;
		}
		
		return new Range(-0.5,0.5);
	}

	public String toString()
	{
		return "date";
	}

  /**
	* Date data is never categorical.
	* @return false
	*/
	public boolean isCategorical()
	{
		return false;
	}

	/**
	 * Parse a string into a Double. 
	 *
	 * @param value the value, as a string.
	 * @return the text as a Double, or NaN if it is illegible.
	 */
	public double toDouble(String value)
	{
		try
		{
			return format.toDouble(value);
		}
		catch (ParseException e)
		{
			return Double.NaN;
		}
	}
	


	/**
	 * Returns a range whose ends are moved to nice date boundaries where requested.
	 *
	 * @param range the range to expand.
	 * @param minTupleDef the method which defines minimum.
	 * @param maxTupleDef the method which defines maximum.
	 * @return a new range.
	 */
	public Range makeNiceRange(
		NiceRange range, NiceRange.MappingMethod minTupleDef, NiceRange.MappingMethod maxTupleDef)
	{
		// A zero-width range is widened by one unit on each side of its centre so a tick field can
		// be chosen.
		if (range.getRange() == 0)
		{
			range = new NiceRange(range.getCenter() - 1, range.getCenter() + 1);
		}
		if (minTupleDef == NiceRange.EXACT && maxTupleDef == NiceRange.EXACT)
		{
			return range;
		}
		// The tick unit is chosen for about a tenth of the range.
		TickDateIncrement fieldToIncrement = format.getTickField(range.getRange() / 10.0);
		Calendar calendar = Calendar.getInstance(format.getLocale());
		double resultMin = range.getMin();
		double resultMax = range.getMax();
		if (minTupleDef == NiceRange.NICE)
		{
			calendar.setTime(format.doubleToDate(range.getMin()));
			fieldToIncrement.clearFieldsUpTo(calendar, format);
			Date tickLabel = calendar.getTime();
			resultMin = format.dateToDouble(tickLabel);
		}
		if (maxTupleDef == NiceRange.NICE)
		{
			calendar.setTime(format.doubleToDate(range.getMax()));
			if (fieldToIncrement.field == Calendar.YEAR)
			{
				double dateRange = range.getRange();
				double rangeInMillis = dateRange * format.getScaleMillis();
				// The divisor is the millisecond count the code uses for one year.
				double rangeInYears = rangeInMillis / 3.0672E10;
				boolean isLarge = rangeInYears > 10;
				// Over ten years the maximum is rounded up to a multiple of a power of ten; for
				// 150 years the rough size is 1.5, the factor 10, and 1987 becomes 1990.
				if (isLarge)
				{
					double roughSize = rangeInYears / 100;
					int factor = 1;
					while (roughSize > factor)
					{
						factor *= 10;
					}
					int year = calendar.get(Calendar.YEAR);
					int newYeare = (year / factor + 1) * factor;
					calendar.set(Calendar.YEAR, newYeare);
				}
				else
				{
					calendar.add(Calendar.YEAR, 1);
				}
				fieldToIncrement.clearFieldsUpTo(calendar, format);
				Date tickLabel = calendar.getTime();
				resultMax = format.dateToDouble(tickLabel);
			}
			else
			{
				calendar.add(fieldToIncrement.field, fieldToIncrement.delta);
				fieldToIncrement.clearFieldsUpTo(calendar, format);
				resultMax = format.dateToDouble(calendar.getTime());
				// The maximum is stepped forward until it reaches the data maximum, allowing 1e-6
				// of slack.
				while (resultMax < range.getMax() - 1e-6)
				{
					calendar.add(fieldToIncrement.field, fieldToIncrement.delta);
					resultMax = format.dateToDouble(calendar.getTime());
				}
				// One step is then taken back and used only if it still lies beyond the data
				// maximum.
				calendar.add(fieldToIncrement.field, - fieldToIncrement.delta);
				double trial = format.dateToDouble(calendar.getTime());
				if (trial > range.getMax() + 1e-6)
				{
					resultMax = trial;
				}
			}
		}
		return new Range(resultMin, resultMax);
	}

	

	
	/**
	 * Merges two DataAccesses. We do not assume that the receiver's class is 
	 * the same as the parameter's class, but we assume they can be safely merged.
	 *
	 * @param dataAccess the other DataAccess to merge in.
	 * @return a new merged DataAccessDate.
	 * @throws VisualizationException when the two cannot be merged.
	 */
	public DataAccess merge(DataAccess dataAccess) throws VisualizationException
	{
		// The new base range joins both base ranges; the usable range joins both usable ranges.
		Range newRange = baseRange.union(dataAccess.baseRange);
		Range newUseable;
		// When either usable range is null the other one is used as it stands.
		if (dataRange == null)
		{
			newUseable = dataAccess.dataRange;
		}
		else if (dataAccess.dataRange == null)
		{
			newUseable = dataRange;
		}
		else
		{
			newUseable = dataRange.union(dataAccess.dataRange);
		}
		return
			new DataAccessDate(
				newRange,
				newUseable,
				Format.merge(format, dataAccess.format));
	}
	
	public String getCanonicalLabel(double doubleValue)
	{
		Date date = format.doubleToDate(doubleValue);
		if (date == null)
		{
			return null;
		}
		return format.getCanonicaDateFormatter().format(date);
	}

	/**
	 * Modifies the ticks so that they fall on date boundaries, if the tick
	 * format spec is a date/time format.
	 *
	 * @param ticks A list of Tick objects.
	 * @param tickSpec the tick format spec.
	 * @param scale the scale which the tick objects are running for.
	 */
	public List<Tick> modifyTicks(List<Tick> ticks, Format tickSpec, Scale scale)
	{
		if (tickSpec.getDateTimeType() != null)
		{
			ticks = modifyDateTicks(ticks, tickSpec, scale);
		}
		return ticks;
	}

	private List modifyDateTicks(List ticks, Format tickSpec, Scale scale)
	{
		Double interval = getLinearSeparation(ticks);

		// Ticks spaced unevenly are snapped one by one to date boundaries; evenly spaced ones are
		// rebuilt as a fresh linear date series.
		if (interval == null)
		{
			return moveToGoodLocation(ticks, tickSpec, scale);
		}
		else
		{
			// The interval is converted from the scale's date units into the tick format's units.
			double rescaleFactor =
				scale.getFormat().getScaleMillis() / tickSpec.getScaleMillis();
			double delta = interval.doubleValue() * rescaleFactor;
			return makeLinearTicks(delta, scale, tickSpec); 
		}
	}

	private List moveToGoodLocation(List ticks, Format tickSpec, Scale scale)
	{
		// At least two ticks are needed, since the second tick is read without checking first.
		if (ticks == null || ticks.size() < 2)
		{
			return ticks;
		}

		// The first tick is compared against a value one tick spacing before it,
		// where the spacing is that between the first two ticks.
		Iterator it = ticks.iterator();
		Tick tick0;
		Tick tick1 = (Tick)it.next();
		tick0 = (Tick)it.next();
		double delta = Math.abs(tick0.getDataValue() - tick1.getDataValue());

		List result = new LinkedList();

		double dataValue;
		Calendar calendar = Calendar.getInstance(tickSpec.getLocale());
		double prevDataValue = tick1.getDataValue() - delta;
		TickDateIncrement tickField ;

		Date tickDate;
		for (Iterator iterator = ticks.iterator(); iterator.hasNext();)
		{
			Tick tick = (Tick)iterator.next();
			dataValue = tick.getDataValue();
			delta = Math.abs(dataValue - prevDataValue);
          
			tickField = tickSpec.getTickField(delta / 10.0);
			calendar.setTime(tickSpec.doubleToDate(dataValue));
			tickField.clearFieldsUpTo(calendar, tickSpec);

			tickDate = calendar.getTime();
			// The snapped date is converted back with this access's own format, not the tick
			// format.
			double movedDataValue = format.dateToDouble(tickDate);

			float heightOnScale = scale.toCanonicalCoordinates(scale.transformValue(movedDataValue));
			// A snapped tick is kept only when it lies past the previous tick's original value,
			// which drops duplicates that snap onto the same boundary.
			if (movedDataValue > prevDataValue)
			{
				AString ascii = tickSpec.format(tickDate);
				result.add(new Tick(movedDataValue, heightOnScale, ascii));
			}

			prevDataValue = dataValue;
		}

		return result;
	}

	private Double getLinearSeparation(List ticks)
	{
		if (ticks.size() < 2)
		{
			return null;
		}
		Iterator it = ticks.iterator();
		Tick tick = (Tick)it.next();
		Tick tick0 = tick;
		Tick tick1 = (Tick)it.next();
		double smallest = Math.abs(tick1.getDataValue() - tick0.getDataValue());
		double largest = smallest;
		tick0 = tick1;
		while (it.hasNext())
		{
			tick1 = (Tick)it.next();
			double delta = Math.abs(tick1.getDataValue() - tick0.getDataValue());
			smallest = Math.min(smallest, delta); 
			largest = Math.max(largest, delta); 
			tick0 = tick1;
		}
		// Ticks count as linear when the widest gap is under twice the narrowest; gaps of 28 and
		// 31 days give an interval of 29.5.
		if (largest / smallest < 2)
		{
			return new Double((largest + smallest) / 2);
		}
		return null;
	}

	private List makeLinearTicks(double delta, Scale scale, Format tickSpec)
	{
		TickDateIncrement tickDateIncrement = tickSpec.getTickField(delta);
		double dataValue;
		List result = new ArrayList();
		Calendar calendar = Calendar.getInstance(tickSpec.getLocale());
		ScaleMethod method = scale.getMethod();
		// Reversed scales start from the maximum and step backwards, so the stop test uses the
		// lower edge.
		boolean isLinear = !method.reversesScale();
		if (isLinear)
		{
			dataValue = scale.getRange().getMin();
			calendar.setTime(format.doubleToDate(dataValue));
		}
		else
		{
			dataValue = scale.getRange().getMax();
			calendar.setTime(format.doubleToDate(dataValue));
		}
		tickDateIncrement.clearFieldsUpTo(calendar, tickSpec);
		Date tickDate = calendar.getTime();

		// This prevents getting caught in a loop.
		for (int i = 0; i < 1000; ++i)
		{
			dataValue = format.dateToDouble(tickDate);
			double transformedDataValue = scale.transformValue(dataValue);
			float heightOnScale = scale.toCanonicalCoordinates(transformedDataValue);
			transformedDataValue = tickSpec.dateToDouble(format.doubleToDate(transformedDataValue));
			AString ascii = tickSpec.format(transformedDataValue);
			Tick tick = new Tick(dataValue, heightOnScale, ascii);
			result.add(tick);
			if (isLinear)
			{
				// The tick that first passes the far edge is still added before the loop stops, so
				// the last tick may lie just beyond the scale.
				if (heightOnScale > 1.000001)
				{
					break;
				}
				calendar.add(tickDateIncrement.field, tickDateIncrement.delta);
			}
			else
			{
				if (heightOnScale < - 1e-06)
				{
					break;
				}
				calendar.add(tickDateIncrement.field, -tickDateIncrement.delta);
			}
			tickDate = calendar.getTime();
		}
		return result;
	}
	
	public Double getDefaultOrigin()
	{
		return null;
	}

	public Integer getPreferredMinorTickCount(List ticks)
	{
		if (ticks.size() > 1)
		{
			Tick tick0 = (Tick)ticks.get(0);
			Tick tick1 = (Tick)ticks.get(1);
			double timeBetween = Math.abs(tick0.getDataValue() - tick1.getDataValue());
			TickDateIncrement tickDateIncrement =
				format.getTickField(timeBetween);
			// A multi-unit date step, such as three months, asks for that many minor ticks.
			if (tickDateIncrement.delta > 1)
			{
				return new Integer(tickDateIncrement.delta);
			}
		}
		return super.getPreferredMinorTickCount(ticks);
	}

	public boolean isDate() {return true;}
	 

}
