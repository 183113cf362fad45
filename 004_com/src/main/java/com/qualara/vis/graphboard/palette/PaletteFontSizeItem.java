/*
 * Palette control for font size, shown as an editable length field instead of a button. The field
 * shows the hit item's style font size, or auto when none is set, and currentSize records that
 * text so the entry handler sends the action only when the user changed it. Plain numbers are read
 * as points, both when an entry is committed and when getActionCommand builds the command.
 * Graphboard locale changes are passed on to the field.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.LocaleChangeListener;
import com.qualara.vis.graphboard.property.PropertyPane;
import com.qualara.vis.graphboard.util.LengthField;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.StringUtilities;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;

public class PaletteFontSizeItem extends PaletteFontItem implements LocaleChangeListener {
	
	private final LengthField textField;
	/**
	 * Default-locale number format with no forced fraction digits, used to print plain-number
	 * sizes as point lengths.
	 */
	private final NumberFormat formatter = DecimalFormat.getNumberInstance();
	/**
	 * Starts as US and is replaced on each locale change.
	 */
	private Locale locale = Locale.US;
	/**
	 * Text last shown from the model; while it is null, typed entries do not fire.
	 */
	private String currentSize;
	
	
	public PaletteFontSizeItem(Action action, PaletteItemModifyAction modifyAction, Graphboard graphboard) {
		super("font", action, modifyAction, graphboard);
		graphboard.addinputLocaleChangeListener(this);
		formatter.setMinimumFractionDigits(0);
		textField = new LengthField();
		currentSize = null;
		textField.setEditable(true);
		Dimension dimension = textField.getPreferredSize();
		// Keeps the field's preferred width but forces the palette row height.
		textField.setPreferredSize(new Dimension(dimension.width, PaletteItem.ITEM_HEIGHT));
		textField.addActionListener(new TextEntryAction());
		// Stays disabled until a text hit item supplies a size.
		textField.setEnabled(false);
		// Sizes typed without units are points, and the pt unit is not shown after the number.
		textField.setDefaultUnitType(UnitType.PT);
		textField.setShowDefaultUnitType(false);
	}
	
	@Override
	public JComponent getMainButton() {
		return textField;
	}
	

	@Override
	public void modelChanged(NviznModelEvent evt) {
		// Unlike the base class, only the field is enabled or disabled here; the action's state is
		// left untouched.
		HitInfo hitInfo = model.getHitItem();
		if (isNotText(hitInfo)) {
			textField.setEnabled(false);
		} else {
			updateButton(hitInfo);
		}
	}
	
	
	@Override
	public void localeChanges(Locale loc) {
		locale = loc;
		textField.setLocale(locale);
	}
	
	
	@Override
	protected void setFontAttributeAndUpdateButton(StyleSpecification style) {
		// A missing style or font size sets the field to auto.
		Length len = (style != null) ? style.getFontSize() : null;
		if (len != null) {
			textField.setLength(len);
		} else {//auto
			textField.setToAuto();
		}
		// Remembers the shown text so the entry action can skip commits that leave it unchanged.
		currentSize = textField.getText();
		textField.setEnabled(true);
	}

	/**
	 * No image is produced; the text field is the visible control.
	 */
	@Override
	protected BufferedImage createImage() {
		return null;
	}

	/**
	 * Empty or auto text gives VALUE_AUTO. A plain number becomes a point length printed with the
	 * formatter, so "12" gives a 12-point length; other text is parsed as a length with units, and
	 * text that fails both parses also gives auto.
	 */
	@Override
	public String getActionCommand() {
		String text = textField.getText().trim();
		if (text.length() == 0 || text.equals(PropertyPane.VALUE_AUTO)) return PropertyPane.VALUE_AUTO;
		else {
			// if a plain number has been entered, assume user meant units to be pt
			try {
				float size = StringUtilities.parseFloat(text);
				Length length = new Length(size, UnitType.PT);
				return length.toString(formatter);				
			}
			catch (NumberFormatException nfe) {
				try {
					Length length = new Length(text);
					return length.toString();
				}
				catch (NumberFormatException nfe2) {
					return PropertyPane.VALUE_AUTO;
				}
			}

		}
	}

	@Override
	public void setActionCommand(String actionCommand) {
		// Unchanged text is skipped. Null or blank text shows auto, and anything else is parsed as
		// a Length for the field to show. currentSize is not changed here.
		if (textField.getText().equals(actionCommand)) { return; } // nothing to do if the text is unchanged
		if (actionCommand == null || actionCommand.trim().length() == 0) {
			textField.setText(PropertyPane.VALUE_AUTO);
		} else {
			textField.setLength(new Length(actionCommand));
		}
	}

	
	@Override
	public void doChoiceAction(JComponent button) {
		if (modifier.doModification(this, button)) {
			String actionCommand = getActionCommand();
			ActionEvent evt = new ActionEvent(button, 0, actionCommand);
			action.actionPerformed(evt);
		}
	}
	
	
	/**
	 * Commits a verified entry that differs from currentSize. It appends the PT unit to a bare
	 * number and sends the field's parsed length as the command.
	 */
	private class TextEntryAction extends AbstractAction {
		
		public void focusGained(FocusEvent e) {
	    }

	    public void focusLost(FocusEvent e) {
	    	// The null event is harmless because actionPerformed never reads its argument.
	    	actionPerformed(null); //trigger an action if the focus leaves the field
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			if (textField.verify()) {
				String expr = textField.getText();
				
				// Nothing is sent when no model update has happened yet or the text is unchanged.
				if (currentSize == null || currentSize.equals(expr)) return;
				
				//add unit, if user just typed a plain number
				char lastChar = expr.charAt(expr.length()-1);
				if (Character.isDigit(lastChar)) {
					expr = expr + UnitType.PT;
					textField.setText(expr);
				}
					
				Length len = textField.getLength();
				// Text that the field cannot turn into a length sends nothing.
				if (null == len) return;
				
				action.actionPerformed(new ActionEvent(textField, 0, len.toString()));
			}

		}
	}


}
