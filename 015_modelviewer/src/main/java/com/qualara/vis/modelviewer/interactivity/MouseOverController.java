/*
 * Draws temporary mouse-over highlights: a faint fill over cluster names, and an outline around a
 * cell whose colour depends on whether the cell is already selected.
 */
package com.qualara.vis.modelviewer.interactivity;

import com.qualara.vis.component.VisualizationComponent;

import java.awt.Color;
import java.awt.Shape;

/**
 * Controller used in Model Viewer
 *
 */
public class MouseOverController extends ModelViewerBaseController {
    final static private Color MO_FILL_COLOR = new Color(250, 199, 98, 45);
    /**
     * XOR with 0xFFFFFF inverts the red, green and blue of STROKE_COLOR, and Color(int) sets alpha
     * to 255; for example, a stroke of (0, 51, 153) would become (255, 204, 102).
     */
    final static private Color MO_STROKE_COLOR_ON_UNSEL = new Color(STROKE_COLOR.getRGB()^0xFFFFFF);
    final static private Color MO_STROKE_COLOR_ON_SEL = new Color(250, 173, 20);

    public MouseOverController(VisualizationComponent component) {
        super(component);
    }



    // --------------- methods called from mouse over interaction
    public void addNameSelection(Shape nameSelection) {
        addSelection(nameSelection, true, MO_FILL_COLOR, null, null, SelectionType.NAME);        
    }

    /**
     * Picks the stroke colour by the isSelected flag.
     */
    public void addCellSelection(Shape cellSelection, boolean isSelected) {
        addSelection(cellSelection, false, null, isSelected?MO_STROKE_COLOR_ON_SEL: MO_STROKE_COLOR_ON_UNSEL, OUTLINE, SelectionType.CELL);
    }
}
