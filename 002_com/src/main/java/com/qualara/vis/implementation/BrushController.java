/*
 * Turns a selection gesture into brushing. The selection handler supplies a shape, and
 * handleBrushing maps it into hit coordinates and finds the hit items. It then flips the per-case
 * augmentation values of each brushing source whose id matches the source named by the brushing
 * specification that targets the hit. Control or Shift keeps earlier marks and toggles only the
 * hit cases; otherwise the marks are cleared first. Each brushing ends with a component refresh.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.Source;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.hit.HitDetector;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.BrushingSource;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.interaction.BrushingSpecification;
import com.qualara.vis.specification.interaction.SelectionModeType;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.Arrays;

public class BrushController extends AbstractSelectionBasedController {

    BrushController(VisualizationComponent component, SelectionModeType mode) {
        // Priority 301 places this controller among the others through compareTo.
        super(component, mode, 301);
    }

    public void mouseMoved(MouseEvent e) {
        if (!active) return;
        // The move goes to the handler first so it can update its shape; brushing runs only when a
        // selected shape results.
        selectionHandler.mouseMoved(e);

        Shape shape = selectionHandler.getSelectedShape();
        component.getJComponent().setCursor(ControllerCursors.getWandCursor());


        if (shape != null) {
            handleBrushing(shape, e.isControlDown() || e.isShiftDown());
            e.consume();
        }
    }

    public void mouseClicked(MouseEvent e) {
        if (!active) return;
        selectionHandler.mouseClicked(e);

        Shape shape = selectionHandler.getSelectedShape();

        // A click that leaves no selected shape brushes with null, which handleBrushing replaces
        // by an empty rectangle, so without Control or Shift all marks are cleared.
        if (shape == null) {
            handleBrushing(shape, e.isControlDown() || e.isShiftDown());
            e.consume();
        }
    }

    public void mouseReleased(MouseEvent me) {
        if (!active) return;

        selectionHandler.mouseReleased(me);

        Shape shape = selectionHandler.getSelectedShape();
        boolean add = me.isControlDown() || me.isShiftDown();
        if (shape == null)
            shape = selectionHandler.makeSelectionShapeAtPoint(me.getPoint());
        if (shape != null) {
            handleBrushing(shape, add);
            me.consume();
        }
    }

    private String getSourceForBrushedItem(HitInfo info) {
        VisualizationSpecification specification = this.component.getVisualization().getSpecification();
        BrushingSpecification[] brushSpecs = specification.findDescendantsOfType(BrushingSpecification.class);
        for (int i = 0; i < brushSpecs.length; i++) {
            BrushingSpecification brushSpec = brushSpecs[i];
            // The first brushing specification whose target equals the hit's specification gives
            // the source id; null when none matches, and such a hit is then ignored.
            if (brushSpec.getTarget().equals(info.getSpecification()))
                return brushSpec.getSource().getId();
        }
        return null;
    }

    /*
    * execute brushing
    */
    private void handleBrushing(Shape shape, boolean toggle) {
        if (shape == null) { // then select nothing
            shape = new Rectangle(-100, -100, 0, 0);
        }
        HitDetector hitDetector = component.getHitDetector();

        try {
            // The shape is moved into the hit detector's coordinates, and every mode except lasso
            // then uses only its bounding box.
            shape = hitDetector.getTranslateInstance().createTransformedShape(shape);
            if (getMode() != SelectionModeType.LASSO)
                shape = shape.getBounds2D();
        } catch (VisualizationException ve) {
            // the untranslated shape is used if the translation could not be made
        }
        HitInfo[] hits = hitDetector.getHits(shape);

        Source[] sources = ((VisualizationImplementation) component.getVisualization()).getSources();
        for (int i = 0; i < sources.length; i++) {
            if (sources[i] instanceof BrushingSource) {
                BrushingSource brushSource = (BrushingSource) sources[i];
                // One level of wrapping is removed, so the augmentation is read from and written
                // to the base source.
                if (brushSource.getBase() instanceof BrushingSource) brushSource = (BrushingSource) brushSource.getBase();
                double[] augmentation = brushSource.getAugmentation();
                if (!toggle) {
                    Arrays.fill(augmentation, 0);
                }
                boolean[] isHit = new boolean[augmentation.length];
                for (int j = 0; j < hits.length; j++) {
                    HitInfo hit = hits[j];

                    String sourceID = getSourceForBrushedItem(hit);

                    if (sourceID != null && sourceID.equals(sources[i].getID())) {
                        int[] rowCases = hit.getCases();
                        for (int k = 0; k < rowCases.length; k++) {
                            // Case indices must be below the augmentation length.
                            isHit[rowCases[k]] = true;
                        }
                    }
                }
                for (int j = 0; j < augmentation.length; j++) {
                    // Example: augmentation [0, 1, 0] with cases 1 and 2 hit becomes [0, 0, 1]
                    // when toggling, but [0, 1, 1] when the array was zeroed first.
                    if (isHit[j])
                        augmentation[j] = 1 - augmentation[j];
                }
                brushSource.setAugmentation(augmentation);
            }
        }
        component.refresh();
    }
}
