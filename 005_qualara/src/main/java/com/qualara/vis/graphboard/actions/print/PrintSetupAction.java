/*
 * Page-setup menu action. It opens the printer job's page dialog on the shared PrintOptions
 * attribute set, and is enabled only while the graphboard model holds a visualization
 * specification. It listens to the model from construction and starts disabled until the first
 * model event.
 */
package com.qualara.vis.graphboard.actions.print;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.util.PrintDefaults;
import com.qualara.vis.graphboard.util.PrintOptions;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import java.awt.event.ActionEvent;

public class PrintSetupAction extends AbstractPrintAction implements NviznModelEventListener {

    private Graphboard graphboard;

    public PrintSetupAction(Graphboard graphboard) {
        super(ActionInternationalization.UiBundle.getString("pageSetup"), null);
        this.graphboard = graphboard;
        graphboard.getModel().addListener(this);
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        try {
            PrintOptions printOptions = PrintOptions.getInstance();
            // The returned PageFormat is not used. Per the PrinterJob API, choices the user
            // confirms are written into the attribute set passed in. Any Throwable goes to the
            // graphboard's error handler.
            PrintDefaults.getPrinterJob().pageDialog(printOptions.getAttributes());
        } catch (Throwable t) {
            this.graphboard.getErrorHandler().handleThrowable(t);
        }
    }

    /**
     * Recomputed on every model event; a model exception disables the action.
     */
    public void modelChanged(NviznModelEvent event) {
        try {
            setEnabled(graphboard.getModel().getVisualizationSpecification() != null);
        } catch (NviznModelException e) {
            setEnabled(false);
        }
    }

}
