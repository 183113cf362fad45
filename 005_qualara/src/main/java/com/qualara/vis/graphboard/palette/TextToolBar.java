/*
 * Abstract large palette around a text component with font-size controls. Subclasses supply
 * getFontSize and setFontSize and pass their component to setInteriorComponent. That call places
 * the component in the centre, applies the stored font size and rebinds the shift keys for tab
 * navigation. The button panel gets two buttons that step the size and save it under prefix plus
 * "fontsize".
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.UiHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class TextToolBar extends LargePalette
{
	protected TextToolBar(Graphboard g, String name) {
		super(name, g, true);
	}

	/**
	 * Needs exterior and prefix already set by the superclass. The stored size defaults to 12 when
	 * no preference exists.
	 */
	protected void setInteriorComponent(JComponent c) {
		exterior.add(c, BorderLayout.CENTER);

		setFontSize(GraphboardPreferences.getInt(prefix + "fontsize", 12));
		// right-shift is now tab - move to ctrl-tab.
		if (c instanceof JScrollPane) {
			// For a scroll pane, the key bindings go on the view inside it rather than on the pane
			// itself.
			Component c1 = ((JScrollPane)c).getViewport().getView();
			if (c1 instanceof JComponent)
				c = (JComponent)c1;
		}
		UiHelper.addRightShiftAsCtrlTab(c);
		
		// left shift is shift-tab but ctrl-shift-tab is editable - ie does not
		// consume the keystroke.
		UiHelper.addLeftShiftKeyboardNaviagation(c, false);
	}

	/**
	 * The font buttons come after the buttons the superclass adds.
	 */
	protected JPanel getButtonPanel() {
		JPanel p = super.getButtonPanel();
		addButton(getIncreaseFontSizeAction(), "bigger.gif",
				PaletteInternationalization.UiBundle
				.getString("largerFontToolTip"));
		addButton(getDecreaseFontSizeAction(), "smaller.gif",
				PaletteInternationalization.UiBundle
				.getString("smallerFontToolTip"));
		return p;
	}
	protected abstract int getFontSize();

	protected abstract void setFontSize(int s);

	/**
	 * Steps by 1 below 12 and by 2 from 12 up, e.g. 11 to 12, 12 to 14, 14 to 16; there is no
	 * upper limit.
	 */
	private Action getIncreaseFontSizeAction() {
		Action a = new AbstractAction("+") {
			public void actionPerformed(ActionEvent e) {
				int fs = getFontSize();
				if (fs < 12) {
					setFontSize(fs + 1);
				} else {
					setFontSize(fs + 2);
				}
				// Saves whatever getFontSize reports after the change.
				GraphboardPreferences.setInt(prefix + "fontsize", getFontSize());
			}
		};
		return a;
	}

	/**
	 * Nothing changes at 4 or below; from 5 to 12 the step is 1, above 12 it is 2, e.g. 13 to 11
	 * and 12 to 11. The preference is written even when the size did not change.
	 */
	private Action getDecreaseFontSizeAction() {
		Action a = new AbstractAction("-") {
			public void actionPerformed(ActionEvent e) {
				int fs = getFontSize();
				if (fs > 4) {
					if (fs <= 12) {
						setFontSize(fs - 1);
					} else {
						setFontSize(fs - 2);
					}
				}
				GraphboardPreferences.setInt(prefix + "fontsize", getFontSize());
			}
		};
		return a;
	}

}
