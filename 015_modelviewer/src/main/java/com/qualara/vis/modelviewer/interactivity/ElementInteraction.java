/*
 * Base class for the model viewer's click and mouse-over interactions. Subclasses pass in the UI
 * component and view switcher, then call the protected process methods to push a selection into
 * the view's DataModel, repaint the graphboard overlay and switch the auxiliary view. Selection
 * handlers and the graphboard's user controllers are shared inputs: ModelViewerController
 * instances decide whether a cell is already selected, and MouseOverController instances hold the
 * hover highlights. A description string is filled in as a side effect of cluster and
 * hypothesis-row selection and can be read back through the getter.
 */
package com.qualara.vis.modelviewer.interactivity;

import com.qualara.vis.Visualization;
import com.qualara.vis.component.Controller;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.modelviewer.component.ModelViewerUIComponentImpl;
import com.qualara.vis.modelviewer.component.ViewSwitcher;
import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.BayesianNodeInfo;
import com.qualara.vis.modelviewer.datamodel.ClusterCellInfo;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.view.RebuildMethod;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.bayesian.BayesianNet;
import com.qualara.vis.modelviewer.view.cluster.ClustersMainView;
import com.qualara.vis.modelviewer.view.npar.HypothesisTestSummaryView;
import com.qualara.vis.specification.element.IntervalSpecification;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Shared functionality for element interactions.
 */
public abstract class ElementInteraction {
	/**
	 * UI component used for the data model change events, locale, view switcher and top-level
	 * window whose cursor is changed.
	 */
	protected final ModelViewerUIComponentImpl comp;

	/**
	 * Switcher used to show the Bayesian CPT view and to look up the views for nonparametric test
	 * selection.
	 */
	protected final ViewSwitcher switcher;
	
	/**
	 * Text of the last processed selection; it stays unchanged when a selection has no target hit.
	 */
	private String description;
	
	ElementInteraction(ModelViewerUIComponentImpl comp, ViewSwitcher switcher) {
		this.comp = comp;
		this.switcher = switcher;
	}
	
	public void setDescription(String _description) {
		description = _description;
	}
	public String getDescription() {
		return description;
	}

	/**
	 * Walks up the parent chain and is true only if the graphboard is a strict ancestor of aComp;
	 * passing the graphboard itself or any component outside it ends at a null parent and gives
	 * false.
	 */
	protected static boolean isMain(ModelViewerUIComponentImpl comp, Component aComp) {
		if (aComp == null) {
			return false;
		} else if (aComp.getParent() == comp.getGraphboard(true)) {
			return true;
		} else {
			return isMain(comp, aComp.getParent());
		}
	}

	/**
	 * Clears the specified controller class
	 * 
	 * @param comp the UIComponent
	 * @param graphboard the graphboard
	 * @param clazz the class object of the controller
	 */
	protected static void clearSpecifiedController(ModelViewerUIComponentImpl comp, Graphboard graphboard, Class<? extends Controller> clazz) {
		// Only controllers whose class equals clazz exactly are matched, not subclasses, and each
		// match is cast to MouseOverController, so clazz must be that type or a subclass of it.
		Visualization vis = graphboard.getVisualizationComponent().getVisualization();
		
		boolean redraw = false;
		for (Controller c : (Collection<Controller>) (Collection) vis.getUserControllers()) {
			if (c.getClass().equals(clazz)) {
				MouseOverController moc = (MouseOverController) c;
				// Only the first non-empty match is cleared, and the loop then stops; empty
				// controllers are passed over.
				if (!moc.isEmpty()) {
					moc.clear(null);
					redraw = true;
					break;
				}
			}
		}
		// The overlay is repainted only if something was cleared, but the cursor is reset in every
		// case.
		if (redraw) {
			graphboard.getVisualizationComponent().repaintOverlay();
		}
		comp.getTopLevelAncestor().setCursor(Cursor.getDefaultCursor());
	}

	protected void processBayesianNodeSelection(BayesianNet 								BayesianView,
												BayesianNodeSelectionHandler 				BayesianNodeSelectionHandler,
												Graphboard 									graphboard) {
		
		// A cell the ModelViewerController already holds keeps its current node info, so clicking
		// it again does no rebuild.
		if (! isSelectedCell(BayesianNodeSelectionHandler.getTargetCellShape(), graphboard)) {
			// for Bayesian Nets: the new NodeInfo is to be set,
			BayesianNodeInfo bnInfo = BayesianNodeSelectionHandler.getBayesianNodeInfo(BayesianView);
			BayesianView.getDataModel().setBayesianNodeInfo(bnInfo);
			graphboard.getVisualizationComponent().repaintOverlay();
		}
		// The CPT view is shown even when the node info was left unchanged.
		switcher.showView(ViewType.BN_CPTMODEL.getName(), false, RebuildMethod.NORMAL);
	}

	protected void processClusterNameSelection(ClustersMainView 						aView,
						   					   ClusterNameSelectionHandler 				ClusterNameSelectionHandler,
												Graphboard 								graphboard) {
		DataModel sdm = aView.getDataModel();
    	ArrayList<String> selectedClusterNames = ClusterNameSelectionHandler.getSelectedClusterNames();
    	// The description is updated only when there is a target hit; otherwise it keeps its
    	// previous value.
    	if( null != ClusterNameSelectionHandler.getTargetHit() ) {
    		setDescription(ClusterNameSelectionHandler.getTargetHit().getTextContent());
    	}
    	// The selected names replace the previous subset selection, then the CLUSTERS change event
    	// lets listeners rebuild before the overlay repaint.
    	sdm.setSelectedSubsets(selectedClusterNames);
    	comp.dataModelChanged(DataModelChangeType.CLUSTERS);
    	graphboard.getVisualizationComponent().repaintOverlay();
	}

