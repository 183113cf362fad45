/*
 * Offers three combo boxes that assign fields to the panel across, panel down and animation roles
 * of the template selected in the shared TemplateModel. The panel registers as a model listener
 * when constructed, but its widgets are only built on the first field-set change, after which each
 * field-set change reapplies filters and field sets and then resynchronises the selections. A
 * template change or model reset copies the template's aesthetic map into the three combo models
 * and enables the boxes according to the template's permission and its faceting structure. User
 * choices go back through the inner listener into setAesthetic on the template held in the outer
 * field, which both the panel and its listeners read.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.commoncode.fieldchooser.component.FieldSet;
import com.qualara.commoncode.fieldchooser.model.FieldComboBoxModel;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.facet.ExpressionSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.UnitySpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;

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

/**
 * Panel and animation panel group for Graphboard Template.
 */
 
class PanelAndAnimationPanel extends JPanel implements TemplateModelListener {
	
	private ComboBoxTemplateField animateComboBox;
	private FieldComboBoxModel panelAcrossModel, panelDownModel, animateModel;
	private ComboBoxTemplateField panelAcrossComboBox, panelDownComboBox;
	private TemplateModel model;
	private BuildableTemplate template;
	/**
	 * Guards the lazy build so build runs only once, on the first call to setFieldSet.
	 */
	private boolean isBuilt;

	/**
	 * Constructor for this panel.
	 * 
	 * @param model -
	 *            The main model of the Template GUI.
	 */
	public PanelAndAnimationPanel(TemplateModel model) {
		this.model = model;
		// Events can arrive before build has run; selectedTemplateChanged returns early while the
		// combo models are still null.
		model.addTemplateModelListener(this);
	}

