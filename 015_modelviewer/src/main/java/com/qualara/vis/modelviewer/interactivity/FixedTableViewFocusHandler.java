/*
 * Walks keyboard focus through the fixed list orderedFocusItems and records the focused item as
 * the view's current link in the DataModel. canForward and canBackward read the position from that
 * link; at either end they clear the link and reset focusIndex to -1. moveForward and moveBackward
 * then step one item, or after a reset start from the first or last item.
 */
package com.qualara.vis.modelviewer.interactivity;

import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.Hyperlink;
import com.qualara.vis.modelviewer.view.View;

import java.util.List;

public class FixedTableViewFocusHandler extends ViewFocusTraversalHandler{
    /**
     * Must be set and non-empty before any navigation method runs, because each of them indexes
     * into it.
     */
    protected List<Object> orderedFocusItems;
    private DataModel dataModel;
    private int focusIndex = -1;

    public FixedTableViewFocusHandler(View view) {
        super(view);
        dataModel = view.getDataModel();
    }

    @Override
    public void moveBackward() {
        if(-1 == focusIndex){
            dataModel.setCurrentLink(view.getClass(),
                                     new Hyperlink(orderedFocusItems.get(orderedFocusItems.size()-1)));
        }else{
            dataModel.setCurrentLink(view.getClass(),
                                     new Hyperlink(orderedFocusItems.get(focusIndex - 1)));
        }
    }

    @Override
    public void moveForward() {
        if(-1 == focusIndex){
            dataModel.setCurrentLink(view.getClass(),
                                     new Hyperlink(orderedFocusItems.get(0)));
        }else{
            dataModel.setCurrentLink(view.getClass(),
                new Hyperlink(orderedFocusItems.get(focusIndex + 1)));
        }
    }

    @Override
    public boolean canBackward() {
        focusIndex = getSelected();
        boolean canBackward = 0 != focusIndex;
        //no more index to move back
        if(!canBackward){
            focusIndex = -1;
            dataModel.setCurrentLink(view.getClass(), null);
        }
        return canBackward;
    }

    @Override
    public boolean canForward() {
        focusIndex = getSelected();
        // With items a, b, c and c current, index 2 equals size - 1, so the link is cleared. The
        // next canForward finds no link, keeps -1 and returns true, and moveForward selects a.
        boolean canForward = focusIndex != (orderedFocusItems.size() - 1);
        if(!canForward){
            focusIndex = -1;
            dataModel.setCurrentLink(view.getClass(), null);
        }
        return canForward;
    }

    private int getSelected() {
        final Hyperlink currentLink = dataModel.getCurrentLink(view.getClass());
        if(null == currentLink){
            return focusIndex;
        }
        Object currentName = currentLink.getContent();
        // Content that is not in the list yields -1.
        return orderedFocusItems.indexOf(currentName);
    }

}
