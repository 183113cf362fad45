/*
 * Palette item for line smoothing. Its single button wraps the given action and is enabled by the
 * model listener whenever something is hit. The chosen smoother name is kept only as the action
 * command string, which SmootherChoiceWindow-driven code can read or set.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.paletteChoice.lineChoice.SmootherChoiceWindow;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;

import java.awt.image.BufferedImage;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;

public class PaletteSmoothedLineItem extends PaletteItem implements NviznModelEventListener {

    private final NviznModel model;
    private JButton mainButton;
    private String smoother;

    public PaletteSmoothedLineItem(Action action, SmootherChoiceWindow popupWindow, Graphboard graphboard) {
        super("smooth", action, popupWindow, false, true);

	model = graphboard.getModel();
	model.addListener(this);
        makeMainButton();
    }

    public JComponent getMainButton() {
        return mainButton;
    }
    
    @Override
	protected BufferedImage createImage() {
    	return null; //no image
	}

    private void makeMainButton() {
       mainButton = new JButton(action);
       setPaletteStyleOnButton(mainButton);
       // The button starts disabled and stays that way until the first model event reports a hit
       // item.
       mainButton.setEnabled(false);
    }

    public String getActionCommand() {
        return smoother;
    }
    
    public void setActionCommand(String smoother) {
	// Null or unchanged names are ignored, so a smoother, once set, cannot be cleared through this
	// setter.
	if (smoother == null || smoother.equals(this.smoother))
	    return;
        this.smoother = smoother;
    }

    // always enable if there's a selection
    public void modelChanged(NviznModelEvent event) {
        // Only the presence of a hit item matters here; unlike the size item, the action's own
        // enabled state is not checked.
        mainButton.setEnabled(model.getHitItem() != null);
    }
}
