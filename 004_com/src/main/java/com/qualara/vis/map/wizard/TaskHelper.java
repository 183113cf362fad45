/*
 * Builds the task chains that the map conversion wizard runs to turn an imported file or an
 * existing smz into a loaded map, and to merge, smooth or refresh that map later. Most chains load
 * attributes, convert, optionally transform, save to the map model's temp file name and read that
 * file back into a MapModel without notification. Each chain ends with a task that turns the
 * EditModel's state into a WizardMemento, which becomes the chain's result. The factories are
 * called on the event dispatch thread, and they read the models while the chain is being built.
 * The nested task classes do each step during execution, and each step relies on the model state
 * left by the step before it.
 */
package com.qualara.vis.map.wizard;

import com.qualara.vis.map.MapModel;
import com.qualara.vis.map.SmzModel;
import com.qualara.vis.map.model.ConvertTask;
import com.qualara.vis.map.model.LoadAttributesTask;
import com.qualara.vis.map.model.MergeFeatureTask;
import com.qualara.vis.map.model.SaveSMZTask;
import com.qualara.vis.map.model.SmoothTask;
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
 * Helper class to build chains of tasks used by the {@link MapConversionWizard}.
 */
class TaskHelper {

    /**
     * Smoothing angle passed to SmoothTask, together with DEFAULT_AREA_TO_KEEP, when
     * getConvertTask or getSmzTask is asked to smooth.
     */
    static final int DEFAULT_SMOOTH_ANGLE = 15;
    /**
     * Goes in the SmoothTask argument slot that getSmoothTask fills from its caller's percent
     * value.
     */
    static final double DEFAULT_AREA_TO_KEEP = 99.4;

    /**
     * Only the static factories and nested task classes are used, so no instance is needed.
     */
    private TaskHelper() {
    }

    /**
     * Create the a chain of tasks that converts the user specified input file into an smz file.
     * Add the converted smz to the MapModel
     * @param smooth boolean indicating whether or not to smooth the resulting smz
     * @param mapModel MapModel that provides the temporary file name
     * @param layer MapLayerType of the incoming map
     * @param mapKey String containing the current map key
     * @param convertAllAttributes boolean indicating whether or not to convert all attributes
     * @param importedFile path of the file to convert
     * @param keepList attributes to keep as secondary keys
     * @param step the wizard step whose map model and edit model receive the result
     * @return CompoundTask containing the chain of tasks built within this method
     */
    static com.qualara.vis.util.task.Task<WizardMemento> getConvertTask(
            final boolean smooth,
            final MapModel mapModel,
            final MapLayerType layer,
            final String mapKey,
            final boolean convertAllAttributes,
            final String importedFile,
            final List<String> keepList,
            final WizardModel.Two step){
        // Checked only when assertions are enabled; the models read below are meant to be touched
        // from the Swing thread.
        assert SwingUtilities.isEventDispatchThread();

        // determine the edit task that should be displayed when the new smz has been loaded
        final ViewPanel.State state;
        // Area maps open on the smoothing edit and every other layer type on label editing; the
        // final task stores this state in the memento.
        if(layer == MapLayerType.AREA){
            state = new ViewPanel.State(ViewPanel.Step.STEP_3, Task.SMOOTH_MAP);
        }else{
            state = new ViewPanel.State(ViewPanel.Step.STEP_3, Task.EDIT_FEATURE_LABELS);
        }

        // Copying into a set collapses duplicate names; a null keepList makes the HashSet
        // constructor throw NullPointerException.
        final Set<String> secondaryKeys = new HashSet<String>(keepList);
        // Fetched once so that SaveSMZTask writes and ReadSmzFromConvertTask reads the same path.
        final String tempFile = mapModel.getTempFileName();

        final CompoundTask task = new CompoundTask();
        task.addTask(new LoadAttributesTask(new File(importedFile)), 100);
        task.addTask(new ConvertTask(new File(importedFile), mapKey, secondaryKeys, convertAllAttributes), 100);
        // Smoothing sits between conversion and saving, so the saved temp file holds the smoothed
        // geometry.
        if(smooth){
            task.addTask(new SmoothTask(DEFAULT_SMOOTH_ANGLE, DEFAULT_AREA_TO_KEEP), 100);
        }
        task.addTask(new SaveSMZTask(new File(tempFile)), 100);
        // Loads the saved temp file into the step's map model; the later model-based tasks work on
        // that loaded smz.
        task.addTask(new ReadSmzFromConvertTask(step.getMapModel(), tempFile, mapKey), 100);
        // Line segments are merged only for LINE layers, after the read, because LineHelper works
        // on the loaded map model.
        if(layer == MapLayerType.LINE){
            task.addTask(new MergeSegmentsTask(step.getMapModel()), 100);
        }
        task.addTask(new SetLabelLocationsTask(step.getMapModel()), 100);
        // A converted file is always given the LOCAL projection.
        task.addTask(new SetProjectionTask(step.getMapModel(), MapProjectionType.LOCAL.toString()), 100);
        // Last in the chain, so its memento is the chain's result and becomes the base of the edit
        // model's undo stack.
        task.addTask(new InitializeEditModelUndoStackTask(state, step.getEditModel()), 100);

        return task;
    }

