/*
 * Adds a title or footnote label, either to the page or to one or more graphs, as a Swing action.
 * Model change events switch it on only when a target has no label yet at the top edge (for a
 * title) or the bottom edge (for a footnote). When it runs, it records the label specifications
 * that already exist, applies one or more title actions to the model, and then selects every label
 * that was not there before. Model errors during the update are passed to the graphboard's error
 * handler.
 */
package com.qualara.vis.graphboard.actions.guide;

import com.qualara.vis.action.guide.SetGraphTitleAction;
import com.qualara.vis.action.guide.SetPageTitleAction;
import com.qualara.vis.action.guide.SetTitleAction;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.LocaleChangeListener;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.vismodel.ElementSelectionLevel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationPartType;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractAction;

public class AddTitleFootnoteAction
	extends AbstractAction
	implements NviznModelEventListener, LocaleChangeListener
{
	/**
	 * The Graphboard this action is acting upon.
	 */
	private Graphboard graphboard;
	
	/**
	 * Both flags are fixed at construction: isFootnote chooses the BOTTOM edge and FOOTNOTE
	 * purpose over TOP and TITLE, and isPage chooses the page frame over a graph.
	 */
	private final boolean isFootnote;
	private final boolean isPage;
	/**
	 * Set only by the locale change callback, so it stays null until the first output locale
	 * change.
	 */
	private Locale locale;

	public AddTitleFootnoteAction(Graphboard graphboard, boolean isFootnote, boolean isPage) {
		super(getInternationalizedActionName(isFootnote, isPage));
		this.graphboard = graphboard;
		this.isFootnote = isFootnote;
		this.isPage = isPage;
		
		// watch the model for changes so the enabled state follows it
		graphboard.getModel().addListener(this);
		graphboard.addOutputLocaleChangeListener(this);
		
		// nothing to attach a label to yet, so be disabled initially
		setEnabled(false);
	}
	
	private static String getInternationalizedActionName(boolean isFootnote, boolean isPage) {
		if (isPage) {
			return isFootnote? ActionInternationalization.getLocalizedMessage("pageFootnote") : ActionInternationalization.getLocalizedMessage("pageTitle");
		} else {
			return isFootnote? ActionInternationalization.getLocalizedMessage("graphFootnote") : ActionInternationalization.getLocalizedMessage("graphTitle");
		}
	}

	/**
	 * Handle model changes by updating whether this action is enabled.
	 */
	public void modelChanged(NviznModelEvent event) {

		//If event is a brushing change, don't update
		if(event.getType() == NviznModelEvent.BRUSHED_CHANGED)
			return;
		
		HitInfo hitItem = graphboard.getModel().getHitItem();
		if (isPage) {
			setEnabledForPageTitleOrFootNote();
		} else {
			this.setEnabledForGraphTitleOrFootnote(hitItem);
		}
	}
	
	public void localeChanges(Locale newLocale) {
		this.locale = newLocale;
	}

	private void setEnabledForGraphTitleOrFootnote(HitInfo hitItem) {
		// With no hit item, or a hit outside any graph, the enabled state depends on whether some
		// graph in the visualization could still take the label.
		if (hitItem == null || ((AbstractSpecification) hitItem.getSpecification()).findAncestorOfType(GraphSpecification.class) == null) {
			setEnabledNoTargetGraph();
		} else {
			setEnabled(isGraphTitleFootnoteTarget((GraphSpecification)((AbstractSpecification)hitItem.getSpecification()).findAncestorOfType(GraphSpecification.class)));
		}
	}
	
	/**
	 * 
	 * @param	targetSpec: the target graph specification
	 * @return whether a title or footnote can be attached to the specification.
	 */
	private boolean isGraphTitleFootnoteTarget(GraphSpecification targetSpec) {
		if (targetSpec == null) {
			return false;
		} else {
			// An empty result means nothing is attached at that edge yet. For example, a footnote
			// action on a graph that already has a bottom label finds one entry and returns false.
			return SetTitleAction.findAttachedLabelSpecs(targetSpec, getAttachLocation()).isEmpty();
		}
	}
	
	private void setEnabledForPageTitleOrFootNote(){
		try {
			VisualizationSpecification visSpec = graphboard.getModel().getVisualizationSpecification();
			if (visSpec == null) {
				this.setEnabled(false);
				return;
			}
			LocationPartType locationPart = this.getAttachLocation();


			FrameSpecification[] frameSpecs = visSpec.getFrameSpecifications();
			FrameSpecification frameSpecTarget = null;
			// The first container frame that holds at least one graph becomes the page target.
			// Later frames are ignored.
			for(int i=0; i < frameSpecs.length; i++){
				if(frameSpecs[i] instanceof ContainerFrameSpecification
						&&
					frameSpecs[i].findDescendantsOfType(GraphSpecification.class).length > 0){
					frameSpecTarget = frameSpecs[i];
					break;
				}
			}

			List subSpecs =
				SetTitleAction.findAttachedLabelSpecs(frameSpecTarget, locationPart);

			setEnabled(subSpecs.isEmpty());

		} catch (NviznModelException e) {
			// If the model cannot supply its specification, the action is disabled.
			setEnabled(false);
		}
	}
	
	private LocationPartType getAttachLocation() {
		return isFootnote ? LocationPartType.BOTTOM : LocationPartType.TOP;
	}

	/**
	 * It starts disabled and is switched on as soon as any graph lacks a label at the chosen edge.
	 * It stays disabled if there is no visualization or a model exception occurs.
	 */
	private void setEnabledNoTargetGraph() {
		setEnabled(false);
		try {
			VisualizationSpecification visSpec = graphboard.getModel().getVisualizationSpecification();
			if (visSpec == null) {
				return;
			}
			LocationPartType locationPart = this.getAttachLocation();

			GraphSpecification[] graphSpecs =
				(GraphSpecification[]) visSpec.findDescendantsOfType(GraphSpecification.class);
			for(int i=0; i < graphSpecs.length; i++){
				List subSpecs =
					SetTitleAction.findAttachedLabelSpecs(graphSpecs[i], locationPart);
				if(subSpecs.isEmpty()){
					setEnabled(true);
					break;
				}
			}
		} catch (NviznModelException e) {
		}

	}
	
	public void actionPerformed(ActionEvent e) {
		
		// Existing labels are recorded so that the new ones can be found afterwards. If this
		// lookup fails, oldSpecs stays null and every label found later is treated as new and
		// selected.
		Specification[] oldSpecs = null;
		try {
			oldSpecs = graphboard.getModel().getVisualizationSpecification()
				.findDescendantsOfType(LabelSpecification.class);
		} catch (Exception exp) {
			;
		}

		String initialText = this.isFootnote
			? ActionInternationalization.getLocalizedMessage("footnoteString")
			: ActionInternationalization.getLocalizedMessage("titleString");


		LabelPurposeType purposeType =this.isFootnote ? LabelPurposeType.FOOTNOTE : LabelPurposeType.TITLE;
		if (this.isPage){
			SetTitleAction action = new SetPageTitleAction(initialText, purposeType);
			this.applyAction(action);
		}else{
			HitInfo hitItem = graphboard.getModel().getHitItem();
			GraphSpecification targetSpec = null;
			if (hitItem != null) {
				targetSpec = hitItem.getContainingGraph();
			}
			
			// When no graph contains the hit item, every graph without a label at the chosen edge
			// gets one, so a single run may add several labels.
			if (targetSpec == null) {
				GraphSpecification[] graphSpecs = 
					(GraphSpecification[]) graphboard.getVisualizationComponent()
						.getVisualization().getSpecification().findDescendantsOfType(GraphSpecification.class);
				if(graphSpecs != null && graphSpecs.length > 0){
					for (int i = 0; i < graphSpecs.length; i++){
						if(this.isGraphTitleFootnoteTarget(graphSpecs[i])) {
							this.applyTitleAction(initialText, purposeType, graphSpecs[i]);
						}
					}
				}
			} else {
				this.applyTitleAction(initialText, purposeType, targetSpec);
			}
		}
		// New spec may be found in the model and we select it for the user.
		try{
			Specification[] newSpecs = graphboard.getModel().getVisualizationSpecification()
				.findDescendantsOfType(LabelSpecification.class);

			if(null != newSpecs && newSpecs.length > 0){
				List oldSpecList = new ArrayList();
				if( null != oldSpecs && oldSpecs.length > 0) {
					oldSpecList = Arrays.asList(oldSpecs);
				}
				// A label is taken as new when the earlier list has no equal element. Each new one
				// is selected in full, so with two graphs titled at once, both labels end up
				// selected.
				for(Specification spec : newSpecs){
					if(!oldSpecList.contains(spec)){
						HitInfo hitInfo = HitInfo.makeSimple(spec);
						graphboard.select(hitInfo, ElementSelectionLevel.ALL);
					}						

				}
			}
		}catch(NviznModelException ex){
			;
		}				
	}
	

	
	private void applyTitleAction(String initialText, LabelPurposeType purposeType, GraphSpecification graphSpec) {
		SetTitleAction action = new SetGraphTitleAction(initialText, purposeType);
		action.setTargetSpec(graphSpec);
		this.applyAction(action);
	}
	
	/**
	 * Failures are passed to the error handler instead of being thrown, so actionPerformed still
	 * goes on to its selection step after a failed apply.
	 */
	private void applyAction(SetTitleAction action){
		try {
			graphboard.getModel().apply(action);
		} catch (NviznModelException exp) {
			graphboard.getErrorHandler().handleThrowable(exp);
		}
		
	}
	
}
