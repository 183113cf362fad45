/*
 * Builds the background tasks the wizard runs to turn a shapefile or an SMZ into an editable map,
 * and to apply merge, smooth and other edits. Each factory chains its steps into a CompoundTask.
 * The usual chain loads the source attributes, converts with a key and secondary keys, transforms,
 * saves to the map model's temp file and reads that file back into the map model. It then ends
 * with a task that produces a WizardMemento for a given view State. The two opening chains also
 * seed the edit model's undo stack with that memento, while the edit chains only return one.
 */
package com.qualara.vis.map.wizard;

import com.qualara.vis.map.MapModel;
import com.qualara.vis.map.SmzModel;
import com.qualara.vis.map.model.ConvertTask;
import com.qualara.vis.map.model.LoadAttributesTask;
import com.qualara.vis.map.model.MergeFeatureTask;
import com.qualara.vis.map.model.SaveSMZTask;
import com.qualara.vis.map.model.SmoothTask;
import com.qualara.vis.map.wizard.ViewPanel.State;
import com.qualara.vis.map.wizard.ViewPanel.Step;
import com.qualara.vis.maptool.MapLayerType;
import com.qualara.vis.specification.coordinate.MapProjectionType;
import com.qualara.vis.util.task.CompoundTask;
import com.qualara.vis.util.task.Progress;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * Holds only static factories and helpers; the private constructor prevents instances.
 */
class TaskHelper {
    
    
    /**
     * Smoothing defaults that the convert and open factories use when their smooth flag is set: an
     * angle of 15 and an area-to-keep percentage of 99.4.
     */
    static final int DEFAULT_SMOOTH_ANGLE = 15;
    static final double DEFAULT_AREA_TO_KEEP = 99.4;
    
    private TaskHelper() { }
    
    /**
     * Returns the Task to perform when converting a shapefile to an SMZ.
     * @param smooth True if smoothing should be performed on the converted file.
     * @param map Map model to use when converting file.
     * @param type Type of file the shapefile represents.
     * @param key Name of the key attribute from the shapefile.
     * @param useData True if original data should be used.
     * @param sourceFile Path to the shapefile to convert.
     * @param toKeep List of secondary keys to be kept.
     * @param step Step two model providing the map and edit models.
     * @return Returns a Task to perform when converting a shapefile.
     */ 
    static com.qualara.vis.util.task.Task<WizardMemento> getConvertTask(boolean smooth, MapModel map, MapLayerType type, 
            String key, boolean useData, String sourceFile, List<String> toKeep, WizardModel.Two step) {
      assert SwingUtilities.isEventDispatchThread();
        
        // The view state the wizard lands on after conversion: area layers start on the smoothing
        // task, and every other layer type starts on the feature-label task.
        ViewPanel.State vpState;
        if ( type == MapLayerType.AREA ) {
            vpState = new ViewPanel.State(ViewPanel.Step.STEP_3, Task.getSmoothMapTask());
        } else {
            vpState = new ViewPanel.State(ViewPanel.Step.STEP_3, Task.getEditFeatureLabelTask());
        }
        
        // Copying toKeep into a set drops duplicate names before they are passed to ConvertTask as
        // secondary keys.
        Set<String> secondaryKeys = new HashSet<String>(toKeep);
        
        // The converted result is saved under map's temp file name and read back from that same
        // name; map is used only for that name, while the reading and all later steps act on
        // step's map model.
        String fileName = map.getTempFileName();
        
        CompoundTask compTask = new CompoundTask();
        
        // Every step is added with the same weight of 100. The chain runs load attributes,
        // convert, optional smooth, save, read back, line merging for LINE layers only, default
        // label placement and LOCAL projection, and ends by initializing the undo stack with
        // vpState.
        compTask.addTask(new LoadAttributesTask(new File(sourceFile)),100);
        compTask.addTask(new ConvertTask(new File(sourceFile),key,secondaryKeys,useData), 100);
        
        if ( smooth ) {
            compTask.addTask(new SmoothTask(
                TaskHelper.DEFAULT_SMOOTH_ANGLE,
                TaskHelper.DEFAULT_AREA_TO_KEEP), 100);
        }
        
        compTask.addTask(new SaveSMZTask(new File(fileName)),100);
        
        compTask.addTask(new ReadSmzFromConvertTask(step.getMapModel(), fileName, key),100);
        
        if ( type == MapLayerType.LINE ) {
            compTask.addTask(new MergeSegmentsTask(step.getMapModel()),100);
        }
        compTask.addTask(new SetLabelLocationsTask(step.getMapModel()),100);
        compTask.addTask(new SetProjectionTask(step.getMapModel(), MapProjectionType.LOCAL.toString()),100);
        compTask.addTask(new InitializeEditModelUndoStackTask(vpState,step.getEditModel()),100);
        
        return compTask;
    }
    