    /**
     * Create the a chain of tasks that prepares the user specified smz file and, if needed, converts it into a new
     * smz file.  Add the converted smz to the MapModel
     * @param smooth boolean indicating whether or not to smooth the smz
     * @param convertAll boolean indicating whether or not to convert all attributes
     * @param keepList the name of the map and the attributes being used
     * @param mapKey String containing the current map key
     * @param mapmodel MapModel that contains access to the current smz model and spm model
     * @param editModel EditModel whose undo stack is initialized
     * @param step WizardModel.Two step whose smz model is prepared
     * @return CompoundTask containing the chain of tasks built within this method
     */
    static com.qualara.vis.util.task.Task<WizardMemento> getSmzTask(
            final boolean smooth,
            final boolean convertAll,
            final List<String> keepList,
            final String mapKey,
            final MapModel mapmodel,
            final EditModel editModel,
            final WizardModel.Two step){

        // Runs on the Swing thread because the layer type and file names are read now, not when
        // the chain executes.
        assert SwingUtilities.isEventDispatchThread();

        Set<String> secondaryKeys = new HashSet<String>(keepList);
        // The map key must not also be a secondary key; for example keepList [NAME, POP, NAME]
        // with mapKey NAME gives {POP}.
        secondaryKeys.remove(mapKey);
        // Temp path for the rewritten smz, used only when the conversion branch below runs.
        final File smzFile = new File(mapmodel.getTempFileName());

        final SmzModel model = mapmodel.getSmzModel();
        final MapLayerType layer;
        try{
            layer = model.getLayerType();
        }catch(IOException ioe){
            // A failure to read the layer type stops the chain from being built and surfaces as an
            // unchecked exception.
            throw new IllegalStateException();
        }
        // Same choice as in getConvertTask: AREA opens on smoothing, any other layer type on label
        // editing.
        final Task editTask = (layer == MapLayerType.AREA) ? Task.SMOOTH_MAP : Task.EDIT_FEATURE_LABELS;
        final ViewPanel.State state = new ViewPanel.State(ViewPanel.Step.STEP_3, editTask);

        CompoundTask task = new CompoundTask();

        // Always runs first: it drops unkept attributes, fills in a missing projection and default
        // labels, and rewrites the map if anything changed.
        task.addTask(new PrepSmzTask(step), 100);

        // Without smoothing or full attribute conversion, the prepared smz is used as is and the
        // chain only initializes the undo stack.
        if(smooth || convertAll){
            // The source path is read from the map model when the chain is built.
            task.addTask(new LoadAttributesTask(new File(mapmodel.getSmzFile())), 100);
            task.addTask(new ConvertTask(new File(mapmodel.getSmzFile()), mapKey, secondaryKeys, convertAll), 100);
            if(smooth){
                task.addTask(new SmoothTask(DEFAULT_SMOOTH_ANGLE, DEFAULT_AREA_TO_KEEP), 100);
            }
            task.addTask(new SaveSMZTask(smzFile), 100);
            // Reads the rewritten file back into the same map model under the same map key.
            task.addTask(new ReadSmzFileTask(smzFile, mapKey, mapmodel), 100);
        }

        task.addTask(new InitializeEditModelUndoStackTask(state, editModel), 100);

        return task;
    }

