/*
 * Builds the editing row for one source variable when a template is extracted: a label with the
 * variable's display label or id, a text field for the template variable name, and a combo
 * choosing categorical, continuous or either. The name field starts from a preference stored under
 * the label. Without one, it starts from a comma-separated description of where the variable is
 * used in the specification. As a TemplateVariable, the row reports the edited name as both id and
 * name, and it derives the measurement flags from the combo selection. An input verifier on the
 * name field keeps the valid flag up to date.
 */
package com.qualara.vis.graphboard.template.templateExtractor;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PositionSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;
import com.qualara.vis.support.xml.LocalizedString;
import com.qualara.vis.template.MultiSlotMethod;
import com.qualara.vis.template.TemplateVariable;
import com.qualara.vis.util.Log;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

final class TemplateExtractorVarItem implements TemplateVariable {
	
	private static final String CATEGORICAL = "categorical";
	private static final String EITHER = "either";
	private static final String CONTINUOUS = "continuous";

	/**
	 * Combo item pairing a fixed key with the localized text shown. mayBeCategorical and
	 * mayBeContinuous read the key, and the combo's default renderer takes the shown text from
	 * toString.
	 */
	private static class Label extends JComponent {
		private String value;
		private String label;

		private Label(String val, String label) {
			this.value = val;
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}

		public String getValue() {
			return value;
		}
	}

	private final JLabel jLabel;
	private final JTextField nameTextField;
	private final JComboBox variableTypeCombo;
	/**
	 * Updated by the name verifier on each successful check; it starts true, so a field that was
	 * never verified counts as valid.
	 */
	private boolean valid = true;

	TemplateExtractorVarItem(SourceVariableSpecification var) {
		Label continuousLabel = new Label(CONTINUOUS, getInternationalizedString(CONTINUOUS));
		Label eitherLabel = new Label(EITHER, getInternationalizedString(EITHER));
		Label categoricalLabel = new Label(CATEGORICAL, getInternationalizedString(CATEGORICAL));
		String label = ActionHelper.getLabel(var);
		
		if(label == null) {
			label = var.getId();
		}
		jLabel = new JLabel(label);

		jLabel.setHorizontalAlignment(SwingConstants.LEADING);
		jLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		jLabel.setToolTipText(TemplateExtractorInternationalization.getLocalizedMessage(TemplateExtractorInternationalization.VARIABLE_NAME_TOOLTIP));

		// A preference stored for this label wins over the computed description, though
		// buildDescription is still evaluated as the default argument.
		nameTextField = new JTextField(TemplateExtractorPreferences.getString("description-for-variable-" + jLabel.getText(), buildDescription(var)));
		nameTextField.setHorizontalAlignment(SwingConstants.LEADING);
		nameTextField.setFont(jLabel.getFont().deriveFont(Font.ITALIC));
		nameTextField.setToolTipText(TemplateExtractorInternationalization.getLocalizedMessage(TemplateExtractorInternationalization.VARIABLE_LABEL_TOOLTIP));
		// Two stored flags per label record the type choice; only both true together is read as
		// either.
		boolean katStored = TemplateExtractorPreferences.getBoolean("categorical-for-variable-" + jLabel.getText(), false);		
		boolean kftStored = TemplateExtractorPreferences.getBoolean("continuous-for-variable-" + jLabel.getText(), false);
		
		// both stored means "either"
		int index = (katStored && kftStored)? 1 : 0;


		// getCategorical may be true, false or null. True offers categorical or either, false
		// offers continuous or either, and null offers all three. In the two-item lists, a single
		// stored flag selects the first item.
		if (Boolean.TRUE.equals(var.getCategorical())) {
			variableTypeCombo = new JComboBox<>(new Object[] { categoricalLabel, eitherLabel });
			variableTypeCombo.setSelectedIndex(index);
		} else if (Boolean.FALSE.equals(var.getCategorical())) {
			variableTypeCombo = new JComboBox<>(new Object[] { continuousLabel, eitherLabel });
			variableTypeCombo.setSelectedIndex(index);
		} else {
			variableTypeCombo = new JComboBox<>(new Object[] { categoricalLabel, continuousLabel, eitherLabel });
			// Maps to the three-item order: either becomes 2, a stored continuous flag alone gives
			// 1, otherwise 0. For example, katStored false and kftStored true gives index 0 first,
			// then 1, which selects continuous.
			index = (index == 1)? 2 : (kftStored ? 1 : 0);
			variableTypeCombo.setSelectedIndex(index);		}

		setComboxTooltip();
		variableTypeCombo.addItemListener(new TooltipSettingListener());

		// Gives the text field and the combo the same preferred height, the larger of the two, so
		// they line up in one row.
		Dimension dim1 = nameTextField.getPreferredSize();
		Dimension dim2 = variableTypeCombo.getPreferredSize();
		int height = Math.max(dim1.height, dim2.height);
		nameTextField.setPreferredSize(new Dimension(dim1.width, height));
		variableTypeCombo.setPreferredSize(new Dimension(dim2.width, height));

		nameTextField.setInputVerifier(new UserNameVerifier());
	}

