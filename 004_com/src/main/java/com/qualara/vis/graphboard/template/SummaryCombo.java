package com.qualara.vis.graphboard.template;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;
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
 * Combo box listing the summary types allowed for the selected template and variables; it rebuilds
 * itself from the model and writes user choices back to the template.
 */
final class SummaryCombo
extends JComboBox
implements TemplateModelListener
{
    private TemplateModel model;
    private BuildableTemplate template;
    private boolean isLoading;

    private SummaryItem selectedItem = null;

    SummaryCombo(TemplateModel model)
    {
        this.model = model;
        addActionListener(new StatisticActionListener(this));
        model.addTemplateModelListener(this);
        updateFromModel();
    }

    @Override
    public void templateModelChanged(TemplateModelEvent event)
    {
        if (event.isSelectedSummaryChanged() || event.isSelectedTemplateChanged() || event.isSelectedVariablesChanged())
        {
            // Events raised by this combo's own listener carry this as source, so skipping them
            // avoids reloading in response to our own change.
            if (event.getSource() != this)
            {
                updateFromModel();
            }
        }
    }

    protected synchronized void updateFromModel()
    {
        // Load the new UI based on the current template, variables, and summary.
        this.template = this.model.getSelectedTemplate();
        if (this.template == null)
        {
            return;
        }
        load();
        finishUpdate();
        // Runs the listener after loading finishes; it only writes to the template when the
        // selection differs from the last item it recorded.
        fireActionEvent();
    }

    @Override
    public AccessibleContext getAccessibleContext()
    {
        AccessibleContext context = super.getAccessibleContext();
        System.out.println(context.toString());
        return context;
    }

    private void load()
    {
        // The flag makes the listener ignore the action events fired by removeAllItems, addItem
        // and setSelectedItem while rebuilding, so loading never writes back to the template.
        this.isLoading = true;
        this.removeAllItems();
        List<SummaryType> validSummariesGivenTheCurrentVariables = this.model.getAllowedSummaryTypesGivenTheCurrentVariables();
        // If there are no valid summary types for the currently selected variable(s), clear the combo box and disable
        // it; this will make it clear to the user that a summary is not applicable for the current variable(s).
        if (validSummariesGivenTheCurrentVariables.isEmpty())
        {
            // A blank, unselectable placeholder keeps the combo from showing a stale summary; its
            // type is null, so choosing it never sets single/range.
            this.addItem(new SummaryItem());
            this.setEnabled(false);
        }
        else
        {
            // Determine the summary that should be selected in the combo box.  If the current summary is allowed
            // for the selected variables, then the current summary will be selected.  Otherwise, the first summary in
            // the valid list will be selected.
            SummaryType selectedSummaryType = getSelected(validSummariesGivenTheCurrentVariables, this.template);
            assert(validSummariesGivenTheCurrentVariables.contains(selectedSummaryType));
            // Using the list of summaries, populate the combo box and set the selected index.  The selected index
            // will refer to the previously-determined selected summary.
            SummaryItem selectedItem = null;
            for (SummaryType summaryType : validSummariesGivenTheCurrentVariables)
            {
                boolean singleValued;
                SummaryItem summaryItem;
                if (selectedSummaryType.equals(summaryType))
                {
                    // Only the selected summary takes the template's single/range setting; the others are single-valued.
                    singleValued = this.template.getSingleValued();
                    summaryItem = new SummaryItem(summaryType, singleValued);
                    selectedItem = summaryItem;
                }
                else
                {
                    summaryItem = new SummaryItem(summaryType);
                }
                this.addItem(summaryItem);
            }
            // If we get here, there is at least one item in the combo and one of them was selected.
            assert(selectedItem != null);
            this.setSelectedItem(selectedItem);
            this.setEnabled(true);
        }
        this.isLoading = false;
    }
    
    /**
     * Precondition: the list is non-empty. Keeps the template's summary when allowed; otherwise
     * falls back to the first entry, e.g. [MEAN, SUM] with a proposal of COUNT gives MEAN.
     */
    private static SummaryType getSelected(List<SummaryType> allowedSummaries, BuildableTemplate template)
    {
        assert(!allowedSummaries.isEmpty());
        SummaryType selected;
        SummaryType proposedSummaryType = template.getSummaryType();
        if (allowedSummaries.contains(proposedSummaryType))      // Set the predetermined summary option as selected in the ui
        {
            selected = proposedSummaryType;
        }
        else // Otherwise, select the first allowed summary.
        {
            selected = allowedSummaries.get(0);
        }
        return selected;
    }

    private static List<SummaryType> getAppropriateSummaries(ZoneVariable zoneVariable, List<SummaryType> allowedSummaries)
    {
        List<SummaryType> appropriateSummaries = new ArrayList<SummaryType>();
        for (SummaryType summary : allowedSummaries)
        {
            MeasurementLevel level = zoneVariable.getVariableType().getMeasurementLevel();
            // Flag variables are reported separately because the measurement level alone does not
            // say whether a variable is declared as a flag.
            boolean isSelectedMeasurementLevelFlag = zoneVariable.getVariableType().getDeclared().equals(VariableType.DeclaredType.FLAG);
            if (ActionHelper.statisticAcceptsMeasurementLevel(summary, true, level, isSelectedMeasurementLevelFlag))
            {
                appropriateSummaries.add(summary);
            }
        }
        return appropriateSummaries;
    }
    
    private static List<SummaryType> getAllowedSummaryTypes(BuildableTemplate template)
    {
        SummaryType[] allowedSummaryTypes = template.getAllowedSummaryTypes();
        // A null array from the template is treated as an empty list.
        if (allowedSummaryTypes == null)
        {
            allowedSummaryTypes = new SummaryType[0];
        }
        return Arrays.asList(allowedSummaryTypes);
    }

    private void finishUpdate()
    {
        // Invalidate before validate so the layout is recomputed for the new item widths.
        invalidate();
        validate();
    }
    
    private final class StatisticActionListener
    implements ActionListener
    {
        Object source;
        
        StatisticActionListener(Object source)
        {
            this.source = source;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            if (!isLoading)
            {
                if (template != null)
                {
                    Object selectedItem = getSelectedItem();
                    // Compared by identity: each load builds new SummaryItem objects, so after a
                    // reload the selection always counts as changed and is pushed to the template.
                    if (selectedItem != SummaryCombo.this.selectedItem)
                    {
                        if (selectedItem instanceof SummaryItem)
                        {
                            SummaryType summaryType = ((SummaryItem) selectedItem).getType();
                            boolean singleValued = ((SummaryItem) selectedItem).getSingleValued();
                            template.setSelectedSummary(summaryType);
                            // A null type comes only from the empty placeholder, whose
                            // single-valued flag carries no meaning and must not overwrite the
                            // template's setting.
                            if (summaryType != null)
                            {
                                template.setSingleValued(singleValued);
                            }
                            SummaryCombo.this.selectedItem = (SummaryItem) selectedItem;
                            // The combo itself is the event source, so templateModelChanged
                            // ignores this event and does not reload in a loop.
                            model.notifyModelListeners(new TemplateModelEvent(source, TemplateModelEvent.Type.SELECTED_SUMMARY_CHANGED));
                        }
                    }
                }
            }
        }
    }
}
