package com.qualara.vis.graphboard.template;

import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.specification.LabelPurposeType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * TitlePanel is contains spssComponents that allow an author to populate
 * custom title information to be inserted into a specification. When title 
 * population is not specifically enabled, components are displayed with a
 * transparent background and are not editable.
 */
public class TitlePanel extends JPanel implements TemplateModelListener {

	private JTextArea titleArea;        // the "title" TextArea
	private JTextArea subTitleArea;     // the "sub-title" TextArea
	private JTextArea footnoteArea;     // the "footnote" TextArea
	private TemplateModel model;        // the containing model
	/**
	 * When true, edits to the text areas are not copied into the template, so loading text
	 * programmatically does not overwrite the template's titles.
	 */
	private boolean isInitializing;     // true while text areas are populated programmatically
	private boolean isUseDefault = true;  // true while default strings are used
	private Color origBgColor;          // nominal background color
	/**
	 * Fully transparent, so read-only text areas in default mode show the panel behind them.
	 */
	private Color bgColor = new Color(0,0,0,0);  // background color

	private JRadioButton defaultTitleButton;
	private JRadioButton userInputButton;
	
	private BuildableTemplate template;  
	private String editableTooltip;
	private String titleTooltip;
	private String subTitleTooltip;
	private String footnoteTooltip;
	
	/**
	 * Constructs a title panel with a specified model.
	 * @param model the TemplateModel of the containing TemplateViewer
	 */
	public TitlePanel(TemplateModel model) {
		this.model = model;
		TitledBorder titled = BorderFactory.createTitledBorder(getInternationalized("titlePanelTitle"));
		CompoundBorder compound = BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(4, 4, 4, 4), titled);
		setBorder(compound);
		build();
		// Builds first so that update() finds the text areas and the radio buttons already
		// created.
		update();
		
