/*
 * A toolbar slider edits one numeric attribute of a specification. Slider positions run over
 * integers 0..steps and map linearly onto low..high: getValueAsString converts a position to a
 * value, and modelChanged does the reverse. On a model event the attribute is re-read and the
 * slider moved with ignoreChanges set, so that move is not sent back as an edit. A user move
 * applies a SetParameterAction through the model. If the target no longer belongs to the shown
 * visualization, the controller removes itself and stops listening.
 */
package com.qualara.vis.graphboard.experimental;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.palette.GraphboardToolBar;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.util.StringUtilities;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Contains a slider, labeled.
 *
 */
@SuppressWarnings("serial")
public class ParameterController extends GraphboardToolBar implements NviznModelEventListener, ChangeListener {

	private Specification target;
	private final String parameter;
	private final double low;
	private final double high;
	private final double defaultValue;
	private boolean ignoreChanges;
	private JSlider slider;
	private final DecimalFormat format;

	public ParameterController(Graphboard graphboard, Specification target,
									 final String parameter,
									 final double low, final double high,
									 double step, double defaultValue,
									 final String description) {
		super("parameter controller", graphboard, false, Behavior.ALWAYS_AVAILABLE);
		this.target = target;
		this.parameter = parameter;
		this.low = low;
		this.high = high;
		this.defaultValue = defaultValue;
		format = new DecimalFormat();
		format.setMinimumFractionDigits(0);
		format.setMaximumFractionDigits(3);
		format.setGroupingUsed(false);

		// For example, low 0, high 1 and step 0.1 give round(10.0), which is 10 slider positions
		// beyond 0.
		final int steps = (int)Math.round((high - low) / step);
		slider = new JSlider(JSlider.HORIZONTAL, 0, steps, 0);
		add(new JLabel(description + ":"));
		add(slider);
		// More steps get sparser major ticks. For example, 10 steps falls to the last branch, with
		// a major tick at every position and no minor spacing set.
		if (steps >= 50) {
			slider.setMajorTickSpacing(10);
			slider.setMinorTickSpacing(1);
		} else if (steps >= 25) {
			slider.setMajorTickSpacing(5);
			slider.setMinorTickSpacing(1);
		} else if (steps >= 15) {
			slider.setMajorTickSpacing(2);
			slider.setMinorTickSpacing(1);
		} else {
			slider.setMajorTickSpacing(1);
		}
		slider.setSnapToTicks(true);
		slider.setPaintTicks(true);
		slider.setPaintLabels(true);
		// buildLabels reads the major tick spacing and maximum, so it must run after the spacing
		// is chosen above.
		slider.setLabelTable(buildLabels());
		slider.setOpaque(false);
		slider.addChangeListener(this);

		graphboard.getModel().addListener(this);
		// The event is unused, so null works here to place the slider at the attribute's current
		// value before the toolbar is shown.
		modelChanged(null);
		setVisible(true);
	}

	@SuppressWarnings("unchecked")
	private Hashtable buildLabels() {
		Hashtable h = new Hashtable();
		// One label goes at each major tick from position 0, and each label shows the mapped
		// value, not the position.
		for (int i = 0; i < slider.getMaximum(); i += slider.getMajorTickSpacing()) {
			JLabel l = new JLabel(getValueAsString(i));
			l.setFont(getFont().deriveFont(9.0f));
			h.put(i, l);
		}
		return h;
	}

	@Override
	public void modelChanged(NviznModelEvent e) {
		// This is an identity comparison. A replaced or separately loaded specification tree fails
		// it even if equal in content.
		if (target.getTop() != getGraphboard().getVisualizationComponent().getVisualization().getSpecification()) {
			killme(); return;
		}
		Map<String, String> m = SpecificationConverter.getAttributes((AbstractSpecification)target);
		double value;
		String s = m.get(parameter);
		try {
			// A missing or unparsable attribute falls back to defaultValue instead of leaving the
			// slider where it was.
			value = StringUtilities.parseDouble(s);
		} catch (Exception ex) {
			value = defaultValue;
		}

		// For example, with low 0, high 1 and 10 steps, a value of 0.34 gives round(3.4), so
		// position 3.
		int index = (int)Math.round(slider.getMaximum() * (value - low) / (high - low));
		ignoreChanges = true;
		slider.setValue(index);
		ignoreChanges = false;
		// The slider can be dragged only while graph editing is off.
		slider.setEnabled(!getGraphboard().isEditEnabled());
	}

	private void killme() {
		// target is cleared along with removal from the palettes and the model listeners.
		target = null;
		getGraphboard().getPalettes().remove(this);
		getGraphboard().getModel().removeListener(this);
		setVisible(false);
		getGraphboard().revalidate();
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		if (ignoreChanges) {
			return;
		}
		final AbstractSpecification spec = (AbstractSpecification)target;
		try {
			// The value is sent as text formatted with at most three decimals and no grouping, so
			// it matches what the labels show.
			getGraphboard().getModel().apply(new SetParameterAction(spec, parameter, getValueAsString(slider.getValue())));
		} catch (NviznModelException ex) {
			getGraphboard().getErrorHandler().handleThrowable(ex);
		}
	}

	private String getValueAsString(int value) {
		// For example, position 3 with low 0, high 1 and 10 steps gives 3 × 1 / 10 + 0, which is
		// 0.3 and formats as "0.3".
		final double d = value * (high - low) / slider.getMaximum() + low;
		return format.format(d);
	}

}
