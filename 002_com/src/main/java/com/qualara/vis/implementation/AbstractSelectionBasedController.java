package com.qualara.vis.implementation;

import com.qualara.vis.component.Controller;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.interaction.SelectionModeType;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;

/**
 * Controller that draws a rubber-band selection shape and leaves hit handling to
 * ShapeSelectionHandler.
 */
public abstract class AbstractSelectionBasedController extends AbstractController {

    private SelectionPaneDelegate paneDelegate = new SelectionPaneDelegate();
    ShapeSelectionHandler selectionHandler;

    protected AbstractSelectionBasedController(VisualizationComponent component, SelectionModeType mode, int priority) {
        super(component, priority);
        selectionHandler = new ShapeSelectionHandler(component);
        // The handler must exist before setMode runs, because setMode writes to it.
        setMode(mode);
    }

    public Controller getController() {
        return this;
    }

    public SelectionModeType getMode() {
        return selectionHandler.getSelectionMode();
    }

    /**
     * The tool mode to set: polygon, rectangle or lasso
     *
     * @param mode the ID
     */
    public void setMode(SelectionModeType mode) {
        selectionHandler.setSelectionMode(mode);
        // Lasso outlines are drawn unfilled, while rectangle and polygon previews are filled.
        paneDelegate.setFill(mode != SelectionModeType.LASSO);

        //sets the custom cursor
        if (mode == SelectionModeType.LASSO && controllerCursor == null)
            controllerCursor = ControllerCursors.getWandCursor();
    }

    /**
     * @param g Draws the dynamic shape as a filled polygon
     */
    public void paintOverlay(Graphics2D g) {
        Shape selectionPreview = selectionHandler.getSelectionPreviewShape();
        if (selectionPreview == null) {
            return;
        }
        if (selectionPreview instanceof Rectangle) {
            // A Rectangle dragged up or left can have a negative width or height, so it is
            // normalized before painting.
            selectionPreview = ControllerHelper.normalize((Rectangle) selectionPreview);
        }
        paneDelegate.setSelectionShape(selectionPreview);
        paneDelegate.paint(g);
    }

    public void mouseDragged(MouseEvent e) {
        // Inactive controllers ignore mouse input but still paint and clear on specification
        // changes.
        if (!active) return;
        selectionHandler.mouseDragged(e);
    }

    public void mouseExited(MouseEvent me) {
        if (!active) return;
        selectionHandler.mouseExited(me);
    }

    public void mousePressed(MouseEvent me) {
        if (!active) return;
        selectionHandler.mousePressed(me);
    }

    public void specificationChanged(SpecificationChangeEvent event) {
        //we need to make sure that any residual selections are cleared
        selectionHandler.mouseExited(null);
    }

    public void specificationWasReplaced() {
        //we need to make sure that any residual selections are cleared
        selectionHandler.mouseExited(null);
    }

}