    /**
     * Returns the Task to perform when opening an SMZ.
     * @param smooth True if smoothing should be performed on the SMZ.
     * @param useData True if original data should be used.
     * @param toKeep List of secondary keys to be kept.
     * @param key Name of the key attribute in the SMZ.
     * @param model Wizard's shared model.
     * @param editModel Edit model whose undo stack is initialized.
     * @param step Step two model being used.
     * @return Returns a Task to perform when opening an SMZ.
     */
    static com.qualara.vis.util.task.Task<WizardMemento> getSmzTask(boolean smooth, boolean useData, List<String> toKeep, 
            String key, MapModel model, EditModel editModel, WizardModel.Two step) {
      assert SwingUtilities.isEventDispatchThread();
        
        Set secondaryKeys = new HashSet<String>(toKeep);
        
        // The key is taken out so that ConvertTask receives it only as the key; for example,
        // toKeep [NAME, ID] with key ID gives {NAME}.
        secondaryKeys.remove(key);
        
        File fileName = new File(model.getTempFileName());
        
        SmzModel smzModel = model.getSmzModel();
        MapLayerType layerType;
        // The layer type picks the starting task in the same way as getConvertTask; an IOException
        // while reading it is rethrown as an IllegalStateException with no message or cause.
        try {
            layerType = smzModel.getLayerType();
        } catch (IOException ex) {
            throw new IllegalStateException();
        }
        Task type = (layerType == MapLayerType.AREA ?
            Task.getSmoothMapTask() : Task.getEditFeatureLabelTask());
        State state = new State(Step.STEP_3,type);
        
        CompoundTask compTask = new CompoundTask();
        
        // PrepSmzTask always runs first and writes the SMZ back if any of its checks changed
        // something.
        compTask.addTask(new PrepSmzTask(step),100);
        
        // Conversion runs again only when smoothing or original data is requested: the SMZ is
        // converted, optionally smoothed, saved to the temp file and read back into model. With
        // both flags false, only preparation and undo initialization run.
        if ( smooth || useData ) {
            compTask.addTask(new LoadAttributesTask(new File(model.getSmzFile())),100);
            compTask.addTask(new ConvertTask(new File(model.getSmzFile()), key, secondaryKeys, useData),100);
            if ( smooth ) {
                compTask.addTask(new SmoothTask(
                    TaskHelper.DEFAULT_SMOOTH_ANGLE,
                    TaskHelper.DEFAULT_AREA_TO_KEEP),100);
            }
            compTask.addTask(new SaveSMZTask(fileName),100);
            compTask.addTask(new ReadSmzFileTask(fileName, key, model),100);
        }
        
        compTask.addTask(new InitializeEditModelUndoStackTask(state, editModel),100);
        
        return compTask;
    }
    
