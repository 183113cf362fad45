/*
 * Lets the user edit the number format (prefix, suffix, digit limits, scientific notation,
 * scaling, grouping, negatives in parentheses) of whatever chart item was hit: axis major ticks, a
 * labeling, or a variable. updateFromModel resolves the hit to a format owner, records its current
 * format and loads the widgets while isUpdating is set. Widget events then call apply, which
 * builds an edited clone through makeSpec and submits a SetFormatAction only when it differs from
 * the recorded format. Formats that have a date/time base format are not offered, because isTarget
 * rejects them.
 */
package com.qualara.vis.graphboard.property;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.UISkin;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.ScientificType;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * The FormatPropertyPane changes the numeric format for an axis tick-labels or
 * a variable.
 *
 * Encapsulates a FormatSpecification.  It can edit labeling, tick formats, and variable formats.
 *
 */
public class FormatPropertyPane extends PropertyPane implements FocusListener,
		ActionListener {
	private static final String HELP_ID = "graphboard_editing_numberformat";

	/**
	 * Set only while updateFromModel writes into the widgets; combo box selection changes fire
	 * actionPerformed, and without this guard each one would apply a half-loaded format.
	 */
	protected boolean isUpdating;

	/**
	 * The item whose format is being edited, resolved by getApplicableTarget; apply and makeSpec
	 * rely on updateFromModel having set it first.
	 */
	protected Specification formatOwner;

	/**
	 * The format shown when the pane was last loaded, used as the baseline so that apply can skip
	 * submitting an action when nothing changed.
	 */
	protected FormatSpecification currentSpec;

	// Widgets
	private JTextField prefixField;
	private JTextField suffixField;
	private JComboBox minIntDigits;
	private JComboBox maxIntDigits;
	private JComboBox minFractionDigits;
	private JComboBox maxFractionDigits;
	private JCheckBox negativesAsParentheses;
	private JCheckBox useGrouping;
	private JComboBox scientific;
	private JTextField scalingFactor;

	public FormatPropertyPane(Graphboard graphboard) {
		super("format", graphboard);
		setHelpId(HELP_ID);
	}

	protected FormatPropertyPane(String name, Graphboard board) {
		super(name, board);
	}

	public void actionPerformed(ActionEvent event) {
		if (!isUpdating) {
			apply();
		}
	}

	public void focusGained(FocusEvent event) {
	}

	public void focusLost(FocusEvent event) {
		if (!isUpdating) {
			apply();
		}
	}

	// Apply the edits to the graphboard
	protected void apply() {
		// Any failure, including the IllegalStateException from getFormatForItem for an
		// unsupported owner, goes to the graphboard error handler rather than escaping the Swing
		// listener.
		try {
			FormatSpecification format = makeSpec(formatOwner);
			if (!currentSpec.equivalent(format)) { // some change occured
				graphboard.getModel().apply(new SetFormatAction(formatOwner, format));
			}
		} catch (Exception e) {
			graphboard.getErrorHandler().handleThrowable(e);
		}
	}

	// This creates a new spec, based on the selected formatOwner
	protected FormatSpecification makeSpec(Specification owner) {
		// The clone may come from a live child of the model or from a freshly derived format, so
		// edits here never touch the model until the action is applied.
		FormatSpecification spec = (FormatSpecification) getFormatForItem(owner).clone();// don't edit existing spec directly!
		if (prefixField.getText().length() > 0) {
			spec.setPrefix(prefixField.getText());
		} else {
			spec.setPrefix(null);
		}
		if (suffixField.getText().length() > 0) {
			spec.setSuffix(suffixField.getText());
		} else {
			spec.setSuffix(null);
		}

		FormatSpecification format = spec;
		// Index 0 is the auto entry; choosing it leaves whatever digit count the cloned format
		// already had.
		if (minIntDigits.getSelectedIndex() != 0) {
				format.setMinimumIntegerDigits(getIntValue(minIntDigits));
		}
		if (maxIntDigits.getSelectedIndex() != 0) {
				format.setMaximumIntegerDigits(getIntValue(maxIntDigits));
		}
		if (minFractionDigits.getSelectedIndex() != 0) {
				format.setMinimumFractionDigits(getIntValue(minFractionDigits));
		}
		if (maxFractionDigits.getSelectedIndex() != 0) {
				format.setMaximumFractionDigits(getIntValue(maxFractionDigits));
		}
		// Index 1 (never) maps to ScientificType.FALSE and index 2 (always) to
		// ScientificType.TRUE, matching the entry order set up in build.
		if (scientific.getSelectedIndex() != 0) {
				int value = scientific.getSelectedIndex();
				if (value == 1) {
					format.setUseScientific(ScientificType.FALSE);
				}
				if (value == 2) {
					format.setUseScientific(ScientificType.TRUE);
				}
		}
		format.setUseGrouping(useGrouping.isSelected());
		format.setNegativesInParentheses(negativesAsParentheses.isSelected());
		String text = scalingFactor.getText();
		// Text that fails to parse keeps the scaling factor the cloned format already carried.
		if (! isAuto(text)) {
			try {
				Number n = formatter.parse(text);
				format.setScalingFactor(n.doubleValue());
			} catch (ParseException pe) {
				// ignore
			}
		}
		return spec;
	}

	/**
	 * Reads the selected entry's text, so "3" yields 3; the auto entry yields null.
	 */
	private Integer getIntValue(JComboBox combo) {
		String text = combo.getSelectedItem().toString();
		if (isAuto(text)) {
			return null;
		} else {
			return Integer.parseInt(text);
		}
	}



	protected void build() {
		String auto = PropertyInternationalization.UiBundle
				.getString("auto");
 		String always = PropertyInternationalization.UiBundle
				.getString(PropertyInternationalization.ALWAYS);
		String never = PropertyInternationalization.UiBundle
				.getString(PropertyInternationalization.NEVER);


		prefixField = new JTextField("", 4);
		suffixField = new JTextField("", 4);
		// The following sequence must be consistent with the index order used in makeSpec.
		minIntDigits = new JComboBox(new String[] {auto,"0", "1","2", "3","4", "5","6", "7","8", "9","10" });
		maxIntDigits = new JComboBox(new String[] {auto,"0", "1","2", "3","4", "5","6", "7","8", "9","10" });
		minFractionDigits = new JComboBox(new String[] {auto,"0", "1","2", "3","4", "5","6", "7","8", "9","10" });
		maxFractionDigits = new JComboBox(new String[] {auto,"0", "1","2", "3","4", "5","6", "7","8", "9","10" });
		scalingFactor = new JTextField("",4);
		useGrouping = new JCheckBox();
		negativesAsParentheses = new JCheckBox();
		// Order auto, never, always must match the index checks in makeSpec and updateFromModel.
		scientific = new JComboBox(new String[] {auto,never,always });
		handle(prefixField);
		handle(suffixField);
		handle(minIntDigits);
		handle(maxIntDigits);
		handle(minFractionDigits);
		handle(maxFractionDigits);
		handle(scalingFactor);
		handle(useGrouping);
		handle(negativesAsParentheses);
		handle(scientific);
		addGridPanel(new String[] { "prefix", "suffix" },
				new JComponent[] { prefixField, suffixField }, new String[] { PropertyInternationalization.PREFIX_TOOLTIP, PropertyInternationalization.SUFFIX_TOOLTIP });
		addGridPanel(new String[] { "minInt", "maxInt" },
				new JComponent[] { minIntDigits, maxIntDigits } ,new String[] { PropertyInternationalization.MININT_TOOLTIP, PropertyInternationalization.MAXINT_TOOLTIP });
		addGridPanel(new String[] { "minFraction", "maxFraction" },
				new JComponent[] { minFractionDigits, maxFractionDigits } ,new String[] { PropertyInternationalization.MINFRAC_TOOLTIP, PropertyInternationalization.MAXFRAC_TOOLTIP });
		addGridPanel(new String[] { "scientific", "scaling" },
				new JComponent[] { scientific, scalingFactor } ,new String[] { PropertyInternationalization.SCIENTIFIC_TOOLTIP, PropertyInternationalization.SCALING_FACTOR_TOOLTIP });
		addCheckBoxGridPanel(new String[] { "negatives", "grouping" },
				new JComponent[] { negativesAsParentheses, useGrouping } , new String[] { PropertyInternationalization.NEGATIVES_TOOLTIP, PropertyInternationalization.GROUPING_TOOLTIP });

	}

	private void handle(JComboBox box) {
		UISkin.setUIOnProperty(box);
		box.addActionListener(this);
	}
	private void handle(JCheckBox box) {
		UISkin.setUIOnProperty(box);
		box.addActionListener(this);
	}

	/**
	 * Text fields apply both on Enter (action) and when focus leaves them, so typed values are
	 * applied even without pressing Enter.
	 */
	private void handle(JTextField field) {
		UISkin.setUIOnProperty(field);
		field.addActionListener(this);
		field.addFocusListener(this);
	}

	@Override
	protected boolean isTarget(HitInfo hit) {
		if (hit == null) {
			return false;
		}
		Specification item = hit.getSpecification();
		item = getApplicableTarget(item, hit.getSubType());
		if (item == null) {
			return false;
		}
		FormatSpecification format = getFormatForItem(item);
		// A base format marks a date/time format, which makeFormatForSpec derives from the
		// variable's input pattern; such items are not editable here.
		if (format.getBaseFormat() != null) {
			return false;
		}
		return true;
	}

	/**
	 * Maps a hit to the item that owns its format. Labelings and major ticks own it directly, an
	 * element hit on a subtype containing "Labeling" uses its first labeling descendant, a legend
	 * target uses the target of the first description group under its parent, and an axis uses its
	 * major-tick child. Anything else gives null.
	 */
	protected Specification getApplicableTarget(
			Specification anchor, String subType) {
		if (anchor == null) {
			return null;
		}
		if (anchor instanceof LabelingSpecification) {
			return anchor;
		}
		if (anchor instanceof MajorTicksSpecification) {
			return anchor;
		}
		if (anchor instanceof ElementSpecification
				&& subType != null
				&& subType.contains("Labeling")) {
			Specification[] labelings = anchor.findDescendantsOfType(LabelingSpecification.class);
			if (labelings.length > 0) {
				return labelings[0];
			}
		}

		if (anchor instanceof LegendTargetSpecification) {
			DescriptionGroupSpecification[] targets = (DescriptionGroupSpecification[]) anchor.getParent().findDescendantsOfType(
					DescriptionGroupSpecification.class);
			if (targets.length > 0) {
				return targets[0].getTarget();
			}
		}
		if (anchor instanceof AxisSpecification) {
			return ((AxisSpecification) anchor).getMajorTickChild();
		}
		return null;

	}

	public void updateFromModel() {
		String auto = PropertyInternationalization.UiBundle
				.getString("auto");
		// When nothing applicable was hit, the method returns before touching the widgets, so they
		// keep showing the previous item.
		formatOwner = getApplicableTarget(model.getHitItem().getSpecification(), model.getHitItem().getSubType());

		if (formatOwner == null) {
			return;
		}
		isUpdating = true;
		currentSpec = getFormatForItem(formatOwner);
		boolean isNumeric = getIsNumeric(formatOwner);
		if (currentSpec.getSuffix() == null) {
			suffixField.setText("");
		} else {
			suffixField.setText(currentSpec.getSuffix());
		}
		if (currentSpec.getPrefix() == null) {
			prefixField.setText("");
		} else {
			prefixField.setText(currentSpec.getPrefix());
		}
		if (currentSpec.getMinimumIntegerDigits() != null) {
			setValue(minIntDigits, currentSpec.getMinimumIntegerDigits());
		} else {
			minIntDigits.setSelectedIndex(0);
		}
		if (currentSpec.getMaximumIntegerDigits() != null) {
			setValue(maxIntDigits, currentSpec.getMaximumIntegerDigits());
		} else {
			maxIntDigits.setSelectedIndex(0);
		}
		if (currentSpec.getMinimumFractionDigits() != null) {
			setValue(minFractionDigits, currentSpec.getMinimumFractionDigits());
		} else {
			minFractionDigits.setSelectedIndex(0);
		}
		if (currentSpec.getMaximumFractionDigits() != null) {
			setValue(maxFractionDigits, currentSpec.getMaximumFractionDigits());
		} else {
			maxFractionDigits.setSelectedIndex(0);
		}

		if (currentSpec.getNegativesInParentheses() != null) {
			negativesAsParentheses.setSelected(Boolean.TRUE.equals(currentSpec
					.getNegativesInParentheses()));
		} else {
			negativesAsParentheses.setSelected(false);
		}
		if (currentSpec.getUseGrouping() != null) {
			// An unset grouping flag shows as checked; only an explicit FALSE clears the box.
			useGrouping.setSelected(!Boolean.FALSE.equals(currentSpec
					.getUseGrouping()));
		} else {
			useGrouping.setSelected(true);
		}
		if (currentSpec.getScalingFactor() == null) {
			scalingFactor.setText(auto);
		} else {
			scalingFactor.setText(formatter.format(currentSpec.getScalingFactor()));
		}
		if (currentSpec.getUseScientific() != null) {
			if (currentSpec.getUseScientific() == ScientificType.FALSE) {
				scientific.setSelectedIndex(1);
			} else if (currentSpec.getUseScientific() == ScientificType.TRUE) {
				scientific.setSelectedIndex(2);
			} else {
				scientific.setSelectedIndex(0);
			}
		} else {
			scientific.setSelectedIndex(0);
		}
		// These run after setValue, which always enables its combo, so for non-numeric owners the
		// digit combos still end up disabled; prefix and suffix stay editable in every case.
		minIntDigits.setEnabled(isNumeric);
		maxIntDigits.setEnabled(isNumeric);
		minFractionDigits.setEnabled(isNumeric);
		maxFractionDigits.setEnabled(isNumeric);
		scalingFactor.setEnabled(isNumeric);
		useGrouping.setEnabled(isNumeric);
		scientific.setEnabled(isNumeric);
		negativesAsParentheses.setEnabled(isNumeric);
		isUpdating = false;

	}

	/**
	 * Selects index value + 1 because of the leading auto entry: 3 selects index 4, which is "3".
	 * A value of 11 would ask for index 12, past the last entry, so JComboBox throws and the combo
	 * falls back to auto.
	 */
	private void setValue(JComboBox combo, Integer value) {
		if (value == null) {
			combo.setSelectedIndex(0);
		} else {
			try {
				combo.setSelectedIndex(value + 1);
			} catch (Exception ex) {
				combo.setSelectedIndex(0);
			}
		}
		combo.setEnabled(true);
	}

	/**
	 * Ticks count as numeric only when they have a dimension ancestor that is continuous.
	 * Labelings and variables count as numeric unless their variable is explicitly categorical, so
	 * a null categorical flag counts as numeric.
	 */
	protected boolean getIsNumeric(Specification item) {
		if (item instanceof MajorTicksSpecification) {
			DimensionSpecification dim = (DimensionSpecification)item.findAncestorOfType(DimensionSpecification.class);
			if (dim != null) {
				return ActionHelper.isDimensionContinuous(dim);
			}
			return false;
		} else if (item instanceof LabelingSpecification) {
			VariableSpecification vc = ((LabelingSpecification)item).getVariable();
			return ! Boolean.TRUE.equals(vc.getCategorical());
		} else if (item instanceof VariableSpecification) {
			VariableSpecification vc = (VariableSpecification)item;
			return ! Boolean.TRUE.equals(vc.getCategorical());
		}
		return false;
	}


	/**
	 * Dispatches on the three owner types that SetFormatAction can also write to; any other owner
	 * type is rejected with an exception.
	 */
	protected FormatSpecification getFormatForItem(Specification item) {
		if (item instanceof MajorTicksSpecification) {
			return getFormatForTicks((MajorTicksSpecification) item);
		} else if (item instanceof LabelingSpecification) {
			return getFormatForLabeling((LabelingSpecification) item);
		} else if (item instanceof VariableSpecification) {
			return getFormatForVariable((VariableSpecification) item);
		}
		throw new IllegalStateException("Unknown item to format");
	}

	private FormatSpecification getFormatForVariable(
			VariableSpecification vspec) {
		if (vspec.getDisplayFormatChild() != null) {
			return vspec.getDisplayFormatChild();
		} else {
			// A new empty format is returned when the variable has none, so callers always receive
			// a non-null format.
			return new FormatSpecification();
		}
	}

	private FormatSpecification getFormatForTicks(
			MajorTicksSpecification tspec) {
		if (tspec.getLabelFormatChild() != null) {
			return tspec.getLabelFormatChild();
		}
		// Used only when the ticks have no label format of their own.
		return makeFormatForSpec(tspec);
	}

	// Copies the variable's display format, or derives a date/time base format from its input pattern
	private FormatSpecification makeFormatForSpec(
			Specification lspec) {
		FormatSpecification formatSpec;
		VariableSpecification vc = ActionHelper.getUniqueVariable(lspec);
		if (vc != null && vc.getDisplayFormatChild() != null) {
			VariableSpecification other = vc;
			formatSpec = (FormatSpecification) other.getDisplayFormatChild().clone();
		} else {
			formatSpec = new FormatSpecification();

			if (vc instanceof SourceVariableSpecification) {
				String fmt = ((SourceVariableSpecification)vc).getInputDateFormatPattern();
				if (fmt != null) {
					// Checks only lowercase letters in the input pattern. "yyyy-MM-dd HH:mm"
					// contains y and m and becomes DATETIME; "yyyy-MM-dd" has only y (MM is
					// uppercase) and becomes DATE; a pattern with none of these letters sets no
					// base format.
					boolean hasDate = fmt.contains("y");
					boolean hasTime = fmt.contains("h") || fmt.contains("m");
					if (hasDate && hasTime) {
						formatSpec.setBaseFormat(DateTimeType.DATETIME);
					} else if ( hasDate ) {
						formatSpec.setBaseFormat(DateTimeType.DATE);
					} else if (hasTime ) {
						formatSpec.setBaseFormat(DateTimeType.TIME);
					}
				}
			}
		}
		return formatSpec;
	}

	/**
	 * Precedence is the labeling's own format, then the variable's display format, then a format
	 * derived by makeFormatForSpec.
	 */
	private FormatSpecification getFormatForLabeling(
			LabelingSpecification lspec) {
		if (lspec.getFormatChild() != null) {
			return lspec.getFormatChild();
		}
		VariableSpecification vc = lspec.getVariable();
		if (vc.getDisplayFormatChild() != null) {
			return vc.getDisplayFormatChild();
		}
		return makeFormatForSpec(lspec);
	}

	/**
	 * Undoable model action that installs the new format as the matching child of its target: the
	 * label format for ticks, the format for a labeling, and the display format for a variable.
	 * Other target types are left unchanged and null is returned.
	 */
	private final static class SetFormatAction extends SpecificationAction {
		private final FormatSpecification format;

		private SetFormatAction(Specification spec, FormatSpecification format) {
			super(ACTS_ON_TARGET);
			this.format = format;
			setTargetSpec(spec);
		}

		@Override
		public Specification modifyTarget(AbstractSpecification ownSpec,
				VisualizationSpecification rootSpec)
				throws VisualizationException {
			if (ownSpec instanceof MajorTicksSpecification) {
				((MajorTicksSpecification)ownSpec).setLabelFormatChild(format);
				return format;
			} else if (ownSpec instanceof LabelingSpecification) {
				((LabelingSpecification)ownSpec).setFormatChild(format);
				return format;
			} else if (ownSpec instanceof VariableSpecification) {
				((VariableSpecification)ownSpec).setDisplayFormatChild(format);
				return format;
			}
			return null;
		}

	}
}
