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

/**
 * An action to add a Title to each applicable GraphSpecification in a
 * VisualizationSpecification or to the VisualizationSpecification itself returns.
 * If there is a GraphSpecification available due to the hitItem the title/or
 * footnote will be added to the hitted GraphSpecification. If Not, it will applied
 * to all Graphs in the VisualizationSpec. If there is no Graph Specification this
 * action is not supported and therefore disabled
 *
 */
public class AddTitleFootnoteAction extends AbstractAction implements NviznModelEventListener, LocaleChangeListener {
	// <<-- private members
	private Graphboard graphboard;

    private final boolean isFootnote;
    private final boolean isPage;
	private Locale locale;
    // -->>

	// <<-- constructor
	/**
	 * Constructs an AddTitleFootnoteAction object and attaches it to a Graphboard
	 * @param graphboard Graphboard to use when applying the specified Action
	 * @param isFootnote true to add a footnote, false to add a title
	 * @param isPage true to add it to the page, false to add it to a graph
	 */
	public AddTitleFootnoteAction(Graphboard graphboard, boolean isFootnote, boolean isPage) {
		super(getInternationalizedActionName(isFootnote, isPage));
		this.graphboard = graphboard;
		this.isFootnote = isFootnote;
		this.isPage = isPage;
        // listen for selection and model changes to set the enabled state
		graphboard.getModel().addListener(this);
		graphboard.addOutputLocaleChangeListener(this);
        setEnabled(false);
	}
	// -->>

	// <<-- private methods

	/** @noinspection StandardVariableNaming*/
	private static String getInternationalizedActionName(boolean isFooter, boolean isPg) {
		return isPg ?
				(isFooter ? ActionInternationalization.UiBundle.getString("pageFootnote")
						: ActionInternationalization.UiBundle.getString("pageTitle")) :
				(isFooter ? ActionInternationalization.UiBundle.getString("graphFootnote")
						: ActionInternationalization.UiBundle.getString("graphTitle"));
	}


    /**
     * Brushing changes are ignored because they do not change which titles or footnotes exist; any
     * other event recomputes the enabled state.
     */
    public void modelChanged(NviznModelEvent event) {
		if (event.getType() == NviznModelEvent.BRUSHED_CHANGED) {
			return;
		}
		HitInfo hitItem = graphboard.getModel().getHitItem();

		if (isPage) {
			setEnabledForPageTitleOrFootNote();
		} else {
			setEnabledForGraphTitleOrFootnote(hitItem);
		}
	}

	public void localeChanges(Locale locale) {
		this.locale = locale;
	}

	private void setEnabledForGraphTitleOrFootnote(HitInfo hitInfo) {
		// Enabled for a graph only when the hit item lies inside a GraphSpecification; with no hit
		// or no enclosing graph, the check falls back to every graph in the visualization.
		if (hitInfo == null || ((AbstractSpecification) hitInfo.getSpecification()).findAncestorOfType(GraphSpecification.class) == null) {
			setEnabledNoTargetGraph();
		} else {
			setEnabled(isGraphTitleFootnoteTarget(((AbstractSpecification) hitInfo.getSpecification()).findAncestorOfType(GraphSpecification.class)));
		}
	}

	private boolean isGraphTitleFootnoteTarget(GraphSpecification graphSpecification) {
		if (graphSpecification == null) {
			return false;
		}
        // A graph is a target only when nothing is attached yet at the title or footnote location,
        // so a second title or footnote cannot be added to the same graph.
        return SetTitleAction.findAttachedLabelSpecs(graphSpecification, getAttachLocation()).isEmpty();
	}


	private void setEnabledForPageTitleOrFootNote() {
		try {
			VisualizationSpecification vizSpec = graphboard.getModel().getVisualizationSpecification();
            if (vizSpec == null) {
				setEnabled(false);
				return;
			}

			LocationPartType attachLocation = getAttachLocation();
			FrameSpecification[] framespecs = vizSpec.getFrameSpecifications();
			// Stays null when no container frame holds a graph; that null is then passed on to
			// findAttachedLabelSpecs.
			FrameSpecification containerFrameSpec = null;
			for (int i = 0; i < framespecs.length; i++) {
			   // Takes the first container frame that has at least one graph below it as the page
			   // for page titles and footnotes.
			   if (framespecs[i] instanceof ContainerFrameSpecification) {
			       Specification[] specs = framespecs[i].findDescendantsOfType(GraphSpecification.class);
			       if (specs.length > 0) {
			           containerFrameSpec = framespecs[i];
			           break;
			       }
			   }
			}
			setEnabled(SetTitleAction.findAttachedLabelSpecs(containerFrameSpec, attachLocation).isEmpty());
			return;
		} catch (NviznModelException e) {
			setEnabled(false);
		}
	}

