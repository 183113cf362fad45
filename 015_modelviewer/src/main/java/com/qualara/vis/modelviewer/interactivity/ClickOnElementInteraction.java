/*
 * Turns a mouse click on a rendered view into a data-model update for that kind of view. clickOn
 * dispatches on the view's class. Bayesian net clicks hand a node to processBayesianNodeSelection,
 * Knn feature clicks set focal rows, and field and step summary clicks store a Hyperlink and
 * switch to a linked view. Cluster clicks go through name and cell selection handlers, and
 * hypothesis-test clicks select an algorithm. Most branches end by calling dataModelChanged on the
 * owning component, with a change type that names what moved. Two flags record whether a cluster
 * cell was selected and whether the cluster view was clicked; once set, this class never resets
 * them.
 */
package com.qualara.vis.modelviewer.interactivity;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.modelviewer.component.ModelViewerUIComponentImpl;
import com.qualara.vis.modelviewer.component.ViewSwitcher;
import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.Hyperlink;
import com.qualara.vis.modelviewer.datamodel.KnnDataRow;
import com.qualara.vis.modelviewer.datamodel.KnnModel;
import com.qualara.vis.modelviewer.datamodel.StepSummary;
import com.qualara.vis.modelviewer.view.RebuildMethod;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.adp.FieldProcessingSummaryView;
import com.qualara.vis.modelviewer.view.adp.FieldsMainFeaturesTableView;
import com.qualara.vis.modelviewer.view.adp.FieldsMainTargetTableView;
import com.qualara.vis.modelviewer.view.adp.FieldsMainView;
import com.qualara.vis.modelviewer.view.adp.StepSummaryView;
import com.qualara.vis.modelviewer.view.bayesian.BayesianNet;
import com.qualara.vis.modelviewer.view.cluster.ClustersMainView;
import com.qualara.vis.modelviewer.view.knn.KnnFeatureView;
import com.qualara.vis.modelviewer.view.npar.HypothesisTestSummaryView;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.List;

public class ClickOnElementInteraction extends ElementInteraction {

    private boolean clusterCellSelected = false;

    public ClickOnElementInteraction(ModelViewerUIComponentImpl comp, ViewSwitcher switcher) {
        super(comp, switcher);
    }
    
    public void clickOn(View view, HitInfo[] hitInfos, MouseEvent event, Graphboard graphboard) {
        // With an empty hit list only the cluster view gets to process the click; every other view
        // ignores it.
        if (hitInfos.length == 0) {
            if (view instanceof ClustersMainView) {
                processClusterSelection((ClustersMainView) view, hitInfos, event, graphboard);
            }
            return;
        }

        // Each view class has one branch, and a view that matches none of them ignores the click.
        if (view instanceof BayesianNet)
        {
            linkToCPT(hitInfos, (BayesianNet)view, graphboard);
        } else if(view instanceof KnnFeatureView){            
        	changeFocal(hitInfos[0], (KnnFeatureView)view, event);  
        } else if (view instanceof FieldProcessingSummaryView){        	
        	getProcessingSummary(hitInfos, (FieldProcessingSummaryView)view);
        } else if (view instanceof ClustersMainView) {
            processClusterSelection((ClustersMainView) view, hitInfos, event, graphboard);
        } else if (view instanceof StepSummaryView) {
        	getFieldsStepSummary(hitInfos, (StepSummaryView)view);
        } else if (view instanceof FieldsMainView) {
        	getFieldsDetailInfo(hitInfos, (FieldsMainView)view);
        } else if (view instanceof HypothesisTestSummaryView) {
            clickOnHypothesisTestSummaryView(hitInfos, (HypothesisTestSummaryView)view, graphboard);
        }
    }

    /**
     * When the mouse leaves the main graphboard, clears the hover feedback: the mouse-over
     * controller for the cluster view and the highlight shapes for the hypothesis-test view. The
     * overlay is repainted in every case, because repaint is always true.
     */
    public void mouseExist(MouseEvent e) {

        View view = this.comp.getMainView();
        boolean main = this.isMain(comp, e.getComponent());
        Graphboard graphboard = this.comp.getGraphboard(main);
        boolean repaint = true;
        if (main) {
            if (view instanceof ClustersMainView) {
                // clear the mouseover rings
                clearSpecifiedController(this.comp, this.comp.getGraphboard(main), MouseOverController.class);
            } else if (view instanceof HypothesisTestSummaryView) {
                // clear rect
                DataModel dataModel = view.getDataModel();
                dataModel.getHighLightShapes().clear();
            }
        }
        if (repaint) {
            graphboard.getVisualizationComponent().repaintOverlay();
        }
    }


