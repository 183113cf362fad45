package com.qualara.vis.modelviewer.component;

import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;

import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class is a container for a label and a combo box.
 *  
 *
 */
class ComboBoxPanel extends JPanel {

	/**
	 * Constructs a new ComboBoxPanel.
	 * 
	 * @param jcb the JComboBox instance to be contained in the panel.
	 * @param uiComponent The ModelViewerUIComponentImpl instance used by
	 * 		the combo box.
	 */
	ComboBoxPanel(JComboBox jcb, ModelViewerUIComponentImpl uiComponent) {
		super();
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		setOpaque(false);
		// The blanks and colon are inserted into the localized "view" message, so padding and
		// punctuation stay outside the translation.
		String blanks = "  ";
		String colon = ": ";
		JLabel jlViewType = new JLabel(ModelViewerInternationalization.getLocalizedMessage("view", new Object[] {blanks, colon }, uiComponent.getLocale()));
		// The label is linked to the combo box for accessibility under the "viewAux" key, which is
		// separate from the label's own "view" text.
		ModelViewerInternationalization.makeComponentAccessible(jcb, jlViewType, "viewAux", uiComponent.getLocale());
		
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		panel.add(jlViewType);
		panel.add(jcb);
		add(panel);
	}
}
