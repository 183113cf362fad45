/*
 * Forwards help requests to HelpLauncher: setHelpFile passes the help name and document root on,
 * and handleHelp opens a topic; the parent component goes unused.
 */
package com.qualara.vis.graphboard.help;

import com.qualara.pes.help.Helper;
import com.qualara.uitools.help.HelpLauncher;

import java.awt.Component;

public class HelpHandler implements Helper {

	public HelpHandler(Component parent) {
	}

	public void setHelpFile(String helpName, String docRoot) {
		HelpLauncher.setHelpOption(helpName, docRoot);

	}

	public void handleHelp(String topic) {
		HelpLauncher.showHelp(7,
				topic);
	}

}
