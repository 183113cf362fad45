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

@SuppressWarnings("boxing")
public class LengthField extends GBTextField implements FocusListener {

	public static final String AUTO = PropertyInternationalization.getLocalizedMessage("auto");
	/**
	 * The spaces around the localized "auto" are removed by trim before comparison in
	 * textToLength.
	 */
	public static final String TEXT_AUTO = ' ' + AUTO + ' ';

	private UnitType defaultUnitType = UnitType.PX; // default units to use in the text field when none are supplied
	private boolean showDefaultUnitType = true;
	private final InputVerifier verifier = new LengthVerifier();
	private Locale locale = Locale.US;
	private NumberFormat nf = NumberFormat.getInstance(Locale.US);
	private boolean isDefaultUnitsFromPreferences; // if true, the default units are read from the "size-unit" preference

	/**
	 * Create a length field with no default units
	 */
	public LengthField() {
		this(false); // no default units
	}

	public LengthField(boolean isDefaultUnitsFromPreferences) {
		// The field starts showing auto, which textToLength reads as a null length.
		super(TEXT_AUTO, 8);

		this.isDefaultUnitsFromPreferences = isDefaultUnitsFromPreferences;

		// Input verifier
		setInputVerifier(verifier);

		// Register ourselves for focus events
		addFocusListener(this);

		nf.setGroupingUsed(false);
	}

	public Length getLength() {
		return textToLength(getText());
	}

	public void setLength(final Length length) {
		setText(lengthToText(length));
	}

	public void setToAuto() {
		setText(TEXT_AUTO);
	}

	/**
	 *
	 * @return true if verification succeeded, otherwise false
	 */
	public boolean verify() {
		return verifier.shouldYieldFocus(LengthField.this);
	}

	@Override
	public void setLocale(final Locale locale) {
		// The comparison is by reference, so an equal but distinct Locale still replaces the
		// format and discards any format set through setNumberFormat.
		if (locale == this.locale)
			return;
		this.locale = locale;
		nf = NumberFormat.getInstance(locale);
	}

	/**
	 * Set the number format used to display length values
	 * 
	 * @param nf
	 */
	public void setNumberFormat(final NumberFormat nf) {
		this.nf = nf;
	}

	/**
	 * Set the unit type to use when one CANNOT be found.
	 * 
	 * @param type
	 *            the unit type to use when no type supplied
	 */
	public void setDefaultUnitType(final UnitType type) {
		this.defaultUnitType = type;
	}

	/**
	 * set whether to show the default unit type in the displayed text
	 * 
	 * @param value
	 *            false == do not show default unit type. true (default) ==
	 *            normal operation where the default is shown and is user
	 *            editable.
	 */
	public void setShowDefaultUnitType(final boolean value) {
		showDefaultUnitType = value;
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
		// Losing focus fires an action so listeners apply the edited value without Enter being
		// pressed.
		fireActionPerformed();
	}

	private Length textToLength(final String text) throws NumberFormatException {
		if (text == null)
			return null;
		String trimmedText = text.trim().toLowerCase();

		// empty/null value is acceptable - yields null
		if (trimmedText.length() == 0 || trimmedText.equalsIgnoreCase(AUTO))
			return null;

		// localize
		final NumberFormat nf = NumberFormat.getNumberInstance(locale);
		if (nf instanceof DecimalFormat) {
			final DecimalFormat format = (DecimalFormat) nf;
			// Grouping separators are removed before the decimal separator is mapped to '.'; e.g.
			// in a German locale "1.234,5" becomes "1234.5".
			trimmedText = trimmedText.replace(format.getDecimalFormatSymbols().getGroupingSeparator() + "", "");
			trimmedText = trimmedText.replace(format.getDecimalFormatSymbols().getDecimalSeparator() + "", ".");
			trimmedText = trimmedText.replace(format.getDecimalFormatSymbols().getPercent() + "", "%");
		}

		// Fixing in case of multiple lengths with missing units e.g.: "10; 200;
		// 1p"
		String[] answer = BoundedLength.parseBundleLengthText(trimmedText);

		String val = "";
		for (int i = 0; i < answer.length && null != answer[i]; i++) {
			// A value ending in a digit or '.' has no unit, so the default unit is appended: with
			// px, "10; 200; 1p" gives "10px;200px;1p" pieces.
			char typeChar = answer[i].charAt(answer[i].length() - 1);
			if (Character.isDigit(typeChar) || '.' == typeChar) {
				if (isDefaultUnitsFromPreferences) {
					String defaultStringPref = GraphboardPreferences.getString("size-unit", defaultUnitType.toString());
					answer[i] += defaultStringPref;
				} else {
					answer[i] += defaultUnitType.toString();
				}
			}
			val += answer[i];

			// A null entry ends the loop early, but the separator test uses the full array length,
			// so a trailing ';' can still be written.
			if (i != answer.length - 1) {
				val += ";";
			}
		}

		return BoundedLength.makeLength(val);
	}

	private String lengthToText(final Length length) {
		if (null == length) {
			return "";
		}

		// bounded length is written as value;min;max
		if (length instanceof BoundedLength) {
			final BoundedLength bl = (BoundedLength) length;
			// The main value is rewritten as a plain Length, so this recursion does not loop on
			// the bounded type.
			return lengthToText(new Length(bl.getValue(), bl.getUnit())) + ";" + lengthToText(bl.getMin()) + ";" + lengthToText(bl.getMax());

		} else {
			// Make the length value text
			String v = nf.format(length.getValue());
			// if units shown or the unit types differ - make the unit part of
			// the string
			if (showDefaultUnitType || defaultUnitType != length.getUnit())
				v += length.getUnit().toString();
			return v;
		}
	}

	/**
	 * Verifies that the entered text can be parsed as a length, beeping when
	 * it cannot
	 */
	private class LengthVerifier extends InputVerifier {
		@Override
		public boolean verify(final JComponent input) {
			final String s = ((JTextComponent) input).getText();
			try {
				textToLength(s);
				return true;
			} catch (Exception nfe) {
				return false;
			}
		}

		@Override
		public boolean shouldYieldFocus(final JComponent input) {
			boolean shouldYield = super.shouldYieldFocus(input);
			if (shouldYield == false) {
				// A failed check beeps and keeps focus in the field.
				Toolkit.getDefaultToolkit().beep();
			}
			return shouldYield;
		}
	}
}