    /**
     * Works out which algorithm row was hit. A level-1 facet hit gives cases[0] / 4, so cases 8 to
     * 11 give row 2. A major-tick label whose grandparent is a level-2 facet gives its text minus
     * one, so label '3' gives row 2. When several hits qualify, the last one wins.
     */
    private void clickOnHypothesisTestSummaryView(
            HitInfo[] hitinfos, HypothesisTestSummaryView view,
            Graphboard graphboard) {
        graphboard.getVisualizationComponent();
        if (null == hitinfos || hitinfos.length == 0) {
            return;
        }
        int index = -1;
        for (HitInfo hitInfo : hitinfos) {
            if (hitInfo.getSpecification() instanceof FacetLevelSpecification &&
                    ((FacetLevelSpecification) hitInfo.getSpecification()).getLevel() == 1) {
                int[] cases = hitInfo.getCases();
                index = cases[0] / 4;
            } else if (hitInfo.getSpecification() instanceof MajorTicksSpecification) {
                // user may click on the axis label
                Specification pointSpec = hitInfo.getSpecification().getParent().getParent();
                if (pointSpec instanceof FacetLevelSpecification ) {
                    if (((FacetLevelSpecification) pointSpec).getLevel() == 2) {
                        // parseInt throws NumberFormatException if the label text is not an
                        // integer.
                        index = Integer.parseInt(hitInfo.getTextContent()) - 1;
                    }
                }
            }
        }
        if (-1 == index) {
            return;
        }
        // An index at or past the number of hypothesis-test algorithms is ignored.
        if (index >= view.getDataModel().getNparModel().getAlgorithms(Algorithm.AlgorithmType.hypothesis_test).size()) {

            return;
        }

        Algorithm newSelectedAlgorithm = view.getDataModel().getNparModel().getFilteredAlgorithms().get(index);
        // Clicking the algorithm that is already selected changes nothing; the check compares by
        // identity.
        if (view.getDataModel().getNparModel().getSelectedAlgorithm() == newSelectedAlgorithm) {
        	// Nothing to do here 
            return;
        }
        processRowSelectionOfHypothesisTestView(hitinfos, view, newSelectedAlgorithm,
                                                false, graphboard);
    }
    public boolean isClusterCellSelected() {
        return clusterCellSelected;
    }
    
    private boolean isClusterViewclicked = false;
    public boolean isClusterMainViewClicked() {
        return isClusterViewclicked;
    }
    /**
     * Finds the first interval hit whose sub type is 'Labeling' and ignores the click if there is
     * none; the break keeps that hit in hitInfo after the loop.
     */
    private void getFieldsDetailInfo(HitInfo[] hitInfos, FieldsMainView view) {
       	HitInfo hitInfo = null;
    	int hitLen = hitInfos.length;
    	boolean ifFind = false;
    	for(int i = 0;i < hitLen;i++) {
           	hitInfo = hitInfos[i];
           	if(!(hitInfo.getSpecification() instanceof IntervalSpecification) || hitInfo.getSubType() == null) {
           		continue;
           	}
           	if(hitInfo.getSubType().equals("Labeling")) {
           		ifFind  = true;
           		break;
           	}
       	}
    	if(!ifFind) {
    		return;
    	}

       	GraphSpecification graphSpec = hitInfo.getContainingGraph();
       	Integer graphNs = ActionHelper.findAllGraphs(graphSpec.getTop()).length;
       	Integer graphIndex = ActionHelper.getGraphIndex(graphSpec);

       	DataModel dataModel = view.getDataModel();
        int index = hitInfo.getCases()[0];
    	String fieldName = null; 
    	// With more than one graph, graph 1 is the features table and maps the case index to a
    	// field name, while any other graph uses the data model's target and accepts only case 0.
    	// With a single graph the features map is used and the graph index is fixed at 1.
    	if(graphNs > 1) {
        	if(1 == graphIndex) {
        		fieldName = ((FieldsMainFeaturesTableView)view.getFeaturesView()).getRealNameMap().get(index);
        		if(null == fieldName) {
        			return;
        		}           		
        	}else {
        		fieldName = dataModel.getTarget();
        		if(index != 0) {
        			return;
        		}
        	}
        	dataModel.setCurrentLink(FieldsMainView.class, new Hyperlink(fieldName, graphIndex));
        	dataModel.setCurrentLink(FieldsMainTargetTableView.class, new Hyperlink(index, graphIndex));
        	dataModel.setCurrentLink(FieldsMainFeaturesTableView.class, new Hyperlink(fieldName, graphIndex));
    	}else {
    		fieldName = ((FieldsMainFeaturesTableView)view.getFeaturesView()).getRealNameMap().get(index);
    		if(null == fieldName) {
    			return;
    		}  
        	dataModel.setCurrentLink(FieldsMainView.class, new Hyperlink(fieldName, 1));
        	dataModel.setCurrentLink(FieldsMainFeaturesTableView.class, new Hyperlink(fieldName, 1));    		
    	}

		View.showView(View.getView(ViewType.ADP_FIELDLINK.getName(), switcher.getViews()), switcher.getViews(), false);
		comp.dataModelChanged(DataModelChangeType.CLICK_FIELD_ON_FIELDMAINVIEW);
    }
    
