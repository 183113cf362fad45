package com.qualara.vis.model.data.source;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.DataNotNumericException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.format.DateParser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * Abstract superclass to all data cube sources which adds studying the
 * source to gather information about its content. If you have not explicitly
 * described a cube or do not know what types variables will have, this will
 * give you back a guess about how they should be treated.
 */
public abstract class AbstractInformativeSource implements Source, 
	InformativeSource
{
    // id of this source
    private final String m_id;

    // information gathered from the source's data to help with recommending
    // types for each variable
    private VariableType[] m_colType;
    private String[] m_colDateFormat;
    
    /**
     * Create a new source identified by the specified string. 
     * 
     * @param id identifier (filepath, etc) for this source.
     */
    protected AbstractInformativeSource(final String id) {
        // Type information is gathered lazily, on the first call to getType or
        // getDateInputFormats.
        m_id = id;
    }

    public VariableType[] getType() {
        if (m_colType == null)
            buildInfo();
        return m_colType;
    }

    public String[] getDateInputFormats() {
        if (m_colDateFormat == null)
            buildInfo();
        return m_colDateFormat;
    }

    public String getID() {
        return m_id;
    }
    
    /**
     * When we need information about the variable types, read the first
     * 500 rows and then make recommendations.
     */
    private void buildInfo() {
        final String[] colNames = getVariables();
        m_colType = new VariableType[colNames.length];
        m_colDateFormat = new String[colNames.length];
        
        // in order to work out what type we think each variable is we look
        // at the data. a string variable can be a category or a date. a 
        // numeric variable should always be a number, but there's no harm in
        // double-checking to see if it could be a logical index or category
        // in which case it's best to order it from beginning to end.
        Arrays.fill(m_colType, ORDERED);
        // Distinct integer values per column, used to decide whether an integer column looks
        // ordered. The set is dropped once the column is judged otherwise.
        final Set[] intCategories = new Set[colNames.length];

        try {
            final DateParser dateParser = new DateParser(Locale.getDefault());
            final Iterator iterator = iterator(null);
            // Only the first 500 rows are sampled, so a column whose later rows differ keeps the
            // type from the sample.
            for (int rowNum = 0 ; iterator.hasNext() && (rowNum < 500) ; rowNum++) {
                final Row row = (Row) iterator.next();
                checkRowTypes(colNames, row, intCategories, dateParser);
            }
        } catch (VisualizationException e) {
            // A read failure keeps the types found so far; columns not yet decided stay ORDERED.
            Log.warning("AbstractInformativeSource", "buildInfo",
                    "error while reading data to establish types: " + e.toString());
        }
    }
    
    /**
     * Update the recommended type of each column using the values of one row.
     * @exception VisualizationException if the row cannot be read
     */
    private void checkRowTypes(final String[] colNames, final Row row, 
            final Set[] intCategories, final DateParser dateParser) throws VisualizationException {
        // update flags about each column being numeric or date
        for (int col = 0 ; col < colNames.length ; col++) {
            // once a variable is considered a category variable then there is no
            // reason to look at anymore rows - it's type can go no further.
            // data can either be dates or numbers or categories - once it's
            // hit the categories camp's over!
            if (m_colType[col] == CATEGORY)
                continue;
            // A date column stays a date only while every sampled value has the same format as the
            // first; one mismatch makes it a category.
            if (m_colType[col] == DATE) {
                final String format =
                    dateParser.getFormat(row.getString(colNames[col]));
                if (m_colDateFormat[col].equals(format) == false) {
                    // go into category camp
                    m_colType[col] = CATEGORY;
                    m_colDateFormat[col] = null;
                }
            } else {
                try {
                    final double val = row.getDouble(colNames[col]);
                    // Any fractional value makes the column NUMBER. For example, 2.5 casts to 2,
                    // which differs from 2.5.
                    if ((int) val != val)
                        m_colType[col] = NUMBER;
                    else {
                        // can imagine treating int as a category
                        if (m_colType[col] == ORDERED) {
                            // Once more than 20 distinct integers are seen, for example the 21st,
                            // the column becomes NUMBER and its set is freed.
                            if (intCategories[col] == null)
                                intCategories[col] = new HashSet();
                            intCategories[col].add(new Integer((int) val));
                            // this criterion is a rule-of-thumb
                            if (intCategories[col].size() > MAX_INTS_FOR_POSSIBLY_CATEGORICAL) {
                                // stop measuring if 20 values for an integer column
                                intCategories[col] = null;
                                // take us out of the 'never consider a category'
                                // case - ordered and number are both numeric values
                                m_colType[col] = NUMBER;
                            }
                        }
                    }
                } catch (DataNotNumericException e) {
                    // this kills about the idea of this column being a number
                    m_colType[col] = CATEGORY;
                    // check is it a date?
                    m_colDateFormat[col] =
                        dateParser.getFormat(row.getString(colNames[col]));
                    // A non-numeric value whose date format cannot be found leaves the column a
                    // CATEGORY.
                    if (m_colDateFormat[col] != null)
                        m_colType[col] = DATE;
                }
            }
        }
    }
}
