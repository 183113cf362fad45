/*
 * Reads date strings as numbers through the scale format and aligns the ticks of date scales with
 * calendar boundaries. Nice ranges use date-aware endpoints, and merging combines the ranges and
 * formats of two date accesses. modifyTicks works only when the scale format has a date/time type.
 * If the incoming ticks are evenly spaced within a factor of two, a new evenly spaced calendar
 * series is built across the scale range. Otherwise each tick is snapped back to the start of a
 * calendar field chosen from its gap to the previous tick.
 */
package com.qualara.vis.model.scales.dataAccess;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.EndpointMethod;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.NiceDateEndpointMethod;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.RangeExpander;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.util.format.TickDateIncrement;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class DataAccessDate extends DataAccess
    {
    DataAccessDate(Range baseRange, Range dataRange, Format format )
        {
        // The format is checked before the base constructor runs, which then sets the format's
        // range to the base range.
        super(baseRange, dataRange, ensureValid( format, dataRange, baseRange ) );

        if (baseRange != getBaseRange() && dataRange != getBaseRange())
            {
            format.dateToDouble(new Date());
            format.setRange( getBaseRange() );
            }
        }

    /**
     * Only a NaN width in both ranges triggers the default, and the same format object is
     * returned.
     */
    private static Format ensureValid( Format format, Range dataRange, Range baseRange )
        {
        if ( Double.isNaN( dataRange.getRange() )
               && Double.isNaN( baseRange.getRange() ) )
            {
            // no usable range: give the format a default one
            format.dateToDouble(new Date());
            format.setRange( new Range(-0.5, 0.5) );
            }
        return format;
        }


    public String toString()
        {
        return "date";
        }

    public boolean isCategorical()
        {
        return false;
        }

    public double toDouble(String dataValue)
        {
          // if the data value is unparseable, use the value of NaN.
          try {return this.format.toDouble(dataValue);}
          catch (ParseException e) { return Double.NaN; }
          }

    public Range makeNiceRange(Range range, EndpointMethod lo, EndpointMethod hi)
        {
        // A NaN width is returned unchanged. A zero width is widened by one unit on each side
        // before expanding, so 5 to 5 becomes 4 to 6.
        if ( Double.isNaN( range.getRange() ))
            return range;
        if (range.getRange() == 0)
            range = new Range(range.getCenter() - 1, range.getCenter() + 1);
        RangeExpander rangeMaker = makeRangeExpander( lo, hi );
        return rangeMaker.expand(range);
        }


    /**
     * NICE endpoints are replaced by date-aware ones built on this format. Other endpoint methods
     * pass through unchanged.
     */
    protected RangeExpander makeRangeExpander(EndpointMethod lo, EndpointMethod hi)
        {
        if (lo == EndpointMethod.NICE) lo = new NiceDateEndpointMethod( this.format );
        if (hi == EndpointMethod.NICE) hi = new NiceDateEndpointMethod( this.format );
        return new RangeExpander( lo, hi );
        }


    public DataAccess merge(DataAccess that) throws VisualizationException
        {
        // The base ranges must both be present, while a null data range on either side falls back
        // to the other's.
        final Range mergeBaseRange = this.baseRange.union(that.baseRange);
        Range mergeDataRange = 
            this.dataRange == null ? that.dataRange :
            that.dataRange == null    ? this.dataRange : this.dataRange.union(that.dataRange);
        Format mergeFormat = Format.merge(this.format, that.format);
        return new DataAccessDate(mergeBaseRange, mergeDataRange, mergeFormat);
        }


    public String getCanonicalLabel(double v)
        {
        // A value the format cannot turn into a date has no label.
        Date date = format.doubleToDate( v );
        if ( date == null )
            return null;
        return format.getCanonicaDateFormatter().format( date );
        }


    /** Replaces the ticks with date-aligned ones when the scale format has a date/time type. */
    public List<Tick> modifyTicks(final List<Tick> ticks, Format scaleFormat, Scale scale )
        {
        List<Tick> result = ticks;

        if (scaleFormat.getDateTimeType()!=null)
            {
            result = modifyDateTicks(result, scaleFormat, scale );
            }

        return result;
        }


    /**
     * Evenly spaced ticks are rebuilt at the averaged separation, converted by the ratio of the
     * scale's format millis to the given format's millis. Ticks that are not even enough are
     * snapped one at a time.
     */
    private List<Tick> modifyDateTicks(List<Tick> ticks, Format format, Scale scale)
        {
        Double d = getLinearSeparation(ticks);
        if (d==null)
            return moveToGoodLocation(ticks, format, scale );
        double scale2 = scale.getFormat().getScaleMillis() / format.getScaleMillis();
        List<Tick> result = makeLinearTicks(d * scale2, scale, format );
        return result;
        }

    /**
     * Moves every tick to the start of a suitable calendar field.
     *
     * @param ticks
     * @param format
     * @return
     */
    private List<Tick> moveToGoodLocation(List<Tick> ticks, Format format, Scale scale )
        {
        // Fewer than two ticks are returned unchanged.
        if (ticks==null||ticks.size()<2) return ticks;

        Iterator<Tick> i = ticks.iterator();
        Tick first = i.next();
        Tick peep = i.next();
        double separation = Math.abs( peep.getDataValue() - first.getDataValue() );
        // A virtual tick one separation before the first lets the first tick be snapped and tested
        // like the others.
        double previousDataValue = first.getDataValue() - separation;
        List<Tick> res = new LinkedList<Tick>();
        Calendar goodCal = Calendar.getInstance( format.getLocale() );
        for (Tick tick : ticks)
          {
          double value = tick.getDataValue();
          // The calendar field is picked from one seventh of the gap to the previous tick, so
          // wider gaps snap to coarser fields.
          double dv = Math.abs(value - previousDataValue) / 7.;
          TickDateIncrement desiredTick = format.getTickField( dv );
          goodCal.setTime( format.doubleToDate( value ) );
          desiredTick.clearFieldsUpTo( goodCal, format );
          Date goodTime = goodCal.getTime();
          double goodDouble = this.format.dateToDouble( goodTime );
          float goodPos = scale.toCanonicalCoordinates( scale.transformValue(goodDouble) );
          // A snapped time at or before the previous tick's value is dropped, which removes ticks
          // that snap onto the same calendar boundary.
          if (goodDouble > previousDataValue)
              {
              AString label0 = format.format(goodTime);
              res.add(new Tick(goodDouble, goodPos, label0));
              }
          previousDataValue = value;
          }
        return res;
        }


    /**
     * Returns the mean of the smallest and largest tick separation when they differ by
     * less than a factor of two, otherwise null.
     */
    private Double getLinearSeparation(List<Tick> result)
        {
        if (result.size() < 2) return null;
        Iterator<Tick> iterator = result.iterator();
        Tick first = iterator.next();
        Tick second = iterator.next();
        double separation = Math.abs(second.getDataValue() - first.getDataValue());
        double minSep = separation;
        double maxSep = separation;
        while (iterator.hasNext())
            {
            Tick tick = iterator.next();
            separation = Math.abs(tick.getDataValue() - second.getDataValue());
            minSep = Math.min( minSep, separation );
            maxSep = Math.max( maxSep, separation );
            second = tick;
            }
        if (maxSep/minSep < 2)
            return (maxSep+minSep)/2;
        return null;
        }


    /**
     * Builds evenly spaced calendar ticks across the scale range (at most 1000).
     */
    private List<Tick> makeLinearTicks(final double tickSeparationMS,
                                       final Scale scale, final Format format)
        {
        // Starts at the range minimum for a normal scale and at the maximum for a reversed one,
        // snapped down to the chosen calendar field.
        TickDateIncrement goodInterval = format.getTickField( tickSeparationMS );
        List<Tick> result = new ArrayList<Tick>();
        Calendar calendar = Calendar.getInstance( format.getLocale() );

        final boolean goingLeft = !scale.getMethod().reversesScale();
        if (goingLeft)
            {
            double min = scale.getRange().getMin();
            calendar.setTime( this.format.doubleToDate( min ) );
            adjustDateForQuarterTickDownward( goodInterval, calendar );
            }
        else
            {
            double max = scale.getRange().getMax();
            calendar.setTime( this.format.doubleToDate( max ) );
            adjustDateForQuarterTickUpward( goodInterval, calendar );
            }
        goodInterval.clearFieldsUpTo(calendar, format);

        Date time = calendar.getTime();
        boolean invertedFrameWise = scale.isUserInvert();
        // Each tick is added before the end test, so the series includes one tick just past the
        // range edge. The small tolerance keeps a tick lying exactly on an edge from ending the
        // loop, and the count cap bounds the loop for any range.
        for (int i = 0; i < 1000; ++i)
            {
            double d = this.format.dateToDouble(time);
            double ds = scale.transformValue(d);
            float valuePos = scale.toCanonicalCoordinates( ds );
            double ds1 = format.dateToDouble(this.format.doubleToDate(ds));
            AString label0 = format.format(ds1);
            result.add(new Tick(d, valuePos, label0));
            if (goingLeft)
                {
                // A user-inverted frame runs the canonical coordinates downward, so the end is
                // then tested against 0 rather than 1.
                if ( valuePos > 1.000001 && !invertedFrameWise )
                    break;
                else if ( valuePos < -0.000001 && invertedFrameWise )
                    break;
                calendar.add(goodInterval.field, goodInterval.delta);
                }
            else
                {
                if ( valuePos < -0.000001 )
                    break;
                calendar.add(goodInterval.field, -goodInterval.delta);
                }
            time = calendar.getTime();
            }
        return result;
        }


    /**
     * Moves a multi-month step up to the next month index divisible by the step. With zero-based
     * month 4 and a 3-month step, two months are added, giving month 6.
     */
    static void adjustDateForQuarterTickUpward(TickDateIncrement goodInterval, Calendar calendar)
        {
        if (goodInterval.field == Calendar.MONTH && goodInterval.delta > 1)
            {
            int months = calendar.get(Calendar.MONTH) % goodInterval.delta;
            if ( months != 0 )
                calendar.add(Calendar.MONTH, goodInterval.delta - months);
            }
        }


    /**
     * Moves back to the previous month index divisible by the step. Month 4 with a 3-month step
     * goes back to month 3.
     */
    static void adjustDateForQuarterTickDownward(TickDateIncrement goodInterval, Calendar calendar)
        {
        if ( goodInterval.field == Calendar.MONTH && goodInterval.delta > 1 )
            calendar.add(Calendar.MONTH, -( calendar.get(Calendar.MONTH) % goodInterval.delta ) );
        }


    @Override
    public Double getDefaultOrigin()
        {
        // dates have no default origin
        return null;
        }


    @Override
    public boolean isDate()
        { return true; }


    @Override
    public Integer getPreferredMinorTickCount(List<Tick> ticks)
        {
        // Uses the gap between the first two ticks. When its calendar increment spans more than
        // one unit, that count becomes the minor tick count, so a 3-month step gives 3. Otherwise
        // it falls back to the base class, which returns null.
        if (ticks.size() > 1)
            {
            final Tick tick1 = ticks.get(0);
            final Tick tick2 = ticks.get(1);
            double sep = Math.abs(tick1.getDataValue() - tick2.getDataValue());
            TickDateIncrement iv = this.format.getTickField( sep );
            if ( iv.delta > 1 ) return iv.delta;
            }
        return super.getPreferredMinorTickCount( ticks );
        }
    }
