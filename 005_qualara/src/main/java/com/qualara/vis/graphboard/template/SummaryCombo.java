package com.qualara.vis.graphboard.template;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.graphboard.zone.ZoneVariable;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.specification.statistic.SummaryType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.accessibility.AccessibleContext;
import javax.swing.JComboBox;

/**
 * This is the view for the selectable summary in the
 * first tab in the variables panel. The items offered
 * depend on the selected template's allowed summaries
 * and the measurement level of the dependent variable.
 */
final class SummaryCombo extends JComboBox implements TemplateModelListener {
    private TemplateModel model;
    private BuildableTemplate template;
    private boolean isLoading;
    private SummaryItem selectedItem = null;

    SummaryCombo(TemplateModel model){
        super();
        this.model = model;
        addActionListener(new StatisticActionListener(this));
        model.addTemplateModelListener(this);
        updateFromModel();        
    }

    /*
     * (non-Javadoc)
     * @see com.qualara.vis.graphboard.template.TemplateModelListener#templateModelChanged(com.qualara.vis.graphboard.template.TemplateModelEvent)
     */
    public void templateModelChanged(TemplateModelEvent event) {
        if(event.isSelectedSummaryChanged() ||
           event.isSelectedTemplateChanged() ||
           event.isSelectedVariablesChanged()){
            // Ignore events fired by this combo itself.
            if(event.getSource() == this)
                return;
            updateFromModel();            
        }        
    }

    /**
     * Reloads the items from the selected template.
     */
    protected synchronized void updateFromModel() {
        // With no selected template, the old items stay and no action event fires.
        template = model.getSelectedTemplate();
        if(template == null)
            return;
        this.load();
        finishUpdate();
        // The action event fires after isLoading is cleared, so the listener compares the new
        // selection with the last stored one and notifies the model only on a real change.
        fireActionEvent();
    }
    
    /*
     * Prints the accessible context to standard output before returning it.
     * @see javax.swing.JComponent#getAccessibleContext()
     */
    @Override
    public AccessibleContext getAccessibleContext() {
    	AccessibleContext ac = super.getAccessibleContext();
    	System.out.println(ac.toString());
    	return ac;
    }
    
    private void load(){

        // removeAllItems and addItem fire action events. The flag makes the listener ignore them
        // during the rebuild.
        isLoading = true;
        removeAllItems();
        List<SummaryType> summaryOptions = getAllowedSummaryTypes(template);
        // Despite the local name, this holds the model's dependent variable, whose measurement
        // level limits the offered summaries.
        ZoneVariable independent = TemplateHelper.getDependentVariable(model);

        SummaryItem selItem = null;
        SummaryType selectedSummary;

        // If the summary field is inapplicable,
        // add an empty item only.
        if(summaryOptions.isEmpty() || independent == null){
            // The blank item has a null type and the combo is disabled.
            addItem(new SummaryItem());
            setEnabled(false);
        }else{
            summaryOptions = getAppropriateSummaries(independent, summaryOptions);
            assert !(summaryOptions.isEmpty()) : "Template " + template.getDisplayName()
            + " allows statistics " + getAllowedSummaryTypes(template)
            + " conflicting with " + independent;
            selectedSummary = getSelected(summaryOptions, template);
            assert summaryOptions.contains(selectedSummary);
            // Add the list of possible settings
            for(SummaryType option: summaryOptions){

                SummaryItem itemToAdd;
                if(selectedSummary.equals(option)){
                    // Only the selected item carries the template's single-valued setting. Every
                    // other option is created single-valued.
                    itemToAdd = selItem = new SummaryItem(option, template.getSingleValued());
                }else{
                    itemToAdd = new SummaryItem(option);
                }
                addItem(itemToAdd);
            }
            assert selItem != null;
            this.setSelectedItem(selItem);
            setEnabled(true);
        }

        isLoading = false;
    }

    private static SummaryType getSelected(List<SummaryType> summaryOptions, BuildableTemplate template){

        assert !(summaryOptions.isEmpty());
        SummaryType dfl = template.getSummaryType();
        // The template's current summary is kept if it is still offered, otherwise the first
        // allowed option is used.
        if(summaryOptions.contains(dfl))
            return dfl;
        else
            return summaryOptions.get(0);
    }

    private static List<SummaryType> getAppropriateSummaries(ZoneVariable independent, List<SummaryType> summaries){
        List<SummaryType> result = new ArrayList<SummaryType>();
        for(final SummaryType summary: summaries){
            MeasurementLevel level = independent.getVariableType().getMeasurementLevel();
            boolean isAcceptsFlag = independent.getVariableType().getDeclared().equals(VariableType.DeclaredType.FLAG);
            if(ActionHelper.statisticAcceptsMeasurementLevel(
                    summary, true, level, isAcceptsFlag)){
                result.add(summary);
            }
        }
        return result;
    }

    private static List<SummaryType> getAllowedSummaryTypes(BuildableTemplate template) {
        SummaryType[] types = template.getAllowedSummaryTypes();
        // A null array from the template is treated as no allowed summaries.
        if(types == null){
            types = new SummaryType[0];
        }
        return Arrays.asList(types);
    }

    /**
     * Invalidates and validates the UI. 
     */
    private void finishUpdate(){
        invalidate();
        validate();
    } 

    /**
     * When the selected summary changes, stores the chosen
     * statistic and its single-valued setting on the template
     * and notifies the model listeners.
     */
    private final class StatisticActionListener implements ActionListener{

        Object source;

        StatisticActionListener(Object source){
            this.source = source;
        }

        public void actionPerformed(ActionEvent e) {
            // Don't fire the action while loading
            if(isLoading)
                return;

            if(template == null)
                return;

            Object comboBoxValue = getSelectedItem();

            // Only notify the model when the selection has changed
            if(comboBoxValue != selectedItem && comboBoxValue instanceof SummaryItem){
                SummaryType newStat = ((SummaryItem)comboBoxValue).getType();
                boolean setting = ((SummaryItem)comboBoxValue).getSingleValued();
                template.setSelectedSummary(newStat);

                // Set the single-valued setting on the template.
                if(newStat!= null)
                    template.setSingleValued(setting);

                selectedItem = (SummaryItem)comboBoxValue;
                // The event source is the combo itself, so its own templateModelChanged ignores
                // this event.
                model.notifyModelListeners(
                    new TemplateModelEvent(source, TemplateModelEvent.Type.SELECTED_SUMMARY_CHANGED));
            }
        }

    }
    
}