    /**
     * Builds the chain that merges features using the attribute row in values and the functions in
     * funcList, then returns a memento for vpState.
     */
    static com.qualara.vis.util.task.Task<WizardMemento> getMergeTask(
            final String[] values,
            final boolean smooth,
            final List<String> funcList,
            ViewPanel.State vpState,
            MapModel model,
            EditModel editModel){

        assert SwingUtilities.isEventDispatchThread();

        File smzFile = new File(model.getSmzFile());
        File forSave = new File(model.getTempFileName());

        // values is one attribute row aligned with the layer's attribute columns, so it must be at
        // least as long as colNames.
        String[] colNames = model.getSmzModel().getLayerInfo().getAttributes();
        // For example, columns [ID, NAME], values [7, North] and map key index 1 give nodeName
        // North and valueMap {ID=7, NAME=North}.
        String nodeName = values[model.getSmzModel().getMapKeyIndex()];
        Map<String, String> valueMap = new HashMap<String, String>();
        for(int i = 0; i < colNames.length; i++){
            valueMap.put(colNames[i], values[i]);
        }
        String mapName = model.getSmzModel().getMapKeyName();
        // Every layer attribute except the map key is carried through the conversion.
        Set<String> secondaryKeys = makeSecondaryKeys(model, mapName);

        CompoundTask task = new CompoundTask();

        task.addTask(new LoadAttributesTask(smzFile), 5);
        task.addTask(new ConvertTask(smzFile, mapName, secondaryKeys, smooth), 10);
        task.addTask(new MergeFeatureTask(funcList, valueMap, smooth, mapName), 20);
        task.addTask(new SaveSMZTask(forSave), 5);
        task.addTask(new ReadSmzFileTask(forSave, mapName, model), 5);
        // After the merged file is read back, the default label location of the feature named by
        // nodeName is reset.
        task.addTask(new AddDefaultLabelTask(model, nodeName), 20);
        // Unlike the conversion chains, this ends with ReturnMemento, which builds the memento but
        // does not call initalizeUndo.
        task.addTask(new ReturnMemento(editModel, vpState), 20);

        return task;
    }

    /**
     * Builds the chain that smooths the current map with a caller-chosen angle and percent, then
     * returns a memento for vpState.
     */
    static com.qualara.vis.util.task.Task<WizardMemento> getSmoothTask(
            final double angle,
            final double percent,
            ViewPanel.State vpState,
            MapModel model,
            EditModel editModel){

        assert SwingUtilities.isEventDispatchThread();

        File smzFile = new File(model.getSmzFile());
        File forSave = new File(model.getTempFileName());

        String mapName = model.getSmzModel().getMapKeyName();
        Set<String> secondaryKeys = makeSecondaryKeys(model, mapName);

        CompoundTask task = new CompoundTask();

        task.addTask(new LoadAttributesTask(smzFile), 5);
        // false is passed for ConvertTask's fourth argument, the slot that getConvertTask fills
        // from convertAllAttributes.
        task.addTask(new ConvertTask(smzFile, mapName, secondaryKeys, false), 10);
        task.addTask(new SmoothTask(angle, percent), 100);
        task.addTask(new SaveSMZTask(forSave), 5);
        task.addTask(new ReadSmzFileTask(forSave, mapName, model), 5);
        task.addTask(new ReturnMemento(editModel, vpState), 5);

        return task;
    }

    /**
     * Builds a single task that only snapshots the edit model for vpState, with no file work.
     */
    static com.qualara.vis.util.task.Task<WizardMemento> getUpdateTask(final ViewPanel.State vpState,
            final EditModel editModel){
        assert SwingUtilities.isEventDispatchThread();
        com.qualara.vis.util.task.Task<WizardMemento> task = new ReturnMemento(editModel, vpState);
        // The task cannot be canceled.
        task.setCanCancel(false);
        return task;
    }

    /**
     * Returns every attribute of the current layer except mapName; duplicate attribute names
     * collapse in the set.
     */
    private static Set<String> makeSecondaryKeys(MapModel model, String mapName){

        assert SwingUtilities.isEventDispatchThread();

        Set<String> secondaryKeys = new HashSet<String>();
        secondaryKeys.addAll(Arrays.asList(model.getSmzModel().getLayerInfo().getAttributes()));

        secondaryKeys.remove(mapName);

        return secondaryKeys;
    }

    /**
     * Set the projection for a layer when the smz has been loaded into the application.
     */
    static class SetProjectionTask extends com.qualara.vis.util.task.Task<Object>{
        /**
         * Projection name applied to the map model when the task executes.
         */
        private String projection;
        private MapModel model;
        SetProjectionTask(MapModel model, String projection){
            this.model = model;
            this.projection = projection;
        }