    /**
     * Returns the Task to perform when merging features.
     * @param values Array of String values of attribute values for the selected feature.
     * @param useData True if original data should be used.
     * @param usedAttributes List of attributes being used for merge.
     * @return Returns a Task to perform when merging features.
     */
    static com.qualara.vis.util.task.Task<WizardMemento> getMergeTask(String[] values, boolean useData, List<String> usedAttributes, 
            State state, MapModel model, EditModel editModel ) {
        assert SwingUtilities.isEventDispatchThread();
        
        File smzFile = new File(model.getSmzFile());
        File tempFile = new File(model.getTempFileName());
        
        // values must line up index for index with the layer's attributes and hold at least as
        // many entries, or the loop throws ArrayIndexOutOfBoundsException. For example, attributes
        // [NAME, ID], values [North, 7] and a map key index of 0 give mapKey North and featureMap
        // {NAME=North, ID=7}.
        String[] attributes = model.getSmzModel().getLayerInfo().getAttributes();
        
        String mapKey = values[model.getSmzModel().getMapKeyIndex()];
        Map<String,String> featureMap = new HashMap<String,String>();
        
        for ( int i = 0; i < attributes.length; i++ ) {
            featureMap.put(attributes[i],values[i]);
        }
        
        // Here the secondary keys are every layer attribute except the key, not a list chosen by
        // the user.
        String key = model.getSmzModel().getMapKeyName();
        Set<String> secondaryKeys = TaskHelper.makeSecondaryKeys(model,key);
        
        CompoundTask compTask = new CompoundTask();
        
        // These steps carry weights from 5 to 20 instead of 100. After the merged map is read back
        // from the temp file, the default label location of the feature named by mapKey is reset
        // before the memento is built.
        compTask.addTask(new LoadAttributesTask(smzFile),5);
        compTask.addTask(new ConvertTask(smzFile,key,secondaryKeys,useData),10);
        compTask.addTask(new MergeFeatureTask(usedAttributes,featureMap,useData,key),20);
        compTask.addTask(new SaveSMZTask(tempFile),5);
        compTask.addTask(new ReadSmzFileTask(tempFile,key,model),5);
        compTask.addTask(new AddDefaultLabelTask(model,mapKey),20);
        compTask.addTask(new ReturnMemento(editModel,state),20);
        
        return compTask;
    }
    
    /**
     * Returns the Task to perform when smoothing an SMZ.
     * @param angle New smoothing angle for the file.
     * @param keep New area to keep in file, must be a percentage.
     * @param model Wizard's shared model.
     * @return Returns a Task to perform when smoothing an SMZ.
     */
    static com.qualara.vis.util.task.Task<WizardMemento> getSmoothTask(double angle, double keep, 
            State state, MapModel model, EditModel editModel) {
      assert SwingUtilities.isEventDispatchThread();
      
        File smzFile = new File(model.getSmzFile());
        File tempFile = new File(model.getTempFileName());
        
        String key = model.getSmzModel().getMapKeyName();
        Set<String> secondaryKeys = TaskHelper.makeSecondaryKeys(model,key);
        
        CompoundTask compTask = new CompoundTask();
        
        // Conversion passes useData as false. The smoothing step uses the given angle and keep
        // percentage rather than the defaults, and it weighs 100 against 5 or 10 for the other
        // steps.
        compTask.addTask(new LoadAttributesTask(smzFile),5);
        compTask.addTask(new ConvertTask(smzFile,key,secondaryKeys,false),10);
        compTask.addTask(new SmoothTask(angle,keep),100);
        compTask.addTask(new SaveSMZTask(tempFile),5);
        compTask.addTask(new ReadSmzFileTask(tempFile,key,model),5);
        compTask.addTask(new ReturnMemento(editModel,state),5);
        
        return compTask;
    }
    
    /**
     * Returns the Task to perform when moving or deleting parts or features.
     * @param editModel Edit model used to build the memento.
     * @return Returns a Task to perform when moving or deleting parts or features.
     */
    static com.qualara.vis.util.task.Task<WizardMemento> getUpdateTask(State state, EditModel editModel) {
      assert SwingUtilities.isEventDispatchThread();
        
        // Moves and deletes need no file round trip, so the task only builds a memento of the edit
        // model for state, and it is marked as not cancellable.
        com.qualara.vis.util.task.Task task = new ReturnMemento(editModel,state);
        task.setCanCancel(false);
        
        return task;
    }
    
    /**
     * Returns the layer's attribute names minus key; for example, attributes [NAME, ID, POP] with
     * key ID give {NAME, POP}. A key that is not among the attributes leaves the set whole.
     */
    private static Set<String> makeSecondaryKeys(MapModel model, String key) {
      assert SwingUtilities.isEventDispatchThread();
        
        Set<String> secondaryKeys = new HashSet<String>();
        secondaryKeys.addAll(Arrays.asList(model.getSmzModel().getLayerInfo().getAttributes()));
        secondaryKeys.remove(key);
        
        return secondaryKeys;
    }
    
    /**
     * Final step of the two opening chains: it builds a memento for vpState, makes that memento
     * the starting point of the edit model's undo stack, and returns the same memento.
     */
    private static class InitializeEditModelUndoStackTask extends com.qualara.vis.util.task.Task<WizardMemento> {
        
        private State vpState;
        private EditModel editModel;
        
        InitializeEditModelUndoStackTask(State vpState, EditModel editModel) {
            this.vpState = vpState;
            this.editModel = editModel;
        }
        
