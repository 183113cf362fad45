/*
 * Edits a Length as text in a Swing field. getLength and the LengthVerifier both parse through
 * textToLength, so text the verifier accepts is text getLength can convert; setLength formats
 * through lengthToText. Parsing normalizes the locale's number symbols and appends a default unit
 * to bare numbers. That unit comes from the "size-unit" preference when the constructor flag is
 * set. Losing focus fires an action event so listeners read the edited value.
 */
package com.qualara.vis.graphboard.util;

import com.qualara.vis.graphboard.property.PropertyInternationalization;
import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;

import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Text field for entering lengths. If {@code defaultUnitsFromPreferences} is
 * defined for the class, the default unit is obtained from the preferences.
 * Otherwise, it is obtained by calling 'setDefaultUnitType(UnitType
 * defaultUnitType)'.
 * 
 */

public class LengthField extends GBTextField implements FocusListener {
	public static final String AUTO = PropertyInternationalization
			.getLocalizedMessage("auto");

	public static final String TEXT_AUTO = ' ' + AUTO + ' ';

	private UnitType defaultUnitType = UnitType.PX;

	private boolean showDefaultUnitType = true;

	private final InputVerifier verifier = new LengthVerifier();

	/**
	 * Used only by textToLength to find the grouping, decimal and percent symbols; formatting uses
	 * format instead.
	 */
	private Locale locale = Locale.US;

	private NumberFormat format = NumberFormat.getInstance(Locale.US);

	private boolean isDefaultUnitsFromPreferences;

	public LengthField() {
		this(false);
	}

	public LengthField(boolean defaultUnitsFromPreferences) {
		super(TEXT_AUTO, 5);
		this.isDefaultUnitsFromPreferences = defaultUnitsFromPreferences;
		setInputVerifier(verifier);
		addFocusListener(this);
		// Applies only to this initial format. A format installed by setLocale or setNumberFormat
		// keeps its own grouping, and textToLength strips those separators again.
		format.setGroupingUsed(false);
	}

	/**
	 * Returns null for blank or auto text. Unparsable text throws, so check verify first.
	 */
	public Length getLength() {
		return textToLength(getText());
	}

	public void setLength(Length length) {
		setText(lengthToText(length));
	}

	public void setToAuto() {
		setText(TEXT_AUTO);
	}

	public boolean verify() {
		return verifier.shouldYieldFocus(this);
	}

	@Override
	public void setLocale(Locale l) {
		// This compares identity, so an equal but distinct Locale still replaces the format and
		// discards one set by setNumberFormat.
		if (l == locale) {
			return;
		}
		locale = l;
		format = NumberFormat.getInstance(l);
	}

	public void setNumberFormat(NumberFormat format) {
		this.format = format;
	}

	public void setDefaultUnitType(UnitType defaultUnitType) {
		this.defaultUnitType = defaultUnitType;
	}

	public void setShowDefaultUnitType(boolean showDefaultUnitType) {
		this.showDefaultUnitType = showDefaultUnitType;
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
		// Listeners see edits committed by tabbing or clicking away, not only explicit actions.
		fireActionPerformed();
	}

	@SuppressWarnings("serial")
	private class LengthVerifier extends InputVerifier {
		@Override
		public boolean verify(JComponent input) {
			final String text = ((JTextComponent) input).getText();
			try {
				// Any exception marks the text invalid, not just NumberFormatException; for
				// example, an empty part fails at charAt below.
				textToLength(text);
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		public boolean shouldYieldFocus(JComponent input) {
			final boolean ok = super.shouldYieldFocus(input);
			if (!ok) {
				Toolkit.getDefaultToolkit().beep();
			}
			return ok;
		}
	}

	/*
	 * Converts a text string into a length. Errors in conversion will generate
	 * NumberFormatExceptions.
	 */
	private Length textToLength(String lengthText)
			throws NumberFormatException {
		if (lengthText == null) {
			return null;
		}
		// Lower-cased before parsing; AUTO is matched ignoring case, so localized AUTO text in any
		// case is recognized.
		String lengthString = lengthText.trim().toLowerCase();
		if (lengthString.length() == 0 || lengthString.equalsIgnoreCase(AUTO)) {
			return null;
		}
		NumberFormat numberInstance = NumberFormat.getNumberInstance(locale);
		if (numberInstance instanceof DecimalFormat) {
			DecimalFormat df = (DecimalFormat) numberInstance;
			// For a German locale, "1.234,5px" loses the grouping dot and becomes "1234.5px",
			// which the parser then reads in US notation.
			lengthString = lengthString.replace(df.getDecimalFormatSymbols()
					.getGroupingSeparator()
					+ "", "").replace(
					df.getDecimalFormatSymbols().getDecimalSeparator() + "", ".").replace(
					df.getDecimalFormatSymbols().getPercent() + "", "%");
		}
        String[] result = BoundedLength.parseBundleLengthText(lengthString);
        String lengthString1 = "";
        for (int i = 0; i < result.length; i++) {
            // A null entry ends the parts; later entries are ignored.
            if(null == result[i]){
                break;
            }
            char lastChar = result[i].charAt(result[i].length() - 1);
            // A part ending in a digit or '.' carries no unit, so the default unit's text is
            // appended: "12" becomes "12" plus the unit, while "12%" is left as is.
            if (Character.isDigit(lastChar) || '.' == lastChar) {
                if (isDefaultUnitsFromPreferences) {
                    String gbPrefsUnit = GraphboardPreferences.getString("size-unit", defaultUnitType.toString());
                    result[i] += gbPrefsUnit;
                } else {
                    result[i] += defaultUnitType.toString();
                }
            }

            lengthString1 += result[i];
            // Parts are rejoined with ';', the same separator lengthToText writes for bounded
            // lengths.
            if (i != result.length -1){
                lengthString1 += ";";
            }
        }
		return BoundedLength.makeLength(lengthString1);
	}

	private String lengthToText(Length length) {
		if (null == length) {
			return "";
		}
		
		// Written as value;min;max, each part by recursion; a null min or max becomes an empty
		// part.
		if(length instanceof BoundedLength){
			BoundedLength blength = (BoundedLength)length;
			return
                           lengthToText(new Length(blength.getValue(),blength.getUnit()))+";"+
                            lengthToText(blength.getMin())+";"+
                            lengthToText(blength.getMax());

		}
		
		String valueText = format.format(length.getValue());
		// The unit is omitted only when hiding is requested and it equals the default, so parsing
		// re-appends that same unit.
		if (showDefaultUnitType || defaultUnitType != length.getUnit()) {
			valueText += length.getUnit().toString();
		}
		return valueText;
	}

}
