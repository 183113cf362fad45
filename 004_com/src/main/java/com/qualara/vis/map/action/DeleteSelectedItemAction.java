/*
 * Deletes the map nodes behind the item currently hit on a graphboard. The constructor registers
 * the action as a listener on the graphboard's model. From then on, modelChanged enables the
 * action whenever there is a hit item. actionPerformed branches on the model's selection level: a
 * null or ALL level hands off to the graphboard's own delete-selected action. INDIVIDUAL removes
 * the one node named by the hit's single case. Any other level gathers every case in the aesthetic
 * group at that level's index. For both of those branches, case indices are turned into node
 * strings by reading the dataset column and are passed to mapModel.removeMapNodes, so mapModel
 * must be set first.
 */
package com.qualara.vis.map.action;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.vismodel.ElementSelectionLevel;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.map.MapModel;
import com.qualara.vis.map.MapVisHelper;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class DeleteSelectedItemAction extends AbstractAction implements NviznModelEventListener
{
    private Graphboard graphboard;
    /**
     * Set only through setMapModel or the second constructor; the Icon constructor leaves it null.
     */
    private MapModel mapModel;

    public DeleteSelectedItemAction(Graphboard graphboard, Icon icon)
    {
        super(GraphboardInternationalization.getLocalizedMessage("delete"), icon); //$NON-NLS-1$
        this.graphboard = graphboard;
        graphboard.getModel().addListener(this);
        // Stays disabled until a non-brushing model event reports a hit item.
        setEnabled(false);
    }

    public DeleteSelectedItemAction(Graphboard graphboard, MapModel mapModel)
    {
        // The cast picks the Icon constructor, since a bare null would match both two-argument
        // constructors.
        this(graphboard, (Icon) null);
        this.setMapModel(mapModel);
    }

    public void setMapModel(MapModel mapModel)
    {
        this.mapModel = mapModel;
    }

    public void actionPerformed(ActionEvent e)
    {
        NviznModel nviznModel = graphboard.getModel();
        if (nviznModel.getHitItem() == null) //nothing to delete
        {
            return;
        }
        ElementSelectionLevel level = nviznModel.getElementSelectionLevel();
        if (level == null || level == ElementSelectionLevel.ALL)
        {
            this.graphboard.getSwingActions().DELETE_SELECTED.actionPerformed(e);
        }
        else //reverse engineer what we know into deleting map nodes
        {
            // The data key of the hit's specification names the column whose values are the map
            // node strings.
            String datasetId = MapVisHelper.getDataKey(nviznModel.getHitItem().getSpecification());
            int[] cases = nviznModel.getHitItem().getCases();
            if (level != ElementSelectionLevel.INDIVIDUAL)
            {
                try
                {
                    // The aesthetic-group edits below are made on a clone rather than on the
                    // model's hit item.
                    HitInfo hi = (HitInfo) nviznModel.getHitItem().stripCases().clone();
                    String[] aestheticGroups = hi.getAestheticGroups();
                    if (aestheticGroups == null)
                    {
                        return;
                    }
                    // Only the group at the level's aesthetic index is kept; for example, with
                    // three groups and index 1, entries 0 and 2 become null, so the hit detector
                    // matches cases by group 1 alone.
                    for (int i = 0; i < aestheticGroups.length; i++)
                    {
                        if (i != level.getAestheticIndex())
                        {
                            aestheticGroups[i] = null;
                        }
                    }
                    int[] actualCases =
                            graphboard.getVisualizationComponent().getHitDetector().getCasesForAestheticGroup(hi,
                                                                                                              false);

                    String[] mapNodesStrings =
                            graphboard.getVisualizationComponent().getVisualization().getColumnAsString(datasetId);
                    String[] toBeDeletedMapNodeStrings = new String[actualCases.length];
                    for (int i = 0; i < actualCases.length; i++)
                    {
                        // Each case index selects the row of the data column holding that case's
                        // node string.
                        toBeDeletedMapNodeStrings[i] = mapNodesStrings[actualCases[i]];
                    }
                    mapModel.removeMapNodes(toBeDeletedMapNodeStrings);
                }
                catch (VisualizationException e1)
                {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            else
            {
                // A null case array or one with more than one case ends the action without
                // deleting.
                if (cases == null || cases.length > 1)
                {
                    // deleting more than one case at a time is not
                    // supported
                    return;
                }
                try
                {
                    String[] mapNodesStrings =
                            graphboard.getVisualizationComponent().getVisualization().getColumnAsString(datasetId);
                    String toBeDeletedMapNodeString = mapNodesStrings[cases[0]];
                    mapModel.removeMapNodes(new String[] { toBeDeletedMapNodeString });
                }
                catch (VisualizationException e1)
                {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

    }

    public void modelChanged(NviznModelEvent modelEvent)
    {
        // Brushing changes do not alter the enabled state.
        if (modelEvent.getType() == (NviznModelEvent.BRUSHED_CHANGED))
        {
            return;
        }
        // Enabled exactly when a hit item exists, matching the early return in actionPerformed.
        setEnabled(graphboard.getModel().getHitItem() != null);
    }

}