        protected WizardMemento execute() throws Exception {
            this.getProgress().setProgressString("Finishing...");
            WizardMemento state = this.editModel.makeWizardMemento(this.vpState);
            this.editModel.initalizeUndo(state);
            return state;
        }
    }  

    /**
     * Final step of the edit chains: it builds a memento for vpState without touching the undo
     * stack.
     */
    private static class ReturnMemento extends com.qualara.vis.util.task.Task<WizardMemento> {
        private EditModel editModel;
        private State vpState;
        
        ReturnMemento(EditModel editModel, State vpState) {
            this.editModel = editModel;
            this.vpState = vpState;
        }
        
        protected WizardMemento execute() throws Exception {
            this.getProgress().setProgressString("Finishing...");
            return this.editModel.makeWizardMemento(this.vpState);
        }
    }
    
    /**
     * Resets the default label location of one feature, identified by the key value that
     * getMergeTask passes in, and returns null.
     */
    private static class AddDefaultLabelTask extends com.qualara.vis.util.task.Task<Object> {
        private MapModel mapModel;
        private String nodeName;
        
        AddDefaultLabelTask(MapModel mapModel, String nodeName) {
            this.mapModel = mapModel;
            this.nodeName = nodeName;
        }
        
        @Override
        protected WizardMemento execute() throws Exception {
            this.getProgress().setProgressString("Setting label locations...");
            this.mapModel.resetDefaultLabelLocation(this.nodeName);
            return null;
        }
    }
    
    /**
     * Reads mapFile into mapModel keyed by mapKey, using the read that skips notification; the
     * open, merge and smooth chains use it after saving to the temp file.
     */
    static class ReadSmzFileTask extends com.qualara.vis.util.task.Task<WizardMemento> {
        private File mapFile;
        private String mapKey;
        private MapModel mapModel;
        
        ReadSmzFileTask(File mapFile, String mapKey, MapModel mapModel) {
            this.mapFile = mapFile;
            this.mapKey = mapKey;
            this.mapModel = mapModel;
        }
        
        @Override
        protected WizardMemento execute() throws Exception {
            this.getProgress().setProgressString("Reading SMZ File...");
            this.mapModel.readSmzFileWithoutNotification(this.mapFile,this.mapKey);
            return null;
        }
    }
    
    /**
     * Sets default label locations on the whole SMZ model; the convert chain runs it after the
     * file has been read back.
     */
    static class SetLabelLocationsTask extends com.qualara.vis.util.task.Task<Object> {
        private MapModel mapModel;
        
        SetLabelLocationsTask(MapModel mapModel) {
            this.mapModel = mapModel;
        }
        
        @Override
        protected WizardMemento execute() throws Exception {
            this.getProgress().setProgressString("Setting Label Locations...");
            this.mapModel.getSmzModel().setDefaultLabelLocations();
            return null;
        }
    }
    
    /**
     * Joins the map model's line segments; the convert chain adds this step only for LINE layers,
     * after reading and before label placement.
     */
    static class MergeSegmentsTask extends com.qualara.vis.util.task.Task<Object> {
        private MapModel mapModel;
        
        MergeSegmentsTask(MapModel mapModel) {
            this.mapModel = mapModel;
        }
        
        @Override
        protected WizardMemento execute() throws Exception {
            this.getProgress().setProgressString("Merging Line Segments...");
            LineHelper.mergeSegments(this.mapModel);
            return null;
        }
    }
    
    /**
     * Sets the map model's projection from a name string; the convert chain passes LOCAL.
     */
    static class SetProjectionTask extends com.qualara.vis.util.task.Task<Object> {
        private String projection;
        private MapModel model;
        
        SetProjectionTask(MapModel model, String projection) {
            this.model = model;
            this.projection = projection;
        }
        
        @Override
        protected WizardMemento execute() throws Exception {
            this.getProgress().setProgressString("Setting Projection...");
            this.model.setProjection(this.projection);
            return null;
        }
    }
    
    /**
     * Does the same read as ReadSmzFileTask, but takes the file as a path string.
     */
    static class ReadSmzTask extends com.qualara.vis.util.task.Task<Object> {
        private MapModel mapModel;
        private String smzFile;
        private String mapKey;
        
        ReadSmzTask(MapModel mapModel, String smzFile, String mapKey) {
            this.mapModel = mapModel;
            this.smzFile = smzFile;
            this.mapKey = mapKey;
        }
        
