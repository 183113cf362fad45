/*
 * Prints the views of the model viewer's graphboards as one print job, main graphboard first,
 * following the order of getGraphboards. Once the user accepts the print dialog, each graphboard's
 * specification has its user sources embedded and its table cell properties removed, and is then
 * made into a new visualization. That visualization's output manager supplies the printable pages,
 * which are laid out for the page format held in the shared PrintOptions.
 */
package com.qualara.vis.modelviewer.actions;

import com.qualara.vis.CustomOutputManager;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.action.source.ConvertToEmbeddedAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.util.PrintDefaults;
import com.qualara.vis.graphboard.util.PrintOptions;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.modelviewer.ModelViewer;
import com.qualara.vis.modelviewer.util.FacetTableUtil;
import com.qualara.vis.modelviewer.util.MultiplePageable;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;

import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.attribute.PrintRequestAttributeSet;

public class PrintViewsAction extends ModelViewerAction {
    

    
    public PrintViewsAction(ModelViewer modelViewer) {
        super(modelViewer);
    }
 
    @Override
    protected void fireAction(ActionEvent e) throws VisualizationException, PrinterException, NviznModelException {
        // The same attribute set goes to printDialog and to print, so the choices made in the
        // dialog carry into the job.
        PrinterJob printerJob = PrintDefaults.getPrinterJob();
        final PrintOptions options = PrintOptions.getInstance();
        PrintRequestAttributeSet atts = options.getAttributes();
        printerJob.setJobName(ActionInternationalization.UiBundle.getString("printJobnameNoFile"));
        if (printerJob.printDialog(atts)) {
            // Pages are built only after the user confirms, so cancelling the dialog creates no
            // visualizations.
            printerJob.setPageable(makePageable(options.getPageFormat()));
            printerJob.print(atts);
        }

    }
    
    
    private  Pageable makePageable( PageFormat pf) throws VisualizationException, NviznModelException {
        MultiplePageable mp = new MultiplePageable();
        
        for ( Graphboard graphboard : getGraphboards()) {
            VisualizationSpecification s = graphboard.getModel().getVisualizationSpecification();
            // The graphboard's user sources are passed to ConvertToEmbeddedAction, which is
            // applied to the specification before the visualization is made from it.
            ConvertToEmbeddedAction a = new ConvertToEmbeddedAction(graphboard.getUserSources());
            a.modifyWhole(s);
            FacetTableUtil.removeCellPropertiesInTableHeader(s);
            FacetTableUtil.removeCellPropertisInTableCell(s);
            Visualization v = VisualizationFactory.getInstance().makeVisualization(s);
            
            CustomOutputManager cm = v.getCustomOutputManager(pf);
            
    
            // Unfaceted views are shrunk onto one page; faceted ones span several pages
            int printPages;
            FacetingSpecification[] facets = v.getSpecification().findDescendantsOfType(FacetingSpecification.class);
            if ( facets.length == 0 ) {
                printPages = 1;
                cm.setShrinkToFit(true, true);
    
            } else {
                cm.setShrinkToFit(false, false);
                // For a faceted view the page count is read after shrinking is turned off, so it
                // counts the pages of the unshrunk layout at the given page format.
                printPages = cm.getNumberOfPages();
            }
            cm.setContinuationText(null, "(continued)");
            for (int index = 0; index < printPages; index++ ) {
                // Each page is added with its index within its own view, so indexes restart at
                // zero for every graphboard.
                mp.addPage(cm.getPrintable(index),pf,index);
            }
        }
        return mp;

    }
}
