/*
 * Paints the selected row of the NPAR_HYPOTHESISSUMMARY view as a translucent fill on the overlay,
 * and drops the stored selection shapes whenever the specification changes or is replaced.
 */
package com.qualara.vis.modelviewer.interactivity;

import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.npar.HypothesisTestSummaryView;
import com.qualara.vis.specification.SpecificationChangeEvent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;

/**
 *  Controller used in Npar hypothesis summary view
 *
 */
public class NparDrawSelectionController extends ViewCustomController {

    
    final static private Color SEL_FILL_COLOR = new Color(250, 199, 98, 120);
    protected static final Color STROKE_COLOR = new Color(0, 51, 153);
    public NparDrawSelectionController(View view, VisualizationComponent component) {
        super(view, component, 901);
    }

    public void paintOverlay(Graphics2D g) {
        g.setPaint(SEL_FILL_COLOR);
        // The selection list is rebuilt on every paint. It is emptied, then refilled with the row
        // bar found among all current hits (flag true), if there is one, so after this step it
        // holds at most one shape.
        view.getDataModel().getSelectionShapes().clear();
        Shape rowBar = ((HypothesisTestSummaryView)view).getRowSelectionShape(
              component.getHitDetector().getItems().toArray(
                      new HitInfo[component.getHitDetector().getItems().size()]),true);
        if (null != rowBar) view.getDataModel().getSelectionShapes().add(rowBar);

        
        for (Shape sh : view.getDataModel().getSelectionShapes()) {
            // Shapes are stored in visualization coordinates and converted to screen coordinates
            // for drawing.
            g.fill(component.getNavigation().fromVisToScreen(sh));
        }
    }
    
    /**
     * Clears the stored shapes and asks for an overlay repaint, during which paintOverlay
     * recomputes the row bar for the new specification.
     */
    public void specificationChanged(SpecificationChangeEvent event) {

        view.getDataModel().getSelectionShapes().clear();
        component.repaintOverlay();
    }


    public void specificationWasReplaced() {
        view.getDataModel().getSelectionShapes().clear();
        component.repaintOverlay();
    }
}
