package com.qualara.vis.graphboard.template;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A ListCellRenderer used to indicate tempaltes that contain
 * portions from a version more recent than the current build
 */
public class TooNewListCellRenderer extends JLabel implements ListCellRenderer {

	private JComboBox combo;

	
	//------ Constructor
	
	/** costructs the render for specified combo. */
	public TooNewListCellRenderer(JComboBox comboBox) {
		super();
		this.combo = comboBox;
	}
	
	
	//--- Interface Method
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) 
	{
		if (value != null) {
			String contents = value.toString();
			setText(contents);
			// add a tooltip if the text width is too long for the space
			int textWidth = list.getFontMetrics(list.getFont()).stringWidth(contents);
			// The 20-pixel allowance roughly covers the combo's arrow button; for a 200-pixel
			// combo, text wider than 180 pixels gets a tooltip.
			if (textWidth > combo.getSize().width - 20) {
				// The tooltip is set on the shared list, so it is recomputed for every rendered
				// cell and cleared when the text fits.
				list.setToolTipText(contents);
			} else {
				list.setToolTipText(null);
			}
			if (value instanceof BuildableTemplate) {
				BuildableTemplate template = (BuildableTemplate)value;
				// Templates flagged as too new are greyed out; other values keep whatever
				// foreground was set by the last rendered cell.
				setForeground(template.isTemplateTooNew() ? Color.gray : SystemColor.controlText);
			}
		} else {
			setText("");
		}
		// A null value returns the label with empty text.
		return this;
	}
	
}
