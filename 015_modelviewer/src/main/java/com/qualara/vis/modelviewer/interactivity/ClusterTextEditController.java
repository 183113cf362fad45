package com.qualara.vis.modelviewer.interactivity;

import com.qualara.vis.Source;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.TextEditController;
import com.qualara.vis.modelviewer.component.ModelViewerUIComponentImpl;
import com.qualara.vis.modelviewer.datamodel.Cluster;
import com.qualara.vis.modelviewer.datamodel.ClusterCellInfo;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.undo.ClusterTextUndoableEdit;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.cluster.ClustersMainView;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.util.RectangleUtilities;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * This class can edit a cluster text 
 * 
 */
public class ClusterTextEditController extends TextEditController {

    /** Component */
    private ModelViewerUIComponentImpl uiCompImpl;
    /** hits found at the last queried point */
    private HitInfo[] hitInfos;
    /** rowIndex such as "1", "2" */
    private String rowIndex;
    /** clusterName of cluster cell before edit */
    private String clusterName;
    /** text before edit */
    private String textStr;
    /** JScrollPane of the text */
    private JScrollPane scrollPane;
    /** cluster cell information of the DataModel, saved while editing */
    private ClusterCellInfo savedCellInfo;
    
    /**
     * constructor, do initialization
     * 
     * @param comp Component
     * @param graphboard Graphboard object
     * @param uiCompImpl impl Component
     */
    public ClusterTextEditController(VisualizationComponent comp,
    								 Graphboard graphboard, 
    								 ModelViewerUIComponentImpl uiCompImpl) {
    	// The text area is inherited from TextEditController; its font is replaced here with a
    	// plain 12-point Dialog font.
    	super(comp, graphboard);
    	this.uiCompImpl = uiCompImpl;
        //set the font of editable text
        Font newFont = new Font(Font.DIALOG, Font.PLAIN, 12);
        //reset default TextEditTextArea	
        text.setFont(newFont);
        
        // add F2 key stroke to start editing
        InputMap vInputMap = graphboard.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Bound with WHEN_IN_FOCUSED_WINDOW so F2 reaches the graphboard even when a child holds
        // focus; StartEditAction then checks focus itself.
        vInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "startedit");
        graphboard.getActionMap().put("startedit", new StartEditAction());
    }
    
    /**
     * This method is derived from MouseControllerBase.
     * Override it to only accept cluster text.
     * The cluster is to be edited,
     * when the text is double-cliked, for the first time.
     * 
     * @see MouseControllerBase#mouseClicked(MouseEvent)
     */
	public void mouseClicked(MouseEvent e) {
		if (!active) return;
        if (e.getButton() != MouseEvent.BUTTON1) return;
        
        View mainView = uiCompImpl.getMainView();
        if (!(mainView instanceof ClustersMainView)) return;

        // Hit detection works in visualization coordinates, so the mouse point is converted from
        // screen coordinates first.
        Point visPoint = component.getNavigation().fromScreenToVis(e.getPoint());
        HitInfo hitInfo = getSelectedHitInfo(visPoint);
	    lastHit = hitInfo;
	    // Only a double click on a wanted text hit starts editing; a single click elsewhere
	    // commits any edit in progress.
	    if (lastHit != null && e.getClickCount() == 2) {
	        startEdit(lastHit);
	    } else {
        	// Clicking the same hit that is being edited does not commit, so the edit stays open.
        	if (targetItem != null && hitInfo != targetItem) {
        		commitEditing();
            }
        }

        // don't process mouseclick further at double click
        if (e.getClickCount() == 2) {
        	// Consuming the double click stops other controllers from also treating it as a
        	// selection.
        	e.consume();
        }
	}

    /**
     * start edit the text
     * 
     * @param hitInfo HitInfo
     */
    private void startEdit(HitInfo hitInfo) {
        if (hitInfo.getCases() != null && isEditableText(hitInfo)) {
        	setTargetItem(hitInfo);
        }
    }
    
    /**
     * When it is needed to commitEditing, commit it.
     * 
     * @see TextEditController#commitEditing()
     */
    protected void commitEditing() {
    	// The cell info cleared by installComponent is put back before the text is written, so the
    	// selection shown before editing returns.
    	uiCompImpl.getMainView().getDataModel().setClusterCellInfo(savedCellInfo); //restore the needed clusterCellInfo
    	modifyTextInDataModel();
    	setTargetItem(null);
        graphboard.getVisualizationComponent().getJComponent().requestFocusInWindow();
    }
   
    /**
     * Set target item
     * 
     * @see TextEditController#setTargetItem(HitInfo)
     */
    public void setTargetItem(HitInfo item) {
        // Setting the same item again does nothing, so the editor is never installed twice.
        if (targetItem == item) return;
        if (item != null) {
            targetItem = item;
            installComponent();
        } else {
            targetItem = null;
            removeComponent();
        }
        component.repaintOverlay();
    }

    /**
     * when the text is editable, install a JScrollPane component
     * 
     * @see TextEditController#installComponent()
     */
    protected void installComponent() {
        // Only the first shape of the hit is used; its bounds size and place the editor over the
        // text.
        Shape textShape = targetItem.getShapes()[0];
        Rectangle textRect = textShape.getBounds();
        Rectangle scrRect = component.getNavigation().fromVisToScreen(textRect);
        
        text.setLineWrap(true);
        // textStr was filled by isEditableText, so the editor opens with the text that was on
        // screen.
        text.setText(textStr);
		// create JScrollPane and add it to the visualization component
		scrollPane = new JScrollPane(text, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		text.setLocation(scrRect.x, scrRect.y);
    	scrollPane.setLocation(scrRect.x, scrRect.y);
        scrollPane.setSize(scrRect.width, scrRect.height);
        // The scroll pane is added only when the text area is not already inside the component,
        // avoiding a second copy.
        if (!component.getJComponent().isAncestorOf(text))
        {
        	component.getJComponent().add(scrollPane);
        }
        component.getJComponent().validate();
        text.selectAll();
        text.requestFocus();
        //save and clear the clusterCellInfo in DataModel while editing; it is restored on commit
        savedCellInfo = uiCompImpl.getMainView().getDataModel().getClusterCellInfo();
    	// The cell info is cleared while editing and saved in savedCellInfo; commitEditing must
    	// run to restore it.
    	uiCompImpl.getMainView().getDataModel().setClusterCellInfo(null);
    }

    /**
     * @see TextEditController#adjustTextSizeForContent()
     */
    protected void adjustTextSizeForContent()
    {
        // Left empty so the editor keeps the size of the text cell; the scroll pane handles
        // overflow.
        return;
    }
    
    /**
     * This method is derived from MouseControllerBase.
     * draw a rectangle box around the JScrollPane.
     * 
     * @see MouseControllerBase#paintOverlay(Graphics2D)
     */
	public void paintOverlay(Graphics2D g2d) {
        if (targetItem != null) {
            // The rectangle is grown by half the stroke width so the whole line falls outside the
            // scroll pane instead of being covered by it.
            Rectangle2D rect = RectangleUtilities.expand(scrollPane.getBounds(), DRAW_STROKE.getLineWidth()/2);
            // Draw a bounding rectangle around the text area
            Stroke origStrk = g2d.getStroke();
            g2d.setColor(DRAW_COLOR);
            g2d.setStroke(DRAW_STROKE);
            g2d.draw(rect);
            g2d.setStroke(origStrk);
        }
	}

	/**
	 * if target Component is installed, remove it.
	 * 
	 * @see TextEditController#removeComponent()
	 */
    protected void removeComponent() {
        component.getJComponent().remove(scrollPane);
    }	
    
	/**
	 * find the first wanted text hit at the given point of the Clusters main view.
	 * 
	 * @param visPoint Point object
	 * @return HitInfo or null, if not found.
	 */
	private HitInfo getSelectedHitInfo(Point visPoint) {
    	View mainView = uiCompImpl.getMainView();
    	HitInfo retVal = null;
    	if (!(mainView instanceof ClustersMainView)) return retVal;

		if (visPoint != null) {
			// A null point reuses the hits from the last query; hitInfos must already be set then,
			// or the loop fails.
			hitInfos = component.getHitDetector().getHits(visPoint);
		}
	    for (HitInfo hitInfo : hitInfos) {
			if (isWantedHit(hitInfo)) {
    			retVal = hitInfo;
    			break;
    		}
    	}
    	return retVal;
	}

    /**
     * check whether it is wanted HitInfo
     * 
     * @param hit HitInfo
     * @return boolean if it is wanted HitInfo or not
     */
	private boolean isWantedHit(HitInfo hit) {
		boolean retVal = false;
		// Accepts only interval elements with id "textElement" that are not of subtype "Labeling";
		// a null subtype is accepted.
		if (hit.getCases() != null && hit.isElement()
				&& "textElement".equals(hit.getSpecification().getId())
				&& hit.getSpecification() instanceof IntervalSpecification
				&& (hit.getSubType() == null || !hit.getSubType().equals("Labeling"))) {
			retVal = true;
		}
		return retVal;
	}
	
    /**
     * check whether it is wanted HitInfo, and do editable actions
     * 
     * @param hit HitInfo (maybe a label or a description of a cluster)
     * @return boolean if it is wanted HitInfo or not
     */
	private boolean isEditableText(HitInfo hit) {
		boolean retVal = false;
		if (hit == null) return retVal;
		int[] cases = hit.getCases();
		if (cases == null || cases.length == 0) return retVal;
    	View mainView = uiCompImpl.getMainView();
    	
    	if (!(mainView instanceof ClustersMainView)) return retVal;
    	
    	try {
    		rowIndex = null;
        	clusterName = null;
    		textStr = null;

        	ClustersMainView clustersView = (ClustersMainView) mainView;
        	for (Source source : clustersView.getSources(uiCompImpl.getLocale()))
        	{
        		if (!(source instanceof ArraySource)) continue;
        		String[][] tstr = ((ArraySource) source).getData();
        		
        		// The column layout depends on the view type: cell views read the "textData"
        		// source, the basic view reads "tableData".
        		if (clustersView.getClusterViewType() == DataModel.ClusterViewType.cellsAbsolute ||
        			clustersView.getClusterViewType() == DataModel.ClusterViewType.cellsRelative) 
        		{
        	        if ("textData".equals(source.getName())) {
        	            // Row value "1" marks a cluster label and "2" a description; other rows
        	            // are not editable.
        	            if ("1".equals(tstr[0][cases[0]]) || "2".equals(tstr[0][cases[0]]))
    	        		{
            	            rowIndex = tstr[0][cases[0]];
                        	// In "textData" the cluster name is column 7; in "tableData" it is
                        	// column 2. Both keep the text in column 5.
                        	clusterName = tstr[7][cases[0]];
                        	textStr = tstr[5][cases[0]];
                        	retVal = true;
                        	break;
    	        		}
        	        }
        		} 
        		else if (clustersView.getClusterViewType() == DataModel.ClusterViewType.cellsBasic) 
        		{
        			if ("tableData".equals(source.getName())) {
        				if ("1".equals(tstr[0][cases[0]]) || "2".equals(tstr[0][cases[0]]))
    					{
        					rowIndex = tstr[0][cases[0]];
        					clusterName = tstr[2][cases[0]];
        					textStr = tstr[5][cases[0]];
        					retVal = true;
        					break;
    					}
        			} 
        		}
        	}
    	} catch (VisualizationException e) {
    		// On failure the fields stay null and false is returned, so no editor is opened.
    		e.printStackTrace();
            return retVal;
        }
		
		return retVal;
	}
	
	/**
     * record this editable text change
     */
    private void modifyTextInDataModel() {
        if(targetItem == null){
        	return;
        } 
        String newTextStr = text.getText();
        String oldTextStr = getOldTextStr();
        //check if this text have been changed or not
        if(newTextStr.equals(oldTextStr)){
        	return;
        }
        
        if (!(newTextStr.equals(oldTextStr))) {
        	//change this text,  save as undoable action, then call repaint()
        	//make a ClusterTextUndoableEdit
        	ClusterTextUndoableEdit edit = new ClusterTextUndoableEdit(newTextStr, oldTextStr, rowIndex, clusterName, uiCompImpl);
        	// The undo entry is recorded before the model changes and carries both texts plus the
        	// row and cluster name needed to redo or undo it.
        	uiCompImpl.getUndoManager().addEdit(edit);
        	//store this text into DataModel
        	saveLabelDesToDataModel(newTextStr);
        }
		targetItem = null;
    }
    
    /**
     * return the old text string
     * 
     * @return old text string
     */
    private String getOldTextStr() {
        String retVal = "";
		Cluster cluster = getCluster();
		if (cluster != null && rowIndex != null) {
			if ("1".equals(rowIndex)) {
				cluster.getLabel();
			} else if ("2".equals(rowIndex)) {
				cluster.getCustomDescription();
			}
		}
		
		// The label or description read above is discarded; the text captured when editing began
		// is returned.
		return textStr;
	}
    
    /**
     * return the old text for undo
     */
	@Override
	protected String getOldText() {
		return textStr;
	} 
	
    /**
     * return the exactly Cluster which is to be edited
     * 
     * @return Cluster object
     */
	private Cluster getCluster() {
		Cluster retVal = null;
		for (Cluster cluster : uiCompImpl.getMainView().
			getDataModel().getClusteringModel().getClusters()) {
			// The cluster is matched by name; the first match wins and a null name matches
			// nothing.
			if (clusterName != null && clusterName.equals(cluster.getClusterName()))
			{
				retVal = cluster;
				break;
			}
		}
		return retVal;
	}
	
   /**
    * store the edited text as label or description of this cluster
    * 
    * @param text new text string has been edit
    */
	private void saveLabelDesToDataModel(String text) {
		Cluster cluster = getCluster();
		if (cluster == null || rowIndex == null) {
			return;
		}
		// Row "1" writes the label, row "2" the custom description; any other row value changes
		// nothing.
		if ("1".equals(rowIndex)) {
			cluster.setLabel(text);
		} else if ("2".equals(rowIndex)) {
			cluster.setCustomDescription(text);
		}
	}
    
	/**
	 * start edit, when F2 is pressed.
	 */
    private class StartEditAction extends AbstractAction {
    	
    	/**
    	 * start edit, when F2 is pressed.
    	 */
        public void actionPerformed(ActionEvent event) {
            // ensure focus is on visualization
        	JComponent visComponent = graphboard.getVisualizationComponent().getJComponent();
            // Only acts when the visualization holds focus, since the key binding fires anywhere
            // in the window.
            if (!visComponent.isFocusOwner())
                return;

            Shape curSelectedCell = ModelViewerController.getCurrentSelectedCell(graphboard);
            if (curSelectedCell != null) {
        	    Rectangle curSelectedCellRect = curSelectedCell.getBounds();
        	    // The center of the selected cell stands in for a mouse point so hit detection
        	    // finds its text.
        	    Point visPoint = new Point((int)curSelectedCellRect.getCenterX(), (int)curSelectedCellRect.getCenterY());
        	    HitInfo hitInfo = getSelectedHitInfo(visPoint);
                // startEdit reads hitInfo.getCases() without a null check, so a miss at the center
                // is skipped here.
                if (hitInfo != null) {
                    startEdit(hitInfo);
                }
            }
        }
      }
}
