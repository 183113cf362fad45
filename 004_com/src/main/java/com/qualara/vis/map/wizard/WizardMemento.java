package com.qualara.vis.map.wizard;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.map.MapModel;
import com.qualara.vis.map.SmzModel;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.task.Progress;
import com.qualara.vis.util.undo.Memento;

import java.io.File;
import java.io.IOException;

/**
 * This class stores the entire state of the MapConversionWizard.
 * <p/>
 * The state consists of the
 * <ul>
 * <li>ViewPanel.State to distinguish which edit panel to use
 * <li>VisualizationSpecification showing how the Theme and Points look in the current state
 * <li>The SmzModel this represents
 * <li>The smz file for this state and its map key
 * <li>Whether the map is colored
 * <li>Whether the map has labels
 * </ul>
 * <p/>
 * The VisSpec and SMZ model are not cloned.
 */
class WizardMemento implements Memento{
    protected VisualizationSpecification visSpec;
    protected File smzFile;
    protected String mapKey;
    private SmzModel smzModel;
    protected ViewPanel.State vpState;
    protected boolean isColor;
    protected boolean isLabel;

    /**
     * This creates a memento that has only the vp state. It is for use with things that don't effect smz or visspec.
     * @param state ViewPanel.State
     */
    WizardMemento(ViewPanel.State state){
        vpState = state;
    }

    WizardMemento(ViewPanel.State state, MapModel mapModel, VisualizationSpecification visSpec,
                  boolean isColor, boolean isLabel) throws VisualizationException{
        this.vpState = state;
        this.visSpec = visSpec;
        SmzModel smzModel = mapModel.getSmzModel();
        // Without an smz model the map key is null, so buildSmzModel then gets a null key.
        if(smzModel == null){
            mapKey = null;
        }else{
            mapKey = smzModel.getMapKeyName();
        }
        // Only the file path is kept, and the SmzModel is rebuilt from it when needed.
        String f = mapModel.getSmzFile();
        if(f != null){
            smzFile = new File(f);
        }else{
            smzFile = null;
        }
        this.isColor = isColor;
        this.isLabel = isLabel;
    }

    public void prepare(Progress progress) throws Exception{
        // A fresh SmzModel is rebuilt from the file each time the memento is prepared.
        buildSmzModel();
    }

    protected void buildSmzModel() throws IOException{
        if(smzFile != null){
            smzModel = new SmzModel(smzFile);
            // The delete-elements state reloads its model marked as a split feature layer.
            if(vpState.getEdit() == Task.DELETE_ELEMENTS){
                smzModel.setLayerName("feature split");
                smzModel.setSplit(true);
            }
            smzModel.setMapKeyIndex(mapKey);
        }
    }

    public void unprepare(){
        // The built model is dropped to free memory, and getSmzModel rebuilds it lazily.
        smzModel = null;
    }

    ViewPanel.State getViewPanelState(){
        return vpState;
    }

    SmzModel getSmzModel() throws IOException{
        // Returns null when the memento was built from a state alone or with no smz file.
        if(smzModel == null && smzFile != null){
            buildSmzModel();
        }
        return smzModel;
    }

    VisualizationSpecification getVisualizationSpecification(){
        return visSpec;
    }

    public File getSmzFile(){
        return smzFile;
    }

    boolean isColor(){
        return isColor;
    }

    boolean isLabel(){
        return isLabel;
    }
}