	@Override
	public LocalizedString getDescription() {
		return new LocalizedString();
	}

	@Override
	public LocalizedString getLocalizedName() {
		LocalizedString lName = new LocalizedString();
		lName.add(this.getName(), Locale.getDefault().getLanguage());
		return lName;
	}

	public boolean isValid() {
		return valid;
	}

	private class UserNameVerifier extends InputVerifier {

		@Override
		public boolean verify(final JComponent input) {
			final String name = ((JTextComponent) input).getText();
			try {
				valid = isAllowed(name);
				return valid;
			} catch (Exception ex) {
				// Any exception counts as a rejection but leaves valid at its previous value.
				return false;
			}
		}

		/**
		 * Tests the prepared name, trimmed and with spaces turned into underscores, so "my var" is
		 * checked as "my_var". The name must be non-empty, a Java identifier, not panelacross or
		 * paneldown, and free of the listed characters.
		 */
		private boolean isAllowed(String name) {
			name = prepareText(name);
			if ("panelacross".equals(name) || "paneldown".equals(name)) {
				return false;
			}

			char[] chars = name.toCharArray();

			if (chars.length < 1) {
				return false;
			}

			if (!Character.isJavaIdentifierStart(name.charAt(0))) {
				return false;
			}

			for (int i = 1; i < chars.length; i++) {
				if (!Character.isJavaIdentifierPart(chars[i])) {
					return false;
				}
			}

			char[] blacklist = { '*', '(', ')', '/', '+', '{', '}', '[', ']' };
			for (char ch : blacklist) {
				if (name.indexOf(ch) > -1) {
					return false;
				}
			}

			return true;
		}

		@Override
		public boolean shouldYieldFocus(final JComponent input) {
			// Beeps when verification fails and focus stays in the field.
			final boolean result = super.shouldYieldFocus(input);
			if (!result) {
				Toolkit.getDefaultToolkit().beep();
			}
			return result;
		}
	}

