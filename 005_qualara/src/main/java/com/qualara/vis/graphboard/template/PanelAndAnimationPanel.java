/*
 * Shows three combo boxes (panel across, panel down and animation) whose selections are stored on
 * the selected template as the aesthetics "panelAcross", "panelDown" and "animate". The panel
 * registers as a TemplateModelListener on construction, but builds its components lazily on the
 * first field-set change. Every field-set change reapplies the filters and reloads the selections
 * from the template. Selected-template and reset events reload the three selections from the
 * template's aesthetic map. The combo listeners write user changes back to that template.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.commoncode.fieldchooser.component.FieldSet;
import com.qualara.commoncode.fieldchooser.model.FieldComboBoxModel;
import com.qualara.vis.graphboard.zone.ZoneVariable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
class PanelAndAnimationPanel extends JPanel implements TemplateModelListener {
    private ComboBoxTemplateField animateComboBox;
    private FieldComboBoxModel panelAcrossModel;
    private FieldComboBoxModel panelDownModel;
    private FieldComboBoxModel animateModel;
    private ComboBoxTemplateField panelAcrossComboBox;
    private ComboBoxTemplateField panelDownComboBox;
    private TemplateModel model;
    private BuildableTemplate template;
    private boolean isBuilt;
    
    public PanelAndAnimationPanel(TemplateModel model) {
        this.model = model;
        model.addTemplateModelListener(this);
    }

    private void build() {
        FieldSet fieldSet = model.getFieldSet();
        
        //  -----------  Panel Across -----------
        panelAcrossModel = new FieldComboBoxModel();
        panelAcrossModel.setFieldFilter( TemplateHelper.getCategoricalFieldFilter() );
        panelAcrossModel.setFieldSet(fieldSet);
    
        // ----------- Panel Down ------------------
        panelDownModel = new FieldComboBoxModel();
        panelDownModel.setFieldFilter( TemplateHelper.getCategoricalFieldFilter() );
        panelDownModel.setFieldSet(fieldSet);
        
        // ----------- Animation---------------------
        animateModel = new FieldComboBoxModel();
        animateModel.setFieldFilter( TemplateHelper.getNonMrAndNonStatisticFieldFilter() );
        animateModel.setFieldSet(fieldSet);
    
        //  -----------  Panel Across -----------
        panelAcrossComboBox = buildComboBox("panel_Across", "panelAcross", panelAcrossModel);
        // ----------- Panel Down ------------------
        panelDownComboBox = buildComboBox("panel_Down", "panelDown", panelDownModel);
        // ----------- Animation---------------------
        animateComboBox = buildComboBox("animation", "animate", animateModel);
        
        String panelAndAnimationStr = TemplateInternationalization.UiBundle.getString("panel_And_Animation");
        String panelAcrossStr = TemplateInternationalization.UiBundle.getString("panel_Across");
        String panelDownStr = TemplateInternationalization.UiBundle.getString("panel_Down");
        String animationStr = TemplateInternationalization.UiBundle.getString("animation");
        
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(panelAndAnimationStr),
                BorderFactory.createEmptyBorder(0,3,3,3)));
        
        JLabel panelAcrossLabel = new JLabel(panelAcrossStr);
        JLabel panelDownLabel = new JLabel(panelDownStr);
        JLabel animateLabel = new JLabel(animationStr);
        
        TemplateHelper.setMnemonicOnLabelForComponent(panelAcrossLabel, panelAcrossComboBox, "panelAcrossMnemonic", 'p', model.getLocale());
        TemplateHelper.setMnemonicOnLabelForComponent(panelDownLabel, panelDownComboBox, "panelDownMnemonic", 'd',model.getLocale());
        TemplateHelper.setMnemonicOnLabelForComponent(animateLabel, animateComboBox, "animateMnemonic", 'n',model.getLocale());
        
        panelAcrossLabel.setHorizontalAlignment(SwingConstants.LEFT);
        panelDownLabel.setHorizontalAlignment(SwingConstants.LEFT);
        animateLabel.setHorizontalAlignment(SwingConstants.LEFT);
        
        GridBagLayout layout = new GridBagLayout();
        setLayout(layout);
        // Starts from cell (0,0), a 1x1 span, zero weights and horizontal fill; the anchor is set
        // to WEST below. Each component then gets its own cell, weight and insets.
        GridBagConstraints c = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 0, 1, 0), 0, 0);
    
        c.anchor = GridBagConstraints.WEST;
        
        c.weightx = 0;
        c.gridx = 0;
        c.gridy = 0;
        layout.setConstraints(panelAcrossLabel,c);
        add(panelAcrossLabel);
        
        c.weightx = .2;
        c.gridx = 1;
        c.gridy = 0;
        c.insets = new Insets(4,5,0,5);
        layout.setConstraints(panelAcrossComboBox,c);
        add(panelAcrossComboBox);

        c.gridx = 2;
        c.gridy = 0;
        // This label takes the largest horizontal weight (.5), so spare width opens up before the
        // panel-down label instead of stretching the first box.
        c.weightx = .5;
        c.insets = new Insets(1,0,1,0);
        // Right alignment replaces the left alignment set above, so this label sits next to its
        // combo box.
        panelDownLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        layout.setConstraints(panelDownLabel,c);
        add(panelDownLabel);

        c.gridx = 3;
        c.gridy = 0;
        c.weightx = .2;
        c.insets = new Insets(4,5,0,5);
        layout.setConstraints(panelDownComboBox,c);
        // GridBagLayout keeps constraints per component, so adding the boxes in this order does
        // not change their cells: panel down stays at (3,0) and animation at (1,1).
        add(animateComboBox);
        
        // row 2
        c.gridx = 0;
        c.gridy = 1; 
        c.weightx = 0;
        c.insets = new Insets(1,0,1,0);
        layout.setConstraints(animateLabel, c);
        add(animateLabel);

        c.gridx = 1;
        c.gridy = 1;
        c.weightx = .2;
        c.insets = new Insets(4,5,0,5);
        layout.setConstraints(animateComboBox,c);
        add(panelDownComboBox);
        
        // Marks the components as created so later field-set changes only re-filter them instead
        // of rebuilding.
        isBuilt = true;
    }
    
    /**
     * The model parameter shadows the TemplateModel field. Every box starts with the categorical
     * filter and is capped at 160 pixels wide.
     */
    private ComboBoxTemplateField buildComboBox(String name, String key, FieldComboBoxModel model) {
        
        model.setFieldFilter(TemplateHelper.getCategoricalFieldFilter());
        ComboBoxTemplateField comboBox = new ComboBoxTemplateField(model, false);
        comboBox.setName(name);
        TemplateHelper.limitWidth(comboBox, 160);
        
        comboBox.addActionListener(new ComboActionListener(key, model));
        
        return comboBox;
    }
    
    
    // implements ActionListener, its method is called when a ComboBox selection is changed
    private class ComboActionListener implements ActionListener {
        private String key;
        private FieldComboBoxModel comboModel;
        private Object selectedItem;
        
        ComboActionListener(String key, FieldComboBoxModel comboModel) {
            this.key = key;
            this.comboModel = comboModel;
        }
        
        public void actionPerformed(ActionEvent e) {
            Object item = comboModel.getSelectedItem();
            
            if (item != selectedItem) {
                if (item != this.selectedItem) {
                    if ((item instanceof ZoneVariable) || (item == null)) {     
                        // With no template, the item is not recorded, so the same selection is
                        // tried again on the next event.
                        if (template != null) {
                            template.setAesthetic(key, (ZoneVariable)item);    
                            this.selectedItem = item;
                        }
                    } 
                }
            }
        }
    }
    
    /**
     * Builds on the first call. It then re-filters all three models and reloads the selections,
     * since the new field set may have replaced the items the boxes were showing.
     */
    private void setFieldSet(FieldSet fieldSet) {
        
        if (!isBuilt) {
            build();
        }
                
        setFieldSet(panelAcrossComboBox, panelAcrossModel, fieldSet, true);
        setFieldSet(panelDownComboBox, panelDownModel, fieldSet, true);
        setFieldSet(animateComboBox, animateModel, fieldSet, false);
        selectedTemplateChanged();
    }
    
    /**
     * categoricalOnly picks the categorical filter for the two panel boxes and the non-MR,
     * non-statistic filter for animation.
     */
    private void setFieldSet(ComboBoxTemplateField comboBox, FieldComboBoxModel comboBoxModel, FieldSet fieldSet, final boolean categoricalOnly) {
        comboBoxModel.setFieldFilter(categoricalOnly ? TemplateHelper.getCategoricalFieldFilter() 
                                                     : TemplateHelper.getNonMrAndNonStatisticFieldFilter());
        comboBoxModel.setFieldSet(fieldSet);
        comboBox.setModel(comboBoxModel);
    }
    
    public void templateModelChanged(TemplateModelEvent event) {
		// A field-set change is handled first and already reloads the selections; if the template
		// also changed, they are reloaded a second time below.
		if (event.isFieldSetChanged()) {
			setFieldSet(model.getFieldSet());
		}
		if (event.isSelectedTemplateChanged() || event.isModelReset()) {
			selectedTemplateChanged();
		}
	}
    
    private void selectedTemplateChanged() {
    	// The template is stored even before build, so listeners created later see the current
    	// one.
    	template = model.getSelectedTemplate();
        // The models stay null until build, so before the first field set only the template
        // reference is updated.
        if ((panelAcrossModel == null) || (panelDownModel == null) || model == null) {
            return;
        }
        
        if (template == null) {
            panelAcrossModel.setSelectedItem(null);
                panelDownModel.setSelectedItem(null);
                animateModel.setSelectedItem(null);
        } else {
        
            Map<String, ZoneVariable> map = template.getAestheticMap();
            // A key missing from the template's map yields null, which empties that box.
            panelAcrossModel.setSelectedItem( map.get("panelAcross") );
            panelDownModel.setSelectedItem( map.get("panelDown") );
            animateModel.setSelectedItem( map.get("animate") );
        }
    }
}