	/** Builds this panel. */
	private void build() {

		// Reads the model's current field set; setFieldSet reapplies filters and field sets right
		// after build returns, so these values are soon replaced.
		FieldSet fieldSet = model.getFieldSet();
		panelAcrossModel = new FieldComboBoxModel();
		panelAcrossModel.setFieldFilter(TemplateHelper
				.getCategoricalFieldFilter());
		panelAcrossModel.setFieldSet(fieldSet);
		panelDownModel = new FieldComboBoxModel();
		panelDownModel.setFieldFilter(TemplateHelper
				.getCategoricalFieldFilter());
		panelDownModel.setFieldSet(fieldSet);
		animateModel = new FieldComboBoxModel();
		// Animation accepts any field that is neither multi-response nor a statistic, while the
		// two panel roles accept only categorical fields.
		animateModel.setFieldFilter(TemplateHelper
				.getNonMrAndNonStatisticFieldFilter());
		animateModel.setFieldSet(fieldSet);
		// The first argument becomes the component name; the second is the aesthetic key that the
		// listener passes to setAesthetic, and it must match the keys read back in
		// selectedTemplateChanged.
		panelAcrossComboBox = buildComboBox("panel_Across",
				"panelacross", panelAcrossModel);
		panelDownComboBox = buildComboBox("panel_Down", "paneldown",
				panelDownModel);
		animateComboBox = buildComboBox("animation", "animate",
				animateModel);

		String panelAndAnimationTitle = TemplateInternationalization
				.getLocalizedString("panel_And_Animation");
		String panelAcross = TemplateInternationalization
				.getLocalizedString("panel_Across");
		String panelDown = TemplateInternationalization
				.getLocalizedString("panel_Down");
		String animation = TemplateInternationalization
				.getLocalizedString("animation");

		setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder(panelAndAnimationTitle), BorderFactory
				.createEmptyBorder(0, 3, 3, 3)));

		// labels

		JLabel panelAcrossLabel = new JLabel(panelAcross);
		JLabel panelDownLabel = new JLabel(panelDown);
		JLabel animationLabel = new JLabel(animation);

		// some mnemonics.
		TemplateHelper.setMnemonicOnLabelForComponent(panelAcrossLabel,
				panelAcrossComboBox, "panelAcrossMnemonic", 'p', model
						.getLocale());
		TemplateHelper.setMnemonicOnLabelForComponent(panelDownLabel,
				panelDownComboBox, "panelDownMnemonic", 'd', model.getLocale());
		TemplateHelper.setMnemonicOnLabelForComponent(animationLabel,
				animateComboBox, "animateMnemonic", 'n', model.getLocale());

		panelAcrossLabel.setHorizontalAlignment(SwingConstants.LEFT);
		panelDownLabel.setHorizontalAlignment(SwingConstants.LEFT);
		animationLabel.setHorizontalAlignment(SwingConstants.LEFT);

		// panel layout.
		GridBagLayout panelLayout = new GridBagLayout();

		setLayout(panelLayout);

		// begin adding components to panel.

		// layout constraints
		GridBagConstraints constraints = new GridBagConstraints(0, 0, 1, 1,
				0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(1, 0, 1, 0), 0, 0);
		// Overrides the CENTER anchor given in the constructor call, so labels and boxes sit at
		// the left of their cells.
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 0;

		// Across Label
		constraints.gridx = 0;
		constraints.gridy = 0;
		panelLayout.setConstraints(panelAcrossLabel, constraints);
		add(panelAcrossLabel);

		// across combo
		constraints.weightx = .2;
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.insets = new Insets(4, 5, 0, 5);
		panelLayout.setConstraints(panelAcrossComboBox, constraints);
		add(panelAcrossComboBox);

		// down label
		constraints.gridx = 2;
		constraints.gridy = 0;
		// The down label gets the largest share of spare width (.5 against .2 for each box and 0
		// for the first label); right alignment keeps its text beside the down combo.
		constraints.weightx = .5;
		constraints.insets = new Insets(1, 0, 1, 0);
		panelDownLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		panelLayout.setConstraints(panelDownLabel, constraints);
		add(panelDownLabel);

		// down combo
		constraints.gridx = 3;
		constraints.gridy = 0;
		constraints.weightx = .2;
		constraints.insets = new Insets(4, 5, 0, 5);
		panelLayout.setConstraints(panelDownComboBox, constraints);
		add(animateComboBox);

		// animate label
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.weightx = 0;
		constraints.insets = new Insets(1, 0, 1, 0);
		panelLayout.setConstraints(animationLabel, constraints);
		add(animationLabel);

		// animate combo
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.weightx = .2;
		constraints.insets = new Insets(4, 5, 0, 5);
		panelLayout.setConstraints(animateComboBox, constraints);
		add(panelDownComboBox);

		isBuilt = true;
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
		model.setFieldFilter(TemplateHelper.getCategoricalFieldFilter());
		ComboBoxTemplateField cBox = new ComboBoxTemplateField(model, false);
		cBox.setName(description);
		TemplateHelper.limitWidth(cBox, 160);
		// Each box gets its own listener, which remembers the last item it applied.
		cBox.addActionListener(new ComboActionListener(key, model));
		return cBox;
	}

	/**
	 * Sets the list of fields.
	 * 
	 * @param fieldSet
	 *            A FieldSet.
	 */
	private void setFieldSet(FieldSet fieldSet) {

		if (!isBuilt)
			build();
		// The boolean picks the categorical filter for the two panel boxes and the non-MR,
		// non-statistic filter for animation.
		setFieldSet(panelAcrossComboBox, panelAcrossModel, fieldSet, true);
		setFieldSet(panelDownComboBox, panelDownModel, fieldSet, true);
		setFieldSet(animateComboBox, animateModel, fieldSet, false);
		// The combo models were just refilled, so the template's current assignments are applied
		// again to the new contents.
		selectedTemplateChanged();
	}

	/**
	 * Sets the list of fields on a particular combo box.
	 * 
	 * @param comboBox
	 *            An original combo box.
	 * @param model
	 *            The combo box model.
	 * @param fieldSet
	 *            A FieldSet.
	 * @param isCategorical
	 *            A boolean indication of whether the model handles categorical
	 *            or continuous variables.
	 */
	private void setFieldSet(ComboBoxTemplateField comboBox,
			FieldComboBoxModel model, FieldSet fieldSet, boolean isCategorical) {

		model
				.setFieldFilter(isCategorical ? TemplateHelper
						.getCategoricalFieldFilter() : TemplateHelper
						.getNonMrAndNonStatisticFieldFilter());
		model.setFieldSet(fieldSet);
		comboBox.setModel(model);
	}

	/** Listens to changes to the template model. */
	public void templateModelChanged(TemplateModelEvent event) {

		// The field set is handled before the selection so the combos already hold the new fields
		// when selections are applied to them.
		if (event.isFieldSetChanged())
			setFieldSet(model.getFieldSet());
		if (event.isSelectedTemplateChanged() || event.isModelReset())
			selectedTemplateChanged();
	}

	private void selectedTemplateChanged() {

		// The template is stored before the early return, so the combo listeners see the current
		// template even before build has run.
		template = model.getSelectedTemplate();
		if (panelAcrossModel == null || panelDownModel == null || model == null)
			return;
		if (template != null && template.isPanelAndAnimationPermitted()) {
			Map map = template.getAestheticMap();
			// A key missing from the aesthetic map yields null, which clears that box.
			panelAcrossModel.setSelectedItem(map.get("panelacross"));
			panelDownModel.setSelectedItem(map.get("paneldown"));
			animateModel.setSelectedItem(map.get("animate"));
			animateComboBox.setEnabled(true);
			// Animation is always enabled for a permitted template; the two panel boxes also
			// depend on the faceting checks below.
			panelAcrossComboBox.setEnabled(mayPanelAcross());
			panelDownComboBox.setEnabled(mayPanelDown());

		} else {
			panelAcrossModel.setSelectedItem(null);
			panelDownModel.setSelectedItem(null);
			animateModel.setSelectedItem(null);
			panelAcrossComboBox.setEnabled(false);
			panelDownComboBox.setEnabled(false);
			animateComboBox.setEnabled(false);
		}
	}

	private boolean mayPanelDown() {
		// A box that already holds an assignment stays enabled, so the user can still change or
		// clear it.
		if (template.getAestheticMap().get("paneldown") != null)
			return true;
		try {
			// A specification tree is built from the template; a VisualizationException while
			// building it disables the box.
			Specification tree = template.getTemplate()
					.makeSpecification(
							null);
			FacetingSpecification[] facspecs = tree
					.findDescendantsOfType(FacetingSpecification.class);
			// With no faceting node in the tree, paneling down is allowed.
			if (facspecs.length < 1)
				return true;
			for (FacetingSpecification spec : facspecs) {
				// Every faceting expression must be a plain variable reference; for example, two
				// facets that both reference variables give true, but one facet with any other
				// expression gives false.
				if (!(spec.getExpressionChild() instanceof VariableReferenceSpecification))
					return false;
			}
			return true;
		} catch (VisualizationException ve) {
			return false;
		}
	}

	private boolean mayPanelAcross() {
		if (template.getAestheticMap().get("panelacross") != null)
			return true;
		try {
			Specification tree = template.getTemplate()
					.makeSpecification(
							null);
			FacetingSpecification[] facspecs = tree
					.findDescendantsOfType(FacetingSpecification.class);
			if (facspecs.length < 1)
				return true;
			for (FacetingSpecification spec : facspecs) {
				Specification child = spec.getExpressionChild();
				// Paneling across needs each faceting child to be an ExpressionSpecification whose
				// first operand is a UnitySpecification; any other shape returns false.
				if (!(child instanceof ExpressionSpecification))
					return false;
				if (!(((ExpressionSpecification) child).getOperands()[0] instanceof UnitySpecification))
					return false;
			}
			return true;
		} catch (VisualizationException ve) {
			return false;
		}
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
		 *            The key of the panel.
		 */
		ComboActionListener(String key, FieldComboBoxModel comboModel) {
			this.key = key;
			this.comboModel = comboModel;
		}

		/** Called when user assigns a var to panel across, panel down or animation */
		public void actionPerformed(ActionEvent e) {

			Object item = comboModel.getSelectedItem();
			// Identity comparison: selecting the same object again, or a programmatic set to the
			// item last applied, does not call setAesthetic again.
			if (item == this.selectedItem)
				return;
			if (item != selectedItem)
				if (!(item instanceof ZoneVariable) && item != null)
					return;
			// With no template selected the choice is not recorded, so selectedItem keeps its
			// previous value.
			if (template == null)
				return;
			template.setAesthetic(key, (ZoneVariable) item);
			// Updated only after setAesthetic runs, so a later identical choice is skipped only
			// once it has actually been applied.
			selectedItem = item;
		}
	}
}
