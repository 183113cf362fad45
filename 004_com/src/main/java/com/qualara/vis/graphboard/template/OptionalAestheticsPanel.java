package com.qualara.vis.graphboard.template;

import com.qualara.commoncode.fieldchooser.component.FieldSet;
import com.qualara.commoncode.fieldchooser.model.FieldComboBoxModel;
import com.qualara.commoncode.fieldchooser.util.FieldFilter;
import com.qualara.vis.graphboard.zone.model.StatisticZoneValue;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;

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
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Class for displaying the optional aesthetics.
 */

class OptionalAestheticsPanel extends JPanel {
	
	private TemplateModel model;
	/**
	 * Keys are lower-cased aesthetic names, so every lookup must lower-case first.
	 */
	private Map<String, VariableContainer> aestheticMap;
	private String[][] aestheticStrings;
	private boolean[] isCategorical;
	// mnemonics, used for mnemonic char
	private char[] defaultMnemonics;
	private BuildableTemplate template;
	private String title;
	private int titleWidth;
	private int borderHeight;

	/**
	 * Constructor for this panel.
	 * 
	 * @param model -
	 *            The main model of the Template GUI.
	 */
	public OptionalAestheticsPanel(TemplateModel model) {
		this.model = model;
		aestheticMap = new HashMap<String, VariableContainer>();
		buildVariableContainers();
		buildTitleLabel();
	}
	
