/*
 * Edits the number format of whatever label, axis tick or variable the current hit resolves to,
 * and writes changes back through a SetFormatAction. getApplicableTarget maps the hit to a format
 * owner, and getFormatForItem finds or builds that owner's FormatSpecification. updateFromModel
 * copies the format's fields into the widgets while isUpdating is set. apply rebuilds a format
 * from the widgets with makeSpec and submits it only when it differs from currentSpec. Combo boxes
 * and check boxes apply on action events, and text fields apply on Enter or when they lose focus.
 * Numeric-only controls are disabled for non-numeric owners.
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
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.FormatSpecification;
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
 * The PropertyPage for Number Format
 * This is the PropertyPane for number format.
 * It provides control for prefix, suffix, minIntDigits, maxIntDigits, minFractionDigits,
 * maxFractionDigits, negativesAsParentheses, and useGrouping
 */
public class FormatPropertyPane extends PropertyPane implements FocusListener, ActionListener {

    private final static String HELP_ID = "graphboard_editing_numberformat"; //$NON-NLS-1$
    /**
     * True only while updateFromModel is pushing model values into the widgets, so the listener
     * callbacks fired by those setters do not call apply.
     */
    protected boolean isUpdating;
    /**
     * The specification whose format is edited, as resolved by updateFromModel; null when the hit
     * has nothing formattable.
     */
    protected Specification formatOwner;
    /**
     * The format shown in the widgets, used by apply as the baseline for change detection; it may
     * be a new, unattached format built by getFormatForItem.
     */
    protected FormatSpecification currentSpec;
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
        super("format", graphboard); //$NON-NLS-1$
        setHelpId(HELP_ID);
    }

    /**
     * For subclasses that supply their own resource bundle; unlike the public constructor it sets
     * no help id.
     */
    protected FormatPropertyPane(String bundle, Graphboard graphboard) {
        super(bundle, graphboard);
    }

    public void actionPerformed(ActionEvent ae) {
        if (isUpdating) {
            return;    // if program initiated, we're being informed of combo box change before it actually happens...
        }
        apply();
    }

    public void focusGained(FocusEvent arg0) {
        // not needed
    }

    public void focusLost(FocusEvent arg0) {
        if (isUpdating) {
            return;
        }
        apply();    // text fields also apply their value when focus leaves them
    }

    protected void apply() {
        try {
            FormatSpecification newSpec = makeSpec(formatOwner);
            // Comparing with equivalent stops an action being applied when the widgets only repeat
            // current values, for example when focus leaves an unedited field.
            if (!currentSpec.equivalent(newSpec)) {
                graphboard.getModel().apply(new SetFormatAction(formatOwner, newSpec));
            }
        }
        catch(Exception ex) {
            // Any failure while building or applying the format, including model errors, goes to
            // the error handler rather than out of the listener.
            graphboard.getErrorHandler().handleThrowable(ex);
        }
    }

    protected FormatSpecification makeSpec(Specification forTarget) {
        // Starts from a copy of the target's current format, so settings the pane leaves on auto
        // keep their current values.
        FormatSpecification spec = (FormatSpecification) getFormatForItem(forTarget).clone();
        // An empty field clears the prefix to null rather than storing an empty string; the suffix
        // below follows the same rule.
        if (prefixField.getText().length() > 0) {
            spec.setPrefix(prefixField.getText());
        }
        else {
            spec.setPrefix(null);
        }
        if (suffixField.getText().length() > 0) {
            spec.setSuffix(suffixField.getText());
        }
        else {
            spec.setSuffix(null);
        }
        FormatSpecification oSpec = spec;
        // Index 0 is the auto entry; choosing it leaves the value the cloned format already had.
        // Choosing "3" (index 4) passes through getIntValue, which parses the item text to 3.
        if (minIntDigits.getSelectedIndex() != 0) {
            oSpec.setMinimumIntegerDigits(getIntValue(minIntDigits));
        }
        if (maxIntDigits.getSelectedIndex() != 0) {
            oSpec.setMaximumIntegerDigits(getIntValue(maxIntDigits));
        }
        if (minFractionDigits.getSelectedIndex() != 0) {
            oSpec.setMinimumFractionDigits(getIntValue(minFractionDigits));
        }
        if (maxFractionDigits.getSelectedIndex() != 0) {
            oSpec.setMaximumFractionDigits(getIntValue(maxFractionDigits));
        }
        // Index 1 is the "no" entry and index 2 the "yes" entry, in the order build adds them.
        if (scientific.getSelectedIndex() != 0) {
            int index = scientific.getSelectedIndex();
            if (index == 1) {
                oSpec.setUseScientific(Boolean.FALSE);
            }
            if (index == 2) {
                oSpec.setUseScientific(Boolean.TRUE);
            }
        }

        // The check box states are always written, even when updateFromModel has disabled them for
        // a non-numeric owner.
        oSpec.setUseGrouping(useGrouping.isSelected());
        oSpec.setNegativesInParentheses(negativesAsParentheses.isSelected());
        String sfstring = scalingFactor.getText();
        // Text that isAuto accepts keeps the cloned scaling factor; other text is parsed with the
        // inherited formatter, and the result is stored as a Double.
        if (!isAuto(sfstring)) {
            try {
                Number n = formatter.parse(sfstring);
                oSpec.setScalingFactor(Double.valueOf(n.doubleValue()));
            }
            catch(ParseException e) {
                // ignore . . . the field is invalid.
            }
        }
        return spec;
    }

    /**
     * Combo box items are strings; the auto label maps to null, and every other item is one of "0"
     * to "10", so parseInt succeeds.
     */
    private Integer getIntValue(JComboBox box) {
        final String selected = box.getSelectedItem().toString();
        if (isAuto(selected)) {
            return null;
        }
        else {
            return Integer.parseInt(selected);
        }

    }

    @Override
    protected void build() {
        final String auto = PropertyInternationalization.getLocalizedMessage("auto");
        final String yes = PropertyInternationalization.getLocalizedMessage("scientific-yes");
        final String no = PropertyInternationalization.getLocalizedMessage("scientific-no");
        prefixField = new JTextField("", 4); //$NON-NLS-1$
        suffixField = new JTextField("", 4); //$NON-NLS-1$

        // Index i + 1 holds digit i behind the auto entry at index 0; setValue and makeSpec both
        // rely on this offset.
        minIntDigits = new JComboBox(new String[] {auto, "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"});

        maxIntDigits = new JComboBox(new String[] {auto, "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"});

        minFractionDigits = new JComboBox(new String[] {auto, "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"});

        maxFractionDigits = new JComboBox(new String[] {auto, "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"});
        scalingFactor = new JTextField("", 4);
        useGrouping = new JCheckBox();
        negativesAsParentheses = new JCheckBox();
        scientific = new JComboBox(new String[] {auto, no, yes});

        // Each widget gets the property skin and this pane as listener; the JTextField overload
        // also adds focus handling.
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
        String prefix = "prefix"; //$NON-NLS-1$
        String suffix = "suffix"; //$NON-NLS-1$

        addGridPanel(new String[] {prefix, suffix}, new JComponent[] {prefixField, suffixField},
            new String[] {prefix + "-ToolTip", suffix + "-ToolTip"}); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$

        String minInt = "minInt"; //$NON-NLS-1$
        String maxInt = "maxInt"; //$NON-NLS-1$
        addGridPanel(new String[] {minInt, maxInt}, new JComponent[] {minIntDigits, maxIntDigits},
            new String[] {minInt + "-ToolTip", maxInt + "-ToolTip"}); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$

        String minFraction = "minFraction"; //$NON-NLS-1$
        String maxFraction = "maxFraction"; //$NON-NLS-1$
        addGridPanel(new String[] {minFraction, maxFraction}, new JComponent[] {minFractionDigits, maxFractionDigits},
            new String[] {minFraction + "-ToolTip", maxFraction + "-ToolTip"}); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$

        String scientificString = "scientific"; //$NON-NLS-1$
        String scalingString = "scaling"; //$NON-NLS-1$
        addGridPanel(new String[] {scientificString, scalingString}, new JComponent[] {scientific, scalingFactor},
            new String[] {scientificString + "-ToolTip", scalingString + "-ToolTip"}); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$

        String negatives = "negatives"; //$NON-NLS-1$
        String grouping = "grouping"; //$NON-NLS-1$
        addCheckBoxGridPanel(new String[] {negatives, grouping},
            new JComponent[] {negativesAsParentheses, useGrouping},
            new String[] {negatives + "-ToolTip", grouping + "-ToolTip"}); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$

    }

    private void handle(JComboBox widget) {
        UISkin.setUIOnProperty(widget);
        widget.addActionListener(this);
    }

    private void handle(JCheckBox widget) {
        UISkin.setUIOnProperty(widget);
        widget.addActionListener(this);
    }

    /**
     * Text fields apply on both Enter (action event) and focus loss, so typing without pressing
     * Enter is still applied.
     */
    private void handle(JTextField widget) {
        UISkin.setUIOnProperty(widget);
        widget.addActionListener(this);
        widget.addFocusListener(this);
    }

    @Override
    protected boolean isTarget(HitInfo hitInfo) {
        if (hitInfo == null) {
            return false;
        }
        Specification spec = hitInfo.getSpecification();
        String subtype = hitInfo.getSubType();
        Specification target = getApplicableTarget(spec, subtype);
        if (target == null) {
            return false;    // can't edit the thing in the first place.
        }
        FormatSpecification formatSpec = getFormatForItem(target);
        // makeFormatForSpec sets a base format for date or time variables, so those owners are
        // rejected here.
        if (formatSpec.getBaseFormat() != null) {
            return false;    // data drives the format.
        }
        return true;
    }

    /**
     * Checks run in order: direct label hit, tick hit, element hit whose subtype mentions
     * labeling, legend swatch, then bare axis. The first match wins.
     */
    protected Specification getApplicableTarget(Specification spec, String subtype) {
        if (spec == null) {
            return null;
        }
        if (spec instanceof LabelingSpecification) {
            return spec;    // direct hit on a label.
        }
        if (spec instanceof MajorTicksSpecification) {
            return spec;    // direct hit on a tick, always allow it - even if drawn as dates.
        }
        if (spec instanceof ElementSpecification && subtype != null && subtype.contains("Labeling")) {
            // we hit some labels, but not with a direct hit.
            Specification[] labels = spec.findDescendantsOfType(LabelingSpecification.class);
            if (labels.length > 0) {
                // Only the first label descendant is edited; an element with no labels falls
                // through to the later checks.
                return labels[0];
            }
        }
        if (spec instanceof LegendTargetSpecification) {
            // we hit a swatch on the legend.
            DescriptionGroupSpecification[] dgSpecs = spec.getParent()
                .findDescendantsOfType(DescriptionGroupSpecification.class);
            if (dgSpecs.length > 0) {
                return dgSpecs[0].getTarget();
            }
            // Without a description group, the legend falls back to the variable of the swatch's
            // aesthetic, which may be null.
            AestheticSpecification aesthetic = ((LegendTargetSpecification) spec).getAesthetic();
            if (aesthetic != null) {
                return aesthetic.getVariable();
            }
        }
        if (spec instanceof AxisSpecification) {
            return ((AxisSpecification) spec).getMajorTickChild();    // finally, we hit the uncolored axis.
        }
        return null;    // nothing we can format.
    }

    @Override
    public void updateFromModel() {
        final String auto = PropertyInternationalization.getLocalizedMessage("auto");
        // The owner is resolved again on every update, so the pane follows the latest hit.
        formatOwner = getApplicableTarget(model.getHitItem().getSpecification(), model.getHitItem().getSubType());

        if (formatOwner == null) {
            return; // no target can be edited.
        }
        // Set only after the null check, so the early return never leaves the listeners blocked.
        isUpdating = true;
        currentSpec = getFormatForItem(formatOwner);
        boolean isNumericOwner = getIsNumeric(formatOwner);

        if (currentSpec.getSuffix() == null) {
            suffixField.setText(""); //$NON-NLS-1$
        }
        else {
            suffixField.setText(currentSpec.getSuffix());
        }
        if (currentSpec.getPrefix() == null) {
            prefixField.setText(""); //$NON-NLS-1$
        }
        else {
            prefixField.setText(currentSpec.getPrefix());
        }

        if (currentSpec.getMinimumIntegerDigits() != null) {
            setValue(minIntDigits, currentSpec.getMinimumIntegerDigits());
        }
        else {
            minIntDigits.setSelectedIndex(0);
        }
        if (currentSpec.getMaximumIntegerDigits() != null) {
            setValue(maxIntDigits, currentSpec.getMaximumIntegerDigits());
        }
        else {
            maxIntDigits.setSelectedIndex(0);
        }
        if (currentSpec.getMinimumFractionDigits() != null) {
            setValue(minFractionDigits, currentSpec.getMinimumFractionDigits());
        }
        else {
            minFractionDigits.setSelectedIndex(0);
        }
        if (currentSpec.getMaximumFractionDigits() != null) {
            setValue(maxFractionDigits, currentSpec.getMaximumFractionDigits());
        }
        else {
            maxFractionDigits.setSelectedIndex(0);
        }
        if (currentSpec.getNegativesInParentheses() != null) {
            // A null setting shows as unchecked, the same as an explicit false.
            negativesAsParentheses.setSelected(Boolean.TRUE.equals(currentSpec.getNegativesInParentheses()));
        }
        else {
            negativesAsParentheses.setSelected(false);
        }

        if (currentSpec.getUseGrouping() != null) {
            // Grouping shows as checked unless it is explicitly FALSE, so a null setting shows
            // checked.
            useGrouping.setSelected(!Boolean.FALSE.equals(currentSpec.getUseGrouping()));
        }
        else {
            useGrouping.setSelected(true);
        }

        if (currentSpec.getScalingFactor() == null) {
            // A null factor shows the auto label, which makeSpec then treats as no change through
            // isAuto.
            scalingFactor.setText(auto);
        }
        else {
            // For example, a factor of 1000 shows as "1000.0".
            scalingFactor.setText(Double.toString(currentSpec.getScalingFactor().doubleValue()));
        }

        if (currentSpec.getUseScientific() != null) {
            if (Boolean.FALSE.equals(currentSpec.getUseScientific())) {
                scientific.setSelectedIndex(1);
            }
            else if (Boolean.TRUE.equals(currentSpec.getUseScientific())) {
                scientific.setSelectedIndex(2);
            }
            else {
                scientific.setSelectedIndex(0);
            }
        }
        else {
            scientific.setSelectedIndex(0);
        }

        // These calls must follow the setValue calls, because setValue always re-enables its combo
        // box. Prefix and suffix stay enabled for every owner.
        minIntDigits.setEnabled(isNumericOwner);
        maxIntDigits.setEnabled(isNumericOwner);
        minFractionDigits.setEnabled(isNumericOwner);
        maxFractionDigits.setEnabled(isNumericOwner);
        scalingFactor.setEnabled(isNumericOwner);
        useGrouping.setEnabled(isNumericOwner);
        scientific.setEnabled(isNumericOwner);
        negativesAsParentheses.setEnabled(isNumericOwner);

        isUpdating = false;
    }

    /**
     * Selects index value + 1 to skip the auto entry; for example, 2 selects index 3, which holds
     * "2". A value above 10 makes setSelectedIndex throw, and the catch falls back to auto.
     */
    private void setValue(JComboBox clear, Integer value) {
        if (value == null) {
            clear.setSelectedIndex(0);
        }
        else {
            try {
                clear.setSelectedIndex(value.intValue() + 1);
            }
            catch(Exception e) {
                clear.setSelectedIndex(0);
            }
        }
        clear.setEnabled(true);
    }

    /**
     * @param formatOwner The specification that owns the format.
     * @return true if the owning specification is numeric, else return false.
     */
    protected boolean getIsNumeric(Specification formatOwner) {
        // A tick is numeric when its dimension ancestor is continuous; a tick with no dimension
        // ancestor falls through to false.
        if (formatOwner instanceof MajorTicksSpecification) {
            // determine by the dimension if the owner is an axis.
            DimensionSpecification dimension = formatOwner.findAncestorOfType(DimensionSpecification.class);
            if (dimension != null) {
                return ActionHelper.isDimensionContinuous(dimension);
            }
        } else if (formatOwner instanceof LabelingSpecification) {
            // determined by the variable if the owner is a label.
            VariableSpecification var = ((LabelingSpecification)formatOwner).getVariable();
            if (var != null) {
                // A label or variable counts as numeric unless categorical is explicitly TRUE, so
                // a null flag counts as numeric.
                return !Boolean.TRUE.equals(var.getCategorical());
            }
        } else if (formatOwner instanceof VariableSpecification) {
            VariableSpecification var = ((VariableSpecification)formatOwner);
            return !Boolean.TRUE.equals(var.getCategorical());
        }
        // after all those cases are excluded, it's still a bad object.
        // make it so it's simply un-editable.
        return false;
    }


    /**
     * @param formatOwner The owner of the format.
     * @return The FormatSpec for the given spec.
     */
    protected FormatSpecification getFormatForItem(Specification formatOwner) {
        // Accepts only ticks, labels and variables; anything else, including null, throws
        // IllegalStateException.
        if (formatOwner instanceof MajorTicksSpecification) {
            return getFormatForTicks((MajorTicksSpecification)formatOwner);
        }
        if (formatOwner instanceof LabelingSpecification) {
            return getFormatForLabeling((LabelingSpecification)formatOwner);
        }
        if( formatOwner instanceof VariableSpecification ) {
            return getFormatForVariable((VariableSpecification)formatOwner);
        }
        throw new IllegalStateException("Unknown item to format"); //$NON-NLS-1$
    }

    private FormatSpecification getFormatForVariable(VariableSpecification var) {
        if (var.getDisplayFormatChild() != null) {
            // Returns the variable's own child, not a copy; makeSpec clones before editing, so the
            // live child is not changed by the widgets.
            return var.getDisplayFormatChild();
        }
        // stub one and return it.
        return new FormatSpecification();
    }

    private FormatSpecification getFormatForTicks(MajorTicksSpecification forTick) {
        if (forTick.getLabelFormatChild() != null) {
            return forTick.getLabelFormatChild();
        }

        // With no label format of its own, a tick borrows from its variable through
        // makeFormatForSpec.
        return makeFormatForSpec(forTick);
    }

    /**
     * @param forSpec This is the spec to which the format will be applied.
     * @return The basis for format: a copy of the unique variable's display format if it has one,
     * otherwise a new format, with a date/time base format when the variable has a date input pattern.
     */
    private FormatSpecification makeFormatForSpec(Specification forSpec) {
        VariableSpecification basisVar = ActionHelper.getUniqueVariable(forSpec);
        if (basisVar != null) {
            FormatSpecification result = basisVar.getDisplayFormatChild();    // first option, variable has format
            if (result != null) {
                // Cloned so the tick or label gets its own format instead of sharing the
                // variable's child.
                return (FormatSpecification) result.clone();
            }
        }

        FormatSpecification newFormat = new FormatSpecification();

        // A null or non-source variable fails this test and gets a plain format.
        if (basisVar instanceof SourceVariableSpecification) {
            SourceVariableSpecification sourceVar = (SourceVariableSpecification) basisVar;
            String inputFormat = sourceVar.getInputDateFormatPattern();

            if (inputFormat != null) {
                // special case, set the base format as either datetime, date or time
                // depending on the pattern.
                boolean hasYear = inputFormat.contains("y"); //$NON-NLS-1$
                boolean hasTime = inputFormat.contains("h") || inputFormat.contains("m"); //$NON-NLS-1$ //$NON-NLS-2$
                if (hasYear && hasTime) {
                    newFormat.setBaseFormat(DateTimeType.DATETIME);
                }
                else if (hasYear) {
                    newFormat.setBaseFormat(DateTimeType.DATE);
                }
                else if (hasTime) {
                    newFormat.setBaseFormat(DateTimeType.TIME);
                }
            }
        }
        return newFormat;    // Base default format with no children and no base format unless it's a sourceVar.
    }

    private FormatSpecification getFormatForLabeling(LabelingSpecification forLabel) {
        // Lookup order is the label's own format, then the variable's display format, then a
        // synthesized format.
        if (forLabel.getFormatChild() != null) {
            return forLabel.getFormatChild();
        }

        VariableSpecification var = forLabel.getVariable();
        if (var != null && var.getDisplayFormatChild() != null) {
            return var.getDisplayFormatChild();
        }

        return makeFormatForSpec(forLabel);
    }


    /**
     * Replaces the format child of its target with the given format, choosing the setter by the
     * target's type.
     */
    private static final class SetFormatAction extends SpecificationAction {

        private final FormatSpecification format;

        private SetFormatAction(Specification spec, FormatSpecification format) {
            super(SpecificationAction.ACTS_ON_TARGET);
            this.format = format;
            setTargetSpec(spec);
        }

        @Override
        public Specification modifyTarget(AbstractSpecification target, VisualizationSpecification vizSpec)
            throws VisualizationException {
            if (target instanceof MajorTicksSpecification) {
                ((MajorTicksSpecification) target).setLabelFormatChild(format);
                return format;
            }
            if (target instanceof LabelingSpecification) {
                ((LabelingSpecification) target).setFormatChild(format);
                return format;
            }
            if( target instanceof VariableSpecification ) {
                ((VariableSpecification)target).setDisplayFormatChild(format);
                return format;
            }
            // For target types other than tick, label or variable, no format is set and null is
            // returned.
            return null;
        }

    }
}