	/**
	 * Uses only the first hit. Its first case, as text, is the link, and nothing happens unless
	 * translateLinkedSSV maps it to a step key; for example, case 4 gives link '4'.
	 */
	private void getFieldsStepSummary(HitInfo[] hitInfos, StepSummaryView view){
		HitInfo hitInfo = hitInfos[0];
		if(hitInfo.getSpecification() instanceof IntervalSpecification){
			int[] cases = hitInfo.getCases();
			String link = String.valueOf(cases[0]);
			StepSummary.StepKey stepKey = StepSummaryView.translateLinkedSSV(link);
			if(null != link && null != stepKey){
				view.getDataModel().setCurrentLink(StepSummaryView.class, new Hyperlink(link));
				View.showView(View.getView(ViewType.ADP_STEPSUMMARY_LINKED.getName(), switcher.getViews()), switcher.getViews(), false);
				comp.dataModelChanged(DataModelChangeType.GETSTEPSUMMARY);
			}
		}
	}
    
	/**
	 * The first hit must be a major tick. Its label text is turned into a link type, and a NOLINK
	 * click does nothing. Target and original-field link types open ADP_FEATURESTABLE; every other
	 * link type opens PREDICTIVEPOWER.
	 */
	private void getProcessingSummary(HitInfo[] hitInfos, FieldProcessingSummaryView view) {		
		HitInfo hitInfo = hitInfos[0];
		if(hitInfo.getSpecification() instanceof MajorTicksSpecification){
			FieldProcessingSummaryView.FPSHyperLinkType linkTabInFPS = view.translateLinkedFPS(hitInfo.getTextContent());
			if(!FieldProcessingSummaryView.FPSHyperLinkType.NOLINK.equals(linkTabInFPS)){
				view.getDataModel().setCurrentLink(FieldProcessingSummaryView.class, new Hyperlink(linkTabInFPS));
				
				View newTabToLink = null;
				if(FieldProcessingSummaryView.FPSHyperLinkType.LINKFORTARGET.equals(linkTabInFPS)
					|| FieldProcessingSummaryView.FPSHyperLinkType.LINKFORORIGINALFIELDS.equals(linkTabInFPS)
					|| FieldProcessingSummaryView.FPSHyperLinkType.LINKFORORIGINALNOTUSEDFIELDS.equals(linkTabInFPS)){
					newTabToLink = View.getView(ViewType.ADP_FEATURESTABLE.getName(), switcher.getViews());
				}else{
					newTabToLink = View.getView(ViewType.PREDICTIVEPOWER.getName(), switcher.getViews());
				}
				switcher.showView(newTabToLink.getName(), false, RebuildMethod.NORMAL);
				comp.dataModelChanged(DataModelChangeType.GETPROCESSINGSUMMARY);				
			}
		}		
	}

