/*
 * Toggles a rectangle-guide controller interaction in the graphboard's model. A click first tries
 * to remove an existing controller. Only when that removal reports nothing removed does it add a
 * new controller, styled by the base style sheet. The constructor calls modelChanged with a
 * synthetic specification-changed event so the enabled and active states are right before any real
 * event arrives.
 */
package com.qualara.vis.graphboard.actions.interaction;

import com.qualara.vis.action.interactivity.AddRectangleGuideControllerAction;
import com.qualara.vis.action.interactivity.RemoveInteractionAction;
import com.qualara.vis.action.stylesheet.StyleSheetAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.guide.RectangleGuideSpecification;
import com.qualara.vis.specification.interaction.RectangleGuideControllerSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import javax.swing.Icon;

public class ToggleRectangleGuideAction extends GraphboardToggleInteractionAction implements
		NviznModelEventListener {

	private Graphboard graphboard;

	public ToggleRectangleGuideAction(Graphboard graphboard, Icon icon) {
		super(graphboard,icon);
		this.graphboard = graphboard;
		modelChanged(new NviznModelEvent(NviznModelEvent.SPECIFICATION_CHANGED));
	}

	public void doAction() throws NviznModelException {
		NviznModel model = graphboard.getModel();
		// apply returns false when no controller was there to remove, so one call both tests
		// whether the toggle is on and turns it off.
		if (!model.apply(new RemoveInteractionAction(RectangleGuideControllerSpecification.class)))
			model.apply(new AddRectangleGuideControllerAction(getStyle()));
	}
	
    private StyleSpecification getStyle() {
        //This method creates a RectangleGuideSpecification, which it discards;
        //all it really does is obtain the style the base style sheet assigns
        //to a rectangle guide.
        try {
        	String bsStrng = this.graphboard.getModel().getBaseStyleSheet();
            VisualizationSpecification vizSpec = new VisualizationSpecification();
            GraphSpecification g = new GraphSpecification();
            // The guide must sit in a graph inside a visualization before the style sheet runs,
            // because StyleSheetAction modifies the whole specification tree and the guide gets
            // its style only through that tree.
            vizSpec.addFrame(g);
            RectangleGuideSpecification rgspec = new RectangleGuideSpecification();
            g.addGuide(rgspec);
            StyleSheetAction styleLoadAction = new StyleSheetAction(bsStrng);
            styleLoadAction.modify(vizSpec);
            StyleSpecification rectStyle = (StyleSpecification) rgspec.getStyle();
            if (rectStyle == null)
                return null;
            else
                return new StyleSpecification(rectStyle);
        } catch (Exception ex) {
            // Any failure, such as a base style sheet that cannot be read or applied, yields null.
            // doAction then passes null as the style instead of the error propagating.
            return null;
        }
    }
    
	public void modelChanged(NviznModelEvent mve) {
		// Other event types are ignored. Enabled follows whether the graphboard has a
		// specification at all, and active follows whether a rectangle-guide controller is present
		// in it.
		if (mve.getType() == NviznModelEvent.SPECIFICATION_CHANGED) {
			setEnabled(InteractionUtilities.containsSpec(this.graphboard));
			setActive(InteractionUtilities.containsInteraction(graphboard,RectangleGuideControllerSpecification.class));
		}
	}

	

}
