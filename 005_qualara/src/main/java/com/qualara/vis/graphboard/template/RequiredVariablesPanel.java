package com.qualara.vis.graphboard.template;

import com.qualara.commoncode.fieldchooser.model.FieldComboBoxModel;
import com.qualara.commoncode.fieldchooser.model.FieldListModel;
import com.qualara.commoncode.fieldchooser.util.FieldFilter;
import com.qualara.vis.graphboard.zone.ZoneVariable;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.template.TemplateVariable;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * The "worker" class that sizes, spaces and adds controls and helper
 * classes to a JPanel.
 * This class is responsible for building controls for the user to assign
 * variables corresponding to the roles the control needs.  It also is
 * responsible for calling any summary statistic chooser.
 * This class also adds the controls to a panel, in a particular layout and position
 * determined by the passed in panel.
 */
class RequiredVariablesPanel {

    private TemplateModel model;
    private BuildableTemplate template;
    private SummaryCombo summaryCombo;
    private int count;

    public RequiredVariablesPanel(TemplateModel model, JPanel addToPanel, GridBagLayout layout){
        this.model = model;
        this.template = model.getSelectedTemplate();
        build(addToPanel, layout);
    }

    /**
     * Add the required UI elements to the panel.
     */
    private void build(JPanel addToPanel, GridBagLayout lay){
        GridBagConstraints c = new GridBagConstraints();

        // Choosers go in the third column, labels in the second.
        c.gridx = 2;
        c.gridy = 1;
        c.weightx = 1.0d;

        c.insets = new Insets(4, 5, 0, 5);
        c.fill = GridBagConstraints.HORIZONTAL; // Variable combo boxes may need resizing

        // Don't load roles if no template is selected
        if(template == null){
            TemplateHelper.addFiller(addToPanel, lay, c);
            return;
        }

        GridBagConstraints labelLayout = new GridBagConstraints();
        labelLayout.gridx = 1;
        labelLayout.gridy = 1;
        labelLayout.insets = new Insets(4, 10, 0, 0);

        TemplateVariable[] roles = template.getTemplate().getRequiredVariables();
        Map<TemplateVariable,ZoneVariable> selectedSet = template.getRoles();
        SummaryType[] summaries = template.getAllowedSummaryTypes();
        boolean hasStatistics = summaries != null && summaries.length > 0;

        // Two cursors walk the grid: labelLayout.gridy for labels in column 1, c.gridy for
        // choosers in column 2. After a multi-valued role the chooser cursor is moved to the
        // label cursor, so they stay aligned.
        for(int i = 0; i < roles.length; i++){

            if(roles[i].getMultiMethod() == null){ // Not multi-valued

                ComboBoxTemplateField dropDown = getSingleVariableChooser(
                        roles[i], selectedSet.get(roles[i]));
                String varName = null;
                try {
                    // A role with no localized message falls back to its raw name as the label
                    // text.
                    varName = TemplateInternationalization.getLocalizedMessage(roles[i].getName(), null, model.getLocale());
                } catch(MissingResourceException e){
                    varName = roles[i].getName();
                }
                JLabel label = TemplateHelper.makeLabelPanel(varName + ":");
                TemplateHelper.limitWidth(dropDown, 160);
                label.setLabelFor(dropDown);
                lay.setConstraints(label, labelLayout);
                addToPanel.add(label);
                labelLayout.gridy++;
                lay.setConstraints(dropDown, c);
                addToPanel.add(dropDown);
                c.gridy++;

            }else{

                // A multi-valued role gets a list that spans three rows. The label cursor skips a
                // row before the label and five rows after it, and the chooser cursor follows it.
                SelectionListTemplateField listVariablePicker = getMultiVariableChooser(roles[i]);
                String varName = null;
                try {
                    varName = TemplateInternationalization.getLocalizedMessage(roles[i].getName(), null, model.getLocale());
                } catch(MissingResourceException e){
                    varName = roles[i].getName();
                }
                JLabel label = TemplateHelper.makeLabelPanel(varName + ":");
                label.setLabelFor(listVariablePicker);
                labelLayout.gridy++;
                lay.setConstraints(label, labelLayout);
                addToPanel.add(label);
                labelLayout.gridy += 3;

                // Reset to 1 straight after use so later single-row choosers do not inherit the
                // three-row span.
                c.gridheight = 3;
                lay.setConstraints(listVariablePicker, c);
                addToPanel.add(listVariablePicker);
                TemplateHelper.limitWidth(listVariablePicker, 160);
                labelLayout.gridy += 2;
                c.gridheight = 1;
                c.gridy = labelLayout.gridy;
            }
        }

        // The summary label and combo are placed only when the template allows at least one
        // statistic. Without any, summaryCombo stays null.
        if(hasStatistics) {
            summaryCombo = new SummaryCombo(model);
            String statText = TemplateInternationalization.UiBundle.getString("summary_Statistic");
            JLabel label = TemplateHelper.makeLabelPanel(statText);

            TemplateHelper.setMnemonicOnLabelForComponent(label, summaryCombo, "summaryMnemonic", 'u', model.getLocale());

            lay.setConstraints(label, labelLayout);
            addToPanel.add(label);
            lay.setConstraints(summaryCombo, c);
            addToPanel.add(summaryCombo);
            labelLayout.gridy++;
        }

        // note: next available row is aligned with labelLayout.gridy, not c.gridy
        count = labelLayout.gridy+1;
    }

