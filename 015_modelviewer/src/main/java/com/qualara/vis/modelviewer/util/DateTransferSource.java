/*
 * Wraps another Source and changes only the row values read through iterator. All metadata calls,
 * size and freeContents go straight to the wrapped source. Each row from the wrapped iterator is
 * wrapped in an anonymous Row that looks the field up in the data dictionary. When that field's
 * data type reports date or time, the value is passed through DataType.transfer. getString returns
 * the converted text. getDouble converts the number through its string form and parses the result
 * back as a long, falling back to the raw number when that parse fails.
 */
package com.qualara.vis.modelviewer.util;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.modelviewer.datamodel.common.DataDictionary;
import com.qualara.vis.modelviewer.datamodel.common.DataType;
import com.qualara.vis.modelviewer.datamodel.common.Field;
import com.qualara.vis.specification.format.FormatSpecification;

import java.util.Collection;
import java.util.Iterator;

/**
 * This class is to transfer the date and time values of date fields to their representation.
 * It is a decorator of source
 */
public class DateTransferSource implements Source {
    
    /**
     * The wrapped source. Every call except iterator passes straight through to it, so its ID,
     * name, types and row count are reported unchanged.
     */
    private Source rawSource;
    /**
     * Supplies the type of each field by name. A field missing from the dictionary, or one without
     * a type object, is passed through without conversion.
     */
    private DataDictionary dataDictionary;
    
    public DateTransferSource(Source rawSource, DataDictionary dataDictionary) {
        this.rawSource = rawSource;
        this.dataDictionary = dataDictionary;
    }
    
    /** @See com.qualara.vis.Source#freeContents */
    public void freeContents() {
        rawSource.freeContents();
    }

    /** @See com.qualara.vis.Source#getColumnLabels */
    public String[] getColumnLabels() {
        return rawSource.getColumnLabels();
    }

    /** @See com.qualara.vis.Source#getDateInputFormats */
    public String[] getDateInputFormats() {
        return rawSource.getDateInputFormats();
    }

    /** @See com.qualara.vis.Source#getID */
    public String getID() {
        return rawSource.getID();
    }

    /** @See com.qualara.vis.Source#getMultipleResponseComponents */
    public String[][] getMultipleResponseComponents() {
        return rawSource.getMultipleResponseComponents();
    }

    /** @See com.qualara.vis.Source#getName */
    public String getName() {
        return rawSource.getName();
    }

    /** @See com.qualara.vis.Source#getOutputFormats */
    public FormatSpecification[] getOutputFormats() {
        return rawSource.getOutputFormats();
    }

    /** @See com.qualara.vis.Source#getType */
    public VariableType[] getType() {
        return rawSource.getType();
    }

    /** @See com.qualara.vis.Source#getVariableLabels */
    public String[] getVariableLabels() {
        return rawSource.getVariableLabels();
    }

    /** @See com.qualara.vis.Source#getVariables */
    public String[] getVariables() {
        return rawSource.getVariables();
    }

    /** @See com.qualara.vis.Source#iterator(Collection) */
    public Iterator<? extends Row> iterator(Collection<String> variables) throws VisualizationException {
        // The variables collection goes to the wrapped source unchanged, so which columns each row
        // carries is decided there.
        final Iterator<? extends Row> rawIt = rawSource.iterator(variables);
        return new Iterator<Row>(){

            public boolean hasNext() {
                return rawIt.hasNext();
            }

            public Row next() {
                // Each decorated row captures its own underlying row, so reads on an older row
                // still reach the right data after next is called again.
                final Row rawRow = rawIt.next();
                
                return new Row(){

                    public String getString(String fieldName)
                        throws VisualizationException {
                        String value = rawRow.getString(fieldName);
                        // A null value returns before any dictionary lookup, so missing values
                        // stay null whatever the field's type.
                        if (value == null) return value;
                        if (dataDictionary.get(fieldName) == null) return value;
                        if (dataDictionary.get(fieldName).getDataTypeAsObject() == null) return value;
                        
                        // Only date or time types are converted. Every other type returns the raw
                        // text from the wrapped row.
                        if (dataDictionary.get(fieldName).getDataTypeAsObject().isDateOrTime()) {
                            return DataType.transfer((Field)dataDictionary.get(fieldName), value);
                         } else {
                             return value;
                         }
                    }

                    public double getDouble(String fieldName)
                        throws VisualizationException {
                        double value = rawRow.getDouble(fieldName);
                        
                        // Infinite numbers and NaN are returned unchanged. Only finite numbers go on
                        // to conversion.
                        if (Double.isInfinite(value)) return value;
                        if (Double.isNaN(value)) return value;
                        if (dataDictionary.get(fieldName) == null) return value;
                        if (dataDictionary.get(fieldName).getDataTypeAsObject() == null) return value;
                        
                        if (dataDictionary.get(fieldName).getDataTypeAsObject().isDateOrTime()) {
                           // The double is turned into text with String.valueOf before conversion,
                           // so a raw value of 42.0 reaches transfer as "42.0".
                           String ret = DataType.transfer((Field)dataDictionary.get(fieldName), String.valueOf(value));
                           try {
                               // The converted text must be an integer. Otherwise the original value
                               // is returned.
                               return Long.parseLong(ret);
                           } catch (Exception ex) {
                               // Any failure here, including converted text such as "12.5" that is
                               // not a whole number, returns the unconverted double.
                               return value;
                           }
                        } else {
                            return value;
                        }
                    }
                    
                };
            }

            // Removal is delegated, so whether it works depends on the wrapped iterator.
            public void remove() {
                rawIt.remove();
            }
            
        };
    }

    /** @See com.qualara.vis.Source#size */
    public int size() throws VisualizationException {
        return rawSource.size();
    }


}