	private void buildTitleLabel() {
		// Set title
		title = TemplateInternationalization
				.getLocalizedString("optional_Aesthetics");
		setBorder(BorderFactory.createTitledBorder(title));
		// Set size of label
		Font font = UIManager.getLookAndFeelDefaults().getFont(
				"TitledBorder.font");
		// A throwaway 10x10 image supplies a Graphics2D, which is needed to get a
		// FontRenderContext for measuring the border title before the panel is shown.
		BufferedImage bufferedImage = new BufferedImage(10, 10,
				BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g = (Graphics2D) bufferedImage.getGraphics();
		FontRenderContext frc = g.getFontRenderContext();
		Rectangle2D bounds = font.getStringBounds(title, frc);
		// Adds 12 pixels of padding to the measured title width. For example, a 75.4-pixel title
		// gives 87. The filler uses this width so the panel is never narrower than its title.
		titleWidth = (int) bounds.getWidth() + 12;
		borderHeight = (int) bounds.getHeight();
	}
	
	int getBorderHeight() {
		return borderHeight;
	}

	/**
	 * Populates the fields according to the supplied templateValues.
	 * 
	 * @param templateValues
	 *            A Map of String VariableNames to a ZoneVariables.
	 */
	void populateFields(TemplateModelEvent tme,
			Map<String, ZoneVariable> templateValues) {

		BuildableTemplate selectedTemplate = model.getSelectedTemplate();
		// A template-only populate wipes all combo boxes first, so aesthetics missing from
		// templateValues end up empty.
		if (tme.isOnlyTemplatePopulate())
			clearAll();
		if (selectedTemplate == null)
			return;
		// The keys are copied to an array first because the loop below removes and re-adds keys in
		// templateValues; iterating the live key set would fail.
		String[] aesthetics = templateValues.keySet().toArray(
				new String[templateValues.size()]);
		for (String aesthetic : aesthetics) {
			ZoneVariable value = templateValues.get(aesthetic);
			// Keys may arrive capitalised ("Color") or not ("color"); both resolve to the same
			// container. Keys with no container are skipped and left unchanged.
			VariableContainer container = aestheticMap.get(aesthetic.toLowerCase());
			if (container == null)
				continue;
			// A capitalised key is rewritten in place under its lower-case form, so the caller's
			// map is normalised as a side effect. An empty key would throw at charAt(0).
			if (Character.isUpperCase(aesthetic.charAt(0))) {
				templateValues.remove(aesthetic);
				templateValues.put(aesthetic.toLowerCase(), value);
			}
			// A "count" statistic is swapped for the container's own count instance. That is the
			// object inserted into the field set, so the combo box can match and select it.
			if (value instanceof StatisticZoneValue
					&& "count".equals(((StatisticZoneValue) value).getStatName()))
				value = container.count;
			container.getComboBox().getModel().setSelectedItem(value);
			selectedTemplate.setAesthetic(aesthetic, value);
		}
	}

	/** Clears all the combo boxes for this pane. */
	void clearAll() {
		// An index of -1 clears the selection of every combo box.
		for (VariableContainer vc : aestheticMap.values())
			vc.getComboBox().setSelectedIndex(-1);
	}

	/** Builds the container objects that hold the widgets for an aesthetic. */
	private void buildVariableContainers() {

		buildAestheticStrings();
		for (int i = 0; i < aestheticStrings.length; i++) {
			VariableContainer varContainer;
			varContainer = new VariableContainer(aestheticStrings[i][1],
					aestheticStrings[i][2], isCategorical[i],
					defaultMnemonics[i]);
			// Column 0 of each row is the lookup key, column 1 the container key, and column 2 the
			// label text.
			aestheticMap
					.put(aestheticStrings[i][0].toLowerCase(), varContainer);
		}
	}

	private void buildAestheticStrings() {

		// initialize the optional aesthetic string arrays.
		aestheticStrings = new String[5][];
		// Each row holds the display name, the lower-case key, and the localised label looked up
		// as "Aesthetic_Label_" plus the upper-cased key, for example "Aesthetic_Label_COLOR".
		aestheticStrings[0] = new String[] { "Color", "color",
				TemplateInternationalization.getLocalizedString("Aesthetic_Label_"
						+ "color".toUpperCase()) };
		aestheticStrings[1] = new String[] { "Shape", "shape",
				TemplateInternationalization.getLocalizedString("Aesthetic_Label_"
						+ "shape".toUpperCase()) };
		aestheticStrings[2] = new String[] { "Size", "size",
				TemplateInternationalization.getLocalizedString("Aesthetic_Label_"
						+ "size".toUpperCase()) };
		aestheticStrings[3] = new String[] { "Transparency", "transparency",
				TemplateInternationalization.getLocalizedString("Aesthetic_Label_"
						+ "transparency".toUpperCase()) };
		aestheticStrings[4] = new String[] { "Label", "label",
				TemplateInternationalization.getLocalizedString("Aesthetic_Label_"
						+ "label".toUpperCase()) };

		// categorical or continuous for each slot.
		isCategorical = new boolean[] { false, true, false, false, true, false };

		// mnemonics for each label.
		defaultMnemonics = new char[] { 'c', 'h', 's', 't', 'b' };
	}
	
	/**
	 * Sets the field set
	 * 
	 * @param fieldSet
	 *            The FieldSet to set.
	 */
	void setFieldSet(FieldSet fieldSet) {
		// Each container re-applies its filter and inserts the count variable before it swaps in
		// the new field set.
		for (VariableContainer vc : aestheticMap.values())
			vc.setFieldSet(fieldSet);
	}

	/**
	 * Rebuilds the panel, based on the new selectedTemplate value.
	 * 
	 * @param panel
	 *            The main panel of the variable assignment widget.
	 * @param gridBagLayout
	 *            The super panel's layout manager.
	 * @return The number of rows used.
	 */
	int rebuild(JPanel panel, GridBagLayout gridBagLayout) {

		// All components are removed, so rebuild can be called repeatedly without leaving
		// duplicate rows.
		removeAll();
		JPanel optionalPanel = this;
		// create layout and panel
		GridBagLayout layout = new GridBagLayout();
		this.setLayout(layout);

		// Get template
		template = model.getSelectedTemplate();

		// prepare for adding components
		GridBagConstraints labelConstraints = new GridBagConstraints();
		// Labels sit in column 4 and combo boxes in column 5, giving them fixed columns inside
		// this panel's own grid.
		labelConstraints.gridx = 4;
		labelConstraints.gridy = 0;
		labelConstraints.anchor = GridBagConstraints.WEST;
		labelConstraints.fill = GridBagConstraints.NONE;
		labelConstraints.insets = new Insets(4, 10, 0, 2);
		labelConstraints.gridwidth = 1;

		// With no template, only the filler is added and one row is reported.
		if (template == null) {
			// add empty vertical filler only
			addFiller(optionalPanel, layout, labelConstraints);
			return 1;
		}

		// deselect previous selections
		clearAll();

		String[] aesthetics = template.getAesthetics();
		// The row count starts at 0 and grows only for aesthetics that the template lists and that
		// have a container here.
		int row = addComponents(aesthetics, aestheticMap, optionalPanel, layout, labelConstraints);
		addFiller(optionalPanel, layout, labelConstraints);
		return row;

	}
	
	private int addComponents(String[] titles, Map<String, VariableContainer> map, JPanel panel, GridBagLayout layout, GridBagConstraints labelConstraints) {

		GridBagConstraints comboConstraints;
		// prepare for combo boxes
		comboConstraints = new GridBagConstraints();
		comboConstraints.gridx = 5;
		// The combo box shares its row with the label, and the two advance together.
		comboConstraints.gridy = labelConstraints.gridy;
		comboConstraints.insets = new Insets(4, 5, 0, 5);
		comboConstraints.fill = GridBagConstraints.HORIZONTAL;
		comboConstraints.weightx = 1;
		for (String title: titles) {
			VariableContainer container = map.get(title.toLowerCase());
			if (container == null)
				continue;
			JLabel label = container.getLabel();
			layout.setConstraints(label, labelConstraints);
			layout.setConstraints(container.getComboBox(), comboConstraints);
			panel.add(label);
			panel.add(container.getComboBox());
			labelConstraints.gridy++;
			comboConstraints.gridy++;
		}
		// The returned value is the next free row, which equals the number of rows added.
		return labelConstraints.gridy;
	}

	// adds the empty filler component that pushes everything to the top.
	private void addFiller(JPanel optionalPanel, GridBagLayout layout,
			GridBagConstraints labelConstraints) {

		// The filler spans both columns and takes all spare space in both directions, pushing the
		// rows to the top. Its preferred width keeps the titled border's text from being clipped.
		labelConstraints.gridwidth = 2;
		labelConstraints.weightx = 1;
		labelConstraints.fill = GridBagConstraints.BOTH;
		labelConstraints.weighty = 1;

		JPanel filler = new JPanel();
		filler.setPreferredSize(new Dimension(titleWidth, 20));
		layout.setConstraints(filler, labelConstraints);
		optionalPanel.add(filler);
	}

	/** Listens to changes to combo boxes. */
	private class ComboActionListener implements ActionListener {

		private FieldComboBoxModel comboModel;
		private Object selectedItem;
		private String key;

		/**
		 * Constructor for this listener.
		 * 
		 * @param comboModel -
		 *            The combo box model.
		 * @param key -
		 *            The aesthetic key.
		 */
		ComboActionListener(FieldComboBoxModel comboModel, String key) {
			this.comboModel = comboModel;
			this.key = key;
		}

		/** Called when user assigns a var to an aesthetic from the drop-down */
		public void actionPerformed(ActionEvent e) {

			Object item = comboModel.getSelectedItem();
			// Re-selecting the same item is ignored, so repeated action events do not reassign the
			// aesthetic.
			if (template == null || item == selectedItem)
				return;
			// Only ZoneVariable items or null are passed on. Null clears the aesthetic; any other
			// item type is ignored.
			if (!(item instanceof ZoneVariable) && item != null)
				return;
			template.setAesthetic(key, (ZoneVariable) item);
			selectedItem = item;
		}
	}

	/** This class keeps track of all the widgets for an aesthetic. */
	private class VariableContainer {

		private JLabel label;
		private FieldComboBoxModel comboBoxModel;
		private ComboBoxTemplateField comboBox;
		private boolean isCategorical;
		private StatisticZoneValue count;

		/**
		 * Constructor for this container.
		 * 
		 * @param key -
		 *            the aesthetic key.
		 * @param description -
		 *            The text of the label for the aesthetic.
		 * @param continuous -
		 *            A boolean indication of whether the aesthetic handles
		 *            categorical or continuous variables.
		 * @param defaultMnemonic
		 *            The Mnemonic to be set on the label for accessibility.
		 */
		VariableContainer(String key, String description,
				boolean continuous, char defaultMnemonic) {

			// When the flag is true, setFieldSet applies the categorical filter; otherwise it
			// applies the all-field filter.
			isCategorical = continuous;
			label = new JLabel(description, SwingConstants.LEFT);
			String tooltip = description;
			// A trailing colon is dropped for the tooltip, so "Color:" shows as "Color".
			if (description != null && description.endsWith(":"))
				tooltip = description.substring(0, description.length() - 1);
			label.setToolTipText(tooltip);
			comboBoxModel = new FieldComboBoxModel();
			comboBox = buildComboBox(description, key.toLowerCase(),
					comboBoxModel);
			TemplateHelper.setMnemonicOnLabelForComponent(label, comboBox, key
					+ "Mnemonic", defaultMnemonic, model.getLocale());
			label.setLabelFor(comboBox);
		}

		/**
		 * Sets the field set on the combo box model.
		 * 
		 * @param fieldSet
		 *            The field set.
		 */
		private void setFieldSet(FieldSet fieldSet) {

			// The count variable is fetched afresh on each field-set change and inserted at
			// position 0 when it is absent, so it is always offered first.
			count = TemplateModel.getCountZoneVariable();
			FieldSet filterFieldSet = fieldSet;
			if (!fieldSet.contains(count))
				filterFieldSet = fieldSet.insertAtPosition(count, 0);
			comboBoxModel
					.setFieldFilter(isCategorical ? TemplateHelper.getCategoricalFieldFilter()
							: FieldFilter.createAllFieldFilter());
			
			comboBoxModel.setFieldSet(filterFieldSet);
			comboBox.setModel(comboBoxModel);
			TemplateHelper.limitWidth(comboBox, 160);
		
		}

		/**
		 * Builds a combo box.
		 * 
		 * @param description -
		 *            The name of the combo box.
		 * @param key -
		 *            The aesthetic key.
		 * @param model -
		 *            The associated FieldComboBoxModel.
		 * @return A combo box.
		 */
		private ComboBoxTemplateField buildComboBox(String description,
				String key, FieldComboBoxModel model) {
			model.setFieldFilter(FieldFilter.createAllFieldFilter());
			ComboBoxTemplateField cBox = new ComboBoxTemplateField(model, false);
			cBox.setName(description);
			cBox.addActionListener(new ComboActionListener(model, key));
			cBox.setMinimumSize(new Dimension(100, 20));
			return cBox;
		}

		/**
		 * Returns the associated combo box.
		 * 
		 * @return The associated combo box.
		 */
		JComboBox getComboBox() {
			return comboBox;
		}

		/**
		 * Returns the associated label.
		 * 
		 * @return The associated label.
		 */
		JLabel getLabel() {
			return label;
		}
	}

}
