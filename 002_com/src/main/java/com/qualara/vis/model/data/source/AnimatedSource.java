package com.qualara.vis.model.data.source;

import com.qualara.vis.specification.format.FormatSpecification;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.DataNotDateException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.data.AnimatedSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

final class AnimatedSource implements Refreshable, Source {

    private final String   id;
    private final Source   base;
    private final String   timeColumn;
    private final DateFormat parser;
    private int            fieldToIncrement;
    /**
     * current is the start of the time window being shown and endTime is the latest date in the
     * data; each window is one step of fieldToIncrement long.
     */
    private Calendar       current, endTime;
    private List           rows;
    /**
     * dates[j] is the parsed time of row j of the base source, so the base must give back its rows
     * in the same order every time.
     */
    private Date[]         dates;

    AnimatedSource ( AnimatedSourceSpecification spec, Sources sources, Locale locale ) throws VisualizationException {
        this.id = spec.getId();
        this.base = sources.getSource ( spec.getBaseData().getId() );

        final SourceVariableSpecification timeVarSpec = spec.getTimeVariable();
        this.timeColumn = timeVarSpec.getSourceName();

        final String fmt = timeVarSpec.getInputDateFormatPattern();

        if ( fmt == null ) {
            throw new BadParameterException ( "inputDateFormatPattern", "", this.id );
        }

        this.parser = new SimpleDateFormat ( fmt );

        setDateInfo(locale);
        build();
    }

    /**
     * @return the identifier that was assigned to this data source
     */
    public String getID() {
        return this.id;
    }

    /**
     * Returns true if contents may have changed as a result of the
     * refresh. 
     * Refresh might have no affect on the contents.
     * Refresh indicates that the source should point to the next set of data. 
     */
    public boolean refresh() throws VisualizationException {
        // A step past the last date is taken back and reported as false, so current always stays
        // inside the data.
        this.current.add ( this.fieldToIncrement, 1 );

        if ( this.current.after ( this.endTime ) ) {
            this.current.add ( this.fieldToIncrement, -1 );

            return false;
        }

        build();

        return true;
    }

    /**
     * Return an iterator over a restricted set of data columns.
     *
     * @return Iterator over a set of {@link Row}s
     * 
     * @see com.qualara.vis.Row
     */
    public Iterator iterator(Collection columnNames) {
        //TODO apply column selection
        return this.rows.iterator();
    }

    /**
     * Return the number of rows that would be returned if the iterator
     * were used rather than computing it by actually consuming the iterator.
     * Used to allocate arrays in a single step.
     *
     * @return number of rows the iterator would return
     */
    public int size() {
        return this.rows.size();
    }

    /**
     * Get rid of all data so we can reload it later.
     */
    public void freeContents() {
        this.rows = null;
    }
    
    /**
     * Go into the source data base and build the list of rows which match 
     * the current datetime.
     */
    private void build() throws VisualizationException {
        final Date t0 = this.current.getTime();
        // The end of the window is computed on a copy so that current itself does not move.
        final Calendar c = (Calendar) this.current.clone();

        c.add ( this.fieldToIncrement, 1 );

        final Date t1 = c.getTime();

        this.rows = new LinkedList();

        int j = 0;

        for ( Iterator iter = this.base.iterator(Collections.singleton(this.timeColumn));
              iter.hasNext();
              j++ ) {
            final Row row = (Row) iter.next();

            // Each window includes its start and excludes its end, t0 <= date < t1; for example
            // with hourly steps, 10:00 falls in the window starting at 10:00 and not in the one
            // starting at 9:00.
            if ( t0.after ( this.dates[j] ) || ! this.dates[j].before ( t1 ) ) {
                continue;
            }

            this.rows.add ( row );
        }
    }

    /**
     * Picks the largest calendar field in which the earliest and latest dates differ, as the step
     * size; for example dates on the same day that differ in hour give hourly steps.
     */
    private int getField(Calendar c0, Calendar c1) {
        if ( c0.get ( Calendar.YEAR ) != c1.get ( Calendar.YEAR ) ) {
            return Calendar.YEAR;
        } else if ( c0.get ( Calendar.MONTH ) != c1.get ( Calendar.MONTH ) ) {
            // months differ: step through the data day by day
            return Calendar.DAY_OF_YEAR;
        } else if ( c0.get ( Calendar.DAY_OF_YEAR ) != c1.get ( Calendar.DAY_OF_YEAR ) ) {
            return Calendar.DAY_OF_YEAR;
        } else if ( c0.get ( Calendar.HOUR_OF_DAY ) != c1.get ( Calendar.HOUR_OF_DAY ) ) {
            return Calendar.HOUR_OF_DAY;
        } else if ( c0.get ( Calendar.MINUTE ) != c1.get ( Calendar.MINUTE ) ) {
            return Calendar.MINUTE;
        } else {
            return Calendar.SECOND;
        }
    }
    
    private void setDateInfo( Locale locale ) throws VisualizationException {
        Date t0 = null;
        Date t1 = null;
        final Iterator it = this.base.iterator(Collections.singleton(this.timeColumn));
        // The array is sized from size(), which has to agree with the number of rows the iterator
        // returns.
        this.dates = new Date[this.base.size()];


        for ( int j = 0; it.hasNext(); j++ ) {
            final Row row = (Row) it.next();
            final String dateTime = row.getString ( this.timeColumn );

            Date t;

            try {
                t = this.parser.parse ( dateTime );
                this.dates[ j ] = t;
            } catch ( ParseException e ) {
                throw new DataNotDateException(this.timeColumn, dateTime, e );
            }

            if ( t0 == null || t.before ( t0 ) ) {
                t0 = t;
            }

            if ( t1 == null || t.after ( t1 ) ) {
                t1 = t;
            }
        }


        // To find out which field to increment, instantiate calendars
        // for each of these dates and compare them.
        final Calendar cal0 = Calendar.getInstance(locale);
        final Calendar cal1 = Calendar.getInstance(locale);

        // An empty base leaves t0 null, and setTime then fails.
        cal0.setTime ( t0 );
        cal1.setTime ( t1 );

        this.fieldToIncrement = getField ( cal0, cal1 );
        this.current = cal0;
        this.endTime = cal1;
    }

    /*
     * The variables and their descriptions are those of the animated source.
     */

    public String[] getVariables() {
        return base.getVariables();
    }

    public VariableType[] getType() {
        return base.getType();
    }

    public String[] getDateInputFormats() {
        return base.getDateInputFormats();
    }

    public String getName() {
        return base.getName();
    }

    public FormatSpecification[] getOutputFormats() {
        return base.getOutputFormats();
    }

    public String[] getVariableLabels() {
        return base.getVariableLabels();
    }

    public String[] getColumnLabels() {
        return base.getColumnLabels();
    }

    public String[][] getMultipleResponseComponents() {
        return base.getMultipleResponseComponents();
    }
}
