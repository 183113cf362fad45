/*
 * Edits the tick marks of an axis that sits under a dimension, using a show check box, a gridlines
 * check box, a position combo and a length field. updateFromModel finds the hit item's axis and
 * reads its major or minor ticks child, chosen by isMinor, into the controls. While it does so,
 * isUpdating is set so that listener callbacks are ignored. User edits arrive through action,
 * focus-lost and Enter-key events, are verified, and become SpecificationActions applied to the
 * graphboard model. When ticks already exist, the show box writes a visibility rule to the style
 * sheet instead. build must run before updateFromModel, because populating the length field uses
 * the verifier that build creates.
 */
package com.qualara.vis.graphboard.property;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.axis.AddMajorTicksAction;
import com.qualara.vis.action.axis.AddMinorTicksAction;
import com.qualara.vis.action.axis.SetGridlinesAction;
import com.qualara.vis.action.axis.SetTickPositionAction;
import com.qualara.vis.action.axis.SetTicksLengthAction;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardHelper;
import com.qualara.vis.graphboard.property.verifier.PropertyVerifier;
import com.qualara.vis.graphboard.property.verifier.TextFieldChangeVerifier;
import com.qualara.vis.graphboard.util.LengthField;
import com.qualara.vis.graphboard.util.UISkin;
import com.qualara.vis.graphboard.util.UiHelper;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.TickPositionType;
import com.qualara.vis.specification.axis.TicksSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.style.LineStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public abstract class TickPane extends PropertyPane implements ActionListener,
		FocusListener {

	// controls
	protected JCheckBox showField;
	protected JComboBox positionField;
	protected LengthField lengthField;
	protected JCheckBox gridlinesField;

	/**
	 * Selects the minor ticks child when true and the major one otherwise, and is passed as a
	 * Boolean to the position, length and gridlines actions.
	 */
	protected boolean isMinor;
	/**
	 * True only while updateFromModel writes the controls; updateExpectsFromFieldChangeBase
	 * returns at once while it is set, so populating a control does not echo back as a model
	 * action.
	 */
	protected boolean isUpdating;

	// data
	private AxisSpecification axisSpecification;

	/**
	 * Holds the length text recorded by init at populate time, so a focus loss or Enter without a
	 * real edit issues no length action.
	 */
	private TextFieldChangeVerifier lengthChangeVerifier;

	/**
	 * Hook for fields this class does not dispatch itself; a null result means nothing is applied.
	 */
	protected abstract SpecificationAction updateExpectsFromFieldChange(
			Object field);

	/**
	 * Checks input for every field except lengthField; returning false drops the event.
	 */
	protected abstract boolean verifyFieldInput(Object field);

	// instance methods
	protected TickPane(Graphboard board, String resourceKeyPrefix) {
		super(resourceKeyPrefix, board);
		setHelpId("graphboard_editing_axes");
	}

	protected TicksSpecification getTicksSpecification(
			AxisSpecification axisSpecification) {
		// A null axis gives null ticks, which every populate method treats as no ticks present.
		if (axisSpecification != null)
			return isMinor ? axisSpecification.getMinorTickChild()
					: axisSpecification.getMajorTickChild();
		return null;
	}

	@Override
	protected boolean isTarget(HitInfo hit) {
		if (hit == null)
			return false;
		// Walks up from the hit to the nearest axis, so a hit on a tick or gridline still targets
		// this pane; only axes whose parent is a dimension qualify.
		AxisSpecification as = getAxisParentOf(hit.getSpecification());
		if (as == null)
			return false;
		return as.getParent() instanceof DimensionSpecification ? true : false;
	}

	@Override
	protected void build() {
		// Listeners are attached last because they need the controls created and laid out first.
		buildCommon();
		addComponents();
		addActionListenerAndInputVerifier();
	}

	private void addActionListenerAndInputVerifier() {
		showField.addActionListener(this);
		positionField.addActionListener(this);
		gridlinesField.addActionListener(this);
		lengthField.addActionListener(this);
		lengthField.addFocusListener(this);
		lengthChangeVerifier = new TextFieldChangeVerifier(lengthField);
	}

	private void updateExpectsFromFieldChangeBase(Object field) {
		if (isUpdating)
			return;

		SpecificationAction action = null;
		if (field == showField) {
			// special handle for showField
			AxisSpecification axisSpecification = getAxisSpecification();
			TicksSpecification ticksSpecification = getTicksSpecification(axisSpecification);
			// With no ticks child, the show box adds one through an action; when the child exists,
			// visibility is toggled in the style sheet and no action is applied.
			if (ticksSpecification == null) {
				// add command
				action = isMinor ? new AddMinorTicksAction(axisSpecification)
						: (SpecificationAction) new AddMajorTicksAction(
								axisSpecification);
			} else {
				action = null;
				applyVisibleStyle();
			}

		} else if (field == positionField) {
			TickPositionType position = (TickPositionType) getType(positionField);
			action = new SetTickPositionAction(getAxisSpecification(),
					position, new Boolean(isMinor));

		} else if (field == lengthField) {
			// Only an edit that changes the text from the value recorded by init produces an
			// action.
			if (!lengthChangeVerifier.isEquivalent())
				action = getSetTicksLengthAction();

		} else if (field == gridlinesField) {
			action = new SetGridlinesAction(getAxisSpecification(),
					toBoolean(gridlinesField), new Boolean(isMinor));

		} else
			action = updateExpectsFromFieldChange(field);

		// A model failure goes to the error handler and is not rethrown.
		if (action != null)
			try {
				graphboard.getModel().apply(action);
			} catch (NviznModelException e) {
				graphboard.getErrorHandler().handleThrowable(e);
			}
	}

	/**
	 * Builds a style rule for the hit's graph and dimension; for example, graph 0, dimension 1,
	 * minor and checked gives "graph#0 dimension#1 minorTicks { visible: true }". The model must
	 * have a hit item.
	 */
	private void applyVisibleStyle() {
		HitInfo hit = model.getHitItem();
		int currentGraphIndex = hit.getGraphIndex();
		int currentDimensionIndex = hit.getDimensionIndex();
		String base = "graph#" + currentGraphIndex + " " + "dimension#"
				+ currentDimensionIndex + " ";
		String styleName = null;
		if (isMinor)
			styleName = base + "minorTicks";
		else
			// isMajor
			styleName = base + "majorTicks";
		String visible = showField.isSelected() ? " true " : " false ";
		String styleRule = styleName + " { visible:" + visible + "}";
		try {
			model.addtoStyleSheet(styleRule);
		} catch (NviznModelException e) {
			graphboard.getErrorHandler().handleThrowable(e);
		}
	}

	private SpecificationAction getSetTicksLengthAction() {
		// The auto text maps to a null length, the same null that populateLengthField turns back
		// into auto.
		Length length = PropertyVerifier.isAuto(lengthField.getText()) ? null
				: lengthField.getLength();

		return new SetTicksLengthAction(getAxisSpecification(), length,
				new Boolean(isMinor));
	}

	public void actionPerformed(ActionEvent e) {
		if (verifyInput(e.getSource()))
			updateExpectsFromFieldChangeBase(e.getSource());
	}

	private boolean verifyInput(Object source) {
		// lengthField is checked by its own verify, while every other source goes to the subclass.
		return source == lengthField ? lengthField.verify()
				: verifyFieldInput(source);
	}

	protected void addComponents() {
		// Tooltip keys pair in order with the labels "position" and "length".
		String[] labelToolTipPairs = { "tick-position-ToolTip",
				"tick-length-ToolTip"
		};
		addGridPanel(new JComponent[] { showField, gridlinesField });
		addGridPanel(new String[] { "position", "length" },
				new JComponent[] { positionField, lengthField },
				labelToolTipPairs);
	}

	protected void buildCommon() {

		showField = new JCheckBox(
				GraphboardHelper.getInternationalizedString("show", prefix));
		// Enter toggles the box through CheckBoxEnterKeyAction, which applies the change itself.
		ActionMap im = showField.getActionMap();
		im.put(UiHelper.addEnterKeyToInputMap(showField),
				new CheckBoxEnterKeyAction(showField));

		positionField = makePositionCombo();

		lengthField = new LengthField();
		lengthField.setColumns(2);

		gridlinesField = new JCheckBox(
				GraphboardHelper.getInternationalizedString("gridlines", prefix));

		UISkin.setUIOnProperty(showField);
		UISkin.setUIOnProperty(positionField);
		UISkin.setUIOnProperty(lengthField);
		UISkin.setUIOnProperty(gridlinesField);

		showField.setToolTipText(getToolTip("show-ticks-ToolTip"));
		gridlinesField.setToolTipText(getToolTip("show-gridlines-ToolTip"));

		im = gridlinesField.getActionMap();
		im.put(UiHelper.addEnterKeyToInputMap(gridlinesField),
				new CheckBoxEnterKeyAction(gridlinesField));

	}

	private JComboBox makePositionCombo() {
		JComboBox box = new JComboBox();
		GraphboardHelper.getInternationalizedString("position", prefix);
		// Items are added in this order, so OUTSIDE is index 0, the choice populatePositionField
		// shows when there are no ticks.
		box.addItem(new InternationalizedType(TickPositionType.OUTSIDE));
		box.addItem(new InternationalizedType(TickPositionType.INSIDE));
		box.addItem(new InternationalizedType(TickPositionType.CROSS));
		return box;
	}

	/**
	 * Populates UI widgets with data from the specification.
	 */
	@Override
	public void updateFromModel() {

		axisSpecification = getAxisParentOf(model.getHitItem()
				.getSpecification());

		// Set before any control is written and cleared only after all four are written.
		isUpdating = true;
		TicksSpecification ticksSpecification = getTicksSpecification(getAxisSpecification());

		populateLengthField(ticksSpecification);
		populateGridlines(ticksSpecification);
		populatePositionField(ticksSpecification);
		showField.setSelected(setShowField(ticksSpecification));

		isUpdating = false;
	}

	/**
	 * No ticks child shows unchecked; a child with no main style, or one whose visible value is
	 * unset, counts as visible.
	 */
	private boolean setShowField(TicksSpecification ticksSpecification) {
		if (ticksSpecification == null)
			return false;

		LineStyle lineStyle = ticksSpecification.getMainStyle();

		if (lineStyle == null)
			return true;

		Boolean visible = lineStyle.getVisible();

		return visible == null ? true : visible.booleanValue();
	}

	protected AxisSpecification getAxisSpecification() {
		return axisSpecification;
	}

	private void populatePositionField(TicksSpecification ticksSpecification) {
		if (ticksSpecification == null)
			positionField.setSelectedIndex(0);
		else
			setSelected(positionField, ticksSpecification.getPosition());
	}

	/**
	 * Recurses through parents and returns the specification itself if it is an axis, or null when
	 * the chain ends without one.
	 */
	protected AxisSpecification getAxisParentOf(Specification specification) {
		if (specification != null && !(specification instanceof AxisSpecification)) {
			return getAxisParentOf(specification.getParent());
		}
		return (AxisSpecification) specification;
	}

	/**
	 * Disables the field when there are no ticks; otherwise it is enabled only when the ancestor
	 * dimension is continuous.
	 */
	protected void handleCategoricalDimension(JTextField field,
			TicksSpecification ticksSpecification) {
		DimensionSpecification ds = null;

		if (ticksSpecification == null)
			field.setEnabled(false);
		else {
			ds = ticksSpecification
					.findAncestorOfType(DimensionSpecification.class);
			field.setEnabled(ActionHelper.isDimensionContinuous(ds));
		}
	}

	private void populateLengthField(TicksSpecification ticksSpecification) {
		Length length = ticksSpecification == null ? null : ticksSpecification
				.getLength();
		if (length == null)
			lengthField.setToAuto();
		else
			lengthField.setLength(length);
		// Runs after the text is set, so the verifier's baseline is the populated value and not
		// the user's previous edit.
		lengthChangeVerifier.init();
	}

	private void populateGridlines(TicksSpecification ticksSpecification) {
		// Checked only when the ticks child exists and has a gridlines child.
		boolean gridlinesSelected = ticksSpecification == null ? false
				: ticksSpecification.getGridLinesChild() != null;

		gridlinesField.setSelected(gridlinesSelected);
	}

	public void focusGained(FocusEvent e) {

	}

	/**
	 * Only lengthField has this focus listener attached here, so leaving it commits a changed
	 * length without pressing Enter.
	 */
	public void focusLost(FocusEvent e) {
		// As in actionPerformed, input that fails verification is dropped.
		if (verifyInput(e.getComponent()))
			updateExpectsFromFieldChangeBase(e.getComponent());
	}

	/**
	 * Toggles the check box when the enter key is pressed and applies the
	 * change.
	 */
	private class CheckBoxEnterKeyAction extends AbstractAction {
		private JCheckBox checkBox;

		protected CheckBoxEnterKeyAction(JCheckBox checkBox) {
			this.checkBox = checkBox;
		}

		public void actionPerformed(ActionEvent e) {
			// Calling setSelected on the check box fires no ActionEvent, so the change is
			// dispatched directly; the isUpdating guard still applies.
			checkBox.setSelected(!checkBox.isSelected());
			updateExpectsFromFieldChangeBase(checkBox);
		}
	}

}
