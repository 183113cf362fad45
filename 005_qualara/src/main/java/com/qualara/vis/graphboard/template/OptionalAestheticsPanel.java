/*
 * Shows a titled panel of labelled combo boxes, one for each optional aesthetic (color, shape,
 * size, transparency, label), kept in aestheticMap under capitalised keys. The constructor creates
 * all five containers once. setFieldSet supplies the fields they offer. rebuild lays out only the
 * containers whose keys the selected template lists in getAesthetics. populateFields copies the
 * template's current aesthetic assignments into the boxes. Each box's ComboActionListener writes
 * user selections back to the template captured by the most recent rebuild, under the lowercase
 * aesthetic name.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.commoncode.fieldchooser.component.FieldSet;
import com.qualara.commoncode.fieldchooser.model.FieldComboBoxModel;
import com.qualara.commoncode.fieldchooser.util.FieldFilter;
import com.qualara.vis.graphboard.zone.ZoneVariable;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

@SuppressWarnings("serial")
class OptionalAestheticsPanel extends JPanel {

    private TemplateModel model;
    private Map<String, VariableContainer> aestheticMap;
    private BuildableTemplate template;
    private char[] defaultMnemonics;
    private boolean[] isCategorical;
    private String[][] aestheticStrings;
	private int titleWidth;
    private int borderHeight;
    private String title;
    
    public OptionalAestheticsPanel(TemplateModel model) {
        this.model = model;
        this.aestheticMap = new HashMap<String, VariableContainer>();
        buildVariableContainers();
        
        buildTitleLabel();
    }

    private void buildTitleLabel() {
        title = TemplateInternationalization.UiBundle.getString("optional_Aesthetics");
		setBorder(BorderFactory.createTitledBorder(title));
		
		Font font = UIManager.getLookAndFeelDefaults().getFont("TitledBorder.font");
		
		// The small off-screen image exists only to get a Graphics2D whose FontRenderContext can
		// measure the title; its size does not matter.
		BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D graphics = (Graphics2D) image.getGraphics();
		FontRenderContext context = graphics.getFontRenderContext();
		Rectangle2D bounds = font.getStringBounds(title, context);
		// Adds 12 pixels of padding to the measured title width, so an 80-pixel title gives 92.
		// addFiller uses this as its preferred width so the panel stays at least as wide as its
		// border title.
		titleWidth = (int) bounds.getWidth() + 12;
        borderHeight = (int) bounds.getHeight();
	}
    
    int getBorderHeight() {
        return borderHeight;
    }
    
    /**
     * Clears every box only for template-only populate events. Returns early with no selected
     * template. Then, for each entry in the template's aesthetic map that has a matching
     * container, selects that entry's variable in the combo box.
     */
    void populateFields(TemplateModelEvent e) {
        BuildableTemplate template = model.getSelectedTemplate();
    	
    	/*for each of the existing comboboxes, set the variables as necessary */
    	if (e.isOnlyTemplatePopulate()) {
		  	clearAll();
		}
		
    	if (template == null)
            return;
        
        Map<String, ZoneVariable> map = template.getAestheticMap();
        // The keys are copied into an array first because entries are removed from the map inside
        // the loop, which would break iteration over the live key set.
        String[] keySet = map.keySet().toArray(new String[map.size()]);
        
        for (String key : keySet) {
            ZoneVariable var = map.get(key);
			VariableContainer container = aestheticMap.get(key);
            
			if (container != null) {
			    // The variable was already read above, so removing a key that starts with an
			    // uppercase letter from the map returned by getAestheticMap does not affect the
			    // selection made below. Every key in aestheticMap is capitalised, so each matched
			    // entry is removed.
			    if (Character.isUpperCase(key.charAt(0)))
			    	map.remove(key);
			    container.getComboBox().getModel().setSelectedItem(var);
			}
        }
    }
    
    /**
     * Index -1 empties each box's selection. Through ComboActionListener this clears the aesthetic
     * on the template when one is set and the box previously held something.
     */
    void clearAll() {
		Collection<VariableContainer> containers = aestheticMap.values();
		for (VariableContainer varContainer : containers) {
			varContainer.getComboBox().setSelectedIndex(-1);
		}
	}
    
    private void buildVariableContainers() {
        buildAestheticStrings();
        for (int i=0; i<aestheticStrings.length; i++) {
            // Row i supplies the lowercase name as the container's key and the localised label as
            // its display name, while the capitalised name becomes the map key.
            VariableContainer container = new VariableContainer(aestheticStrings[i][1], 
                                                                aestheticStrings[i][2],
                                                                isCategorical[i], 
                                                                defaultMnemonics[i]);
            aestheticMap.put(aestheticStrings[i][0], container);
        }
    }
    
    private void buildAestheticStrings() {
        // Each row is {map key, lowercase name used as template key and mnemonic resource prefix,
        // localised label}. For example, the label resource for color is "Aesthetic_Label_COLOR".
        aestheticStrings = new String[5][];
        aestheticStrings[0] = new String[] { "Color", "color", TemplateInternationalization.UiBundle.getString("Aesthetic_Label_" + "color".toUpperCase()) };
        aestheticStrings[1] = new String[] { "Shape", "shape", TemplateInternationalization.UiBundle.getString("Aesthetic_Label_" + "shape".toUpperCase()) };
        aestheticStrings[2] = new String[] { "Size", "size", TemplateInternationalization.UiBundle.getString("Aesthetic_Label_" + "size".toUpperCase()) };
        aestheticStrings[3] = new String[] { "Transparency", "transparency", TemplateInternationalization.UiBundle.getString("Aesthetic_Label_" + "transparency".toUpperCase()) };
        aestheticStrings[4] = new String[] { "Label", "label", TemplateInternationalization.UiBundle.getString("Aesthetic_Label_" + "label".toUpperCase()) };
        
        // Read by row index in buildVariableContainers; true marks shape and label, which get the
        // categorical field filter in setFieldSet.
        isCategorical = new boolean[] { false, true, false, false, true, false };
        defaultMnemonics = new char[] { 'c', 'h', 's', 't', 'b' }; // Color, sHape, Size, Transparency, laBel
    }
    
    /**
     * Must run before the boxes can offer any fields, because the constructor never gives the
     * combo models a field set.
     */
    void setFieldSet(FieldSet fieldSet) {
        Collection<VariableContainer> values = aestheticMap.values();
		for (VariableContainer container : values) {
            container.setFieldSet(fieldSet);
        }
    }
    
    /**
     * Replaces all children and re-lays them out, with labels in grid column 4 and combo boxes in
     * column 5. Returns the next free row. With no template this is 1. With a template offering
     * Color and Size, rows 0 and 1 are used and 2 is returned. It also refreshes the template that
     * the listeners write to.
     */
    int rebuild(JPanel parentPanel, GridBagLayout layout) {
        removeAll();
        JPanel optionalAestheticsPanel = this;
        
        GridBagLayout gridBagLayout = new GridBagLayout();
        setLayout(gridBagLayout);

        template = model.getSelectedTemplate();

        //common for optional aesthetics
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 4;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new Insets(4, 10, 0, 2);
        constraints.gridwidth = 1;

        int bottomRow;
        if (template == null) {
			bottomRow = 1;
        	addFiller(optionalAestheticsPanel, gridBagLayout, constraints);
        } else {
	        String[] aestheticsArray = template.getAesthetics();
			bottomRow = addComponents(aestheticsArray, aestheticMap, optionalAestheticsPanel, gridBagLayout, constraints);
			addFiller(optionalAestheticsPanel, gridBagLayout, constraints);
        }
        return bottomRow;
    }
        
    /**
     * proto copies only the starting row from constraints. Both are advanced together so each
     * label and its box share a row. Keys without a container are skipped without using a row.
     */
    private int addComponents(String[] key, Map<String, VariableContainer> varMap, JPanel parent, GridBagLayout gridBagLayout, GridBagConstraints constraints) {
        GridBagConstraints proto = new GridBagConstraints();
        proto.gridx = 5;
        proto.gridy = constraints.gridy;
        proto.insets = new Insets(4, 5, 0, 5);
        proto.fill = GridBagConstraints.HORIZONTAL;
        proto.weightx = 1.0;

		int index = 0, size = key.length;
        for (; index < size; index++) {
            VariableContainer container = varMap.get(key[index]);
			if (container != null) {
	            gridBagLayout.setConstraints(container.getLabel(), constraints);
	            gridBagLayout.setConstraints(container.getComboBox(), proto);
	            parent.add(container.getLabel());
	            parent.add(container.getComboBox());
	            constraints.gridy++;
	            proto.gridy++;
			}
        }
        
        return constraints.gridy;
    }
    
    /**
     * Changes the caller's constraints in place. The filler spans both columns, and its vertical
     * weight of 1 takes up spare height so the aesthetic rows stay at the top.
     */
    private void addFiller(JPanel parent, GridBagLayout gridBag, GridBagConstraints c) {
        c.gridwidth = 2;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1.0;
        
        JPanel panel = new JPanel();
        panel.setPreferredSize(new Dimension(titleWidth, 20));
        
        gridBag.setConstraints(panel, c);
        parent.add(panel);
    }  
    
    // implements ActionListener, its method is called when a ComboBox selection is changed
    private class ComboActionListener implements ActionListener {
        private FieldComboBoxModel comboModel;
        private String key;
        /**
         * The last item forwarded to the template. It is compared by reference, so repeated events
         * for the same item do not call setAesthetic again.
         */
        private Object selectedItem;
        
        ComboActionListener(FieldComboBoxModel comboModel, String key) {
            this.comboModel = comboModel;     
            this.key = key;
        }

        public void actionPerformed(ActionEvent e) {
            Object item = comboModel.getSelectedItem();
            // template is the outer field set by rebuild. Until the first rebuild it is null and
            // selections are not forwarded.
            if (template != null  && item != this.selectedItem) {
                // Items of any other type are ignored. A null item is forwarded, so emptying a box
                // clears that aesthetic.
                if ((item instanceof ZoneVariable) || item == null) {
                        template.setAesthetic(key, (ZoneVariable) item);
                        this.selectedItem = item;
                }
            }
        }
    }
    
    //This is a line of components consisting of the combobox and its label
    private class VariableContainer {   
        private JLabel label;
        private FieldComboBoxModel comboBoxModel;
        private ComboBoxTemplateField comboBox;
        private boolean isCategorical;
        
        /**
         * key is the lowercase aesthetic name, used for the listener's template key and the
         * mnemonic resource; name is the localised label text.
         */
        VariableContainer(String key, String name, boolean isCategorical, char mnemonic) {
            this.isCategorical = isCategorical;
            
            this.label = new JLabel(name,SwingConstants.LEFT);
            this.label.setToolTipText(name);
            comboBoxModel = new FieldComboBoxModel();
            comboBox = buildComboBox(name, key, comboBoxModel);
            
            // Looks up a resource such as "colorMnemonic" for the model's locale, with the given
            // character as the default.
            TemplateHelper.setMnemonicOnLabelForComponent(label, comboBox, key+"Mnemonic", mnemonic, model.getLocale());
            label.setLabelFor(comboBox);
        }
        
		/**
		 * Replaces the all-fields filter set in buildComboBox with the categorical one when this
		 * aesthetic is categorical, loads the field set, and reassigns the same model to the box
		 * before capping its width at 160.
		 */
		private void setFieldSet(FieldSet set) {
            comboBoxModel.setFieldFilter(isCategorical ? TemplateHelper.getCategoricalFieldFilter() 
                                                      : FieldFilter.createAllFieldFilter());
            comboBoxModel.setFieldSet(set);
            comboBox.setModel(comboBoxModel);

            TemplateHelper.limitWidth(comboBox, 160);
		}
        
        private ComboBoxTemplateField buildComboBox(String aestheticName, String key, FieldComboBoxModel comboboxModel) {
            comboboxModel.setFieldFilter(FieldFilter.createAllFieldFilter());        // allow many different kinds of fields to be selected
            
            ComboBoxTemplateField comboBox = new ComboBoxTemplateField(comboboxModel, false);
            comboBox.setName(aestheticName);
            comboBox.addActionListener( new ComboActionListener(comboboxModel, key) );     //trigger when combobox selection is changed. 
            comboBox.setMinimumSize( new Dimension(100,20) );    
            return comboBox;
        }
        JComboBox getComboBox() {
            return comboBox;
        }

        JLabel getLabel() {
            return label;
        }
    }
}
