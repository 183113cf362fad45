/*
 * Swing action that lets the user pick a .viz, .xml or .gpl file and adds its visualization to the
 * current one, optionally linked to it by brushing. openFile loads the file into a separate model
 * and works out which link methods each side still allows. It then asks the user for placement and
 * link choices in a dialog, and derives a style sheet by merging clones of the two specifications.
 * Finally it applies either a plain add, or a composite of the old side's link action, the add and
 * a source merge, to the graphboard model. Any throwable along the way goes to the graphboard's
 * error handler, and the action is enabled only while the current model is valid.
 */
package com.qualara.vis.graphboard.experimental;

import com.qualara.vis.action.CompositeAction;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.general.AddVisualizationAction;
import com.qualara.vis.action.interactivity.AddBrushingAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.styleSheet.StyleSheetExtractor;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.VisFileChooser;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorComponentAestheticSpecification;
import com.qualara.vis.specification.aesthetic.TransparencyAestheticSpecification;
import com.qualara.vis.specification.aesthetic.VisibilityAestheticSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DatabaseSourceSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.ReportSourceSpecification;
import com.qualara.vis.specification.data.SavFileSourceSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.interaction.BrushingSpecification;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class MergeVizFileAction extends AbstractAction implements NviznModelEventListener {

	private final Graphboard graphboard;
	
	public MergeVizFileAction(Graphboard graphboard) {
		super("Merge/Link Viz ..");
		this.graphboard = graphboard;
    	graphboard.getModel().addListener(this);
	}

	public void actionPerformed(ActionEvent e) {
        Frame frame = JOptionPane.getFrameForComponent(graphboard);
        // Starts the chooser at the file remembered under the "open" preference key, which
        // openFile updates with each file it is given.
        File openFile = GraphboardPreferences.getFile("open");
        VisFileChooser fileChooser = new VisFileChooser(frame, openFile, new String[] {".viz",".xml",".gpl"}, ActionInternationalization.getLocalizedMessage("allReadableFiles"), false);
        File toOpen = fileChooser.chooseFile();
        if (toOpen==null) return;
        openFile(toOpen, frame);
	}
	public void openFile(File toOpen, Frame frame) {
		try {
			NviznModel model = new NviznModel();
	        // The chosen file is remembered before it is read, so the preference changes even if
	        // reading then fails.
	        GraphboardPreferences.putFile("open", toOpen);
	        // Dispatch is by the case-sensitive file-name ending: .gpl and .xml both go through
	        // setBase with different flags, and any other name, including .viz, is read as a model
	        // file.
	        if (toOpen.getName().endsWith(".gpl")) {
	        	model.setBase(new FileInputStream(toOpen),Boolean.FALSE);
	        }
	        else if (toOpen.getName().endsWith(".xml")) {
	        	model.setBase(new FileInputStream(toOpen),Boolean.TRUE);
	        }
	        else {
	        	model.read(new FileInputStream(toOpen));
	        }
	        
	        // Compare specifications
			VisualizationSpecification newSpec = model.getVisualizationSpecification();
			VisualizationSpecification oldSpec = graphboard.getModel().getVisualizationSpecification();
			// Null when the two visualizations cannot be linked; otherwise element 0 lists the
			// methods allowed for the old visualization and element 1 those for the new one.
			Collection<LinkMethod>[] possibleLinkMethods = getPossibleLinkMethods(oldSpec, newSpec);
			
            // Ask about link/merge question
            MergeVizFileDialog dialog = new MergeVizFileDialog(frame, possibleLinkMethods);
            Point pt = graphboard.getLocationOnScreen();
            dialog.setLocation(pt.x + 60, pt.y + 60);
            dialog.setVisible(true);

            if (dialog.isCancelled()) return;
            
			// Both specifications are cloned for this trial merge, which exists only to extract
			// the style sheet of the combined result; neither the current nor the loaded
			// specification is changed by it.
			VisualizationSpecification overlaidSpec = oldSpec.clone();
			AddVisualizationAction overlayVizAction = new AddVisualizationAction(newSpec.clone(), dialog.getLocationPart(), dialog.getLength(), true);
			overlayVizAction.modify(overlaidSpec);
			String styleSheet = StyleSheetExtractor.extract(overlaidSpec);
			// This action is given newSpec itself, which the new-side link action below modifies
			// before the action is applied.
			SpecificationAction action = new AddVisualizationAction(newSpec, dialog.getLocationPart(), dialog.getLength(), true);
			
			if (possibleLinkMethods==null) {
				graphboard.getModel().apply(action, styleSheet);
			}
			else { // add link actions					
				// The link chosen for the new visualization is applied directly to the loaded
				// specification. The one for the old visualization runs inside the composite
				// against the current model.
				SpecificationAction linkActionNewSpec = getLinkAction(dialog.getLinkMethodB());
				if (linkActionNewSpec != null) {
					linkActionNewSpec.modify(newSpec);
				}
				
				// Order matters: the old side's link action comes first, then the add, then the
				// source merge.
				Collection<SpecificationAction> actions = new LinkedList<SpecificationAction>();
				SpecificationAction linkActionOldSpec = getLinkAction(dialog.getLinkMethodA());
				if (linkActionOldSpec != null) {
					actions.add(linkActionOldSpec);
				}
				actions.add(action);
				actions.add(new MergeSourcesAction());
				CompositeAction linkAction = new CompositeAction(actions.toArray(new SpecificationAction[actions.size()]));
				graphboard.getModel().apply(linkAction,styleSheet);
			}
		}
		catch (Throwable e) {
			graphboard.getErrorHandler().handleThrowable(e);
		}		
	}
	// Create action from linking instruction (how we link)
	private SpecificationAction getLinkAction(LinkMethod linkMethod) {
		// A null method means the user chose no link for that side.
		if (linkMethod==null) return null;
		
		AestheticSpecification a = null;
		if (linkMethod==LinkMethod.Color) a = new ColorAestheticSpecification();
		if (linkMethod==LinkMethod.Transparency) a = new TransparencyAestheticSpecification();
		if (linkMethod==LinkMethod.Visibility) a = new VisibilityAestheticSpecification();
		// Faceting links by panelling on selection rather than through an aesthetic. Any other
		// value not tested above reaches the brushing constructor with a null aesthetic.
		if (linkMethod==LinkMethod.Faceting) return new AddBrushingByPanelAction();
		
		return new AddBrushingAction(a,true);
	}
	
	// Returns list of possible styles for linking the two specifications
	// Returns array of two lists, one for the old spec, one for the new spec
	// If linking cannot be done returns null
	private Collection<LinkMethod>[] getPossibleLinkMethods(VisualizationSpecification oldSpec, VisualizationSpecification newSpec) {
		// No linking unless one data source
		DataSpecification[] oldDS = oldSpec.getDataSpecifications();
		DataSpecification[] newDS = newSpec.getDataSpecifications();
		// Linking needs exactly one data source on each side, and both sources must refer to the
		// same data.
		if (oldDS.length != 1 || newDS.length != 1) return null;
		if (!compatible(oldDS[0], newDS[0])) return null;
		
		Collection<LinkMethod> oldMethods = getPossibleLinkings(oldSpec);
		Collection<LinkMethod> newMethods = getPossibleLinkings(newSpec);
		// Null only when neither side has a free method; if just one side is empty, the pair is
		// still returned with that side's list empty.
		if (oldMethods.isEmpty() && newMethods.isEmpty()) return null;
		return new Collection[] {oldMethods, newMethods};
	}
	
	// Find methods of linking not yet used in a visualization
	@SuppressWarnings("unchecked")
	private Collection<LinkMethod> getPossibleLinkings(VisualizationSpecification spec) {
		Collection<LinkMethod> methods = new LinkedList<LinkMethod>();
		// A visualization that already has any brushing offers no link methods.
		if (spec.findDescendantsOfType(BrushingSpecification.class).length>0) {
			return methods;
		}

		methods.add(LinkMethod.Color);
		methods.add(LinkMethod.Faceting);
		methods.add(LinkMethod.Transparency);
		methods.add(LinkMethod.Visibility);

		AestheticSpecification[] aes = (AestheticSpecification[])
		spec.findDescendantsOfType(AestheticSpecification.class);
		for (AestheticSpecification ae : aes) {
			if (ae instanceof ColorAestheticSpecification) methods.remove(LinkMethod.Color);
			// A color-component aesthetic also rules out linking by color.
			if (ae instanceof ColorComponentAestheticSpecification) methods.remove(LinkMethod.Color);
			if (ae instanceof TransparencyAestheticSpecification) methods.remove(LinkMethod.Transparency);
			if (ae instanceof VisibilityAestheticSpecification) methods.remove(LinkMethod.Visibility);
		}

		if (spec.findDescendantsOfType(FacetingSpecification.class).length>0) {
			methods.remove(LinkMethod.Faceting);
		}
		
		return methods;
	}
	
	private boolean compatible(DataSpecification data1, DataSpecification data2) {
		// Check IDs
		if (!data1.getIdType().equals(data2.getIdType())) return false;
		
		// Check sources
		if (data1 instanceof EmbeddedSourceSpecification) {
			EmbeddedSourceSpecification embData1 = (EmbeddedSourceSpecification) data1;
			// data2 must have the same source class as data1; a mismatch is not compatible.
			if (!(data2 instanceof EmbeddedSourceSpecification)) return false;
			EmbeddedSourceSpecification embData2 = (EmbeddedSourceSpecification) data2;
			return Arrays.equals(embData1.getNames(), embData2.getNames());
		}
		else if (data1 instanceof DatabaseSourceSpecification) {
			DatabaseSourceSpecification embData1 = (DatabaseSourceSpecification) data1;
			if (!(data2 instanceof DatabaseSourceSpecification)) return false;
			DatabaseSourceSpecification embData2 = (DatabaseSourceSpecification) data2;
			return embData1.getUrl().equals(embData2.getUrl());
		}
		else if (data1 instanceof ReportSourceSpecification) {
			ReportSourceSpecification embData1 = (ReportSourceSpecification) data1;
			if (!(data2 instanceof ReportSourceSpecification)) return false;
			ReportSourceSpecification embData2 = (ReportSourceSpecification) data2;
			return embData1.getUrl().equals(embData2.getUrl());
		}
		else if (data1 instanceof SavFileSourceSpecification) {
			SavFileSourceSpecification embData1 = (SavFileSourceSpecification) data1;
			if (!(data2 instanceof SavFileSourceSpecification)) return false;
			SavFileSourceSpecification embData2 = (SavFileSourceSpecification) data2;
			return embData1.getFilePath().equals(embData2.getFilePath());
		}
		else if (data1 instanceof DelimitedFileSourceSpecification) {
			DelimitedFileSourceSpecification embData1 = (DelimitedFileSourceSpecification) data1;
			if (!(data2 instanceof DelimitedFileSourceSpecification)) return false;
			DelimitedFileSourceSpecification embData2 = (DelimitedFileSourceSpecification) data2;
			return embData1.getFilePath().equals(embData2.getFilePath());
		}
		else return false;
	}
	
	// Called whenever the model changes
	public void modelChanged(NviznModelEvent e) {
		// Updated on every model event, so the action is disabled whenever the current model is
		// not valid.
		setEnabled(graphboard.getModel().isValid());
	}
	
}