        @Override
        protected WizardMemento execute() throws Exception{
            getProgress().setProgressString("Setting Projection...");
            model.setProjection(projection);
            return null;
        }
    }

    /**
     * Computes default label locations on the map model's current smz, so it must run after the
     * smz has been read.
     */
    static class SetLabelLocationsTask extends com.qualara.vis.util.task.Task<Object>{
        private MapModel mapModel;
        SetLabelLocationsTask(MapModel mapModel){
            this.mapModel = mapModel;
        }

        @Override
        protected WizardMemento execute() throws Exception{
            getProgress().setProgressString("Setting Label Locations...");
            mapModel.getSmzModel().setDefaultLabelLocations();
            return null;
        }
    }

    /**
     * Delegates to LineHelper on the map model's loaded line map.
     */
    static class MergeSegmentsTask extends com.qualara.vis.util.task.Task<Object>{
        private MapModel mapModel;
        MergeSegmentsTask(MapModel mapModel){
            this.mapModel = mapModel;
        }

        @Override
        protected WizardMemento execute() throws Exception{
            getProgress().setProgressString("Merging Line Segments...");
            LineHelper.mergeSegments(mapModel);
            return null;
        }
    }

    /**
     * Loads the smz at the given path into the map model without notification, using mapKey as the
     * key.
     */
    static class ReadSmzTask extends com.qualara.vis.util.task.Task<Object>{
        private MapModel mapModel;
        private String smzFile;
        private String mapKey;
        ReadSmzTask(MapModel mapModel, String smzFile, String mapKey){
            this.mapModel = mapModel;
            this.smzFile = smzFile;
            this.mapKey = mapKey;
        }

        @Override
        protected WizardMemento execute() throws Exception{
            getProgress().setProgressString("Reading SMZ...");
            mapModel.readSmzFileWithoutNotification(new File(smzFile), mapKey);
            return null;
        }
    }

    /**
     * Like ReadSmzTask, but after reading it also calls updateLayerTypeIfMultipoint on the loaded
     * smz model.
     */
    static class ReadSmzFromConvertTask extends com.qualara.vis.util.task.Task<Object>{
        private MapModel mapModel;
        private String smzFile;
        private String mapKey;
        ReadSmzFromConvertTask(MapModel mapModel, String smzFile, String mapKey){
            this.mapModel = mapModel;
            this.smzFile = smzFile;
            this.mapKey = mapKey;
        }

        @Override
        protected WizardMemento execute() throws Exception{
            getProgress().setProgressString("Reading SMZ...");
            mapModel.readSmzFileWithoutNotification(new File(smzFile), mapKey);
            mapModel.getSmzModel().updateLayerTypeIfMultipoint();
            return null;
        }
    }

    /**
     * Builds the memento for vpState, makes it the starting point of the edit model's undo stack,
     * and returns it as the chain's result.
     */
    private static class InitializeEditModelUndoStackTask extends com.qualara.vis.util.task.Task<WizardMemento>{
        private ViewPanel.State vpState;
        private EditModel editModel;
        InitializeEditModelUndoStackTask(ViewPanel.State vpState, EditModel editModel){
            this.vpState = vpState;
            this.editModel = editModel;
        }

        @Override
        protected WizardMemento execute() throws Exception{
            getProgress().setProgressString("Finishing...");
            WizardMemento memento = editModel.makeWizardMemento(vpState);
            editModel.initalizeUndo(memento);
            return memento;
        }
    }

    /**
     * Builds and returns the memento for vpState without touching the undo stack.
     */
    private static class ReturnMemento extends com.qualara.vis.util.task.Task<WizardMemento>{

        private EditModel editModel;
        private ViewPanel.State vpState;

        ReturnMemento(EditModel editModel, ViewPanel.State vpState){
            this.editModel = editModel;
            this.vpState = vpState;
        }

        @Override
        protected WizardMemento execute() throws Exception{
            getProgress().setProgressString("Finishing...");
            WizardMemento memento = editModel.makeWizardMemento(vpState);
            return memento;
        }
    }

    /**
     * Resets the default label location of the single feature named nodeName.
     */
    private static class AddDefaultLabelTask extends com.qualara.vis.util.task.Task<Object>{
        private MapModel mapModel;
        private String nodeName;

        AddDefaultLabelTask(MapModel mapModel, String nodeName){
            this.mapModel = mapModel;
            this.nodeName = nodeName;
        }

