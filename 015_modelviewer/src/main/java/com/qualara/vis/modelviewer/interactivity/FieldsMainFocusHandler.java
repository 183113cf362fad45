/*
 * Drives keyboard focus through the fields main view, moving one selection over the rows of the
 * features table and, when the data model has a target, over the target table as well. The
 * selection lives in the shared DataModel as Hyperlinks keyed by view class, so each step rewrites
 * the links for the main view and its tables together. canForward and canBackward decide whether
 * the component keeps focus and store the row to select in focusIndex. moveForward and
 * moveBackward then write the links for that row, so each move depends on the can call before it.
 * getFocusRect maps the current link back to a hit shape for the focus outline.
 */
package com.qualara.vis.modelviewer.interactivity;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.implementation.VisualizationComponentImpl;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.Hyperlink;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.adp.FieldsMainFeaturesTableView;
import com.qualara.vis.modelviewer.view.adp.FieldsMainTargetTableView;
import com.qualara.vis.modelviewer.view.adp.FieldsMainView;
import com.qualara.vis.specification.GraphSpecification;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JToggleButton;

public class FieldsMainFocusHandler extends ViewFocusTraversalHandler {
    private final FieldsMainTargetTableView targetTableView;
    private final FieldsMainFeaturesTableView featuresTableView;
    private final DataModel dataModel;
    /**
     * Set once at construction from whether the model has a target, and switches the whole handler
     * between the features-only path and the target-plus-features path.
     */
    private final Boolean withTarget;
    /**
     * Number of case ids per table row. The name of row i is stored under key i * fieldsColumnSize
     * + 1 in the features name map, so row 2 is key 9 with a target and key 7 without one.
     */
    private final Integer fieldsColumnSize;
    /**
     * Last component passed to accept; the move and can methods branch on its type.
     */
    private Component focusComp;
    /**
     * Feature row chosen by the last canForward or canBackward call and read by the next move
     * call.
     */
    private int focusIndex;
    /**
     * Without a target, the first canForward call declines focus and clears this flag. Passing the
     * last row sets it again, and canBackward clears it at the top row.
     */
    private boolean firstForwardLoop;

    private boolean firstbackwardLoop;

    public FieldsMainFocusHandler(View view) {
        super(view);
        dataModel = view.getDataModel();
        targetTableView = (FieldsMainTargetTableView)((FieldsMainView)view).getTargetView();
        featuresTableView = (FieldsMainFeaturesTableView)((FieldsMainView)view).getFeaturesView();
        withTarget = null != dataModel.getTarget();
        fieldsColumnSize = withTarget ? 4 : 3;
        firstForwardLoop = true;
        firstbackwardLoop = true;
    }

    @Override
    public Rectangle getFocusRect(final VisualizationComponentImpl vc, final Collection<HitInfo> hits) {
        // Fallback when there is no current link or no hit matches, so the whole component is
        // outlined.
        final Rectangle result = vc.getBounds();
        final Hyperlink currentLink = view.getDataModel().getCurrentLink(view.getClass());
        if (null != currentLink) {
            for (final HitInfo info : hits) {
                if (null != info.getCases()) {
                    final int caseId = info.getCases()[0];
                    // Case id whose name equals the link content, or -1 when the name is not in
                    // the map.
                    final int targetId = retriveCaseIDByName(currentLink.getContent());
                    if (caseId == targetId) {
                        return info.getShapes()[0].getBounds();
                    } else if (targetId == -1
                                && ActionHelper.getGraphIndex(
                                info.getSpecification().findAncestorOfType(GraphSpecification.class)) == 2
                                && caseId == 0) {
                        // When the name has no match, a hit on case 0 of graph index 2, the index
                        // the target links carry, is outlined instead.
                        return info.getShapes()[0].getBounds();
                    }
                }
            }
            return result;
        } else {
            return result;
        }
    }

    @Override
    public boolean accept(final Component comp) {
        focusComp = comp;
        // Feature combo boxes and check boxes always take focus, whatever the base rule says. The
        // component is remembered either way for the move and can methods.
        if (comp instanceof FieldsMainFeaturesTableView.VersionToUseComboBox || comp instanceof JCheckBox) {
            return true;
        }
        return super.accept(comp);
    }