	/**
	 * Without Ctrl, every focal row is cleared first, so a plain click leaves one focal row while
	 * a Ctrl-click adds to the set. The hit's first case counts rows in the row map's iteration
	 * order, so case 2 marks the third row visited.
	 */
	private void changeFocal(HitInfo hitInfo, KnnFeatureView view, MouseEvent event) {
		if(hitInfo.getContainingGraph() == null){ //In case not click elements
			return;
		}
        KnnModel knnDataModel = view.getDataModel().getKnnDataModel();		
		if (!event.isControlDown()) {
	        for (KnnDataRow row : knnDataModel.getRowMap().values()){
	            if (row.getFocal().equals((KnnDataRow.FOCAL_STR))) {
                    row.setFocal(KnnDataRow.NOTFOCAL_STR);
	            }
	        }
		}
		int i = 0;
		// A hit that is not a point still clears the focal rows (without Ctrl) and still sends the
		// change notice.
		if(hitInfo.getSpecification() instanceof PointSpecification){
			int[] cases = hitInfo.getCases();
			if (cases != null && cases.length >= 1) {
	            int index = cases[0];
	            i = 0;
	            for (KnnDataRow row : knnDataModel.getRowMap().values()){
	                if (i == index) {
	                    row.setFocal(KnnDataRow.FOCAL_STR);
	                    break;
	                }
	                i++;
	            }
	        }
		}
        comp.dataModelChanged(DataModelChangeType.FOCALCASELIST);
	}

	/**
     * return true if we want to show the selected row and the footnote!
     */
    private boolean showFootNote(List list, ViewType type){
    	
    	if(!list.isEmpty()){
    		//In case, list is not empty, we do not show footnote!
    		return false;
    	}
    	if(type != ViewType.KNN_PEERS && type != ViewType.KNN_QUADRANTMAP){    	
    		//only for knn peerView and knn QuardrantMap's feature list
    		return false;
    	}    	
    	return true;
    }

    /**
     * The handler takes the last non-edge element hit that has cases, and the click is ignored
     * when there is none.
     */
    private void linkToCPT(HitInfo[] hitInfos, BayesianNet cpNet, Graphboard graphboard) {
        // there must be case numbers to do this navigation.
        BayesianNodeSelectionHandler bayesianNodeSelectionHandler = new BayesianNodeSelectionHandler(hitInfos);
        if (!bayesianNodeSelectionHandler.canHandle()) {
            return;
        } 
        processBayesianNodeSelection(cpNet, bayesianNodeSelectionHandler, graphboard);
    }

    /**
     * A hit the name handler accepts is processed as a cluster-name selection. A plain click,
     * without Ctrl or Shift, also makes that hit the new start hit in the interaction media, while
     * modified clicks keep the old one. A cell selection is tried only when no name is hit, and it
     * sets the cell-selected flag. The cluster-view flag is set on every call, and the overlay
     * repaints only when something was selected.
     */
    private void processClusterSelection(ClustersMainView view, HitInfo[] hitInfos, MouseEvent event, Graphboard graphboard) {
        ClusterNameSelectionHandler clusterNameSelectionHandler = new ClusterNameSelectionHandler(
                hitInfos, event, graphboard.getVisualizationComponent().getHitDetector(),
                comp.getInteractionMedia().getSelectedHits(), comp.getInteractionMedia().getStartHit());
        boolean repaint = false;
        if (clusterNameSelectionHandler.canHandle()) {
            if (!event.isControlDown() && !event.isShiftDown()) {
                comp.getInteractionMedia().setStartHit(clusterNameSelectionHandler.getTargetHit());
            }

            processClusterNameSelection(view, clusterNameSelectionHandler, graphboard);
            repaint = true;
        } else {
            ClusterCellSelectionHandler cellSelectionHandler = new ClusterCellSelectionHandler(
                    hitInfos);
            if (cellSelectionHandler.canHandle()) {
                processClusterCellSelection(view, graphboard, cellSelectionHandler, true);
                processClusterCellHighlight(cellSelectionHandler,graphboard,true);
                clusterCellSelected = true;
                repaint = true;
            }
        }
        isClusterViewclicked = true;
        if (repaint) {
            graphboard.getVisualizationComponent().repaintOverlay();
        }
    }

    /**
     * Traverse up the components until the first ModelViewerUIComponentImpl
     * ancestor is found.
     */
    static ModelViewerUIComponentImpl findComponentAncestor(Component comp) {
        if (comp == null) {
            return null;
        }
        if (comp instanceof ModelViewerUIComponentImpl) {
            return (ModelViewerUIComponentImpl)comp;
        }
        // Climbs getParent one level per call and returns null once it passes the top of the
        // hierarchy without a match.
        return findComponentAncestor(comp.getParent());
    }

}
