/*
 * A toggle button for one fixed text alignment, checked when the text element under the hit item
 * already uses that alignment. Each model event re-reads the hit item and resolves a style. A
 * visual specification uses the style from getTargetedStyle; a legend target uses its legend's
 * tick text style. The style's alignment, as a string, goes into textAlignment, and
 * updateMainButton compares it with this item's alignment. The button stays disabled until a model
 * event finds a text hit.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.StatefulAction;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;
import com.qualara.vis.specification.style.TextStyle;

import javax.swing.JComponent;
import javax.swing.JToggleButton;

/**
 * A palette item for choosing the text alignment of the selected text element.
 */
public class PaletteTextAlignmentItem extends PaletteItem implements NviznModelEventListener {

    private final NviznModel model;

    private JToggleButton mainButton;

    private String textAlignment;

    private String alignment;

    /**
     * Sole ctor.
     */
    public PaletteTextAlignmentItem(StatefulAction action, Graphboard graphboard, String alignment) {
        super("font-weight", action, null, false, true);
        this.model = graphboard.getModel();
        model.addListener(this);
        this.alignment = alignment;
        makeMainButton(action);
    }

    private void makeMainButton(StatefulAction action) {
        // The action is shared with the button, so clicking it fires the palette action with this
        // item's alignment as the command.
        mainButton = new ToggleRespectingUI(action);
        setPaletteStyleOnButton(mainButton);
        updateMainButton();
        mainButton.setActionCommand(alignment);
        // Starts disabled; only setButtonState enables it.
        mainButton.setEnabled(false);
    }

    private void updateMainButton() {
        // alignment must be non-null because equals is called on it. A null textAlignment leaves
        // the button unselected.
        if (alignment.equals(textAlignment)) {
            mainButton.setSelected(true);
        } else {
            mainButton.setSelected(false);
        }
    }

    public JComponent getMainButton() {
        return mainButton;
    }

    public void modelChanged(NviznModelEvent e) {
        HitInfo hit = model.getHitItem();
        // Any non-text hit, or no hit at all, disables the button and keeps its last selection.
        if (hit == null || !hit.getHitClass().isText()) {
            mainButton.setEnabled(false);
            return;
        }
        // Reset before resolving so a previously hit element's alignment cannot carry over.
        // setTextAlignmentFromStyle keeps the old value when the style has no alignment, so after
        // this reset the button ends up unselected.
        textAlignment = null;
        StyleSpecification specification = getTargetedStyle(hit);
        Specification spec = hit.getSpecification();
        if (spec instanceof AbstractVisualSpecification) {
            setButtonState(specification);
        } else if (spec instanceof LegendTargetSpecification) {
            LegendSpecification lSpec = (LegendSpecification) spec.getParent();
            TextStyle tickTextStyle = lSpec.getTickTextStyle();
            if (tickTextStyle instanceof StyleSpecification) {
                setButtonState((StyleSpecification) tickTextStyle);
            }
        }
    }

    @Override
    public String getActionCommand() {
        return alignment;
    }

    /**
     * Ignores the given command, so getActionCommand keeps returning the alignment passed to the
     * constructor.
     */
    @Override
    public void setActionCommand(String actionCommand) {
    }

    private void setButtonState(StyleSpecification specification) {
        setTextAlignmentFromStyle(specification);
        updateMainButton();
        mainButton.setEnabled(true);
    }

    private void setTextAlignmentFromStyle(StyleSpecification specification) {
        if (specification != null) {
            TextAlignmentType newTextAlignment = specification.getTextAlignment();
            // The enum's toString must equal the alignment string passed to the constructor for
            // the button to be selected.
            textAlignment = (newTextAlignment == null) ? textAlignment : newTextAlignment.toString();
        }
    }
}