    @Override
    public void moveBackward() {
        //Navigation over features table
        if (focusComp instanceof VisualizationComponentImpl) {
            final Hyperlink currentLink = dataModel.getCurrentLink(FieldsMainView.class);
            if (withTarget){
                // Graph index 1 means the main link points into the features table; any other
                // index is treated as the target selection.
                if (currentLink.getGraphIndex() == 1){
                    if (focusIndex >= 0) {
                        // Name of row focusIndex as set by canBackward; for example, row 1 with
                        // four columns reads key 5.
                        final String caseName = featuresTableView.getRealNameMap().get(focusIndex * fieldsColumnSize + 1);
                        dataModel.setCurrentLink(FieldsMainView.class, new Hyperlink(caseName,1));
                        // The target table link stays non-null, which canForward reads as the
                        // target already having been visited.
                        dataModel.setCurrentLink(FieldsMainTargetTableView.class, new Hyperlink(0,1));
                        dataModel.setCurrentLink(FieldsMainFeaturesTableView.class, new Hyperlink(caseName,1));
                    }
                }
                else{
                    // Selects the target: the main and features links carry the target with graph
                    // index 2, and the target table gets case 0.
                    dataModel.setCurrentLink(FieldsMainView.class, new Hyperlink(dataModel.getTarget(),2));
                    dataModel.setCurrentLink(FieldsMainTargetTableView.class, new Hyperlink(0,2));
                    dataModel.setCurrentLink(FieldsMainFeaturesTableView.class, new Hyperlink(dataModel.getTarget(),2));
                }

            }
            else{
                final String caseName = featuresTableView.getRealNameMap().get(focusIndex * fieldsColumnSize + 1);
                dataModel.setCurrentLink(FieldsMainView.class, new Hyperlink(caseName,1));
                dataModel.setCurrentLink(FieldsMainFeaturesTableView.class, new Hyperlink(caseName,1));
            }
        }
        else if (focusComp instanceof JToggleButton ) {
            // A toggle button clears the row name but keeps graph index 1.
            dataModel.setCurrentLink(FieldsMainView.class,new Hyperlink(null,1));
        }
    }

    @Override
    public void moveForward() {
        //Navigation over features table
        if (focusComp instanceof VisualizationComponentImpl) {
            final Hyperlink currentLink = dataModel.getCurrentLink(FieldsMainView.class);
            if (withTarget){
                // The target is selected first whenever its table link is null, even if a feature
                // row was current.
                if (currentLink.getGraphIndex() == 1 || null==dataModel.getCurrentLink(FieldsMainTargetTableView.class)){
                    if ( null==dataModel.getCurrentLink(FieldsMainTargetTableView.class)){
                        dataModel.setCurrentLink(FieldsMainView.class, new Hyperlink(dataModel.getTarget(),2));
                        dataModel.setCurrentLink(FieldsMainTargetTableView.class, new Hyperlink(0,2));
                        dataModel.setCurrentLink(FieldsMainFeaturesTableView.class, new Hyperlink(dataModel.getTarget(),2));
                     }
                    else{
                        // focusIndex already points at the next row, as advanced by canForward.
                        final String caseName = featuresTableView.getRealNameMap().get(focusIndex * fieldsColumnSize + 1);
                        dataModel.setCurrentLink(FieldsMainView.class, new Hyperlink(caseName,1));
                        dataModel.setCurrentLink(FieldsMainTargetTableView.class,new Hyperlink(0,1));
                        dataModel.setCurrentLink(FieldsMainFeaturesTableView.class,new Hyperlink(caseName,1));
                    }
                }
            }
            else{
                final String caseName = featuresTableView.getRealNameMap().get(focusIndex * fieldsColumnSize + 1);
                dataModel.setCurrentLink(FieldsMainView.class, new Hyperlink(caseName,1));
                dataModel.setCurrentLink(FieldsMainFeaturesTableView.class, new Hyperlink(caseName,1));
            }
        }
        else if (focusComp instanceof FieldsMainFeaturesTableView.VersionToUseComboBox) {
            // While the combo box holds focus, the selected name is cleared.
            dataModel.setCurrentLink(FieldsMainView.class,new Hyperlink(null,1));
        }
    }

