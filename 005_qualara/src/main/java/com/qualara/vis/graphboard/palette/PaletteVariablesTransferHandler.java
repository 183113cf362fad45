/*
 * Exports the list's selected zone variables as a copy-only drag. The transferable offers two
 * flavours. The graphboard variables flavour hands the variables over wrapped in a
 * ZoneVariablesList. The string flavour builds tab-separated text: a header of the plain data
 * variables, then one line per row read from the available data source.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.Row;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.GraphboardDND;
import com.qualara.vis.graphboard.util.ZoneVariablesList;
import com.qualara.vis.graphboard.vismodel.AvailableVariables;
import com.qualara.vis.graphboard.zone.ZoneVariable;
import com.qualara.vis.util.Log;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

/**
 * Transfers available variables into a scale or category zone.
 */
public class PaletteVariablesTransferHandler extends TransferHandler {

    private final Graphboard graphboard;
    private final AvailableVariables available;

    /**
     * Sole ctor. Makes a transfer handler for a jList with particular usage
     * requirements.
     * @param graphboard
     * @param available
     */
    public PaletteVariablesTransferHandler(Graphboard graphboard, AvailableVariables available) {
        super();
        this.graphboard = graphboard;
        this.available = available;
    }

    @Override
    public int getSourceActions(JComponent c) {
        // Only copying is offered; the list never loses a variable by being dragged.
        return COPY;
    }

    @Override
    public Icon getVisualRepresentation(Transferable t) {

        return super.getVisualRepresentation(t);
    }
    
    @Override
    protected Transferable createTransferable(JComponent c) {
        JList list = (JList) c;
        Object[] selectedValues = list.getSelectedValues();
        // Every selected value is cast to ZoneVariable, so the list must hold only zone variables.
        ZoneVariable[] variables = new ZoneVariable[selectedValues.length];
        for (int i = 0; i < selectedValues.length; i++) {
            variables[i] = (ZoneVariable) selectedValues[i];
        }
        return new PVTItem(variables);
    }

    private class PVTItem implements Transferable {

        private final ZoneVariable[] variables;

        private PVTItem(ZoneVariable[] zoneVariables) {
            this.variables = zoneVariables;
        }

        public DataFlavor[] getTransferDataFlavors() {

            // The variables flavour is listed first, so a target that accepts both can prefer it.
            return new DataFlavor[]{GraphboardDND.variablesDataFlavor, DataFlavor.stringFlavor};
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return flavor.equals(DataFlavor.stringFlavor) || flavor.equals(GraphboardDND.variablesDataFlavor);
        }

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            if (flavor.equals(GraphboardDND.variablesDataFlavor)) {
                return new ZoneVariablesList(null, variables);
            }
            if (flavor.equals(DataFlavor.stringFlavor)) {
                StringBuilder sb = new StringBuilder();
                // Only variables without a statistic name become columns; for example, selecting
                // a, a statistic b, and c gives the header "a<TAB>c" and rows with only a and c.
                List<String> dataVars = addHeaders(sb);
                try {
                    addData(sb, dataVars);
                } catch (Exception e) {
                    Log.warning("Error reading data: "+e.toString());
                }
                return sb.toString();
            }
            // Any flavour other than the two listed is rejected.
            throw new UnsupportedFlavorException(flavor);
        }

        private List<String> addHeaders(StringBuilder sb) {
            List<String> dataVars = new ArrayList<String>(variables.length);
            for (ZoneVariable variable : variables) {
                if (variable.getStatName() == null) {
                    // A tab goes before every header name except the first, so there is no
                    // trailing tab.
                    if (dataVars.size() > 0) {
                        sb.append('\t');
                    }
                    sb.append(variable.getName());
                    dataVars.add(variable.getName());
                }
            }
            sb.append('\n');
            return dataVars;
        }

        private void addData(StringBuilder sb, List<String> dataVars) throws VisualizationException {
            // The source iterator is asked only for the data columns named in the header.
            final Iterator iterator = available.getSource().iterator(dataVars);
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                // Same separator rule as the header: a tab before each value except the first in a
                // row.
                boolean insertTab = false;
                for (String dataVar : dataVars) {
                    if (insertTab) {
                        sb.append('\t');
                    } else {
                        insertTab = true;
                    }
                    sb.append(row.getString(dataVar));
                }
                sb.append('\n');
            }
        }
    }
}
