/*
 * Lets the user view and edit an opacity as a percentage through a slider and a text field that
 * are kept in step with each other. Model events feed in the opacity of the hit item's targeted
 * style through modelChanged. Slider releases, arrow keys and Enter in the text field push a new
 * value out through fireAction, and getActionCommand reports it as a fraction from 0 to 1. Every
 * one of these paths shares the ignoreChanges counter, so updates made by the code itself fire no
 * actions. A locale change swaps the number format used both to show and to parse the text.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.LocaleChangeListener;
import com.qualara.vis.graphboard.property.PropertyPane;
import com.qualara.vis.graphboard.property.verifier.PercentVerifier;
import com.qualara.vis.graphboard.util.GBTextField;
import com.qualara.vis.graphboard.util.UISkin;
import com.qualara.vis.graphboard.vismodel.ElementSelectionLevel;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.StringUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *A palette item used to read and edit the opacity of an element or
 *geometry.
 *
 */
public class PaletteOpacityItem extends PaletteItem implements
		NviznModelEventListener, LocaleChangeListener {

	private final JSlider slider;
	private final JTextField textField;
	private final NviznModel model;
	/**
	 * A nesting counter rather than a flag, because internalSetValue can run inside modelChanged
	 * and each raises it; any value above zero stops the slider from firing and makes text entry
	 * return early.
	 */
	private int ignoreChanges = 0;

	private final PercentVerifier inputVerifier = new PercentVerifier();
	private Locale locale = Locale.US;
	/**
	 * Used both to show the percentage and to parse typed text; localeChanges replaces it.
	 */
	private NumberFormat format = NumberFormat.getInstance(locale);
	private Color originalColor; // text color

	protected PaletteOpacityItem(Action action, Graphboard graphboard) {
		super("opacity", action, null, false, true);
		slider = makeSlider();
		textField = makeTextField();
		model = graphboard.getModel();
		model.addListener(this);
		addKeyBindings();
		graphboard.addinputLocaleChangeListener(this);
	}

	private JTextField makeTextField() {
		JTextField res = new GBTextField();
		res.setColumns(5);
		TextEntryAction teAction = new TextEntryAction();
		res.addKeyListener(teAction);
		res.setInputVerifier(inputVerifier);
		res.setPreferredSize(new Dimension(res.getPreferredSize().width,
				ITEM_HEIGHT));
		originalColor = res.getForeground();
		return res;
	}

	private JSlider makeSlider() {
		final JSlider result = new JSlider(); 
		UISkin.setUI(result);
		result.setMinimum(0);
		// With an extent of 1, the highest value the slider can take is the maximum minus the
		// extent, so it runs from 0 to 100.
		result.setMaximum(100 + 1);
		result.setPreferredSize(new Dimension(ITEM_HEIGHT * 5 / 2, ITEM_HEIGHT));
		result.setOpaque(false);
		result.setFocusable(true);
		result.setSnapToTicks(true);
		result.setBorder(null);
		result.setExtent(1);
		result.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				internalSetValue(slider.getValue());
				// A drag fires only once, on release. Moves made while the counter is raised, as
				// from internalSetValue or modelChanged, still update the text but fire nothing;
				// arrow-key steps arrive with the counter at zero and so do fire.
				if (!result.getValueIsAdjusting() && ignoreChanges == 0)
					fireAction();
			}
		});

		return result;
	}

	/**
	 * Shows the value as a locale-formatted percentage, so 45 becomes "45%" under the US format.
	 * The counter stays raised while the slider moves, so the resulting change event does not fire
	 * an action.
	 */
	public void internalSetValue(int value) {
		assert value >= 0 && value <= 100;
		String text = (format.format(value) + "%");
		ignoreChanges++;
		textField.setText(text);
		slider.setValue(value);
		ignoreChanges--;
	}

	public String getActionCommand() {
		// Slider percent as a fraction, so 45 gives "0.45".
		return Double.toString(((double) slider.getValue()) / 100);
	}

	public void setActionCommand(String actionCommand) {
		// Turns a fraction into a whole percent with rounding, so "0.455" gives 45.5 and then 46.
		int val = (int) Math
				.round(StringUtilities.parseDouble(actionCommand) * 100);
		internalSetValue(val);
	}

	public JComponent getMainButton() {
		return null;
	}

	public JComponent makeJointComponent(String toolTip) {
		JPanel res = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		res.add(slider);
		res.add(textField);
		res.setOpaque(false);
		res.setMaximumSize(new Dimension(res.getPreferredSize().width,
				ITEM_HEIGHT));
		if (toolTip != null) {
			res.setToolTipText(toolTip);
			slider.setToolTipText(toolTip);
			textField.setToolTipText(toolTip);
		}
		return res;
	}

	public void modelChanged(NviznModelEvent e) {
		// Raised for the whole refresh so that slider moves caused by the model are not fired back
		// as edits.
		ignoreChanges++;
		HitInfo hi = model.getHitItem();
		// A hit with no targeted style disables the controls but keeps the shown value; a missing
		// or inapplicable hit also switches the display to auto.
		if (applicable(hi)) {
			StyleSpecification ss = getTargetedStyle(hi);
			if (ss != null) {
				slider.setEnabled(true);
				textField.setEnabled(true);
				if (ss.getOpacity() == null)
					internalSetValueAuto();
				else {
					// The stored opacity is a fraction, so 0.37 becomes 37.
					int v = Math.round(ss.getOpacity().floatValue() * 100);
					internalSetValue(v);
				}
			} else {
				slider.setEnabled(false);
				textField.setEnabled(false);
			}
		} else {
			internalSetValueAuto();
			slider.setEnabled(false);
			textField.setEnabled(false);
		}
		ignoreChanges--;
	}

	public void localeChanges(Locale locale) {
		this.locale = locale;
		// Only text formatted or parsed after this call uses the new locale; the text already
		// shown is left as it is.
		format = NumberFormat.getInstance(locale);
	}
	
	/**
	 * Given the current selection level, checks to see whether this palette item
	 * works with the current hit information
	 */
	private boolean applicable(HitInfo hi) {
		if (hi == null)
			return false;
		// Element hits count only when the selection level is ALL.
		if (hi.isElement()
				&& (model.getElementSelectionLevel() != ElementSelectionLevel.ALL))
			return false;
		return true;
	}

	private void internalSetValueAuto() {
		ignoreChanges++;
		// Auto shows as full opacity on the slider.
		slider.setValue(100);
		textField.setText(PropertyPane.VALUE_AUTO);
		ignoreChanges--;
	}

	private void addKeyBindings() {
		IncreaseSizeAction plusAction = new IncreaseSizeAction();
		DecreaseSizeAction minusAction = new DecreaseSizeAction();
		final InputMap iMap = slider.getInputMap();
		final ActionMap aMap = slider.getActionMap();
		// Each press moves one step, and both arrow axes map to the same two actions.
		iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "increase");
		iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "decrease");
		iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "decrease");
		iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "increase");
		aMap.put("increase", plusAction);
		aMap.put("decrease", minusAction);

	}

	private class TextEntryAction extends KeyAdapter {

		private void actionPerformed() {
			// must set this always
			if (originalColor != null) {
				textField.setForeground(originalColor);
			} else {
				textField.setForeground(Color.black);
			}
			// The colour reset above runs even when the entry is then ignored, so red marking from
			// an earlier rejected entry is always cleared.
			if (ignoreChanges > 0)
				return;

			JTextField jfGood = new JTextField();
			try {
				// verify the locale-parsed number rather than the raw text
				jfGood.setText(Double.toString(format.parse(
						textField.getText()).doubleValue()));
			} catch (ParseException e) {
				// Text the locale format cannot parse goes to the verifier as typed.
				jfGood.setText(textField.getText());
			}
			if (!inputVerifier.verify(jfGood)) {
				textField.setForeground(Color.red);
			} else {
				String s = jfGood.getText().trim();
				// Blank input reverts to the value held by the model.
				if (s.length() == 0) {
					modelChanged(null);
				} else {
					try {
						String actionCommand; 
						// A number that parsed has lost its sign and lands in the last branch:
						// "45%" parses to 45.0, which gives 0.45 and a slider value of 45. Auto
						// maps to full opacity.
						if (s.endsWith("%"))
							actionCommand = String.valueOf(StringUtilities.parseDouble(s
									.substring(0, s.length() - 1)) / 100);
						else if (PercentVerifier.isAuto(s))
							actionCommand = "1.00";
						else
							actionCommand = String.valueOf(StringUtilities
									.parseDouble(s) / 100);
						setActionCommand(actionCommand);
						fireAction();
					} catch (Exception e) {
						Log.warning("Error in TextEntry: " + e.toString());
					}
				}
			}
		}

		public void keyTyped(KeyEvent e) {
			char c = e.getKeyChar();
			// Only Enter commits an entry.
			if (c == '\n')
				actionPerformed();
		}
	}

	private class DecreaseSizeAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			// Stops at 0. The slider's change listener then fires the new value, because no
			// counter is raised here.
			if (slider.getValue() > 0)
				slider.setValue(slider.getValue() - 1);
		}
	}

	private class IncreaseSizeAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			// Stops at 100, the highest value the slider can take.
			if (slider.getValue() < 100)
				slider.setValue(slider.getValue() + 1);
		}
	}

}