    /**
     * summaryCombo is null when no statistic row was built or when no template was selected.
     */
    void removeModelListeners() {
        model.removeListener(summaryCombo);
    }

    int getCount(){
        return count;
    }

    private SelectionListTemplateField getMultiVariableChooser(final TemplateVariable role){
        // setup the model
        FieldListModel listModel = new FieldListModel();
        listModel.setFieldFilter(createVariableFieldFilter(role));

        listModel.setFieldSet(model.getFieldSet());

        // setup the chooser panel
        SelectionListTemplateField listVariablePicker = new SelectionListTemplateField(listModel, "", null);
        Dimension size = new Dimension(150, 100);
        listVariablePicker.setPreferredSize(size);
        listVariablePicker.setName(role.getName());
        // The list starts from every variable selected in the model, not only those assigned to
        // this role.
        listVariablePicker.setSelectedValues(new ArrayList <ZoneVariable > (model.getSelectedVariables()));

        // Install the variable renderer and a listener for changes to the chosen variables
        JList listContainer = listVariablePicker.getListContainer();
        listContainer.setCellRenderer(ZoneVariable.makeCellRenderer());
        // The listener is attached to the list's data model, so it fires on changes to the chosen
        // values rather than on UI selection.
        listContainer.getModel().addListDataListener(
            new MultiVariableChangeListener(model, template, role, listContainer, this));
        return listVariablePicker;
    }

    private ComboBoxTemplateField getSingleVariableChooser(TemplateVariable role,
                                                         ZoneVariable variable){
        // setup the model
        FieldComboBoxModel comboBoxModel = new FieldComboBoxModel();
        comboBoxModel.setFieldFilter(createVariableFieldFilter(role));
        comboBoxModel.setFieldSet(model.getFieldSet());

        ComboBoxTemplateField comboBoxField = new ComboBoxTemplateField(comboBoxModel, true);
        comboBoxField.setName(role.getName());
        comboBoxField.setMinimumSize(new Dimension(100, 20));

        // Register a selection listener
        ComboActionListener comboListener = new ComboActionListener(model, role, template, comboBoxModel, this);
        comboBoxField.addActionListener(comboListener);
        // A null variable leaves the combo with no selection for an unassigned role.
        comboBoxModel.setSelectedItem(variable);
        comboListener.setBuilt(true);
        return comboBoxField;
    }

    /**
     * @param role a variable role to create a field filter for
     * @return a field filter that accepts variables that may be
     * assigned to the role
     */
    public static FieldFilter createVariableFieldFilter(TemplateVariable role){
        FieldFilter filter = null;

        // A role that allows only continuous variables gets the continuous, non-statistic filter.
        // One that allows only categorical gets the categorical filter. A role that allows both or
        // neither falls through to the non-statistic filter.
        if(!role.mayBeCategorical() && role.mayBeContinuous())
            filter = TemplateHelper.getContinousAndNonStatisticFieldFilter();
        else if (role.mayBeCategorical() && !role.mayBeContinuous())
            filter = TemplateHelper.getCategoricalFieldFilter();
        else
            filter = TemplateHelper.getNonStatisticFieldFilter();
        return filter;
    }
}
