package com.qualara.vis.map;

import com.qualara.tools.dio.DIOException;
import com.qualara.tools.dio.SavVariable;
import com.qualara.tools.dio.SavWriter;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PolygonSpecification;
import com.qualara.vis.specification.statistic.MapStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the visualization that shows a map being converted, finds the map element and its key
 * variable in such a visualization, and writes the attributes of a map as a data file.
 */
public final class MapVisHelper
{
    /**
     * Only static helpers, so no instances are made.
     */
    private MapVisHelper()
    {
    }

    /**
     * Makes a visualization of one polygon element drawn by a map statistic.
     *
     * @param mapModel the map: its .smz file and current layer are drawn
     * @param data the data whose key variable names the features
     * @param mapKey the attribute of the map, and the variable of the data, that names features
     * @param showColor true to color each feature by its key
     * @param showAll true to draw the features that have no data too
     * @param showLabels true to label each feature with its key
     * @return the visualization specification
     */
    public static VisualizationSpecification makeSimpleVisualizationSpecification(MapModel mapModel,
            DataSpecification data, String mapKey, boolean showColor, boolean showAll, boolean showLabels)
    {
        VisualizationSpecification visSpec = new VisualizationSpecification();
        visSpec.addData(data);
        GraphSpecification graph = new GraphSpecification();
        graph.addCoordinates(new CoordinatesSpecification(2, false));
        visSpec.addFrame(graph);

        // One key variable serves the statistic, the color and the labels, so all three follow the
        // same data column.
        SourceVariableSpecification keyVariable = new SourceVariableSpecification(mapKey, data, true);
        MapStatisticSpecification mapStat = new MapStatisticSpecification();
        // File.toURI makes the path absolute, so a relative .smz path resolves against the working
        // directory.
        mapStat.setSource(new File(mapModel.getSmzFile()).toURI().toString());
        mapStat.setLayer(mapModel.getSmzModel().getLayerName());
        mapStat.setMapKey(mapKey);
        mapStat.setKeyVariable(keyVariable);
        mapStat.setShowAll(Boolean.valueOf(showAll));

        PolygonSpecification polygon = new PolygonSpecification();
        polygon.addStatistic(mapStat);
        if (showColor)
        {
            polygon.addAesthetic(new ColorAestheticSpecification(keyVariable));
        }
        if (showLabels)
        {
            polygon.addAesthetic(new LabelingSpecification(keyVariable));
        }
        graph.addElement(polygon);
        return visSpec;
    }

    /**
     * @return the id of the first element drawn by a map statistic, or null if there is none
     */
    public static String getTargetForMap(VisualizationSpecification spec)
    {
        // Also null when spec is null, because getMapElement returns null for it.
        ElementSpecification element = getMapElement(spec);
        return element == null ? null : element.getId();
    }

    /**
     * @return the id of the key variable of the first map element, or null if there is none
     */
    public static String getDataKeyForMap(VisualizationSpecification spec)
    {
        return getDataKey(getMapElement(spec));
    }

    /**
     * @param spec an element of a visualization
     * @return the id of the key variable of its map statistic, or null if it has none
     */
    public static String getDataKey(Specification spec)
    {
        // instanceof is false for null, so a null spec also returns null.
        if (!(spec instanceof ElementSpecification))
        {
            return null;
        }
        MapStatisticSpecification mapStat = getMapStatistic((ElementSpecification) spec);
        if (mapStat == null || mapStat.getKeyVariable() == null)
        {
            return null;
        }
        return mapStat.getKeyVariable().getId();
    }

    /**
     * Writes the attributes of the current layer of a map as a comma-separated text file: a line
     * of attribute names, then one line for each feature.
     */
    public static void writeDataFileFromMap(String fileName, SmzModel smzModel) throws IOException
    {
        // An existing file is overwritten. The text is always UTF-8, whatever the platform
        // encoding.
        PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"));
        try
        {
            out.println(toCsvLine(getAttributeNames(smzModel)));
            for (String[] row : getAttributeRows(smzModel))
            {
                out.println(toCsvLine(row));
            }
        }
        finally
        {
            out.close();
        }
        // PrintWriter never throws on write or close, but it records any failure. Checking after
        // close also catches a failed final flush.
        if (out.checkError())
        {
            throw new IOException("Could not write " + fileName);
        }
    }

