/*
 * Shows and edits the opacity of the current selection with a slider and a percent text field
 * placed side by side in one panel. modelChanged reads the targeted style's opacity and writes it
 * into both widgets through internalSetValue. The ignoreChanges counter stops those programmatic
 * updates from firing the palette action. A slider change fires the action once adjustment ends,
 * and so do the arrow-key bindings. Enter in the text field parses a localized number, checks it
 * with the percent verifier, converts it to a fraction and fires. getActionCommand reports the
 * slider as a fraction, and a locale change swaps the number format used for display and parsing.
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
import java.awt.image.BufferedImage;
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
 * A palette item to set the opacity with a slider and a percent text field.
 */
public class PaletteOpacityItem extends PaletteItem
        implements NviznModelEventListener, LocaleChangeListener {
	
	private final JSlider slider;
	private final JTextField textField;
	private final NviznModel model;
	/**
	 * Nesting counter, not a flag, because internalSetValue and internalSetValueAuto raise it
	 * again inside modelChanged. While it is above zero, slider changes only refresh the text and
	 * Enter in the text field is ignored.
	 */
	private int ignoreChanges = 0;
    private final PercentVerifier inputVerifier = new PercentVerifier();
    
    private Locale locale = Locale.US;
    /**
     * Used both to format the shown percent and to parse typed input; localeChanges replaces it.
     */
    private NumberFormat format = NumberFormat.getInstance(locale);

	private Color originalColor; //_ originalColor用来保存textField中文本的颜色

	public PaletteOpacityItem(Action action, Graphboard graphboard) {
		super("opacity" , action, null, false, true);
		slider = makeSlider();
		textField = makeTextField();
		model = graphboard.getModel();
		model.addListener(this); //成为model的监听器
		addKeyBindings(); //给slider添加键盘监听器
		graphboard.addinputLocaleChangeListener(this);	
	}
	
	@Override
	protected BufferedImage createImage() {
		return null;
	}

	private JTextField makeTextField() {
		JTextField result = new GBTextField();
		result.setColumns(5);
		result.addKeyListener(new TextEntryAction());
		result.setInputVerifier(inputVerifier);
		result.setPreferredSize(new Dimension(
				result.getPreferredSize().width,
				ITEM_HEIGHT));
        
        // TextEntryAction restores this color after invalid input has turned the text red.
        originalColor = result.getForeground();
		
		return result;
	}

	@SuppressWarnings("serial")
	private JSlider makeSlider() {
		final JSlider result = new JSlider();
		UISkin.setUI(result);
		result.setMinimum(0);
		// JSlider keeps value + extent within the maximum, so with extent 1 the reachable values
		// are exactly 0 to 100.
		result.setMaximum(101);
		result.setPreferredSize(new Dimension(5*ITEM_HEIGHT/2, ITEM_HEIGHT)); //_ 宽度等于若干个ITEM_HEIGHT
	    
	    result.setOpaque(false);
	    result.setFocusable(true);
	    result.setSnapToTicks(true);
	    result.setBorder(null);
	    result.setExtent(1);
	    result.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Every slider move, including a drag in progress, is mirrored into the text
                // field. The action fires only when the drag has ended and no programmatic update
                // is running, so model refreshes are not echoed back as edits.
                internalSetValue(slider.getValue());
                if (!result.getValueIsAdjusting()
                        && ignoreChanges == 0)
                {
                    fireAction();
                }
            }
        });
	    return result;
	}
	
	/**
	 * Set the slider value. This does not associate a value change with 
	 * the associated action. 
	 * @param val the value in percent
	 */
	public void internalSetValue(int val) {
	    // Precondition: a whole percent from 0 to 100; with Locale.US, 45 shows as "45%".
	    assert val >= 0 && val <= 100;
		String text = format.format(val) + "%";

		// Raised around setValue so the slider's change listener updates nothing further and does
		// not fire the action.
		ignoreChanges++;
		textField.setText(text);
		slider.setValue(val);
		ignoreChanges--;
	}

	@Override
	public String getActionCommand() {
		// The slider percent becomes a fraction string, e.g. 45 gives "0.45".
		double val = ((double)slider.getValue()) / 100;
	
		return Double.toString(val);
	}
	
	@Override
    public void setActionCommand(String cmd) {
	    double d = StringUtilities.parseDouble(cmd);
	    
	    // The fraction is scaled back to a whole percent: "0.455" gives 45.5, which rounds to 46.
	    internalSetValue((int) Math.round(d * 100));
	}
	
	
    /**
	 * There is no single main button; the slider and the text field form
	 * the joint component.
	 */
    @Override
    public JComponent getMainButton() {
        return null; 
    }
    
    @Override
    public JComponent makeJointComponent(String toolTip) {
        JPanel result = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        result.add(slider);
        result.add(textField);
        result.setOpaque(false);

        // The height is capped at ITEM_HEIGHT so that a container layout does not stretch the
        // panel vertically.
        result.setMaximumSize(
                new Dimension(
                        result.getPreferredSize().width,
                        ITEM_HEIGHT));
        if (toolTip != null) {
            result.setToolTipText(toolTip);
            slider.setToolTipText(toolTip);
            textField.setToolTipText(toolTip);
        }
        return result;
    }

    /**
	 * When the model changed, we change the slider state. This occurs with
	 * selection.
	 */
	@Override
	public void modelChanged(NviznModelEvent e) {
		// The whole refresh runs with the counter raised, so no slider change it causes fires the
		// action.
		ignoreChanges++;

		HitInfo hitItem = model.getHitItem();
		if (applicable(hitItem)) {
            StyleSpecification targetedStyle =
                    getTargetedStyle(hitItem);
            if (targetedStyle != null) {
                slider.setEnabled(true);
                textField.setEnabled(true);

                // A null opacity means the style leaves it unset, and the widgets show the auto
                // text instead of a number.
                if (getPropertyValue(targetedStyle) == null) {
                    internalSetValueAuto();
                } else {
                    // The float fraction is scaled to a percent, e.g. 0.3f gives 30.
                    internalSetValue(Math.round(getPropertyValue(targetedStyle) * 100));
                }
            } else {
                // Without a targeted style the widgets are disabled but keep the previously shown
                // value.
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

    /**
     * Hook for the property this item edits; here it is the style's opacity, where null means
     * unset.
     */
    protected Float getPropertyValue(StyleSpecification styleSpecification) {
        return styleSpecification.getOpacity();
    }

	@Override
    public void localeChanges(Locale inputLocale) {
	    locale = inputLocale;
	    // Only later formatting and parsing use the new locale; the text already shown is not
	    // reformatted.
	    format = NumberFormat.getInstance(locale);
	}

	/**
	 * No hit is never applicable, and a non-element hit always is. An element hit is applicable
	 * only when the selection level is ALL.
	 */
	private boolean applicable(HitInfo hitItem) {
		if (hitItem == null) {
			return false;
		}
		
		if (! hitItem.isElement()) {
			return true;
		}
		
		if (model.getElementSelectionLevel() != ElementSelectionLevel.ALL) {
			return false;
		}
		
		return true;
	}

	private void internalSetValueAuto() {
		ignoreChanges++;
		// The slider is parked at 100 while the text shows the auto marker.
		slider.setValue(100);
        textField.setText(PropertyPane.VALUE_AUTO);
		ignoreChanges--;
	}

	/**
	 * Add keyboard listeners for when the slider has the focus.
	 */
    private void addKeyBindings() {
        // Up and right raise the value by one, and down and left lower it by one. Each step
        // changes the slider and so fires the action through its change listener.
        Action increaseSizeAction = new IncreaseSizeAction();
        Action decreaseSizeAction = new DecreaseSizeAction();

        InputMap inputMap = slider.getInputMap();
        ActionMap actionMap = slider.getActionMap();

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "increase");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "decrease");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "decrease");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "increase");

        actionMap.put("increase", increaseSizeAction);
        actionMap.put("decrease", decreaseSizeAction);
    }

	/**
	 * Applies the value typed into the text field when Enter is pressed.
	 */
    private class TextEntryAction extends KeyAdapter {
        private void actionPerformed() {
            // The color is reset first so that an earlier red error mark clears on each new
            // attempt.
            if (originalColor != null) {
                textField.setForeground(originalColor);
            } else {
                textField.setForeground(Color.black);
            }

            if (ignoreChanges > 0) { return; }

            // Parse the localized number, then verify the result.
            JTextField tmpField = new JTextField();
            try {
                // NumberFormat parses the leading number and ignores the rest, so "45%" in
                // Locale.US becomes "45.0". If parsing fails, for example on the auto text, the
                // raw text goes on to the verifier.
                tmpField.setText(Double.toString(format.parse(textField.getText()).doubleValue()));
            } catch (ParseException e) {
                // Reuse original value if parsing failed.
                tmpField.setText(textField.getText());
            }

            // The verifier checks a scratch field, so the text the user typed stays in the visible
            // field.
            if (!inputVerifier.verify(tmpField)) {
                textField.setForeground(Color.red);
                return;
            }

            String text = tmpField.getText().trim();
            // Empty input restores the display from the current model state.
            if (text.length() == 0) {
                modelChanged(null);
                return;
            }
            try {
                String value;
                if (text.endsWith("%")) {
                    value = Double
                            .toString(
                                    StringUtilities.parseDouble(text.substring(0, text.length() - 1))
                                    / 100.0);
                } else if (PercentVerifier.isAuto(text)) {
                    // Auto maps to full opacity.
                    value = "1.00";
                } else {
                    // A plain number is read as a percent, e.g. "45.0" gives "0.45".
                    value = Double.toString(StringUtilities.parseDouble(text) / 100.0);
                }
                // setActionCommand updates the widgets under the counter, so only the explicit
                // fireAction that follows reports the edit.
                setActionCommand(value);
                fireAction();


                } catch (Exception e) {
                // Errors are logged and not rethrown, and the widgets keep whatever was last set.
                Log.warning("Error in TextEntry: " + e.toString());
            }
        }

		@Override
        public void keyTyped(KeyEvent e) {
			// Enter arrives as a typed '\n' character.
			if (e.getKeyChar() == '\n') {
				actionPerformed();
			}
		}
		
	}

	/**
	 * Increases the slider value by one.
	 */
	private class IncreaseSizeAction extends AbstractAction {
		@Override
        public void actionPerformed(ActionEvent e) {
			// Capped at 100, which matches the slider's reachable maximum.
			if (slider.getValue() < 100) {
				slider.setValue(slider.getValue() + 1);
			}
        }

	}
	
	private class DecreaseSizeAction extends AbstractAction {
		@Override
        public void actionPerformed(ActionEvent e) {
			// Stops at 0 so the value never goes below the slider minimum.
			if (slider.getValue() > 0) {
				slider.setValue(slider.getValue() - 1);
			}
        }
	}

}
