/*
 * Exports the embedded data tables of the main graphboard and then of the auxiliary one as
 * tab-separated text, one .xls file per graphboard. fireAction sets the shared file chooser title
 * for each prompt and restores it afterwards. writeFile picks and confirms the file, embeds the
 * graphboard's user sources into its specification, and passes every embedded source found there
 * to exportSource. Each table is written as a Source line with its id, then rows of names, labels
 * and label columns, then one row per record, then a blank line.
 */
package com.qualara.vis.modelviewer.actions;

import com.qualara.vis.action.source.ConvertToEmbeddedAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.VisFileChooser;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.modelviewer.ModelViewer;
import com.qualara.vis.modelviewer.component.ModelViewerOptionPane;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class SaveVizmlSourceAction extends ModelViewerAction {
    private String type = ".xls"; //$NON-NLS-1$
    private final String ConfirmMSG = "Overwrite existing file \"{0}\"?";
    /**
     * Writes numbers without grouping separators and with at most four fraction digits, as set in
     * the constructor, so 1234.56789 becomes 1234.5679.
     */
    private static final DecimalFormat format = new DecimalFormat();

    /**
     * This Action serializes all of data tables defined by source specification at graphboard level into an xls file.
     * 
     * @param modelViewer
     *            the ModelViewer to which the View which should be saved belongs
     */
    public SaveVizmlSourceAction(ModelViewer modelViewer) {
        super(modelViewer);
        format.setGroupingUsed(false);
        format.setMaximumFractionDigits(4);
    }

    @Override
    protected void fireAction(ActionEvent e) throws Throwable {
         final Graphboard graphboard = modelViewer.getComponent().getGraphboard(true);
         final Graphboard auxGraphboard = modelViewer.getComponent().getGraphboard(false);
         final String fileTitle = UIManager.getString("FileChooser.saveDialogTitleText");
         
         try {
	         UIManager.put("FileChooser.saveDialogTitleText", "Export Vizml Source for the main graphboard");
	         try {
	             writeFile(graphboard);  
	         } catch (Exception e1) {
	             modelViewer.handleThrowable(e1);
	         }
	         UIManager.put("FileChooser.saveDialogTitleText", "Export Vizml Source for the aux graphboard");
	         // As in the main save, a failure on either graphboard is reported and one on the first
	         // does not skip the second; the original chooser title is always restored.
	         writeFile(auxGraphboard);
         } finally {
             UIManager.put("FileChooser.saveDialogTitleText", fileTitle);
         }
    }
    
    private void writeFile(final Graphboard graphboard  ) throws NviznModelException, VisualizationException, IOException {
        // Unlike the VIZML save, no starting directory is given and the chosen folder is not
        // remembered.
        VisFileChooser fileChooser = new VisFileChooser(modelViewer.getComponent(), null, new String[] {type},
                "ViZml Source File (.xls)", true); //$NON-NLS-1$

        File file = fileChooser.chooseFile();

        if (file == null) {
            return;
        }

        // A name that does not end in .xls, ignoring case, has it appended before the overwrite
        // check.
        if (!file.getName().toLowerCase().endsWith(type)) {
            file = new File(file.getParent(), file.getName() + type);
        }

        if (file.exists()) {
            String message = (new MessageFormat(ConfirmMSG)).format(new Object[] {file.getName()});
            int k = ModelViewerOptionPane.showConfirmDialog(modelViewer.getComponent(), message, UIManager
                    .getString("OptionPane.titleText"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$
            if (k != JOptionPane.YES_OPTION) {
                return;
            }
        }

        OutputStreamWriter os = null;
        VisualizationSpecification s = graphboard.getModel().getVisualizationSpecification(); 
        if ( s != null ) {
            ConvertToEmbeddedAction a = new ConvertToEmbeddedAction(graphboard.getUserSources());
            a.modifyWhole(s);
            os = new OutputStreamWriter(new FileOutputStream(file), "UTF-8"); //$NON-NLS-1$
            //export multiple data tables
            EmbeddedSourceSpecification[] ss = s.findDescendantsOfType(EmbeddedSourceSpecification.class);
            for ( EmbeddedSourceSpecification t: ss) {
                exportSource(t, os);
            }
            os.flush();
            os.close();
        }
    }

    private void exportSource(EmbeddedSourceSpecification s, OutputStreamWriter os) {
    
        String[] variableNames = s.getNames();
        String[] variableLabels = s.getVariableLabels();
        String[] variableLabelColumns = s.getLabelColumns();
        Object[] variableData = s.getData();

        // An error while writing one table is printed and not rethrown, so writeFile goes on with
        // the remaining tables.
        try {
            os.append("Source:"+s.getId());
            os.append("\n");
            writeTableHeaderText(os, "VARIABL_NAME", variableNames); //$NON-NLS-1$
            writeTableHeaderText(os, "VARIABL_LABEL", variableLabels); //$NON-NLS-1$
            writeTableHeaderText(os, "LABEL_COLUMN", variableLabelColumns); //$NON-NLS-1$
            writeTableRowsText(os, "ROW_", variableNames, variableData); //$NON-NLS-1$
            os.append("\n");

        } catch (Exception e) {
            e.printStackTrace();
        } 
    
    }

    /**
     * Writes one header row as the row label, a tab, then the values joined by tabs and a newline;
     * names a and b give VARIABL_NAME, tab, a, tab, b.
     */
    private void writeTableHeaderText(OutputStreamWriter os, String rowHeader, String[] values) throws Exception {
        boolean first = true;
        os.append(rowHeader);
        os.append("\t");

        for (String s : values) {
            if ( !first ) os.append("\t");
            os.append(s);
            first = false;
        }

        os.append("\n");

    }

    private void writeTableRowsText(OutputStreamWriter os, String rowPrefix, String[] variableNames,
            Object[] variableData) throws Exception {

        // The row count comes from the first column, which is either a double array or an object
        // array, and every column is read at the same row indexes.
        int rows = variableData[0] instanceof double[]  ?((double[])variableData[0]).length:((Object[])variableData[0]).length;
        String data = null;
        for (int i = 0; i < rows; i++) {
            boolean first = true;
            // Row labels count from one, so the first data row is labelled ROW_1.
            os.append(rowPrefix + String.valueOf(i + 1));
            os.append("\t");
            for (int j = 0; j < variableNames.length; j++) {

                if ( !first ) os.append("\t");
                // A value from a double array is boxed into a Number on its way to formatValue, so
                // NaN in either kind of column is written as an empty cell.
                if ( variableData[j] instanceof double[] ) {
                    data = formatValue(((double[])variableData[j])[i]);
                } else {
                    data = formatValue(((Object[])variableData[j])[i]);

                }

                // Data cells go through XmlSerialization.writeQuotedText, while header values are
                // written as they are.
                XmlSerialization.writeQuotedText(os, data, false);
                first = false;
            }

            os.append("\n");

        }

    }

    /**
     * Null and NaN become empty cells, numbers go through the shared format, and any other value
     * uses toString; 2.5 gives 2.5 and 3.0 gives 3.
     */
    private String formatValue(Object o) {
        if (o == null) {
            return ""; //$NON-NLS-1$
        } else if (o instanceof Number) {

            double v = ((Number) o).doubleValue();
            if (Double.isNaN(v))
                return ""; //$NON-NLS-1$
            else
                return format.format(v);
        } else
            return o.toString();
    }

    
}