    /**
     * Writes the attributes of the current layer of a map as a .sav data file: one string
     * variable for each attribute and one case for each feature.
     */
    public static void writeSavFileFromMap(String fileName, SmzModel smzModel) throws IOException
    {
        String[] names = getAttributeNames(smzModel);
        String[][] rows = getAttributeRows(smzModel);
        List<SavVariable> variables = new ArrayList<SavVariable>();
        for (int i = 0; i < names.length; i++)
        {
            // Starts at 1 so a column that is empty or all null still gets a string width. Widths
            // count UTF-8 bytes, not characters: "Zürich" has 6 characters but needs 7 bytes.
            int width = 1;
            for (String[] row : rows)
            {
                // A row shorter than the names, or a null value, adds nothing to the width.
                if (i < row.length && row[i] != null)
                {
                    width = Math.max(width, row[i].getBytes("UTF-8").length);
                }
            }
            SavVariable variable = new SavVariable();
            variable.setName(names[i]);
            // The width measured above in bytes is passed as the variable type.
            variable.setType(width);
            variable.setMeasurementLevel(SavVariable.MeasurementLevel.NOMINAL);
            variables.add(variable);
        }
        try
        {
            SavWriter writer = new SavWriter(variables, fileName);
            for (String[] row : rows)
            {
                // Values beyond the last name are dropped. Names beyond the end of the row get no
                // value for this case.
                for (int i = 0; i < names.length && i < row.length; i++)
                {
                    writer.setCaseValue(names[i], row[i], null);
                }
                writer.commitCase();
            }
            writer.close();
        }
        catch (DIOException e)
        {
            // The DIOException is kept as the cause, so its stack trace is not lost.
            IOException ioe = new IOException("Could not write " + fileName + ": " + e.getMessage());
            ioe.initCause(e);
            throw ioe;
        }
    }

    private static ElementSpecification getMapElement(VisualizationSpecification spec)
    {
        if (spec == null)
        {
            return null;
        }
        // Returns the first match in the order findDescendantsOfType gives. Later map elements are
        // ignored.
        for (ElementSpecification element : spec.findDescendantsOfType(ElementSpecification.class))
        {
            if (getMapStatistic(element) != null)
            {
                return element;
            }
        }
        return null;
    }

    private static MapStatisticSpecification getMapStatistic(ElementSpecification element)
    {
        // Only the first map statistic of the element counts.
        for (StatisticSpecification statistic : element.getStatistics())
        {
            if (statistic instanceof MapStatisticSpecification)
            {
                return (MapStatisticSpecification) statistic;
            }
        }
        return null;
    }

    private static String[] getAttributeNames(SmzModel smzModel)
    {
        return smzModel.getLayerInfo().getAttributes();
    }

    private static String[][] getAttributeRows(SmzModel smzModel)
    {
        String[][] rows = smzModel.getAttributes(smzModel.getLayerInfo().getName());
        // A layer without rows gives an empty array, so the writers produce a header or variables
        // but no data lines or cases.
        return rows == null ? new String[0][] : rows;
    }

    /**
     * Joins values with commas; a value holding a comma, a quote or a line break is quoted.
     */
    private static String toCsvLine(String[] values)
    {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < values.length; i++)
        {
            if (i > 0)
            {
                line.append(',');
            }
            // A null value is written as an empty field.
            String value = values[i] == null ? "" : values[i];
            // Only commas, double quotes and line feeds cause quoting. Inner quotes are doubled,
            // so a"b,c becomes "a""b,c".
            if (value.indexOf(',') >= 0 || value.indexOf('"') >= 0 || value.indexOf('\n') >= 0)
            {
                value = '"' + value.replace("\"", "\"\"") + '"';
            }
            line.append(value);
        }
        return line.toString();
    }
}