    @Override
    public boolean canBackward() {
        if (focusComp instanceof VisualizationComponentImpl) {
            final Hyperlink targetLink = dataModel.getCurrentLink(FieldsMainTargetTableView.class);
            final Hyperlink currentLink = dataModel.getCurrentLink(FieldsMainView.class);
            /** without target */
            if(!withTarget){
                if (firstbackwardLoop){
                    // With no selection, getSelected(false) returns the row count, so the step
                    // below lands on the last row; for example, 5 rows gives 5 and then focusIndex
                    // 4.
                    int selectedIndex = getSelected(false);

                    // At the top row focus leaves, and firstForwardLoop is cleared so the next
                    // forward pass starts stepping at once instead of declining first.
                    if( selectedIndex==0){
                        firstForwardLoop = false;
                        return false;//top index
                    }
				    //move to previous index of feature table
                    selectedIndex -=1;
                    focusIndex = selectedIndex;
                    return true;
                }
                else{
                    firstbackwardLoop = true;
                    return false;
                }
            }
            /** With target Start**/
            if ( currentLink.getGraphIndex() == 2 ){
                if (null==targetLink){
                    return true;// new selection on target table
                }
                else{
                    dataModel.setCurrentLink(FieldsMainView.class,new Hyperlink(null,1));
                    return false;// clear the selection
                }
            }
            else{
                // Unlike the no-target path, focusIndex is overwritten here even when the method
                // ends up returning false.
                focusIndex=getSelected(false);
                if (focusIndex > 0){
                    /** previous index of feature table, which is index > 0 */
                    focusIndex -= 1;
                    return true;
                }
                else /** index = 0 */
                    if ( focusIndex == 0){

                        // Stepping back past row 0 parks the main link on graph index 2 with no
                        // content and drops the target table link. The next canBackward then
                        // returns true, and moveBackward selects the target.
                        dataModel.setCurrentLink(FieldsMainView.class,new Hyperlink(null,2));
                        dataModel.setCurrentLink(FieldsMainTargetTableView.class, null);
                        return false; // removed target table selection
                    }
            }

        }
        return false;
    }

    @Override
    public boolean canForward() {
        if (focusComp instanceof VisualizationComponentImpl) {
            final Hyperlink targetLink = dataModel.getCurrentLink(FieldsMainTargetTableView.class);
            final Hyperlink currentLink = dataModel.getCurrentLink(FieldsMainView.class);
            if (withTarget){
                if (null==targetLink){
                    return true;//target table selection
                }
                if (currentLink.getGraphIndex() == 2 ){
                    return false;//target table is selected
                }
                // getSelected(true) gives -1 when there is no content, so the first forward step
                // lands on row 0.
                focusIndex=getSelected(true);
				//not last index of feature table 
                if (focusIndex < featuresTableView.getRealNameMap().size() -1 ){
                    focusIndex += 1;
                    return true;
                }
				// last index of feature table
                else{
                        // Dropping the target table link at the last row makes the next canForward
                        // return true and select the target again.
                        dataModel.setCurrentLink(FieldsMainTargetTableView.class, null);
                        return false;
                }
            }
            else{

                // The first call on the no-target path declines focus once before any rows are
                // walked.
                if (firstForwardLoop) {
                    firstForwardLoop = false;
                    return false;
                }
                else{
                    int currentlySelectedIndex = getSelected(true);
                    if (currentlySelectedIndex == -1){
                        focusIndex = 0;
                        return true;
                    }
                    else if((currentlySelectedIndex) == featuresTableView.getRealNameMap().size()-1){
                            firstForwardLoop = true;
                            return false;
                        }
                    else{
                            currentlySelectedIndex+=1;
                            focusIndex = currentlySelectedIndex;
                            return true;
                        }
                    }

            }
        }
        return false;


    }

    /**
     * Get the selected feature; if no feature is selected, -1 when moving forward, otherwise the map size
     * @return current selected feature index
     */
    private int getSelected(final boolean isForward ) {
        final Hyperlink currentLink = dataModel.getCurrentLink(FieldsMainView.class);
        final Map<Integer, String> realNameMap = featuresTableView.getRealNameMap();
        // The start value sits one step outside the rows, so the caller's +1 or -1 step lands on
        // row 0 or on the last row.
        int currentLinkIndex = isForward? -1 : realNameMap.size();
        if (null==currentLink.getContent()){
            return currentLinkIndex;
        }
        else{
            // Integer division turns a case id into its row: key 9 with four columns is row 2. A
            // name missing from the map gives -1 / fieldsColumnSize, which Java truncates to row
            // 0.
            currentLinkIndex = retriveCaseIDByName(currentLink.getContent()) / fieldsColumnSize;
            return currentLinkIndex;
        }
    }

    /**
     * Scans the map in iteration order for the first key whose name equals caseName and returns -1
     * if none matches. Values are Strings, so a caseName of any other type never matches.
     */
    private int retriveCaseIDByName(final Object caseName) {
        int result = -1;
        final Map<Integer, String> realNameMap = featuresTableView.getRealNameMap();
        for (final Integer key : realNameMap.keySet()) {
            final String v = realNameMap.get(key);
            if (v.equals(caseName)) {
                result = key;
                break;
            }
        }
        return result;
    }
}
