package com.qualara.vis.modelviewer.help;

import com.qualara.pes.help.Helper;
import com.qualara.vis.graphboard.GraphboardInternationalization;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;

public class HelpUtil {
	/**
	 * Given the specified help topic engine, help topic id, and component, return a new JButton that
	 * launches the help topic. 
	 *
	 * @param  help
	 *         The help topic engine.
	 * @param  component
	 *         The component whose root pane gets the help key stroke.
	 * @param  topicId
	 *         The help topic id.
	 */
	public static JButton getHelpButton(Helper help, JComponent component, String topicId)
	{
		// The same action backs both the button and the key stroke, so both open the same topic.
		AbstractAction action = com.qualara.pes.help.HelpUtil.getHelpButtonAction(help, topicId);
		JButton button = new JButton(action);
		// add help key stroke
		com.qualara.pes.help.HelpUtil.addHelpKeyStroke(component.getRootPane(), action);
		String toolTipText = GraphboardInternationalization.UiBundle.getString("help");
		button.setToolTipText(toolTipText);
		return button;
	}
}
