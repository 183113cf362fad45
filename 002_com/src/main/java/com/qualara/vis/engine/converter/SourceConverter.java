/*
 * Builds the data specification for a parsed source item and adds it to a visualization through
 * addSourceSpecification. makeSpecification first returns any data specification already
 * registered under the item's id. Otherwise it tests, in order, for embedded data, a fileAccess
 * child, a jdbcAccess child and an otherAccess child, and raises UnknownTypeException when none
 * applies. Each builder copies the relevant attributes and gives the result the source item's id.
 * The embedded builder copies rows into a column-major string table and rewrites date-time values
 * it can parse into the Format.DATETIME_PARSER form.
 */
package com.qualara.vis.engine.converter;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.engine.converter.parser.ChartItem;
import com.qualara.vis.engine.converter.parser.SourceChartItem;
import com.qualara.vis.exception.UnknownTypeException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DatabaseSourceSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.util.format.Format;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Responsible for creating
 * specifications for data sources
 */
public class SourceConverter {

	private static DataSpecification makeSpecification(final SourceChartItem sourceItem,
            final VisualizationSpecification spec) throws VisualizationException {
        // Reuses an existing specification with the same id instead of building a new one; the
        // cast assumes that id names a DataSpecification.
        final DataSpecification result = (DataSpecification)spec.getSpecification(sourceItem.getId());
		if (result != null) return result;
		if (sourceItem.isEmbedded()) {
			return makeEmbeddedSourceSpecification(sourceItem);
		}
		// When several access children are present, the first match wins: fileAccess before
		// jdbcAccess before otherAccess.
		if (sourceItem.getChild("fileAccess") != null) {
			return makeDelimitedFileSpecification(sourceItem);
		}
		if (sourceItem.getChild("jdbcAccess") != null) {
			return makeDatabaseSpecification(sourceItem);
		}
		if (sourceItem.getChild("otherAccess") != null) {
			return makeExternalSourceSpecification(sourceItem);
		}
        throw new UnknownTypeException(sourceItem.getId());
	}

    /**
     * A user-supplied source carries only its id; the otherAccess child's attributes are not read.
     */
    private static DataSpecification makeExternalSourceSpecification(
        final ChartItem sourceItem) {
        final UserSourceSpecification spec = new UserSourceSpecification();
        SpecificationConverter.setId(spec, sourceItem.getId());
        return spec;
    }

    /**
     * Reads the separator, file name and header flag from the fileAccess child.
     */
    private static DataSpecification makeDelimitedFileSpecification(
        final ChartItem sourceItem) {
        final String id = sourceItem.getId();
        final ChartItem base = sourceItem.getChild("fileAccess");
        final String delimiter = base.getAttribute("separator");
        final String fileName = base.getAttribute("fileName");
        final boolean hasHeader = base.getAttributeAsBoolean("header");

        final DelimitedFileSourceSpecification result =
            new DelimitedFileSourceSpecification(
                fileName,
                delimiter,
                hasHeader);
        SpecificationConverter.setId(result, id);
        return result;
    }

    /**
     * Copies password, query, table, url, user and where from the jdbcAccess child as given,
     * including any that are absent.
     */
    private static DataSpecification makeDatabaseSpecification(
        final ChartItem sourceItem) {
        final ChartItem jdbcItem = sourceItem.getChild("jdbcAccess");
        final DatabaseSourceSpecification result =
            new DatabaseSourceSpecification();
        SpecificationConverter.setId(result, sourceItem.getId());
        result.setPassword(jdbcItem.getAttribute("password"));
        result.setQuery(jdbcItem.getAttribute("query"));
        result.setTable(jdbcItem.getAttribute("table"));
        result.setUrl(jdbcItem.getAttribute("url"));
        result.setUser(jdbcItem.getAttribute("user"));
        result.setWhere(jdbcItem.getAttribute("where"));
        return result;
    }

	private static DataSpecification makeEmbeddedSourceSpecification(
			final SourceChartItem sourceItem) throws VisualizationException {
		// Pattern of the date-time strings expected in embedded data: date with hyphens, a space,
		// then time with colons and milliseconds.
		final DateFormat oldformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		final Source source = sourceItem.getSource();
		final String[] names = sourceItem.getNames();
		// Indexed as data[column][row]. Rows are written at index n, so the iterator must yield no
		// more rows than source.size().
		final String[][] data = new String[names.length][source.size()];
        Iterator iterator = null;
        // Arrays.asList is backed by names, so the sort below also reorders names itself. For
        // example, {"b","a"} becomes {"a","b"}, and both the data columns and the names passed to
        // EmbeddedSourceSpecification follow that order.
        final List variables = Arrays.asList(names);
        Collections.sort(variables);
        iterator = source.iterator(variables);
		int n = 0;
		while(iterator.hasNext()) {
			final Row row = (Row)iterator.next();
			for (int i = 0; i < data.length; i++) {
                final String v = row.getString(names[i]);
                if (v == null) {
                    // a missing value stays null
                    data[i][n] = null;
                } else {
                    // A value is treated as a date-time only if it has a '-' and a ':' after its
                    // first character; "-5", with '-' at index 0, is kept as it is.
                    final boolean containsDateSep = v.indexOf('-') > 0;
                    final boolean containsTimeSep = v.indexOf(':') > 0;
                    if (containsDateSep && containsTimeSep) {
                        try {
                            // Parses with the old pattern and reformats with
                            // Format.DATETIME_PARSER. Any failure keeps the raw string, so values
                            // that merely contain both separators pass through unchanged.
                            data[i][n] = Format.DATETIME_PARSER.format(oldformat.parse(v));
                        } catch(Exception e) {
                            data[i][n] = v;
                        }
                    } else {
                        data[i][n] = v;
                    }
                }
			}
			// n is the row index shared by all columns of the current row.
			n++;
		}
		final EmbeddedSourceSpecification result = new EmbeddedSourceSpecification(names, data);
		SpecificationConverter.setId(result, sourceItem.getId());
		return result;
	}
	
	/**
	 * Builds or reuses the data specification and passes it to addData on the visualization.
	 */
	public static void addSourceSpecification(
			final VisualizationSpecification result, final SourceChartItem sourceItem) throws VisualizationException {
		result.addData(makeSpecification(sourceItem, result));
	}
}
