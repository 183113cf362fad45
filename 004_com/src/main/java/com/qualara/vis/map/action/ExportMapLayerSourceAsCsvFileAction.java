package com.qualara.vis.map.action;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.file.ExportAsFileAction;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.map.source.MapLayerSource;
import com.qualara.vis.map.wizard.MapLocalization;
import com.qualara.vis.specification.data.DataSpecification;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * This <code>Action</code> is used to export a <code>MapLayerSource</code> into a CSV file
 *
 *
 */
public class ExportMapLayerSourceAsCsvFileAction extends ExportAsFileAction
{
    /**
     * Exports the map layer source that backs the current visualization as a comma-separated file.
     */
    private Graphboard graphboard;

    public ExportMapLayerSourceAsCsvFileAction(Graphboard graphboard)
    {
        super(graphboard, MapLocalization.getLocalizedMessage("exportAsCsv"));
        this.graphboard = graphboard;
    }

    public void actionPerformed(ActionEvent arg0)
    {
        try
        {
            JFileChooser fc = new JFileChooser(GraphboardPreferences.getFile("csvMapExport"));
            // Only the csv filter is offered, and the dialog opens in the folder last used for a
            // map export.
            fc.setAcceptAllFileFilterUsed(false);
            fc.setFileFilter(new FileFilter()
            {

                @Override
                public boolean accept(File f)
                {
                    return f.isDirectory() || f.getName().endsWith(".csv"); //$NON-NLS-1$
                }

                @Override
                public String getDescription()
                {
                    return "csv"; //$NON-NLS-1$
                }
            });
            if (fc.showSaveDialog(graphboard) == JFileChooser.APPROVE_OPTION)
            {
                File file = fc.getSelectedFile();
                writeFile(file);
            }
        }
        catch (Throwable t)
        {
            this.graphboard.getErrorHandler().handleThrowable(t);
        }
    }

    @Override
    protected File writeFile(File file) throws Exception
    {
        MapLayerSource mapLayerSource = getSourceForMap();
        // With no matching map layer source nothing is written and isOk stays unchanged.
        if (mapLayerSource == null)
        {
            return file;
        }
        // A name without ".csv" gets it appended, e.g. "regions" becomes "regions.csv"; the
        // existence check then tests the final name.
        if (!file.getName().endsWith(".csv"))
        {
            file = new File(file.getParentFile(), file.getName() + ".csv");
        }
        if (file.exists())
        {
            if (isCancelledForPromptWhenFileExiting(file))
            {
                //user chose not to overwrite the file
                return file;
            }
        }
        // The chosen file is stored only once the write is going ahead, so the next dialog opens
        // where this one saved.
        GraphboardPreferences.putFile("csvMapExport", file);
        FileWriter fw = new FileWriter(file);

        // If writing throws, fw is not closed and isOk stays unset; the exception reaches
        // actionPerformed's handler.
        writeSourceAsCsv(fw, mapLayerSource);
        fw.close();
        isOk = true;
        return file;
    }

    /**
     * Returns the first user source of type <code>MapLayerSource</code> whose id matches one of the data
     * specifications of the current visualization
     *
     * @return the matching <code>MapLayerSource</code>, or null if there is none
     * @throws NviznModelException
     */
    private MapLayerSource getSourceForMap() throws NviznModelException
    {
        // A source is used only when its ID equals the ID of a data specification in the current
        // visualization.
        DataSpecification[] dataSpecifications = graphboard.getModel().getVisualizationSpecification().
                                                        getDataSpecifications();

        // Sources are checked in getUserSources order and the first match wins.
        for (Source source : graphboard.getUserSources())
        {
            if (source instanceof MapLayerSource)
            {
                String id = source.getID();
                for (DataSpecification spec : dataSpecifications)
                {
                    if (spec.getId().equals(id))
                    {
                        return (MapLayerSource) source;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Writes out a CSV file where the first row is the variable names, which are comma seperated
     * and following rows are also comma seperated values of data for the variables
     *
     * @param aFw the writer which we will write out to
     * @param source the source which we are writing out
     * @throws IOException the writing out to the writer went wrong
     * @throws VisualizationException
     */
    public static void writeSourceAsCsv(FileWriter aFw, Source source)
                                                                   throws IOException,
                                                                   VisualizationException
    {
        StringBuilder sb = new StringBuilder();

        // Names and values holding a comma, quote or line break are enclosed in quotes, with inner
        // quotes doubled.
        String[] vars = source.getVariables();
        for (int i = 0; i < vars.length - 1; i++)
        {
            sb.append(quoteCsv(vars[i])).append(",");
        }
        // An empty variable array makes vars.length - 1 equal -1 and this line throws
        // ArrayIndexOutOfBoundsException.
        sb.append(quoteCsv(vars[vars.length - 1])).append("\n");
        aFw.write(sb.toString());
        // Rows are read with the same variable list, so data columns follow the header order.
        writeDataColumns(aFw, vars, source.iterator(Arrays.asList(vars)));
    }

    /**
     * Writes each row of data out to the writer
     *
     * @param aFw The writer in which to spit out the data
     * @param aVars the variables to write out
     * @param rows a data iterator
     * @throws VisualizationException there was an issue reading the data
     * @throws IOException there was an IO error writing out to the writer
     */
    private static void writeDataColumns(FileWriter aFw, String[] aVars, Iterator<? extends Row> rows)
                                                                                                   throws VisualizationException,
                                                                                                   IOException
    {
        while (rows.hasNext())
        {
            StringBuilder sb = new StringBuilder();
            Row row = rows.next();
            // The last value ends with a newline instead of a comma, e.g. vars {a,b} give "x,y\n".
            for (int i = 0; i < aVars.length - 1; i++)
            {
                sb.append(quoteCsv(row.getString(aVars[i]))).append(",");
            }
            sb.append(quoteCsv(row.getString(aVars[aVars.length - 1]))).append("\n");
            aFw.write(sb.toString());
        }
    }

    private static String quoteCsv(String value)
    {
        if (value == null || (value.indexOf(',') < 0 && value.indexOf('"') < 0
                              && value.indexOf('\n') < 0 && value.indexOf('\r') < 0))
        {
            return value;
        }
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }
}