	private LocationPartType getAttachLocation() {
		// Footnotes attach at the bottom and titles at the top; the enable checks and the label
		// search both depend on this mapping.
		return (isFootnote ? LocationPartType.BOTTOM : LocationPartType.TOP);
	}

	private void setEnabledNoTargetGraph() {
		// Starts disabled so that a missing visualization, a model exception or every graph
		// already labelled all leave the action off.
		setEnabled(false);
		// search for a graph spec at all in the visualization
		try {
			VisualizationSpecification vizSpec = graphboard.getModel().getVisualizationSpecification();
			if (vizSpec == null) {
				return;
			}
			LocationPartType attachLocation = getAttachLocation();
			GraphSpecification[] graphs = vizSpec.findDescendantsOfType(GraphSpecification.class);
			for (int i = 0; i < graphs.length; i++) {
                // One graph without a label at the location is enough to enable the action,
                // because actionPerformed then labels every such graph.
                if (SetTitleAction.findAttachedLabelSpecs(graphs[i], attachLocation).isEmpty()) {
					setEnabled(true);
					return;
				}
			}
		} catch (NviznModelException e) {
			return;
		}
	}

	// -->>
	// <<-- public methods

	/**
	 * Applies this Action to this Graphboard
	 * @param e The ActionEvent which causes this Action to be performed
	 */
	public void actionPerformed(ActionEvent e) {
        // Label specs present before the change, so that only labels created by this action get
        // selected afterwards; null if the lookup fails.
        Specification[] labelsetsBefore = null;
        try {
            labelsetsBefore = graphboard.getModel().getVisualizationSpecification().findDescendantsOfType(LabelSpecification.class);
        } catch (Exception exc) {
            labelsetsBefore = null;
        }

		String opText = isFootnote ?
				ActionInternationalization.getLocalizadMessage("footnoteString", locale) :
				ActionInternationalization.getLocalizadMessage("titleString", locale);

		LabelPurposeType opType = isFootnote ? LabelPurposeType.FOOTNOTE : LabelPurposeType.TITLE;

		if (isPage) {
            SetPageTitleAction appliedAction = new SetPageTitleAction(opText, opType);
            applyAction(appliedAction);
		} else {
			HitInfo info = graphboard.getModel().getHitItem();
			GraphSpecification graphSpec = null;
			if (info != null) {
				// A hit graph gets the label alone; with no hit graph, every graph still missing a
				// label at the location gets one.
				graphSpec = info.getContainingGraph();
			}
			if (graphSpec == null) {
				GraphSpecification[] graphSpecs = graphboard.getVisualizationComponent().getVisualization().getSpecification()
						.findDescendantsOfType(GraphSpecification.class);
				if (graphSpecs != null && graphSpecs.length > 0) {
					for (int i = 0; i < graphSpecs.length; i++) {
                        if (isGraphTitleFootnoteTarget(graphSpecs[i])) {
                            applyTitleAction(opText, opType, graphSpecs[i]);
						}
					}
				}
			} else {
                applyTitleAction(opText, opType, graphSpec);
			}
		}

        Specification[] labelsets = null;
        try {
            labelsets = graphboard.getModel().getVisualizationSpecification().findDescendantsOfType(LabelSpecification.class);
        } catch (NviznModelException exc) {
        }

        // Must select all the new title and footnotes that are applied.
        if (null != labelsets && labelsets.length > 0) {
            // An empty list when there were no earlier labels, so every label found afterwards
            // counts as new. Example: 2 labels before and 3 after means 1 gets selected.
            List list = new ArrayList(0);
            if (null != labelsetsBefore && labelsetsBefore.length > 0) {
                list = Arrays.asList(labelsetsBefore);
            }

            for (Specification labelset : labelsets) {
                // Membership uses equals on the specs, so a spec counts as new only when no
                // earlier spec equals it.
                if (!list.contains(labelset)) {
                    HitInfo hi = HitInfo.makeSimple(labelset);
                    graphboard.select(hi, ElementSelectionLevel.ALL);
                }
            }
        }
	}

    private void applyTitleAction(String opText, LabelPurposeType opType, GraphSpecification graphSpec) {
        SetTitleAction appliedAction = new SetGraphTitleAction(opText, opType);
        appliedAction.setTargetSpec(graphSpec);
        applyAction(appliedAction);
    }

    /**
	 * Applies the given action to the attached Graphboard
	 * @param appliedAction the title action to apply to the model
	 */
	private void applyAction(SetTitleAction appliedAction) {
		try {
			graphboard.getModel().apply(appliedAction);
		} catch (NviznModelException e) {
			graphboard.getErrorHandler().handleThrowable(e);
		}
	}

	// -->>
}