        @Override
        protected WizardMemento execute() throws Exception{
            getProgress().setProgressString("Setting label locations...");
            mapModel.resetDefaultLabelLocation(nodeName);
            return null;
        }
    }

    /**
     * Loads the smz file into the map model without notification, then returns null.
     */
    static class ReadSmzFileTask extends com.qualara.vis.util.task.Task<WizardMemento>{

        private File mapFile;
        private String mapKey;

        private MapModel mapModel;

        ReadSmzFileTask(File mapFile, String mapKey, MapModel mapModel){
            this.mapFile = mapFile;
            this.mapKey = mapKey;
            this.mapModel = mapModel;
        }

        @Override
        protected WizardMemento execute() throws Exception{
            getProgress().setProgressString("Reading SMZ File...");
            mapModel.readSmzFileWithoutNotification(mapFile, mapKey);
            return null;
        }
    }

    // removes attributes not kept and adds a projection and default label locations to the smz model if needed.
    static class PrepSmzTask extends com.qualara.vis.util.task.Task<Object>{
        /**
         * Supplies the map model, the full attribute list and the attributes to keep.
         */
        private WizardModel.Two step;

        PrepSmzTask(WizardModel.Two step){
            this.step = step;
        }

        /**
         * Repeats the checks in execute to set the progress maximum; for example, dropped
         * attributes, a missing projection and an area map without preferred labels give
         * 1+1+1+30=33, then 38 after the rewrite share.
         */
        private int calculateWeight() throws IOException{
            int weight = 1;
            SmzModel smzModel = step.getMapModel().getSmzModel();
            // A size difference is taken to mean some attributes are dropped.
            if(step.getAttributes().length != step.getAttributesToKeep().size()){
                weight += 1;
            }

            if(smzModel.getProjection() == null){
                weight += 1;
            }

            if(!smzModel.isPreferedLabels()){
                // Only area and line maps get default labels here.
                if(smzModel.getLayerType() == MapLayerType.AREA || smzModel.getLayerType() == MapLayerType.LINE){
                    weight += 30;
                }
            }
            // weight starts at 1 and only grows, so the 5 for the rewrite is always added; with
            // nothing to do the result is 6.
            weight = (weight > 0) ? weight + 5 : weight;
            return weight;
        }

        @Override
        protected WizardMemento execute() throws Exception{
            final Progress progress = getProgress();
            progress.setProgressString("Preparing...");

            int weight = calculateWeight();

            // Each branch below raises the progress value by the same amount that calculateWeight
            // reserved for it.
            progress.setMaximum(weight);

            SmzModel smzModel = step.getMapModel().getSmzModel();
            boolean riseFlag = false; // we have to write the updated smz if anything has changed
            // Collects every attribute not in the keep list; for example, [ID, NAME, POP] with
            // keep [NAME] removes ID and POP.
            if(step.getAttributes().length != step.getAttributesToKeep().size()){
                List<String> attributesToRemoveList = new ArrayList<String>();
                List<String> attributesToKeep = step.getAttributesToKeep();
                for(String attribute : step.getAttributes()){
                    if(!attributesToKeep.contains(attribute)){
                        attributesToRemoveList.add(attribute);
                    }
                }
                String[] attributesToRemove = attributesToRemoveList.toArray(
                        new String[attributesToRemoveList.size()]
                );
                smzModel.removeAttributesFromLayer(attributesToRemove);
                riseFlag = true;
                progress.setValue(progress.getValue() + 1);
            }

            // A map without a projection gets the LOCAL projection, the same one a converted file
            // gets.
            if(smzModel.getProjection() == null){
                smzModel.setProjection(MapProjectionType.LOCAL.toString());
                riseFlag = true;
                progress.setValue(progress.getValue() + 1);
            }

            // Default labels are computed only when the smz lacks preferred labels and the layer
            // is AREA or LINE.
            if(!smzModel.isPreferedLabels()){
                if(smzModel.getLayerType() == MapLayerType.AREA
                        || smzModel.getLayerType() == MapLayerType.LINE){
                    smzModel.setDefaultLabelLocations();
                    riseFlag = true;
                    progress.setValue(progress.getValue() + 30);
                }
            }
            if(riseFlag){
                // The map is rewritten and the smz map model rebuilt only if one of the branches
                // above changed the smz model.
                step.getMapModel().writeMapAndCreateSmzMapModel();
                progress.setValue(progress.getValue() + 5);
            }

            return null;
        }
    }
}