	protected void processClusterCellSelection(	ClustersMainView 						aView, 
												Graphboard 								graphboard,
												ClusterCellSelectionHandler 			clusterCellSelectionHandler,
												boolean 								upDateClusterCellDistribtion) {
		// As with Bayesian nodes, re-selecting a cell that is already selected leaves both the
		// description and the ClusterCellInfo unchanged.
		if (! isSelectedCell(clusterCellSelectionHandler.getTargetCellShape(), graphboard)) {
			if( null != clusterCellSelectionHandler.getTargetHit() ) {
	    		setDescription(clusterCellSelectionHandler.getTargetHit().getPopupContent());
	    	}
	    	ClusterCellInfo cellInfo = clusterCellSelectionHandler.getRowColumnNames(aView, comp.getLocale());
	    	aView.getDataModel().setClusterCellInfo(cellInfo);
		}
		// This uses the component's own view switcher rather than the switcher field.
		if (upDateClusterCellDistribtion) {
			comp.getViewSwitcher().showView(ViewType.CLUSTER_CELL_DISTRIBUTION.getName(), false, RebuildMethod.NORMAL);
		}
	}

	protected void processClusterCellHighlight(	ClusterCellSelectionHandler 			clusterCellSelectionHandler,
												Graphboard 								graphboard,
												boolean 								include) {
		// mouseover Cluster Cell - if no match: clear is called by updateMouseOverHighlights()
		updateMouseOverHighlights(graphboard, false, include, clusterCellSelectionHandler.getTargetCellShape());
		
	}

	/**
	 * Each MouseOverController is cleared and then filled with the given rectangles. With no
	 * rectangles the highlights are only cleared, and the hand cursor is set either way.
	 */
	protected void updateMouseOverHighlights(	Graphboard 								graphboard, 
												boolean 								nameSelection,
												boolean 								selection,
												Rectangle...							selectionRects) {
		for (Controller c: (Collection<Controller>) (Collection) graphboard.getVisualizationComponent().getVisualization().getUserControllers()) {
			if (c instanceof MouseOverController) {
				MouseOverController moc = (MouseOverController) c;
				
				// reset MouseOverController
				moc.clear(null);
				for (Rectangle selectionRect: selectionRects)
				{
					if (nameSelection) {
						moc.addNameSelection(selectionRect);
					} else {
						// A cell is highlighted as selected if the caller asks for it or if a
						// ModelViewerController already holds that rectangle.
						moc.addCellSelection(selectionRect, selection || isSelectedCell(selectionRect, graphboard));						
					}
				}
			}
		}
		
		comp.getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));				
	}

    /**
     * True as soon as any ModelViewerController among the user controllers contains the shape;
     * false if there are none.
     */
    private boolean isSelectedCell(Shape selectionRect, Graphboard graphboard) {
    	boolean found = false;
    	for (Controller c : (Collection<Controller>) (Collection) graphboard.getVisualizationComponent().getVisualization().getUserControllers()) {
    		if (c instanceof ModelViewerController) {
                if (((ModelViewerController)c).containCell(selectionRect)) {
                    found = true;
                    break;
                }
            }
        }
    	return found;
    }
    
	/*****************************************************************
	 * Nonparametric Tests
	 *****************************************************************/
    /**
	 * Nonparametric Tests summary View: change row selection - regarding the hypothesis column
	 */
	protected void processRowSelectionOfHypothesisTestView(	HitInfo[] 							rectHitInfos,
												 			HypothesisTestSummaryView 			view,
												 			Algorithm 							alg, 
												 			boolean 							reset, 
												 			Graphboard 							graphboard) {
		DataModel model = view.getDataModel();
		model.getNparModel().setSelectedAlgorithm(alg);
		
		// Only one row selection shape is kept: old shapes are dropped before the new one is
		// added.
		model.getSelectionShapes().clear();//remove old selection shape
		Shape hit = view.getRowSelectionShape(rectHitInfos, reset);
		if (null != hit) {
			model.getSelectionShapes().add(hit);
			//need to scroll the view.
			graphboard.getVisualizationComponent().getJComponent().scrollRectToVisible(hit.getBounds());
		}
		
		// An algorithm with none of the three classifications leaves classiView null, and that
		// null is passed on to View.showView.
		View classiView = null;
		if (alg.getClassification() == Algorithm.AlgorithmClassfication.One_Sample) {
			classiView = View.getView(ViewType.NPAR_ONESAMPLETEST.getName(), switcher.getViews());
		}
		else if (alg.getClassification() == Algorithm.AlgorithmClassfication.Related_Samples) {
			classiView = View.getView(ViewType.NPAR_RELATEDSAMPLES.getName(), switcher.getViews());
		}
		else if (alg.getClassification() == Algorithm.AlgorithmClassfication.Independent_Samples) {
			classiView = View.getView(ViewType.NPAR_INDEPENDENTSAMPLES.getName(), switcher.getViews());
		}

		// The description is rebuilt from the Labeling text hits inside the row shape, each
		// followed by a space; labels "A" and "B" give "A B ".
		description = "";
		// collect the labeling texts of the selected row as description
		for(HitInfo hi: graphboard.getVisualizationComponent().getHitDetector().getHits(hit)){
			if(hi.getSpecification() instanceof IntervalSpecification &&
					"Labeling".equals(hi.getSubType()) && null != hi.getTextContent()){
				description += hi.getTextContent() + " ";
			}
		}
		
		// The change event is fired after the detail view is shown, so the view exists when
		// listeners react.
		View.showView(classiView, switcher.getViews(), false);
		model.fireDataModelChange(DataModelChangeType.NPAR_CLICK_ON_HYPOTHESISSUMMARYVIEW);
	}	
}