	private class TooltipSettingListener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			setComboxTooltip();
		}
	}

	/**
	 * Describes where the variable is referenced. First come the first elements using it on x, y
	 * and z, then aesthetic, position and faceting roles in first-seen order without duplicates,
	 * with element number suffixes. If the x key's text were "X" and a color aesthetic on the
	 * second element had type text "Color", the result would be "X,Color1". When no reference is
	 * found, the unlocalized position type is used.
	 */
	private String buildDescription(SourceVariableSpecification vs) {
		StringBuilder desc = new StringBuilder();
		String xAxis = null;
		String yAxis = null;
		String zAxis = null;
		Set<String> others = new LinkedHashSet<String>();

		for (Specification spec : vs.getTop().getReferencesTo(vs.getId())) {
			if (spec instanceof ElementSpecification) {
				ElementSpecification eSpec = (ElementSpecification) spec;
				String idSuffix = getSuffix(eSpec);
				if (eSpec.getX() == vs && xAxis == null) {
					xAxis = getInternationalizedString(TemplateExtractorInternationalization.X_DIMENSION) + idSuffix;
				}
				if (eSpec.getY() == vs && yAxis == null) {
					yAxis = getInternationalizedString(TemplateExtractorInternationalization.Y_DIMENSION) + idSuffix;
				}
				if (eSpec.getZ() == vs && zAxis == null) {
					zAxis = getInternationalizedString(TemplateExtractorInternationalization.Z_DIMENSION) + idSuffix;
				}
			} else if (spec instanceof AestheticSpecification) {
				String idSuffix = "";
				AestheticSpecification asSpec = (AestheticSpecification) spec;
				if (asSpec.getParent() instanceof ElementSpecification) {
					idSuffix = getSuffix((ElementSpecification) asSpec.getParent());
				}
				others.add(getInternationalizedString(asSpec.getIdType()) + idSuffix);
			} else if (spec instanceof PositionSpecification) {
				String idSuffix = "";
				PositionSpecification psSpec = (PositionSpecification) spec;
				if (psSpec.getParent() instanceof ElementSpecification) {
					idSuffix = getSuffix((ElementSpecification) psSpec.getParent());
				}
				others.add(getInternationalizedString(psSpec.getIdType()) + idSuffix);
			} else if (spec instanceof VariableReferenceSpecification) {
				Specification af = spec.findAncestorOfType(FacetingSpecification.class);
				if (af != null) {
					others.add(getInternationalizedString(af.getIdType()));
				}
			}

		}

		if (others.size() == 0 && xAxis == null && yAxis == null && zAxis == null) {
			others.add(new PositionSpecification().getIdType());
		}

		String[] axes = new String[] { xAxis, yAxis, zAxis };
		for (String item : axes) {
			if (item != null) {
				// Each item is preceded by a comma, and the leading comma is removed afterwards,
				// which leaves a comma-separated list.
				desc.append(',');
				desc.append(item);
			}
		}
		for (String item : others) {
			desc.append(',');
			desc.append(item);
		}

		if (desc.length() > 0) {
			desc.deleteCharAt(0);
		}

		return desc.toString();
	}

	/**
	 * Logs and returns null for a missing key instead of throwing.
	 */
	private String getInternationalizedString(String key) {
		String internationalized = null;
		try {
			internationalized = TemplateExtractorInternationalization.getLocalizedMessage(key);
		} catch (MissingResourceException mre) {
			Log.warning("Missing resource value in extractorUiBundle.properties for " + mre.getKey());
		}
		return internationalized;
	}

	/**
	 * Numbers an element by its index among its graph's elements and leaves the first one
	 * unnumbered: with three elements, the second gets "1" and the third "2". The parent must be a
	 * GraphSpecification, and an element missing from its parent's list throws
	 * IllegalStateException.
	 */
	private String getSuffix(ElementSpecification spec) {
		ElementSpecification[] elements = ((GraphSpecification) spec.getParent()).getElementSpecifications();
		String id;
		if (elements.length == 1 || elements[0] == spec) {
			// a single element or the first element gets no number suffix
			id = "";
		} else {
			int i = 1;
			for (; i < elements.length; i++) {
				if (elements[i] == spec) {
					break;
				}
			}
			if (i == elements.length) {
				throw new IllegalStateException("Element not a child of its parent");
			}
			id = Integer.toString(i);
		}
		return id;
	}

	public String getId() {
		return this.getName();
	}

	public String getName() {
		return prepareText(nameTextField.getText());
	}

	private String prepareText(String name) {
		name = name.trim();
		name = name.replace(" ", "_");
		return name;
	}

	/**
	 * Either leaves both flags true; only an explicit continuous selection rules out categorical,
	 * and only categorical rules out continuous.
	 */
	public boolean mayBeCategorical() {
		return !CONTINUOUS.equals(((Label) variableTypeCombo.getSelectedItem()).getValue());
	}

	public boolean mayBeContinuous() {
		return !CATEGORICAL.equals(((Label) variableTypeCombo.getSelectedItem()).getValue());
	}

	public MultiSlotMethod getMultiMethod() {
		return null;
	}

	public MeasurementLevel getMinimumMeasurementLevel() {
		return null;
	}

	public JLabel getLabel() {
		return jLabel;
	}

	public JTextField getNameTextField() {
		return nameTextField;
	}

	public JComboBox getVariableTypeCombo() {
		return variableTypeCombo;
	}
	/**
	 * Shows the selected item's localized text as the tooltip; TooltipSettingListener runs this
	 * again on each item event.
	 */
	private void setComboxTooltip() {
		Label cSelect = (Label) variableTypeCombo.getSelectedItem();
		variableTypeCombo.setToolTipText(cSelect.toString());

	}
}
