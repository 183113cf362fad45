/*
 * Fills the data model's highlight shapes onto the overlay in a faint colour;
 * MouseOverElementInteraction sets these shapes for the row under the pointer. The shapes are
 * emptied when the specification changes or is replaced.
 */
package com.qualara.vis.modelviewer.interactivity;

import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.specification.SpecificationChangeEvent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * Controller used in Model Viewer
 *
 */
public class NparMouseOverController extends ViewCustomController {
    /**
     * Alpha 45 of 255 is fainter than the 120 used for the selected row, so a hovered row looks
     * lighter than a selected one.
     */
    final static private Color MO_FILL_COLOR = new Color(250, 199, 98, 45);
    final static private Color HIGHLIGHT_STROKE_COLOR = new Color(250, 173, 20);
    final static private BasicStroke OUTLINE = new BasicStroke(3.0F,
            BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 3.0F, null, 0.0F);


    public NparMouseOverController(View view, VisualizationComponent component) {
        super(view, component, 900);
    }

    public void paintOverlay(Graphics2D g) {
        g.setPaint(MO_FILL_COLOR);
        // Only fills are drawn, and each shape is converted from visualization to screen
        // coordinates first.
        for (Shape sh : view.getDataModel().getHighLightShapes()) {
            g.fill(component.getNavigation().fromVisToScreen(sh));
        }
    }
    
    public void specificationChanged(SpecificationChangeEvent event) {

        // Clearing before the repaint stops a highlight computed for the old specification from
        // being painted.
        view.getDataModel().getHighLightShapes().clear();
        component.repaintOverlay();
    }


    public void specificationWasReplaced() {
        view.getDataModel().getHighLightShapes().clear();
        component.repaintOverlay();
    }
}