		// Registered last, so no model event can reach the panel while it is still partly built.
		model.addTemplateModelListener(this);
	}
	
	
	/**
	 * Builds a set of components containing labels and associated TextArea
	 * components for populating custom title information.
	 */
	private void build() {
		
		// Text getters
		
		titleTooltip = getInternationalized("titleToolTip");
		subTitleTooltip = getInternationalized("subTitleToolTip");
		footnoteTooltip = getInternationalized("footnoteToolTip");
		editableTooltip = getInternationalized("editableTooltip");
		
		// Layout and grid constraints
		GridBagLayout layout  = new GridBagLayout();
		// Every row shares this one constraints object; each helper changes gridx, gridy and
		// weights in place, so the order of the calls below decides where each row lands.
		GridBagConstraints layoutConstraints = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0);
		layoutConstraints.anchor = GridBagConstraints.WEST;
		layoutConstraints.weightx = 0.0;
		layoutConstraints.gridx = 0;
		layoutConstraints.gridy = 0;
		setLayout(layout);
		
		// add default title button panel
		addButtonPanel(layout, layoutConstraints);
				
		// labels and text areas
		layoutConstraints.gridy = 1;  // row
		layoutConstraints.gridwidth = 1;
		// The button panel sits on row 0; each addTextPanel call adds one to gridy, so title,
		// sub-title and footnote land on rows 1 to 3.
		titleArea = addTextPanel(LabelPurposeType.TITLE, "title", titleTooltip,
			"titleMnemonic", 't', layout, layoutConstraints);

		subTitleArea = addTextPanel(LabelPurposeType.SUB_TITLE, "subTitle", subTitleTooltip,
			"subtitleMnemonic", 's', layout, layoutConstraints);
		
		footnoteArea = addTextPanel(LabelPurposeType.FOOTNOTE, "footnote", footnoteTooltip,
			"footnoteMnemonic", 'f', layout, layoutConstraints);
			
		// add an empty row to tighten up the preceding rows
		origBgColor = titleArea.getBackground();
		JPanel gluePanel = new JPanel();
		layoutConstraints.gridx = 0;
		layoutConstraints.gridwidth = 2;
		// The glue row takes all spare vertical space, which keeps the rows above packed at the
		// top.
		layoutConstraints.weighty = 1.0;
		layout.setConstraints(gluePanel, layoutConstraints);
		add(gluePanel);
		add(Box.createVerticalGlue());
	}
	
	/**
	 * Reset state to reflect initial conditions
	 */
	public void reset() {
		// Suppresses template writes while clearAll fires document events; template is also nulled
		// before those events fire.
		isInitializing = true;
		template = null;
		defaultTitleButton.setSelected(true);
		isUseDefault = true;
		clearAll();
		updateTextAreas();
		isInitializing = false;
	}
	
	/**
	 * Adds a button panel with "defaults" and "custom" radio buttons
	 * to the listed layout components (layout and its constraints object).
	 * For validity, only one button can be set to true at any given time.
	 * @param layout the containing layout object
	 * @param layoutConstraints the constraints of the component being added
	 */
	private void addButtonPanel(GridBagLayout layout, GridBagConstraints layoutConstraints) {
		// Spans both columns, so the buttons sit above the label column and the text column.
		layoutConstraints.gridwidth = 2;
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		
		ButtonGroup group = new ButtonGroup();
		// Both buttons are in one ButtonGroup, so selecting one clears the other; the default
		// button starts selected to match isUseDefault = true.
		defaultTitleButton = new JRadioButton(new ToggleAction(true, getInternationalized("defaultTitles")));
		defaultTitleButton.setSelected(true);
		defaultTitleButton.setMnemonic(
			TemplateHelper.getMnemonic("defaultTitleMnemonic", 'd', model.getLocale()));
		group.add(defaultTitleButton);
		userInputButton = new JRadioButton(new ToggleAction(false, getInternationalized("userTitles")));
		userInputButton.setMnemonic(
			TemplateHelper.getMnemonic("userTitleMnemonic", 'c', model.getLocale()));
		group.add(userInputButton);

		buttonPanel.add(Box.createRigidArea(new Dimension(10, 10)));
		buttonPanel.add(defaultTitleButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(10, 20)));
		buttonPanel.add(userInputButton);
		layout.setConstraints(buttonPanel, layoutConstraints);
		add(buttonPanel);		
	}
	
	
	/**
	 * Add a text panel and it's associated label
	 * @param purposeType the LabelPurposeType corresponding to the label
	 * @param labelKey the resource key of the label text
	 * @param tooltip the tooltip of the text area
	 * @param mnemonicKey the resource key of the label mnemonic
	 * @param defaultMnemonic the mnemonic used if none is found for the key
	 * @param layout the containing layout object
	 * @param layoutConstraints the constraints of the component being added
	 * @return the created text area
	 */ 
	private JTextArea addTextPanel(LabelPurposeType purposeType, String labelKey, String tooltip,
			String mnemonicKey, char defaultMnemonic, GridBagLayout layout, GridBagConstraints layoutConstraints) 
	{
		String labelName = getInternationalized(labelKey);
		JPanel labelPanel = new JPanel();

		labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
		JLabel comboLabel = new JLabel(labelName);
		labelPanel.add(comboLabel);
		labelPanel.add(Box.createHorizontalGlue());

		// add label panel and constraints	
		layoutConstraints.gridx = 0;
		layoutConstraints.weightx = 0.0;
		layout.setConstraints(labelPanel, layoutConstraints);		
		add(labelPanel);

		// add text panel and constraints
		JTextArea textArea = new JTextArea();
		// Each area has its own listener tied to its LabelPurposeType, so typing in one area
		// updates only that title.
		TitleDocumentListener docListener = new TitleDocumentListener(purposeType, textArea);
		textArea.getDocument().addDocumentListener(docListener);
		JScrollPane textScrollPane = new JScrollPane(textArea);
		textScrollPane.setPreferredSize(new Dimension(240, 60));
		textScrollPane.setSize(new Dimension(240, 60));
		TemplateHelper.setMnemonicOnLabelForComponent(comboLabel,  textArea, mnemonicKey, defaultMnemonic, model.getLocale());
		layoutConstraints.gridx = 1;
		layoutConstraints.weightx = 0.3;
		layout.setConstraints(textScrollPane, layoutConstraints);
		add(textScrollPane);
		
		textScrollPane.setToolTipText(tooltip);
		textArea.setToolTipText(tooltip);
		// Moves to the next row, so the following addTextPanel call places its label and area one
		// row lower.
		layoutConstraints.gridy++;
		
		return textArea;
	}
	
	
	/**
	 * Synchronizes the template and the text areas with the current
	 * default/custom title state.
	 */
	private void update() {
		if (isUseDefault) {
			// In default mode the text is loaded with isInitializing set, so it is never copied
			// back into the template.
			this.template  = model.getTemplate();
			if (template == null) {
				clearAll();
			}
			
			// populate text areas
			isInitializing = true;
			updateTextAreas();
			isInitializing = false;
		} else {
			
			// populate template title info
			BuildableTemplate temp = model.getTemplate();
			if (temp != null) {
				Map<LabelPurposeType, String> titleMap = temp.getTitleMap();
				// In custom mode the template's titles are rebuilt from the text areas: the map is
				// cleared first, so only the three current texts remain.
				titleMap.clear();
				this.template  = temp;
				setTextInTemplate(LabelPurposeType.TITLE, titleArea);
				setTextInTemplate(LabelPurposeType.SUB_TITLE, subTitleArea);
				setTextInTemplate(LabelPurposeType.FOOTNOTE, footnoteArea);
			} else {
				this.template  = temp;
			}
			updateTextAreas();
		}
		if (template != null)
			template.setUseCustomTitles(!isUseDefault);
		invalidate();
		validate();
		repaint();
	}
	
	/**
	 * Update text areas with current editable tootips.
	 */
	private void updateTextAreas() {
		updateTextArea(titleArea, titleTooltip);
		updateTextArea(subTitleArea, subTitleTooltip);
		updateTextArea(footnoteArea, footnoteTooltip);
	}

	
	/**
	 * Helper method set text in a model when a text area changes
	 */
	private void setTextInTemplate(LabelPurposeType purposeType, JTextArea textArea) {
		// The non-short-circuit & still calls getTemplate-free checks only; with template null,
		// setTitle is skipped either way.
		if (template != null & !isInitializing)
			template.setTitle(purposeType, textArea.getText());
	}
	
	/**
	 * Helper method to update a TextArea. If default titles are used,
	 * it is set to non-editable, its background is set to bgColor and
	 * its tooltip to the editable tooltip. Otherwise, it is made editable,
	 * its background is set to origBgColor and its tooltip to the
	 * specified tooltip.
	 */
	private void updateTextArea(JTextArea textArea, String expandTooltip) {
		textArea.setEditable(!isUseDefault);
		textArea.setEnabled(!isUseDefault);
		textArea.setBackground(isUseDefault ? bgColor : origBgColor);
		if (isUseDefault)
			textArea.setToolTipText(editableTooltip);
		else
			textArea.setToolTipText(expandTooltip);
	}

	
	/**
	 * Helper method to clear the text.
	 */
	private void clearAll() {
		setText(titleArea, null);
		setText(subTitleArea, null);
		setText(footnoteArea, null);
	}
	
	/**
	 * Sets the specified text into the textArea, with null transformed to empty
	 */
	private void setText(JTextArea textArea, String title) {
		textArea.setText(title == null ? "" : title);
	}

	
	//---- Interface Methods --------
	
	/**
	 * Called to notify of a change in a TemplateModel's state. 
	 * @param event the event
	 */
	public void templateModelChanged(TemplateModelEvent event) {
		// Not an else-if: a reset event that also carries TITLES_POPULATED or a template change
		// first resets the panel, then loads it again.
		if (event.isModelReset())
			reset();
		// Titles populated wins over a template change, because update() in custom mode would
		// overwrite the template's titles with the old text.
		if (event.isTitlesPopulated())
			populateFromTemplate();
		else if (event.isSelectedTemplateChanged())
			update();
	}
	
	
	//---- Utility Methods --------
	
	/**
	 * Synchronize the state of panel and template based on the content in
	 * the template.
	 */
	private void populateFromTemplate() {
		template = model.getTemplate();
		if (template == null) {
			clearAll();
			return;
		}
		
		isInitializing = true;
		// The radio buttons are set while isInitializing is true, so selecting them here does not
		// fire template writes through the text listeners.
		isUseDefault = !template.isUseCustomTitles();
		if (isUseDefault)
			defaultTitleButton.setSelected(true);
		else
			userInputButton.setSelected(true);
		clearAll();
		
		// populate text areas
		Map<LabelPurposeType, String> titleMap = template.getTitleMap();
		setText(titleArea, titleMap.get(LabelPurposeType.TITLE));
		setText(subTitleArea, titleMap.get(LabelPurposeType.SUB_TITLE));
		setText(footnoteArea, titleMap.get(LabelPurposeType.FOOTNOTE));
		updateTextAreas();
		isInitializing = false;
	}
	
	
	private String getInternationalized(String key) {
		return ActionInternationalization.getLocalizedMessage(key);
	}
	
	//---- Nested Classes --------
	/**
	 * Action class to toggle radio buttons.
	 */
	private class ToggleAction extends AbstractAction {
	
		boolean isDefault;

		private ToggleAction(boolean isDefault, String title) {
			super(title);
			this.isDefault = isDefault;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Switching back to defaults discards custom titles in the template before update()
			// reloads the text areas.
			isUseDefault = isDefault;
			if (isDefault && template != null)
				template.resetTitles();
			update();
		}
	}
	
	/**
	 * Text change listener to set text into the template model during text editing
	 */
	private class TitleDocumentListener implements DocumentListener {
		JTextArea textArea;
		LabelPurposeType key;

		private TitleDocumentListener(LabelPurposeType key, JTextArea textArea) {
			this.key = key;
			this.textArea = textArea;
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			setTextInTemplate();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			setTextInTemplate();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			setTextInTemplate();
		}
		
		/**
		 * Helper method set text in a model when a text area changes
		 */
		private void setTextInTemplate() {
			// Edits reach the template only when one is attached and the text is not being set
			// programmatically.
			if (template != null & !isInitializing)
				template.setTitle(key, textArea.getText());
		}
	}
}
