/*
 * Holds the field set, data specification and source for the current source, and tells registered
 * FieldSetListeners when they change. setSource loads the source into a
 * TemplateBuilderSourceModel, takes its base field set and notifies every listener.
 * variableChanged notifies all listeners except the one passed as the originator. The getters
 * return null until setSource has run.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.commoncode.fieldchooser.component.FieldSet;
import com.qualara.vis.Source;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.template.VisualizationTemplateException;

import java.util.ArrayList;
import java.util.List;

class FieldSetProviderImpl {
    private TemplateBuilderSourceModel templateBuilderSourceModel;
    FieldSet fieldSet;
    List<FieldSetListener> listeners = new ArrayList<FieldSetListener>();
    private DataSpecification sourceSpec;
    private Source source;

    public FieldSetProviderImpl() throws VisualizationTemplateException{
        templateBuilderSourceModel = new TemplateBuilderSourceModel();
    }

    public void setSource(Source source, DataSpecification specification) throws VisualizationTemplateException {
        templateBuilderSourceModel.setCurrentSource(source,TemplateBuilder.PersistSelection.PERSIST_NEVER);
        fieldSet = templateBuilderSourceModel.getBaseFieldSet();
        sourceSpec = specification;
        this.source = source;
        // Passing null excludes no listener, so all are notified.
        notifyListeners(null);
    }

    /**
     * Skips a listener only when it is the same object as source, compared by identity.
     */
    void notifyListeners(Object source) {
        for(FieldSetListener listener : listeners){
            if(listener!=source){
                listener.fieldSetChanged();
            }
        }
    }

    void variableChanged(Object source) {
        notifyListeners(source);
    }

    public FieldSet getFieldSet() {
        return fieldSet;
    }

    public void addFieldSetListener(FieldSetListener listener) {
        listeners.add(listener);
    }

    public DataSpecification getDataSpecifiation(){
        return sourceSpec;
    }
    
    public Source getSouece(){
        return source;
    }
}