        @Override
        protected WizardMemento execute() throws Exception {
            this.getProgress().setProgressString("Reading SMZ...");
            this.mapModel.readSmzFileWithoutNotification(new File(this.smzFile),this.mapKey);
            return null;
        }
    }
    
    /**
     * Reads the converted file from a path string, then calls updateLayerTypeIfMultipoint on the
     * SMZ model it just read.
     */
    static class ReadSmzFromConvertTask extends com.qualara.vis.util.task.Task<Object> {
        private MapModel mapModel;
        private String smzFile;
        private String mapKey;
        
        ReadSmzFromConvertTask(MapModel mapModel, String smzFile, String mapKey) {
            this.mapModel = mapModel;
            this.smzFile = smzFile;
            this.mapKey = mapKey;
        }
        
        @Override
        protected WizardMemento execute() throws Exception {
            this.getProgress().setProgressString("Reading SMZ...");
            this.mapModel.readSmzFileWithoutNotification(new File(this.smzFile),this.mapKey);
            this.mapModel.getSmzModel().updateLayerTypeIfMultipoint();
            return null;
        }
    }
    
    static class PrepSmzTask extends com.qualara.vis.util.task.Task<Object> {
        private WizardModel.Two step;
        
        PrepSmzTask(WizardModel.Two step) {
            this.step = step;
        }
        
        /**
         * Mirrors the checks in execute to size the progress bar: a base of 1, plus 1 when some
         * attributes are dropped, plus 1 when no projection is set, plus 30 when an AREA or LINE
         * layer lacks preferred labels, then plus 5. For example, 5 attributes with 3 kept, a
         * projection present and an AREA layer without preferred labels give 1+1+30+5 = 37.
         * Reading the layer type can throw IOException.
         */
        private int calculateWeight() throws IOException {
            int weight = 1;
            SmzModel map = step.getMapModel().getSmzModel();
            
            if ( step.getAttributes().length != step.getAttributesToKeep().size() ) {
                weight++;
            }
            if ( map.getProjection() == null ) {
                weight++;
            }
            if ( !map.isPreferedLabels() && 
                    (map.getLayerType() == MapLayerType.AREA || map.getLayerType() == MapLayerType.LINE) ) {
                weight += 30;
            }
            if ( weight > 0 ) {
                weight += 5;
            }
            return weight;
        }
        
        @Override
        protected WizardMemento execute() throws Exception {
            Progress progress = this.getProgress();
            
            progress.setProgressString("Preparing...");
            // The maximum is computed before any change is made, because each change below would
            // make its own condition false if it were checked again.
            progress.setMaximum(this.calculateWeight());
            SmzModel map = step.getMapModel().getSmzModel();
            boolean commit = false;
            
            // Every attribute not in the keep list is removed in one call; for example, attributes
            // [A, B, C] with keep [A, C] remove [B].
            if ( step.getAttributes().length != step.getAttributesToKeep().size() ) {
                commit = true;
                List<String> remove = new ArrayList<String>();
                List keep = this.step.getAttributesToKeep();
                for ( String a : this.step.getAttributes() ) {
                    if ( !keep.contains(a) ) {
                        remove.add(a);
                    }
                }
                map.removeAttributesFromLayer(remove.toArray(new String[remove.size()]));
                progress.setValue(progress.getValue()+1);
            }
            
            // A missing projection is filled in with LOCAL.
            if ( map.getProjection() == null ) {
                commit = true;
                map.setProjection(MapProjectionType.LOCAL.toString());
                progress.setValue(progress.getValue()+1);
            }
            
            // Default label locations are set only for AREA and LINE layers whose labels are not
            // marked as preferred; this step advances progress by 30 to match its weight.
            if ( !map.isPreferedLabels() && 
                    (map.getLayerType() == MapLayerType.AREA || map.getLayerType() == MapLayerType.LINE) ) {
                commit = true;
                map.setDefaultLabelLocations();
                progress.setValue(progress.getValue()+30);
            }
            
            // All changes stay in the SMZ model until this point; writeMapAndCreateSmzMapModel is
            // called once, and only if at least one step above changed something.
            if ( commit ) {
                this.step.getMapModel().writeMapAndCreateSmzMapModel();
                progress.setValue(progress.getValue()+5);
            }
            
            
            
            return null;
        }
    }

}
