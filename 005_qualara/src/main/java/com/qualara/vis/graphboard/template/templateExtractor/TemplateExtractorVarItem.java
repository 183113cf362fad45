/*
 * Builds one row of the extractor's variable list for a source variable: a label with the
 * variable's display name, a text field holding its template description, and a combo box choosing
 * categorical, continuous or either. The initial description and combo choice come from
 * TemplateExtractorPreferences under keys built from the label text, with the description falling
 * back to one derived from the places in the specification that reference the variable. As a
 * TemplateVariable, it answers getName, getId and the mayBe queries from the current text and
 * selection. A listener keeps the combo tooltip in step with its selection, and an input verifier
 * blocks two reserved names.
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
import com.qualara.vis.template.MultiSlotMethod;
import com.qualara.vis.template.TemplateVariable;
import com.qualara.vis.util.Log;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.LinkedHashSet;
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
	/**
	 * Fixed values stored in each Label and compared by the mayBe methods; they also serve as
	 * bundle keys for the displayed text.
	 */
	private static final String CATEGORICAL = "categorical";
    private static final String EITHER = "either";
    private static final String CONTINUOUS = "continuous";

    private final JLabel jLabel;
	private final JTextField nameTextField;
	private final JComboBox variableTypeCombo;

	/*
	 * A JComponent to carry the value stored in a combo box while displaying a
	 * different String representation.
	 */
	private static class Label extends JComponent {

        /**
         * value is the fixed string compared by mayBeCategorical and mayBeContinuous, while label
         * is the localized text the combo shows, because the default combo renderer displays an
         * item's toString.
         */
        private String value;
		private String label;

		private Label(String value, String label) {
            this.value = value;
			this.label = label;
		}

		public String toString() {
			return label;
		}

        public String getValue() {
            return value;
        }
	}

	TemplateExtractorVarItem(SourceVariableSpecification vspec) {
		// the items to be displayed in the variableTypeCombo
        Label continuousLabel = new Label(CONTINUOUS, getInternationalizedString(CONTINUOUS));
		Label eitherLabel = new Label(EITHER, getInternationalizedString(EITHER));
		Label categoricalLabel = new Label(CATEGORICAL, getInternationalizedString(CATEGORICAL));

		boolean initialContinuous = false; // previously specified setting for variable, initially set to false
		boolean initialCategorical = false; // previously specified setting for variable, initially set to false

        // Falls back to the specification id when ActionHelper gives no label; the resulting text
        // is also the suffix of every preference key read below, so variables with the same label
        // share stored settings.
        String label = ActionHelper.getLabel(vspec);

		if (label == null) {
			label = vspec.getId();
		}

		jLabel = new JLabel(label);
		jLabel.setHorizontalAlignment(SwingConstants.LEADING);
		jLabel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		jLabel.setToolTipText(
				TemplateExtractorInternationalization.UiBundle.getString(TemplateExtractorInternationalization.VARIABLE_NAME_TOOLTIP));
		
		// get previously specified description (if any) for existing variables and store
		nameTextField = new JTextField(TemplateExtractorPreferences.getString("description-for-variable-" + jLabel.getText(),buildDescription(vspec)));
		nameTextField.setHorizontalAlignment(SwingConstants.LEADING);
		nameTextField.setFont(jLabel.getFont().deriveFont(Font.ITALIC));
		nameTextField.setToolTipText(
				TemplateExtractorInternationalization.UiBundle.getString(TemplateExtractorInternationalization.VARIABLE_LABEL_TOOLTIP));
		
		// get previous setting (if any) for existing variables and set continuous & categorical if they have been specified
		initialContinuous = TemplateExtractorPreferences.getBoolean("continuous-for-variable-" + jLabel.getText(), false);
		initialCategorical = TemplateExtractorPreferences.getBoolean("categorical-for-variable-" + jLabel.getText(), false);
		
		// get default index for combo based on if variable has been previously specified as categorical & continuous
		int index = (initialContinuous && initialCategorical) ? 1 : 0;
		
		// In the two-item lists index 1 is "either" and is chosen only when both stored flags are
		// true; otherwise index 0, the type matching the specification's own categorical flag, is
		// selected.
		if (Boolean.TRUE.equals(vspec.getCategorical())) {
			// add to variableTypeCombo the items selected from previous setting (if any)
			variableTypeCombo = new JComboBox(new Object[] {
					categoricalLabel,
					eitherLabel, 
					});
			variableTypeCombo.setSelectedIndex(index);
			
		} else if (Boolean.FALSE.equals(vspec.getCategorical())) {
			// add to variableTypeCombo the items selected from previous setting (if any)
			variableTypeCombo = new JComboBox(new Object[] {
				continuousLabel,
				eitherLabel
			});
			variableTypeCombo.setSelectedIndex(index);
			
		} else {
			// addthe items selected from  previous setting (if any)  
			variableTypeCombo = new JComboBox(new Object[] {
				categoricalLabel,
				continuousLabel,
				eitherLabel
			});
			// With no categorical flag on the specification, both stored flags select 2 (either),
			// continuous alone selects 1, and any other combination, including categorical alone,
			// selects 0 (categorical).
			index = initialContinuous ? 1 : 0;
			variableTypeCombo.setSelectedIndex(initialContinuous && initialCategorical ? 2 : index);
			
		}
		
		// Sets the tooltip for the initial selection now, because the listener added next reacts
		// only to later selection changes.
		setComboxTooltip();
		variableTypeCombo.addItemListener(new TooltipSettingListener());
		// Gives the text field and combo the taller of their two preferred heights so they line up
		// in a row, keeping each one's own width.
		Dimension dim = nameTextField.getPreferredSize();
		Dimension comboDim = variableTypeCombo.getPreferredSize();
		int height = Math.max(dim.height, comboDim.height);
		nameTextField.setPreferredSize(new Dimension(dim.width, height));
		variableTypeCombo.setPreferredSize(new Dimension(comboDim.width, height));
		nameTextField.setInputVerifier(new UserNameVerifier());
	}
	
	/**
	 * Gathers the roles in which this variable is referenced: the first x, y and z element slot
	 * found for each axis, then aesthetic, position and faceting roles in first-seen order with
	 * duplicates dropped by the LinkedHashSet. Parts are joined with commas, axes first; a
	 * variable used only on the y axis of the second of two elements gives the localized y text
	 * followed by "1".
	 */
	private String buildDescription(SourceVariableSpecification vspec ) {

        StringBuilder description = new StringBuilder();

		String[] xyz = new String[3];
		Set<String> otherDescriptions = new LinkedHashSet<String>();
		
		Specification top = vspec.getTop();
		Specification[] refs = top.getReferencesTo(vspec.getId());
		
		for (Specification spec : refs) {
			String sub;

			if (spec instanceof ElementSpecification) {
				ElementSpecification ele = (ElementSpecification)spec;
				sub = getSuffix(ele);
				
				// Identity comparison: the element slot must hold this very specification object.
				if (ele.getX() == vspec && xyz[0] == null) {
					xyz[0] = getInternationalizedString(TemplateExtractorInternationalization.X_DIMENSION) + sub;
				}

				if (ele.getY() == vspec && xyz[1] == null) {                    
					xyz[1] = getInternationalizedString(TemplateExtractorInternationalization.Y_DIMENSION) + sub;
				}

				if (ele.getZ() == vspec && xyz[2] == null) {
					xyz[2] = getInternationalizedString(TemplateExtractorInternationalization.Z_DIMENSION) + sub;
				}
				
			} else if (spec instanceof AestheticSpecification) {
				Specification parent = spec.getParent();
				sub = "";
				if (parent instanceof ElementSpecification) {
					sub = getSuffix((ElementSpecification)parent);
				}

				otherDescriptions.add(getInternationalizedString(spec.getIdType()) + sub);
				
			} else if (spec instanceof PositionSpecification) {
				Specification parent = spec.getParent();
				sub = "";
				
				if (parent instanceof ElementSpecification) {
					sub = getSuffix((ElementSpecification)parent);
				}
				
				otherDescriptions.add(getInternationalizedString(spec.getIdType()) + sub);
				
			} else if (spec instanceof VariableReferenceSpecification) {
				// A reference inside faceting is described by the enclosing faceting
				// specification's type; a reference with no faceting ancestor adds nothing.
				Specification parent = spec.findAncestorOfType(FacetingSpecification.class);
				
				if (parent != null) {
					otherDescriptions.add(getInternationalizedString(parent.getIdType()));					
				}			
			}
		}
		
		// When nothing references the variable, the position type id is added as it is, without a
		// bundle lookup, so the description still names a role.
		if (otherDescriptions.size() == 0 && xyz[0] == null && xyz [1] == null && xyz[2] == null) {
			otherDescriptions.add(new PositionSpecification().getIdType());
		}
		
		for (String element : xyz) {
			if (element != null) {
				description.append(',').append(element);
			}
		}

		for (String element : otherDescriptions) {
			description.append(',').append(element);
		}
		
		// Every part was written with a leading comma, so only the first one is removed; with no
		// parts the result is the empty string.
		if (description.length() > 0) {
			description.deleteCharAt(0);
		}
		
		return description.toString();
	}
	
	/**
	 * Returns "" when the parent graph has one element or ele is its first element, otherwise
	 * ele's index as text, so the third of three elements gives "2". The parent must be a
	 * GraphSpecification for the cast, and an element missing from its parent's list raises
	 * IllegalStateException.
	 */
	private String getSuffix(ElementSpecification ele) {
		ElementSpecification[] eles = ((GraphSpecification)ele.getParent()).getElementSpecifications();
		String sub = "";
		
		if (eles.length != 1) {
			if (eles[0] == ele) {
				sub = "";
				
			} else {
				sub = null;
				
				for (int i = 1; i < eles.length; i++) {
					
					if (eles[i] == ele) {
						sub = Integer.toString(i);
						break;
					}
				}
				
				if (sub == null) {
					throw new IllegalStateException("Element not a child of its parent");
				}
			}
		}
		return sub;
	}
	
	/**
	 * A missing key is logged and yields null, which callers then concatenate or display.
	 */
	private String getInternationalizedString(String key) {
		String value = null;

        try {
            value = TemplateExtractorInternationalization.UiBundle.getString(key);
        } catch (MissingResourceException e) {
            Log.warning("Missing resource value in extractorUiBundle.properties for " + e.getKey());
        }

		return value;
	}

	public String getId() {
		return getName();
	}
	public String getName() {
		return nameTextField.getText();	
	}
	
	/**
	 * Only an explicit continuous selection rules out categorical; either leaves both possible,
	 * and mayBeContinuous mirrors this for categorical.
	 */
	public boolean mayBeCategorical() {
	    return !CONTINUOUS.equals(((Label)variableTypeCombo.getSelectedItem()).getValue());
	}
	
	public boolean mayBeContinuous() {
		return !CATEGORICAL.equals(((Label)variableTypeCombo.getSelectedItem()).getValue());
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
	
	private void setComboxTooltip() {
        Label selectedItem = (Label)variableTypeCombo.getSelectedItem();
		variableTypeCombo.setToolTipText(selectedItem.toString());
	}
	
	private class TooltipSettingListener implements ItemListener {

		public void itemStateChanged(ItemEvent ie) {
			setComboxTooltip();
		}
	}

	/**
	 * Rejects a name that, after trimming, equals panelAcross or panelDown; any exception while
	 * checking, such as a non-text component, also counts as rejection.
	 */
	private class UserNameVerifier extends InputVerifier {

        @Override
		public boolean verify(JComponent input) {
			boolean result = false;
			String text = ((JTextComponent) input).getText();
			try {
				result = isAllowed(text);
			} catch (Exception e) {
				result = false;
			}

			return result;
		}

		private boolean isAllowed(String name) {
			name = name.trim();
			
			return !"panelAcross".equals(name) && !"panelDown".equals(name);
		}

        @Override
		public boolean shouldYieldFocus(JComponent input) {
			// The inherited shouldYieldFocus consults verify, so a rejected name keeps focus in
			// the field, and the beep signals why focus did not move.
			boolean result = super.shouldYieldFocus(input);
			if (result == false) {
				Toolkit.getDefaultToolkit().beep();
			}

			return result;
		}
	}
}
